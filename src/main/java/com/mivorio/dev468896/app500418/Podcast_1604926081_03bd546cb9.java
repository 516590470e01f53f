/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads by binding to
 * AudioService and AudioCacheService, turning taps, context menu picks, options menu picks and
 * control buttons into intents or direct calls on those services. The playlist is either built at
 * once from four resource arrays in onCreate or loaded and expanded in the background by the
 * playlist manager service, whose broadcasts PlaylistManagerReceiver turns into a new playlist
 * that is synced with the player and shown. onStart binds both services and registers four local
 * broadcast receivers, and onStop saves the playlist, unbinds and unregisters, so the service
 * fields are only usable between those two calls. Once services connect, a RefreshCacheTask
 * reconciles each track's download status with the files on storage and with what the player is
 * doing. Track info dialogs, permission steps for setting a track as a system sound, and saved
 * instance state are handled alongside.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 
 * Main activity class
 * 
 */
public class Podcast_1604926081_03bd546cb9 extends MivorioActivity
    implements View.OnClickListener,
    PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener
{
    //
    // Event logging constants
    //
    private static final String ACTIVITY_NAME = "Podcast";

	/**
	 * Dialog ids used with showDialog and removeDialog. DIALOG_GETTING_TRACK_INFO shows an
	 * indeterminate spinner while metadata is fetched; when the fetch ends, prepareTrackInfo
	 * removes it and shows DIALOG_TRACK_INFO, so the two are always shown in that order.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Static, so the value is shared by every instance of this activity; onCreateItemContextMenu
     * offers the two download entries only while it is true.
     */
    private static boolean downloadEnabled = true;
    /**
     * Static policy object consulted by isAdEnabled with the key "none"; one instance serves every
     * instance of this activity.
     */
    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();

	//
	// Last position reported back from playback.
	//
	private int selectedTrack;

	//
	// Used to display status text
	//
	private String statusText;

	//
	// Playback service manages audio playback.
	//
	private AudioService audioService;

	//
	// Receives intents from audio player
	//
	private AudioServiceReceiver audioServiceReceiver;

	//
	// If true, maintain connection to cache service.
	//
	private boolean cacheBound;

	//
	// If true, the cache service has just been started using
	// startService().
	//
	private boolean cacheStarted;

	//
	// Audio cache service - downloads audio files.
	//
	private AudioCacheService cacheService;

	/**
	 * Each receiver is created and registered in onStart and unregistered and set back to null in
	 * onStop, so a null field means that receiver is not registered.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Obtained in onCreate before anything registers with it; every receiver in this class goes
	 * through it, so they only see broadcasts sent within this app's process.
	 */
	private LocalBroadcastManager broadcastManager;

	//
	// Task refreshes the cache status icons in the
	// playlist.
	//
	private RefreshCacheTask refreshTask;

	//
	// Track info dialog contents.
	//
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog; read from the live ScrollView in
	 * onSaveInstanceState, restored in onCreate, applied in onPrepareDialog, and reset to 0 each
	 * time a fresh dialog is prepared by prepareTrackInfo.
	 */
	int trackInfoScrollY;
	/**
	 * These strings are filled by setTrackInfo and saved in the instance state; setTrackInfo sets
	 * artist, album and year to empty, so those rows of the dialog are hidden unless a restored
	 * state carries text for them.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	// Item whose track info is being fetched
	AudioItem pendingInfoItem;
	/**
	 * The background task currently fetching info for pendingInfoItem; cancelled by the spinner's
	 * cancel listener and by onDestroy, and cleared by prepareTrackInfo when the fetch ends.
	 */
	TrackInfoTask infoTask;
	/**
	 * Live stream URL compared against in hasChangedBadHtml: when a stream's uri equals it, the
	 * info dialog skips the network fetch and shows the item's own fields. It is volatile because
	 * callbacks may read it off the main thread, and it is kept across recreation under the key
	 * LastBad7Html.
	 */
	volatile String lastBadHtml;

	//
	// If true, the playlist is expanded from its resources.
	//
	private boolean playlistExpandable;

	//
	// If true, start playing the first track once connected.
	//
	private boolean autoPlayPending;

	/**
	 * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;

	//
	// Main view displaying the playlist.
	//
	protected RecyclerView recyclerView;
	/**
	 * Kept so saveScrollPosition and restoreScrollPosition can read and set the first visible row.
	 */
	protected LinearLayoutManager layoutManager;

	//
	// Progress placed in menu
	//
	private MenuItem refreshMenuItem;
	/**
	 * True while a refresh progress indicator is owed but the refresh menu item does not exist
	 * yet; onCreateOptionsMenu applies it once the item is found, and it is saved as
	 * StartProgressWhenActionReady so it survives rotation.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist comes from
	 * the playlist manager and saved with the instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * True from the moment prepareTrackInfo shows the info dialog until its OK button or a cancel;
	 * saved so a recreated activity knows the dialog was up, and onCreate then loads the playlist
	 * with a zero maximum age.
	 */
	boolean showingTrackInfo;

	//
	// Tracks to be displayed.
	//
	private Playlist playlist;

	/**
	 * Dropped when the cache service disconnects so nothing keeps reading a service that is gone.
	 */
	private CacheSnapshot cacheSnapshot;

	/**
	 * Every writer checks it for null first, both progressUpdater and the POSITION_CHANGED branch
	 * of AudioServiceReceiver; onStop clears it.
	 */
	private SeekBar progressBar;

	//
	// Displays track current position
	//
	private TextView currentTimeView;

	//
	// Displays track currently playing or status text.
	//
	private TextView trackTitleView;

	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text when no track text can
	 * be made.
	 */
	int selectedIndex = -1;

	//
	// Permission request pending and the item it was requested for
	//
	private int pendingPermissionCode = -1;
	/**
	 * Together with pendingPermissionCode, records which sound type (1 ringtone, 2 notification, 3
	 * alarm) and which playlist index wait on a permission step; -1 in both means nothing is
	 * pending, and each grant, refusal or cancel path sets them back to -1.
	 */
	private int pendingItemId = -1;

	/**
	 * Read from PodcastPreferences in onStart; the intents built here send the player type extra
	 * as the literal 2 rather than this field.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by setRepeatMode so repeated taps replace the text on screen instead of
	 * queuing a new toast each time.
	 */
	private Toast toast = null;

	private int pendingSeekPosition = -536870913;
	private int lastSeekPosition = -536870913;

	//
	// If true, playback service is bound.
	//
	private boolean playerBound = false;

	//
	// True once we have begun binding to the player, or are bound to it
	//
	private boolean playerBindRequested = false;

	//
	// True if we should display save ringtone menu items
	//
	private boolean ringtoneMenuEnabled = false;
	/**
	 * With ringtoneMenuEnabled, these gate context menu groups 1, 2 and 3 in
	 * onContextItemSelected; a false flag makes that group's pick do nothing.
	 */
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;

	//
	// True if we should display share menu items
	//
	private boolean shareMenuEnabled = true;

	//
	// True if we should display share in the action bar.
	//
	private boolean shareButtonEnabled = true;

	//
	// If true, time view is currently displayed by the blinker
	//
	private boolean timerFlipVisible = false;

	/**
	 * Created with the activity, so it posts to the main thread's looper; prepareTrackInfo and
	 * onPrepareDialog use it to move dialog work back onto the UI thread from background
	 * callbacks.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the default display captured at the end of onCreate; stays -1 if no display is
	 * returned.
	 */
	private int displayRotation = -1;

	//
	// If non-negative, play this track when activity first loaded.
	//
	private int autoPlayTrack = -1;

	/**
	 * Connects to player service, starting it if necessary.
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder is cast to WeakBinder and the service is taken from its reference;
			// audioService can still be null here, which is why the reconciliation below requires
			// both it and playlist.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			playerBound = true;

			//
			// Make sure playlists are the same.
			//
			if (playlist != null && audioService != null) {
				// Reconciles the two playlists: if the service already holds a non-empty list that
				// isSamePlaylist says is ours, the activity adopts the service's object so current
				// index and playback state match what is playing; if the service holds some other
				// list, both are left alone; if it holds none, ours is handed over.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// After this assignment the activity and the service share one Playlist
						// instance, so index changes made by either are seen by the other and the
						// adapter is switched to it too.
						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				//
				// Start monitoring file cache
				//
				startCacheRefresh();

				//
				// Start playback of autoplay track or first one.
				//
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}

			// Rebuilds the options menu so onPrepareOptionsMenu can show goto_current_track now
			// that the service is reachable.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			// Only the flag is cleared; the audioService reference stays until onDestroy sets it
			// to null.
			playerBound = false;
		}
	};

	/**
	 * Connects to cache service, starting it if necessary, allowing user to
	 * start downloading files.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The cache service is taken from the WeakBinder the same way as the player, and
			// cacheBound lets onStart and onStop know a connection is live.
			cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;

			//
			// Make sure cache file names are current.
			//
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604926081_03bd546cb9_cache.dat");
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// An adapter exists only after refreshList has run, so when the cache connects first
			// the adapter is created later with cacheService passed to its constructor instead.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}

			// The refresh needs both a playlist and a cache; with no player bound yet it runs the
			// branch that only reconciles download flags with files.
			startCacheRefresh();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			// Dropping the snapshot and the adapter's cache keeps rows from querying a service
			// that has gone away; the adapter gets the cache again in onServiceConnected or
			// refreshList.
			cacheSnapshot = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};

	//
	// Timer that makes the current time display blink.
	//
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			// Each tick flips the time view between visible and invisible; the flag is toggled
			// after it is applied, so a run starting with false hides the view and the next run
			// shows it.
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timerFlipVisible ? View.VISIBLE : View.INVISIBLE);
				timerFlipVisible = !timerFlipVisible;
			}
		}
	});

    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            // Reads the position from the service and shows it both on the bar and as text; it
            // reposts itself every 1000 ms only while the service reports playing, so the loop
            // ends by itself once playback stops or the bar is gone.
            if (audioService != null) {
                if (progressBar != null) {
                    int seekPosition = audioService.getPosition();
                    // A position of -1 means no position is known; the bar still gets -1 and the
                    // text shows 0:00 instead of a formatted time.
                    if (seekPosition != -1) {
                        progressBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    } else {
                        progressBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }

                    //
                    // Update again in another second while still playing.
                    //
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

	/*
	 * Stops refresh indicator
	 */
	private void stopRefreshProgress()
	{
		// Collapsing the action view hides the refresh spinner, and clearing refreshInProgress
		// stops onCreateOptionsMenu from restarting it on the next menu rebuild.
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshInProgress = false;
	}

	private void savePlaylistState()
	{
		// The playlist travels through the static setCurrentPlaylist rather than the intent, which
		// carries only the SAVE action and the file name; onStop and the PLAYLIST_LOADED branch
		// call this.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.action.SAVE",
				null, this, Podcast_1604926081_03bd546cb9_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926081_03bd546cb9_playlist.json");
		Podcast_1604926081_03bd546cb9_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Creates a pending intent for the play service.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
			int requestCode)
	{
		// A distinct request code is needed because PendingIntent treats intents that differ only
		// in extras as the same one, so two downloads would otherwise share one pending intent and
		// its track index; flags 0 leave an existing matching pending intent unchanged.
		return PendingIntent.getService(context, requestCode,
				createPlayIntent(context, playlist, trackIndex, title), 0);
	}

	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
	{
		// Builds a PLAY intent for AudioService carrying the track index, player type 2, the
		// playlist id when there is a playlist, the playlist manager's action prefix and a
		// non-empty title, plus a nested pending LOAD intent for the saved playlist file so the
		// service can have the playlist reloaded on its own.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
				AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast_1604926081_03bd546cb9_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604926081_03bd546cb9_PlaylistManager.createLoadIntent(context,
				"Podcast_1604926081_03bd546cb9_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}

	/**
	 * Creates "listening to" text for the given track.
	 */
	private String getNowPlayingText(AudioItem track)
	{
		// Builds share text as the title, then a parenthesised list of whichever of album, artist
		// and date are non-empty, then the uri. For title T, album A, no artist and a date it
		// gives "T (A, <date>) <uri>"; with none of the three it gives "T <uri>"; the date is
		// formatted with an abbreviated month and the year.
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasDate;
		String title = "";
		if (track != null) {
			title = track.title;
			if (title != null && title.length() > 0) {
				String album = track.album;
				String artist = track.artist;
				String date = track.date;

				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasDate = date != null && date.length() > 0;
				if (hasAlbum || hasArtist || hasDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
						}
					}
					else if (hasArtist) {
						title += artist;
						if (hasDate) {
							Date parsedDate = DateParser.parse(date);
							title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
						}
					}
					else if (hasDate) {
						Date parsedDate = DateParser.parse(date);
						title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
					}
					title += ")";
				}
				if (title.length() > 0) {
					title += " ";
				}
				title += track.uri;
			}
			else {
				// With no title the uri is used alone, or an empty string when the uri is null or
				// empty; a null track also leaves the empty string, which is still passed into the
				// listening_to format.
				title = track.uri;
				if (title != null && title.length() > 0) {
					title = track.uri;
				}
				else {
					title = "";
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Loads the saved playlist if it isn't older than maxAgeMillis.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		// Asks the playlist manager to load the saved playlist file only if it is no older than
		// maxAgeMillis; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
		// PlaylistManagerReceiver, and the latter leads to expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.action.LOAD",
				null, this, Podcast_1604926081_03bd546cb9_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926081_03bd546cb9_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/*
	 * Closes the progress dialog and shows the track info dialog for the item.
	 */
	private void prepareTrackInfo(final AudioItem item, final DownloadResult result)
	{
		// The task and pending item are cleared at once, before the posted UI work, so callbacks
		// that check pendingInfoItem and onSaveInstanceState both treat the fetch as finished even
		// if this is called from a background thread.
		infoTask = null;
		pendingInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					// Runs on the main thread through the handler: the spinner goes first, then
					// the fields are filled and the scroll reset before showDialog, so
					// onPrepareDialog reads the new values.
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					hasChangedBadHtml(item.uri);
				}
			});
		}
	}

	/*
	 * Fills the track info fields from the item and the stream status.
	 */
	private void setTrackInfo(AudioItem item, DownloadResult result)
	{
		String shoutcast;
		// Compared by reference with DownloadResult.empty(), so only a result other than that
		// object is treated as stream data; null or the empty result gives the plain item title
		// and no status text.
		if (result != null && result != DownloadResult.empty()) {
			String sep = System.getProperty("line.separator");
			// When the stream reports a song title, the dialog title becomes the item title, a
			// blank line, and the song title; otherwise it is the item title alone.
			trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + sep + sep + result.getSongTitle() : item.title;
			// The status block is one line each for online or offline, current and unique
			// listeners, peak listeners, maximum listeners and bitrate, joined with the platform
			// line separator.
			shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ sep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
					+ sep + getString(R.string.metadata_peak_listeners, result.peakListeners)
					+ sep + getString(R.string.metadata_max_listeners, result.maxListeners)
					+ sep + getString(R.string.metadata_bitrate, result.bitrate);
		}
		else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		// Artist, album and year are set to empty here so onPrepareDialog hides those three rows;
		// only title, status and description come from the item and the result.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Displays dialog with the specified message, calling back when the user
	 * responds.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener handles both buttons and tells them apart by the which argument;
		// dismissing with back or a touch outside goes to cancelListener instead.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/*
	 * True if the cached file exists.
	 */
	private boolean isCachedFileAvailable(AudioCacheService cache, String fileName)
	{
		// Returns false for a null cache or an empty or null name without touching the file
		// system; otherwise checks for the file at the path the cache service gives for that name.
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	private boolean hasChangedBadHtml(String url) {
	    // True for any non-null url that differs from lastBadHtml, including every non-null url
	    // while lastBadHtml is still null; a null url always gives false.
	    return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Asks for storage permission if needed, then sets the tone.
	 */
	private void requestStoragePermission(int permissionCode, int itemId)
	{
		// The code and item are stored before the check because the rationale dialog and
		// onRequestPermissionsResult both need them after this method returns; the rationale
		// dialog's OK asks with pendingPermissionCode as the request code, so the result reaches
		// cases 1 to 3 there.
		pendingPermissionCode = permissionCode;
		pendingItemId = itemId;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission has not been granted.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604926081_03bd546cb9.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionCode = -1;
								pendingItemId = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingPermissionCode = -1;
						pendingItemId = -1;
					}
				});
			}
			else {
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionCode);
			}
		}
		else {
			// With the permission already held the action happens at once and the pending pair is
			// cleared; codes 1, 2 and 3 map to ringtone, notification and alarm, the same numbers
			// used as permission request codes.
			switch (permissionCode) {
				case 1:
					setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingPermissionCode = -1;
			pendingItemId = -1;
		}
	}

	/**
	 * Ask permission to write settings
	 */
	private void requestSettingsPermission(int permissionCode, int itemId)
	{
		// Always shows the explanation first; OK opens the system screen for writing settings for
		// this package with request code 50, and onActivityResult continues into
		// requestStoragePermission only if the permission was then granted.
		pendingPermissionCode = permissionCode;
		pendingItemId = itemId;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionCode = -1;
						pendingItemId = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingPermissionCode = -1;
				pendingItemId = -1;
			}
		});
	}

	/**
	 * Displays status on track title bar
	 * 
	 * @param s
	 *            Status string
	 */
	private void setTrackTitle(String s)
	{
		// The text is kept in statusText so onSaveInstanceState can store it and onCreate can put
		// it back on screen after recreation.
		statusText = s;
        // The view is looked up lazily because playTrackAt and onStop set the field to null,
        // forcing a fresh lookup on the next call.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

	/**
	 * Sets a track as a ringtone or other system sound.
	 * 
	 * @param itemId
	 *            Selected track
	 * @param ringtoneType
	 *            RingtoneManager.TYPE_ value - ringtone, notification sound, or
	 *            alarm sound
	 */
	private void setAsRingtone(int itemId, int ringtoneType)
	{
		// Quit if we have no storage card
		if (!isExternalStorageMounted()) {
			// Checks run in a fixed order, storage, playlist, valid index, live stream, phone; the
			// first that fails shows its toast and returns, so SetRingtoneService is only started
			// for a local or downloadable track on a mounted card.
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem track = null;
		if (playlist.isValidIndex(itemId)) {
			track = playlist.getItem(itemId);
		}
		if (track == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		// Live streams can't be used as ringtones.
		if (track.type.isLiveStream()) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Ringtones need telephone service.
		if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// Launch service to do the rest
		Intent intent = new Intent(this, SetRingtoneService.class);
		// The whole AudioItem goes in the intent together with the playlist folder, so the service
		// can locate the file without the playlist; its outcome arrives as RINGTONE_SET or ERROR
		// at SetRingtoneReceiver.
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", track);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/**
	 * Plays the track at the given position in the playback service.
	 */
	private void playTrackAt(int position)
	{
		// The playlist's current index is set first even if nothing else happens, so the clicked
		// row stays marked when the service or adapter item is missing.
		AudioItem item = null;

		//
		// Remember clicked track
		//
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(position);
		}
		// Playback is started by intent after the service has been given the playlist; if the
		// cache remembers a non-negative position for the uri it is sent as SEEK_TO, so a track
		// rewound to 0 gets SEEK_TO 0 and a track with no saved position gets none.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
			if (cacheService != null) {
				int savedPosition = cacheService.getPosition(item.uri);
				if (savedPosition >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
				}
			}
			startService(intent);
			// Clearing the view makes setTrackTitle look it up again on its next call.
			trackTitleView = null;
			// Binding with the same PLAY intent ensures the connection exists; playerBindRequested
			// stops onStart from binding a second time before onServiceConnected arrives.
			if (!playerBound) {
				playerBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Get name of ringtone type for toast.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		int nameId;

		// Only the three RingtoneManager types used by this class are valid; any other value
		// throws IllegalArgumentException rather than showing a toast with no type name.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				nameId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				nameId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				nameId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(nameId);
	}

	private void setCurrentTimeText(String text)
	{
		// Lazy lookup, the same as for trackTitleView.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/*
	 * Starts a task that refreshes the cache status of the playlist.
	 */
	private void startCacheRefresh()
	{
		// Each call makes a new task and refreshTask keeps only the latest, which onStop cancels;
		// execute runs AsyncTasks one after another on the default serial executor, so runs do not
		// overlap.
		refreshTask = new RefreshCacheTask();
		if (refreshTask != null) {
			refreshTask.execute();
		}
	}

	/*
	 * Hands the given playlist to the playback service, keeping the current
	 * track if the service plays the same list.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing unless both the service and the new playlist exist; when the service holds
		// no playlist the new one is simply handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.prepare();
				// When the service's list is not the one shown but isSamePlaylist says it matches
				// the new one, the playing track's position is carried over. Example: service
				// index 3, the new list has an extra episode at the top so item 3 differs; indexOf
				// finds the playing item at 4 and the new list's current index becomes 4.
				if (!svcPlaylist.matches((Object) playlist)) {
					if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
						// The service is playing an unrelated list, so it is left untouched and
						// the new playlist is not handed to it.
						return;
					}
					int index = svcPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							// Falls back to matching by uri when the item is not found as the same
							// object, and leaves index at -1 when neither search succeeds, in
							// which case isValidIndex keeps the new list's own index.
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied so rows and context menus read the right state from
				// the new playlist.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Returns label of event being logged.
	 */
	private static String getEventName()
	{
		// Gives "podcast_event", the lowercased ACTIVITY_NAME followed by "_event".
		return ACTIVITY_NAME.toLowerCase() + "_event";
	}

	/**
	 * Expand (generate) the playlist
	 */
	private void expandPlaylist()
	{
		// The PlaylistExpander only fills in id, source, play order, repeat mode and episode
		// activity; the built playlist is parked with setCurrentPlaylist and the manager service
		// fills it from the four resource arrays, saves it because SAVE_AFTER_EXPANDING is true,
		// and answers with PLAYLIST_EXPANDED.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604926081_03bd546cb9_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = "Podcast_1604926081_03bd546cb9/podcast_playlist_190";
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = getPlayOrder();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9_Episode";
		Podcast_1604926081_03bd546cb9_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604926081_03bd546cb9_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604926081_03bd546cb9_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604926081_03bd546cb9_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604926081_03bd546cb9_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604926081_03bd546cb9_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// The spinner started here is stopped by PlaylistManagerReceiver on PLAYLIST_EXPANDED or
		// on an ERROR_EXPANDING status.
		startRefreshProgress();
	}

	/**
	 * Shows the playlist, creating the adapter as needed, and starts any
	 * pending auto play.
	 */
	private void refreshList()
	{
		// Nothing can be shown before onCreate has found the RecyclerView.
		if (recyclerView == null) {
			return;
		}
		// The first call creates the adapter with this activity as click and context menu
		// listener; later calls reuse it and only swap playlist and cache, so the list keeps its
		// layout manager.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
					R.layout.podcast_list_row_podcast_1604926081_03bd546cb9));
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		// The saved first row is applied every time the list is refreshed, so an expansion started
		// from the menu returns to the row saved just before it.
		restoreScrollPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				// Parsed as isStopped() || (isPaused() && !playlistIsCurrent): auto play starts
				// when nothing plays, or when the service is paused on another list; a pause on
				// this same list is kept. autoPlayTrack is cleared either way so it runs at most
				// once.
				if (audioService.isStopped() || audioService.isPaused() && !playlistIsCurrent) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				// Without a pending auto play there is nothing more to do; the flag is already
				// false on this path.
				if (!autoPlayPending) {
					return;
				}
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playlistIsCurrent) {
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Returns the shuffle mode to use.
	 */
	private Playlist.ShuffleMode getPlayOrder()
	{
		Playlist.ShuffleMode playOrder = Playlist.ShuffleMode.SEQUENTIAL;

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.shuffleMode;
			}
			else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			}
			else {
				playOrder = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Restores saved scroll position.
	 */
	private void restoreScrollPosition()
	{
		// Reads the index from this activity's private preferences, defaulting to 0 so a first
		// launch starts at the top.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves scroll position and player state.
	 */
	private void saveScrollPosition()
	{
		if (layoutManager != null) {
			// The first completely visible row is -1 when no row fits wholly on screen, for
			// example one very tall row, and is then stored as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						// Player state and current track index are stored with the scroll index;
						// commit writes them synchronously before onPause returns.
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True if the playback service is playing this playlist.
	 */
	private boolean isPlaybackActive()
	{
		// True only when both service and playlist exist and the service's playlist is the same
		// list; AudioServiceReceiver ignores every broadcast while this is false.
		return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * True if we may write system settings.
	 */
	private boolean canWriteSettings()
	{
		// Below Android M writing settings needs no runtime grant, so the answer is true.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Called to check if device has telephone. Files located on phone-less devices can't be used as ringtones.
	 * 
	 * @return True if device has phone service, false if not.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having phone service; only PHONE_TYPE_NONE
		// counts as a device without a phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Check for existence of external storage.
	 */
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Displays refresh progress, or remembers to do so once the menu item exists.
	 */
	private void startRefreshProgress()
	{
		// If the refresh item exists the spinner starts now and the flag is cleared; otherwise the
		// flag makes onCreateOptionsMenu start it once the menu is built.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

    @Override
    protected final void applyColors(int seekPosition, int serviceState)
    {
        // The first argument is kept in selectedTrack unless it is -1; serviceState is not read.
        if (seekPosition != -1) {
            selectedTrack = seekPosition;
        }
    }

    /**
     * Pop up menu to get track info, or play or stop the track.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index)
    {
        // Every entry added here uses the playlist index as its item id and an action code as its
        // group id, which onContextItemSelected switches on: 11 download and play, 12 download, 13
        // cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, 4 share.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
			// Play, download and rewind entries need the cache service; without it only the share
			// entry can be added.
			if (cacheService != null) {
                boolean active;
                // Remote, non-live tracks that are not yet cached get the download and stream
                // entries; local, cached or live tracks fall to the else branch with play, pause,
                // stop, rewind and delete.
                if (item != null && item.isRemote() && !item.isLiveStream() && !cacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        String url = item.uri;
                        CacheItem.CacheStatus status;
                        // Download is offered only when the track is not queued, downloading,
                        // downloaded or playing; download and play is further left out while it
                        // streams.
                        boolean show = cacheService != null
                                && (status = cacheService.getStatus(url)) != CacheItem.CacheStatus.QUEUED
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING;
                        if (show) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, index, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String url = item.uri;
                    // Cancel is offered only while a download of this uri is running.
                    if (cacheService != null && cacheService.getStatus(url) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheItem.CacheStatus status;
                    // Stream is offered unless the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean showStream = cacheService != null
                            && (status = cacheService.getStatus(url)) != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (showStream) {
                        menu.add(14, index, 0, R.string.audio_context_menu_stream);
                    }

                    // A row is active when the service plays this playlist and the row is its
                    // current index; pause needs active playback, and stop also allows a paused
                    // track.
                    active = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (active && audioService.isPlaying()) {
                        menu.add(16, index, 0, R.string.audio_context_menu_pause);
                    }
                    if (active && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        // Rewind appears when there is a position to go back from: the service's
                        // live position for the active row, or a position above 0 remembered by
                        // the cache for any other row.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // This branch reads the playlist's own state instead of asking the service:
                    // play is offered unless the row is active and Playing, pause while Playing or
                    // Preparing, and stop in any state but Stopped.
                    active = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    AudioService.PlaybackState state = playlist.state;
                    if (!active || state != AudioService.PlaybackState.Playing) {
                        menu.add(15, index, 0, R.string.audio_context_menu_play);
                    }
                    if (active) {
                        if (state == AudioService.PlaybackState.Playing
                                || state == AudioService.PlaybackState.Preparing) {
                            menu.add(16, index, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(17, index, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, index, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for tracks whose file is in the cache.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, index, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for any valid row, with or without the cache service.
            if (shareMenuEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
    	return ACTIVITY_NAME;
    }

	/**
	 * Opens selected episode in its own screen.
	 * 
	 * @param itemIndex
	 *            Zero-based index listed in playlist resource.
	 */
    @Override
	public final void onItemClick(int itemIndex)
	{
		// Negative indexes are ignored; otherwise the episode screen opens at that index,
		// CLEAR_TOP reuses an instance already in the task, the playlist is handed over through
		// the static setCurrentPlaylist, and the launch is passed to AdLoader.showInterstitial
		// wrapped in an IntentLauncher instead of started here.
		if (itemIndex < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604926081_03bd546cb9_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", itemIndex);
		Podcast_1604926081_03bd546cb9_PlaylistManager.setCurrentPlaylist(playlist);

		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
			// Request 50 comes back from the write settings screen; if the permission is now held
			// and a request is still pending, the flow moves on to the storage permission step,
			// otherwise the pending pair is dropped.
			case 50:
				if (canWriteSettings()) {
					if (pendingPermissionCode != -1 && pendingItemId != -1) {
						requestStoragePermission(pendingPermissionCode, pendingItemId);
					}
				}
				else {
					// User refused write access to system settings, so cancel action.
					pendingPermissionCode = -1;
					pendingItemId = -1;
				}
				break;
		}
		// The base class sees every result, including 50.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handles the playback control buttons.
	 */
	@Override
	public void onClick(View view)
	{
		Intent intent;

		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					// Play hands the playlist to the service and plays its current index, or index
					// 0 when there is no playlist; nothing happens while the service is not bound.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						startService(intent);
						getEventName();
						getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
					}
					break;

				case R.id.pause:
					if (audioService != null) {
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.prev:
					// When this playlist is playing the service steps the track; otherwise only
					// the playlist's current index moves and the rows are redrawn, without
					// starting playback.
					if (isPlaybackActive()) {
						intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else {
						//
						// User explicitly stepping through playlist
						//
						if (playlist != null) {
							playlist.previous();
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isPlaybackActive()) {
						intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else {
						//
						// User explicitly stepping through playlist
						//
						if (playlist != null) {
							playlist.next(Playlist.AdvanceReason.MANUAL);
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.indicator_shuffle:
					if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
						Playlist.ShuffleMode randomize = Playlist.ShuffleMode.SHUFFLE;
						getString(R.string.audio_shuffle_is_on);
					}
					else {
						Playlist.ShuffleMode randomize = Playlist.ShuffleMode.SEQUENTIAL;
						getString(R.string.audio_shuffle_is_off);
					}
					break;

				case R.id.indicator_repeat:
					Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
					switch (repeat) {
						case OFF:
							setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;

						case ONE_TRACK:
							setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;

						case ALL_TRACKS:
							setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;

						default:
							break;
					}
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		boolean playlistChanged;
		int itemId = item.getItemId();

		// Entries with no item id are left to the base class.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		// Group 6 is handled before the switch: the item is stored in pendingInfoItem before
		// showDialog so onPrepareDialog finds it and starts the fetch.
		if (groupId == 6) {
			//
			// Show track info
			//
			if (playlist != null) {
				AudioItem track = playlist.getItem(itemId);
				if (track != null) {
					pendingInfoItem = track;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}

		switch (groupId) {
			case 1:
				// Groups 1 to 3 share one flow: with settings permission held it goes straight to
				// requestStoragePermission, otherwise requestSettingsPermission asks first and
				// onActivityResult continues the chain.
				if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(1, itemId);
					}
					else {
						requestSettingsPermission(1, itemId);
					}
				}
				break;

			case 2:
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, itemId);
					}
					else {
						requestSettingsPermission(2, itemId);
					}
				}
				break;

			case 3:
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, itemId);
					}
					else {
						requestSettingsPermission(3, itemId);
					}
				}
				break;

			case 4:
				if (shareMenuEnabled) {
					intent = null;
					if (playlist != null) {
						String text;
						AudioItem track = playlist.getItem(itemId);

						if (track != null) {
							// The share text comes from getNowPlayingText; if that gives an empty
							// string the activity title is used after listening_to instead.
							text = getNowPlayingText(track);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemId);
					if (track != null && track.isRemote() && !track.type.isLiveStream()) {
						// A fresh request code keeps this pending play intent distinct from those
						// of other downloads; it is handed to the cache service so the track
						// starts playing once the download completes.
						int requestCode = RequestCodes.next();
						PendingIntent intentToStartWhenDone = createPlayPendingIntent(this, playlist, itemId, track.title,
								requestCode);
						if (intentToStartWhenDone != null) {
							// With a bound cache service the download is started by a direct call;
							// otherwise the service is started with a DOWNLOAD intent carrying the
							// uri, AUTOPLAY true and the pending play intent.
							if (cacheService != null) {
								cacheService.download(track.uri, false, true, intentToStartWhenDone);
							}
							else {
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intentToStartWhenDone);
								startService(intent);
							}
							getEventName();
							getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemId);
					if (track != null && track.isRemote() && !track.type.isLiveStream()) {
						// Download without playing: the DOWNLOAD intent carries AUTOPLAY false
						// when the service is not bound, and the direct call passes no pending
						// intent.
						if (cacheService == null) {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						}
						else {
							cacheService.download(track.uri, false);
						}
					}
				}
				break;

			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(itemId);
					if (track != null) {
						// Cancelling needs the bound service; with none bound this entry does
						// nothing.
						cacheService.cancelDownload(track.uri);
					}
				}
				break;

			case 14:
			case 15:
				// Stream and play both go through playTrackAt, which seeks to any position the
				// cache remembers.
				playTrackAt(itemId);
				getEventName();
				getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
				break;

			case 16:
				// Pause and stop act only when the chosen row is the service's current track of
				// this playlist, matching the condition under which the menu offered them.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					playlistChanged = false;
					// For the playing track the service seeks to 0 and the remembered position is
					// reset; for any other track only the remembered position is reset, so
					// playTrackAt later sends SEEK_TO 0.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(itemId), 0);
						}
						playlistChanged = true;
					}
					else if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(itemId), 0);
						playlistChanged = true;
					}
					// Rows are redrawn only when something was reset, so a missing cache service
					// on a non-current row changes nothing.
					if (playlistChanged) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(itemId);
					if (track != null) {
						// Without a bound cache service the delete is sent as a DELETE intent; the
						// DELETED broadcast then makes AudioCacheServiceReceiver show a toast.
						if (cacheService == null) {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", track.uri);
							startService(intent);
						}
						else {
							cacheService.delete(track.uri);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Called when the activity is first loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boolean gettingTrackInfo;

		super.onCreate(savedInstanceState);

		// The broadcast manager must exist before onStart registers receivers with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604926081_03bd546cb9_activity_title);

		// The view comes from the content set by the base class; it is given a fixed size and a
		// vertical linear layout manager before any adapter is set.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		//
		// Restore track info state.
		//
		if (savedInstanceState != null) {
			// The restored flag becomes true either when the dialog was showing or when a fetch
			// was still running, which the saved pendingInfoItem shows.
			gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = gettingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the saved status text back on the title bar.
                setTrackTitle(statusText);
            }

			//
			// ...plus settings pertaining only to this activity.
			//
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			// Restored with the rest so the refresh item and its spinner come back the same after
			// rotation.
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			gettingTrackInfo = false;
		}

		Intent intent = getIntent();
		// The auto play extra is read only on a fresh launch; after recreation savedInstanceState
		// is non-null and the track is not started a second time.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// When the playlist manager is idle, an expandable playlist is loaded in the background
		// and a refresh action is offered; any other playlist is built here at once from the four
		// resource arrays and shown.
		if (!Podcast_1604926081_03bd546cb9_PlaylistManager.isLoadingOrExpanding(this)) {
			//
			// Load and display the playlist
			//
		    playlistExpandable = Playlist.isExpandable(this,
	                R.array.Podcast_1604926081_03bd546cb9_track_types,
	                R.array.Podcast_1604926081_03bd546cb9_track_files);

		    if (playlistExpandable) {
				needRefreshAction = true;
                // A 24 hour maximum age is used normally; with the info dialog up or being fetched
                // the age passed is 0 instead.
                long maxPlaylistAgeMillis = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L; // 24 hours
				loadPlaylist(maxPlaylistAgeMillis);
			}
			else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604926081_03bd546cb9/podcast_playlist_190";

                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
                        R.array.Podcast_1604926081_03bd546cb9_track_files,
                        R.array.Podcast_1604926081_03bd546cb9_track_titles,
                        R.array.Podcast_1604926081_03bd546cb9_track_descriptions,
                        R.array.Podcast_1604926081_03bd546cb9_track_types);

                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = getPlayOrder();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9_Episode";
                playlist = tracksBuilder.build();

				refreshList();
			}
		}
		else {
			// The manager is already busy, so nothing new is started: on a fresh launch
			// expandability is worked out here, after recreation the restored values are kept, and
			// an expansion in progress shows the spinner.
			if (savedInstanceState == null) {
				// Playlist manager is already loading or expanding the playlist.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast_1604926081_03bd546cb9_track_types,
						R.array.Podcast_1604926081_03bd546cb9_track_files);
				needRefreshAction = playlistExpandable;
			}
			//
			// If playlist currently expanding, show progress
			//
			if (Podcast_1604926081_03bd546cb9_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		//
		// Use hardware volume controls
		//
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The banner is also loaded in loadAds, which calls the base version first.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		//
		// Save initial rotation
		//
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The display can be null, in which case displayRotation stays -1.
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Creates the track info dialogs.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		LayoutInflater layoutFactory;

		switch (id) {
			// The info view is inflated each time the dialog is created and kept in trackInfoView
			// so onPrepareDialog and onSaveInstanceState can reach its children; OK and cancel
			// both clear showingTrackInfo.
			case DIALOG_TRACK_INFO:
				layoutFactory = LayoutInflater.from(this);
                trackInfoView = layoutFactory.inflate(R.layout.audio_track_info, null);
				Dialog trackInfo = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
				return trackInfo;

			case DIALOG_GETTING_TRACK_INFO:
				// Cancelling the spinner stops a running fetch and forgets the item so its
				// callback does nothing; with no task running the cancel only dismisses the
				// dialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
				return progressDialog;

			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		// Share is forced into the action bar with its icon when enabled and removed otherwise.
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareButtonEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for playlists the manager expands; a spinner owed from
		// before the menu existed is started now that the item can be found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				startRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the task and clearing pendingInfoItem makes any late fetch callback skip
		// prepareTrackInfo, since each callback checks that field first.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Called when one of the options is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		Intent intent = null;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				// Opens the episode screen only when the service plays this playlist and it has a
				// current index; otherwise a toast says there is no current track.
				if (playlist != null && audioService != null) {
					boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (playlistIsPlaying && currentIndex != -1) {
						intent = new Intent(this, Podcast_1604926081_03bd546cb9_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast_1604926081_03bd546cb9_PlaylistManager.setCurrentPlaylist(playlist);
					}
				}
				if (intent == null) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved before the re-expansion so refreshList can restore
				// it once the new playlist arrives.
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604926081_03bd546cb9_activity_title);
				handled = true;
				break;

			case R.id.repeat_mode_all:
				// Menu picks set the repeat mode without a toast, since setRepeatMode only shows
				// one when given text.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.share: {
				String text = "";
				// A prepared service's now-playing text is used unless it is empty or the no_track
				// placeholder, followed by the playing item's uri; without one the playlist's
				// current item is used, and the activity title is the last fallback.
				if (audioService != null && audioService.isPrepared()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0
							&& !trackTitle.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, trackTitle);
					}
					AudioItem track = audioService.getCurrentItem();
					if (track != null) {
						if (text.length() > 0) {
							text += " ";
						}
						text = text + track.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = getNowPlayingText(playlist.getCurrentItem());
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(shareIntent);
				handled = true;
				break;
			}

			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode randomize = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}

			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode randomize = Playlist.ShuffleMode.SHUFFLE;
				break;
			}

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			default:
				break;
		}

		if (intent != null) {
			startActivity(intent);
		}

		// Anything not handled here goes to the base class.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saved on every pause so the list comes back at the same row even if the activity is then
		// destroyed.
		saveScrollPosition();
		retainingInstance = false;
	}

	/*
	 * Fills in the track info dialog, or starts fetching track info.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		int visibility;
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				// Each section, artist, album, year, stream status and description, is shown with
				// its heading and divider line only when its text is non-empty and set to GONE
				// otherwise; the title falls back to track_has_no_title.
				if (showingTrackInfo && trackInfoView != null) {
				    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				    if (titleView != null) {
                        String titleText = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                             trackInfoTitle : getString(R.string.track_has_no_title);
                        titleView.setText(titleText);
                    }
				    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				        visibility = View.VISIBLE;
				        if (artistHeadingView != null) {
				            artistHeadingView.setVisibility(visibility);
				        }
				        if (artistLineView != null) {
                            artistLineView.setVisibility(visibility);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(visibility);
                        }
				    }
				    else {
				        visibility = View.GONE;
				        if (artistHeadingView != null) {
	                        artistHeadingView.setVisibility(visibility);
	                    }
	                    if (artistLineView != null) {
	                        artistLineView.setVisibility(visibility);
	                    }
	                    if (artistTextView != null) {
                            artistTextView.setVisibility(visibility);
                        }
				    }
				    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        visibility = View.VISIBLE;
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(visibility);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(visibility);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(visibility);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(visibility);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(visibility);
                        }
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        visibility = View.VISIBLE;
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(visibility);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(visibility);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(visibility);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(visibility);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(visibility);
                        }
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        visibility = View.VISIBLE;
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(visibility);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(visibility);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(visibility);
                        }
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Without a description text view there is nothing to scroll, so the
                            // method returns early.
                            return;
                        }
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has been laid out;
                            // before layout the content has no height and the offset would be
                            // lost.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(visibility);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(visibility);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(visibility);
                        }
                    }
				}
			    break;

			case DIALOG_GETTING_TRACK_INFO: {
				final AudioItem item = this.pendingInfoItem;
				if (item != null) {
					// Live streams fetch their status over the network unless the uri equals
					// lastBadHtml, in which case the dialog shows at once with the empty result.
					if (item.type.isLiveStream()) {
						// Icecast or shoutcast
						if (hasChangedBadHtml(item.uri)) {
							pendingInfoItem = item;
							// The callback acts only while pendingInfoItem is still set, so a
							// cancel or onDestroy before completion drops the result.
							Downloader downloader = new Downloader(new Downloader.DownloadListener2()
							{
								@Override
								public void onDownloadComplete(DownloadResult result)
								{
									if (pendingInfoItem != null) {
										prepareTrackInfo(item, result);
									}
								}
							});
							infoTask = downloader;
							downloader.execute(new String[] { item.uri });
							return;
						}
						prepareTrackInfo(item, DownloadResult.empty());
						return;
					}

					// Local file or downloadable track
					pendingInfoItem = item;
					// For local and downloadable tracks the callback shows the item's own fields
					// with the empty stream result.
					MetadataListener listener = new MetadataListener()
					{
						@Override
						public void onMetadataLoaded(TrackInfo result)
						{
							if (pendingInfoItem != null) {
								prepareTrackInfo(item, DownloadResult.empty());
							}
						}
					};

					// Assets are opened from the playlist folder when one is set. Example: folder
					// "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; a null or empty folder gives
					// "ep1.mp3".
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						infoTask = assetTask;
						try {
							String assetName = item.uri;
							String assetFolder = playlist != null ? playlist.folder : null;
							String assetPath = assetFolder != null && !"".equals(assetFolder)
									? assetFolder + "/" + assetName : assetName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
							return;
						}
						catch (IOException e) {
							// If the asset cannot be opened the dialog still shows the item's
							// fields, posted to the handler like the normal path.
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										prepareTrackInfo(item, DownloadResult.empty());
									}
								});
							}
							return;
						}
					}

					MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
					infoTask = metadataTask;
					metadataTask.execute(new String[] { item.uri });
					return;
				}
				// No pending item, for example after recreation once the fetch had ended, so the
				// spinner is removed; it is posted because this runs while the dialog is being
				// prepared.
				if (handler != null) {
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The goto_current_track item is visible only when the service plays this playlist and it
		// has a current index, the same test onOptionsItemSelected uses.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if (playlistIsCurrent && currentIndex != -1) {
					visible = true;
				}
			}
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Codes 1 to 3 match those passed by requestStoragePermission; a cancelled request gives
		// an empty grantResults array, so the length check comes before reading element 0.
		switch (requestCode) {
			// If request is cancelled, the result arrays are empty.
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The pending pair is cleared after every result, granted or not, including codes handled
		// by the base class.
		pendingPermissionCode = -1;
		pendingItemId = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only playlists managed by the playlist manager are renewed: an EXPANDED status leads to
		// a new expansion, a SAVED one to a load accepting files up to 24 hours old.
		if (playlistExpandable) {
			AdLoader.reset();

			PlaylistStatus status = Podcast_1604926081_03bd546cb9_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // 24 hours
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Flags a configuration change; onPause sets it back to false.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves track info dialog state and activity settings.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The pending item is saved only while a fetch is running, and its presence makes onCreate
		// treat the info dialog as being fetched.
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise the
		// last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		//
		// ...plus settings pertaining only to this activity.
		//
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to playback and cache services and registers receivers.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		//
		// Bind to playback service, starting it if necessary.
		//
		if (!playerBound && !playerBindRequested) {
			playerBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		//
		// Bind to cache service, starting it if necessary.
		//
		if (!cacheBound && !cacheStarted) {
			// The cache service is started as well as bound, so it keeps running after onStop
			// unbinds; BIND_IMPORTANT raises its priority while bound. When it is already bound,
			// only the cache file choice is reapplied.
			cacheStarted = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE
                    | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && cacheService != null) {
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604926081_03bd546cb9_cache.dat");
		}

		//
		// Start receiving messages from cache service.
		//
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		//
		// Start receiving messages from audio service.
		//
		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		//
        // Get events when we set a track as ringtone, etc.
        //
        if (ringtoneReceiver == null) {
              IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
              ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
              ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
              ringtoneReceiver = new SetRingtoneReceiver();
              if (ringtoneReceiver != null) {
                    broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
              }
        }

        //
		// Get events when we load or expand the playlist.
		//
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * Unbinds from the services and unregisters receivers.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Podcast_1604926081_03bd546cb9_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylistState();
		}

		// Cancelling lets the running loop stop at its next isCancelled check.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (playerBound) {
			unbindService(playerConnection);
			playerBound = false;
			playerBindRequested = false;
		}

		// The adapter lets go of the cache before the service is released and unbound, so rows no
		// longer query it.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, cacheService);
		// cacheStarted is cleared too, so the next onStart starts and binds the cache service
		// again.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			cacheService = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

	    if (audioServiceReceiver != null) {
	        broadcastManager.unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
	    }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

		// Views are cleared so the lazy lookups find them again after restart, and the refresh
		// spinner is stopped.
		trackTitleView = null;
		progressBar = null;
		stopRefreshProgress();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Sets playlist repeat mode, saves it and displays toast if text is
	 * supplied.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String displayedMessage)
	{
		// The mode is applied to the service and the playlist and stored as REPEAT_MODE in a
		// preferences file shared by name; a toast shows only for a non-empty message.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (displayedMessage != null && displayedMessage.length() > 0
				&& displayedMessage != null && displayedMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(displayedMessage);
				toast.show();
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Updates the playlist with the results of the playlist manager.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// playlistIsCurrent is computed before the playlist field is replaced, so it compares
			// the service against the old list; a service holding no playlist counts as current.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean playlistIsCurrent = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist loadedPlaylist = Podcast_1604926081_03bd546cb9_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
                    // The loaded playlist replaces the field with repeat OFF and the activity's
                    // play order, is synced with the service, shown, and saved back through the
                    // manager.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylistState();

                    //
                    // If we're playing the playlist we just renewed, switch to new one.
                    //
                    if (playlistIsCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so the list is generated from the resource
                // arrays.
                expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistIsCurrent = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
                Playlist loadedPlaylist = Podcast_1604926081_03bd546cb9_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Same handling as a load except for saving, since expandPlaylist already
                    // asked the manager to save after expanding; the spinner stops even when no
                    // playlist came back.
                    syncServicePlaylist(playlist);
                    refreshList();

                    if (playlistIsCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
				}
				stopRefreshProgress();
            }
            else if (!"com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604926081_03bd546cb9.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra is converted with PlaylistStatus.valueOf, which throws for a
				// string that names no constant; only ERROR_EXPANDING stops the spinner and shows
				// a toast.
				String whatHappened = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (whatHappened != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(whatHappened);
					switch (status) {
						case ERROR_EXPANDING:
		                    stopRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604926081_03bd546cb9.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Receives messages from cache service about file status changes.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Any status change just redraws the rows, which read status from the cache.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOfUri(fromUri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The deletion toast appears only when the deleted uri belongs to this playlist.
				if (fromUri != null && fromUri.length() > 0 && playlist != null
						&& playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(Podcast_1604926081_03bd546cb9.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// When either the common or this activity's cache file finishes loading, the
				// refresh task runs again and the rows are redrawn.
				if (filename != null && (filename.equals("audio_cache.dat")
						|| filename.equals("Podcast_1604926081_03bd546cb9_cache.dat"))) {
					startCacheRefresh();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
					&& "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// Cache errors are shown only when they carry a non-empty message.
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604926081_03bd546cb9.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Receives messages from audio playback service and updates the user
	 * interface.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts about other playlists are ignored, so only the list being played updates
			// this screen.
			if (!isPlaybackActive()) {
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					// The seek position defaults to 0 when the extra is missing, and both the bar
					// and the time text are updated.
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					progressBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}
			else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// A playback error replaces the title bar text, which setTrackTitle also keeps in
				// statusText.
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Brings the cache status of the playlist's tracks up to date with the
	 * files and the player.
	 */
	final class RefreshCacheTask extends AsyncTask
	{
		public RefreshCacheTask() {}

		/**
		 * Runs off the main thread and reads the playlist field directly. cacheService and
		 * audioService are read once at the start, so a service that disconnects during the run is
		 * seen by the next run.
		 */
		@Override
		protected final Object doInBackground(Object[] params)
		{
			// Without a playlist or a cache nothing is checked and false is returned; the player
			// decides which of the two loops runs.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604926081_03bd546cb9.this.audioService;
			Playlist currentPlaylist = playlist;
			boolean changed = false;
			if (currentPlaylist != null && cache != null) {
				boolean storageAvailable = StorageUtils.isStorageAvailable();
				boolean networkAvailable = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					// When this playlist is not the one playing, AudioItem.empty() is the
					// comparison item for isCurrentTrack.
					AudioItem currentItem = playlistIsCurrent ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					changed = false;
					// isCancelled is checked on every iteration so a cancel from onStop ends the
					// loop early.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = playlist.getItem(i);
						if (track != null) {
							String url = track.uri;
							boolean isCurrentTrack = track.isSameAs(currentItem);
							if (cache.contains(url)) {
								CacheItem cacheItem = cache.getCacheItem(url);
								// A track marked downloaded whose file is gone, or whose storage
								// is unavailable, loses the flag; a DOWNLOADED status without the
								// flag gains it if the file is there and drops to NONE if not.
								if (cacheItem.downloaded) {
									if (!(storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName))) {
										cache.setDownloaded(url, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
										cache.setDownloaded(url, true);
									}
									else {
										cache.setStatus(url, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
								CacheItem.CacheStatus status = cacheItem.status;
								// With the network allowed, a QUEUED remote non-live track is
								// handed to download; a PLAYING or STREAMING status on a track the
								// service is not playing becomes STOPPED.
								if (networkAvailable && status == CacheItem.CacheStatus.QUEUED) {
									if (track.isRemote() && !track.type.isLiveStream()) {
										cache.download(track.uri, false);
									}
								}
								else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
										&& (!playlistIsCurrent || !isCurrentTrack)) {
									cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
							if (playlistIsCurrent && isCurrentTrack) {
								AudioCacheService service;
								CacheItem.CacheStatus newStatus;
								// The playing track's status follows the service: STREAMING or
								// PLAYING while playing, PAUSED while paused; in any other state
								// continue leaves its status unchanged.
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										service = cache;
										newStatus = CacheItem.CacheStatus.STREAMING;
									}
									else {
										service = cache;
										newStatus = CacheItem.CacheStatus.PLAYING;
									}
								}
								else {
									if (!audioService.isPaused()) {
										continue;
									}
									service = cache;
									newStatus = CacheItem.CacheStatus.PAUSED;
								}
								service.setStatus(url, newStatus);
								changed = true;
							}
						}
					}
				}
				else {
					// Without a player only the downloaded flags are reconciled with the files,
					// using the same rules as the first loop.
					int count = playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = playlist.getItem(i);
						if (track != null) {
							String url = track.uri;
							if (cache.contains(url)) {
								CacheItem cacheItem = cache.getCacheItem(url);
								if (cacheItem.downloaded) {
									if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
										continue;
									}
									cache.setDownloaded(url, false);
								}
								else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
										cache.setDownloaded(url, true);
									}
									else {
										cache.setStatus(url, CacheItem.CacheStatus.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (playlist != null) {
				AudioCacheService service = cache;
			}
			// changed is boxed to a Boolean for onPostExecute.
			return changed;
		}

		@Override
		protected final void onCancelled() {}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean) result;
			// Runs on the main thread and redraws the rows only when a status changed and the task
			// was not cancelled.
			if (!isCancelled() && changed && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
