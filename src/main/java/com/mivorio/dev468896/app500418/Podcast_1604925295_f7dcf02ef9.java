/*
 * Shows a podcast's track list in a RecyclerView and drives playback, caching, sharing and
 * ringtone setting for it, talking to AudioService, AudioCacheService and the playlist manager
 * service through bound connections, started intents and local broadcasts. onCreate either builds
 * the playlist from resource arrays at once or asks the manager to load or expand it, and the
 * manager's PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast then installs the result, hands it to
 * the audio service and refreshes the adapter. onStart binds both services and registers four
 * receivers, and onStop undoes all of it, so audioService and audioCacheService may be null
 * whenever a callback reads them. Once either service connects, a CacheSyncTask reconciles the
 * cache entries of the playlist's tracks with the files on storage and with the player's state.
 * Context-menu entries carry the action in their group id and the track position in their item id,
 * and onContextItemSelected dispatches on that pair.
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

public class Podcast_1604925295_f7dcf02ef9 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
	/**
	 * Managed-dialog ids passed to showDialog and removeDialog; onCreateDialog builds the dialog
	 * for each id and onPrepareDialog fills it just before it shows.
	 */
	private static final int SHOW_TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Static, so it is shared by every instance; while true, uncached remote tracks can get the
	 * download entries in the context menu.
	 */
	private static boolean allowCacheDownload = true;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Static helper shared by all instances; isAdEnabled asks it with the key "none".
     */
    static private MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Written only by applyColors, and only from a group index other than -1.
	 */
	private int scrollPosition;
	private AudioService audioService;
	/**
	 * Track whose info the GETTING_TRACK_INFO dialog is fetching, null when no fetch is pending;
	 * saved under "GettingTrackInfo" so a recreated activity knows a fetch was underway.
	 */
	AudioItem pendingTrack;
	/**
	 * The running fetch for pendingTrack, kept so the progress dialog's cancel and onDestroy can
	 * cancel it.
	 */
	TrackInfoTask pendingTask;
	private AudioCacheService audioCacheService;
	/**
	 * Read only as the index passed to ActivityUtils.getActivityTitle in the share fallback text.
	 */
	int currentIndex = -1;
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSnapshot boundPlaylistSource;
    private CacheSyncTask cacheTask;
	/**
	 * Ring type of a ringtone request waiting on a permission step, 1, 2 or 3 as
	 * requestStoragePermission describes, with -1 for none; pendingTrackIndex pairs with it and
	 * the two are reset together.
	 */
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * isNewHtml compares a live stream's uri with this value, and a match skips the stream
	 * download; it is restored from the saved instance state.
	 */
	volatile String lastBadHtml;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private TextView currentTimeView;
	private LocalBroadcastManager broadcastManager;
	private Toast toast = null;
	private int pendingFlags = -536870913;
	private int pendingFlagsAlt = -536870913;
	/**
	 * serviceBound is set by the connection callback and serviceBindRequested when bindService is
	 * called, so a second onStart does not bind again while a bind is in flight; onStop clears
	 * both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * cacheStarted marks that the cache service was started and bound, cacheServiceBound that its
	 * connection arrived; onStart starts it only when both are false.
	 */
	private boolean cacheServiceBound;
	private boolean cacheStarted;
	/**
	 * Each flag gates one context-menu group (1 ringtone, 2 notification, 3 alarm); while a flag
	 * is false its group returns true without acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * shareEnabled adds group 4 to the row context menu and gates its handler; optionsShareEnabled
	 * keeps the share action in the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean optionsShareEnabled = true;
	/**
	 * Whether the track arrays need the playlist manager to expand them; it decides between
	 * loading or expanding and building the playlist directly, and it is saved across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when track 0 should start once the service and the playlist are both ready; whichever
	 * path starts it clears it.
	 */
	private boolean autoPlayPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared on the next onPause.
	 */
	private boolean retainingConfig;
    private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * True while the track-info dialog is open; its OK and cancel handlers clear it, it is saved
	 * across recreation, and onCreate uses it to load the playlist with no age limit.
	 */
	boolean showingTrackInfo;
	private boolean titleVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on the thread that constructed the
	 * activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * refreshItem is the menu's refresh action once the menu is built, refreshRunning remembers
	 * that the indicator should spin when that item appears, and needRefreshAction decides whether
	 * the refresh action stays in the menu at all.
	 */
	private MenuItem refreshItem;
	private boolean refreshRunning;
	private boolean needRefreshAction;
    /**
     * Last status text, saved and reapplied on recreation so an error message survives a rotation.
     */
    private String statusText;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; the service
     * connection or refreshList, whichever first has both playlist and service, consumes it.
     */
    private int autoPlayTrack = -1;
	/**
	 * The track-info dialog's inflated content; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset.
	 */
	private View infoView;
	/**
	 * infoScrollY and the info strings back the track-info dialog and are saved and restored with
	 * the instance state, so the dialog can be refilled after recreation.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	/**
	 * Each run flips the current-time view between visible and invisible, so running it repeatedly
	 * makes the time blink.
	 */
	private BlinkTimer blinkRunner = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});

	/**
	 * Copies the service's position into the seek bar and the time label, then posts itself again
	 * after 1000 ms only while the service is still playing, so the updates stop by themselves
	 * once playback pauses or stops.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null && seekBar != null)
			{
				int position = audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
				// a formatted -1.
				if (position != -1)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(formatTime(position));
				}
				else
				{
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

    @Override
    protected void applyColors(int groupIndex, int childIndex)
    {
        // Records only the group index as scrollPosition; -1 leaves the stored value unchanged and
        // the child index is not used.
        if(groupIndex != -1)
            scrollPosition = groupIndex;
    }

	/**
	 * Builds the long-press menu for one row. Each entry's group id names the action (11 download
	 * and play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind,
	 * 19 delete, 4 share) and its item id is the row position, which onContextItemSelected reads
	 * back. Remote tracks not yet cached get the download and stream branch, all others get play
	 * controls.
	 */
	@Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		// An invalid position gets no entries at all, not even share.
		if (playlist == null || !playlist.isValidIndex(position))
			return;

		AudioItem item = playlist.getItem(position);

		if (item != null)
			menu.setHeaderTitle(item.title);
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null)
		{
			// True only when the service's playlist is this one and the row is its current track;
			// pause, stop and the service rewind depend on it.
			boolean isThisTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position);

			String contentUri;
			CacheItem.CacheStatus cacheStatus;

			// Remote, not a local file and not yet in the cache, so downloading and streaming are
			// offered.
			if (item != null && item.isRemote() && !item.isLocalFile() &&
					!audioCacheService.isCached(item.uri))
			{
				if (allowCacheDownload)
				{
					contentUri = item.uri;
					boolean canCache = false;
					if (audioCacheService != null)
					{
						cacheStatus = audioCacheService.getStatus(contentUri);
						// Downloading is offered only when the track is not already queued,
						// downloading, downloaded or playing; a status such as STOPPED allows it.
						if (cacheStatus != CacheItem.CacheStatus.QUEUED &&
								cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
								cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
								cacheStatus != CacheItem.CacheStatus.PLAYING)
							canCache = true;
					}
					if (canCache)
					{
						// While the track streams, only the plain download entry is added, not
						// download-and-play.
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
							menu.add(11, position, 0,
									R.string.audio_context_menu_download_and_play);

						menu.add(12, position, 0,
								R.string.audio_context_menu_download);
					}
				}
                String url = item.uri;
				boolean isDownloading = audioCacheService != null && audioCacheService.getStatus(url) == CacheItem.CacheStatus.DOWNLOADING;
				if (isDownloading)
					menu.add(13, position, 0,
							R.string.audio_context_menu_cancel_download);

				contentUri = item.uri;
				boolean canStream = false;
				if (audioCacheService != null)
				{
					cacheStatus = audioCacheService.getStatus(contentUri);
					// Streaming is offered unless the track is already streaming, downloading,
					// downloaded or playing.
					canStream = cacheStatus != CacheItem.CacheStatus.STREAMING &&
							cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
							cacheStatus != CacheItem.CacheStatus.DOWNLOADED &&
							cacheStatus != CacheItem.CacheStatus.PLAYING;
				}
				if (canStream)
					menu.add(
							14,
							position,
							0,
							R.string.audio_context_menu_stream);

				if (isThisTrack && audioService.isPlaying())
						menu.add(16, position, 0,
								R.string.audio_context_menu_pause);

				// Stop needs the track loaded in the service and playing or paused; rewind also
				// needs a position past 0.
				if (isThisTrack && (audioService.isPlaying() || audioService.isPaused()))
				{
						menu.add(17, position, 0,
								R.string.audio_context_menu_stop);

					if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, position, 0,
								R.string.audio_context_menu_rewind);
				}
                else if (audioCacheService.getPosition(item.uri) > 0)
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
			}
			else
            {
				// The playback state comes from the playlist, which syncServicePlaylist copies
				// from the service.
				AudioService.PlaybackState state = playlist.state;
				// Play is offered for any other row, and for this row unless it is already
				// playing.
				if (!isThisTrack || state != AudioService.PlaybackState.Playing)
					menu.add(15, position, 0,
							R.string.audio_context_menu_play);
				if (isThisTrack)
				{
					if (state == AudioService.PlaybackState.Playing ||
							state == AudioService.PlaybackState.Preparing)
						menu.add(16, position, 0,
								R.string.audio_context_menu_pause);
					if (state != AudioService.PlaybackState.Stopped)
						menu.add(17, position, 0,
								R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0)
						menu.add(18, position, 0,
								R.string.audio_context_menu_rewind);
				}
				else if (audioCacheService.getPosition(item.uri) > 0)
					menu.add(18, position, 0, R.string.audio_context_menu_rewind);

				// Delete appears only for tracks the cache already holds.
				if (item != null && audioCacheService.isCached(item.uri))
					menu.add(19, position, 0,
							R.string.audio_context_menu_delete);
			}
		}
		// Share is added whatever the cache state, and also when the cache service is not
		// connected.
		if (shareEnabled)
			menu.add(4, position, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Opens the episode screen for the tapped row; FLAG_ACTIVITY_CLEAR_TOP brings an episode
	 * screen already in the task to the front by clearing what sits above it. The playlist is
	 * published through the manager before the launch, which goes through
	 * AdLoader.showInterstitial with an IntentLauncher.
	 */
	@Override
    public void onItemClick(int index)
    {
        // Negative indexes, such as RecyclerView.NO_POSITION, are ignored.
        if(index < 0)
            return;
        Intent myIntent = new Intent(this, Podcast_1604925295_f7dcf02ef9_Episode.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.putExtra("TRACK_INDEX", index);
        Podcast_1604925295_f7dcf02ef9_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, myIntent));
    }

	/**
	 * Wraps the play intent in a service PendingIntent. With flags 0 the system hands back an
	 * existing PendingIntent whose request code matches and whose intent is equal apart from
	 * extras, so callers pass a fresh RequestCodes.next() value to keep each track's own extras.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
	{
		Intent playIntent = buildPlayIntent(context, playlist, trackIndex, title);
		PendingIntent pendingIntent;

		pendingIntent = PendingIntent.getService(context,
				requestCode, playIntent,
				0);

		return pendingIntent;
	}

	/**
	 * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
	 * when a playlist is given, the manager's action prefix, an optional non-empty title, and a
	 * PendingIntent that sends the manager's load intent for this podcast's playlist JSON.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex,
	                                     String title)
	{
		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
				context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null)
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		String prefix = Podcast_1604925295_f7dcf02ef9_PlaylistManager.getActionPrefix();
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", prefix);
		if (title != null && !title.isEmpty())
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		Intent loadIntent = Podcast_1604925295_f7dcf02ef9_PlaylistManager.createLoadIntent(context, "Podcast_1604925295_f7dcf02ef9_playlist.json");
		// The nested PendingIntent also gets its own RequestCodes.next() code, for the same reason
		// as in createPlayPendingIntent.
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context,
				RequestCodes.next(), loadIntent,
				0));
		return playIntent;
	}

	/**
	 * Builds the share line "title (artist, album, date) uri" inside R.string.listening_to,
	 * dropping absent parts. Example: title "Ep 1", artist "Ann", album "Live" and no date give
	 * "Ep 1 (Ann, Live) " followed by the uri; with no title it is just the uri, and a null item
	 * gives an empty argument.
	 */
	private String describeTrack(AudioItem item)
	{
		String description = "";

		if (item != null)
		{
			String text = item.title;
			String artist = item.artist;
			String album = item.album;
			String date = item.date;
			boolean hasSongTitle = text != null && text.length() > 0;
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasDate = date != null && date.length() > 0;

			if (hasSongTitle)
			{
				if (hasArtist || hasAlbum || hasDate)
				{
					text += " (";
					if (hasArtist)
					{
						text += artist;
						if (hasAlbum)
							text += ", " + album;
						if (hasDate)
						{
							// DateParser turns the stored date text into a Date, which DateUtils
							// formats as a date only, with abbreviated names.
							Date datetime = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, datetime.getTime(),
									DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum)
					{
						text += album;
						if (hasDate)
						{
							Date datetime = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, datetime.getTime(),
									DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else
					{
						// When only a date is present it follows the opening parenthesis directly,
						// as in "Ep 1 (" plus the formatted date plus ")".
						if (hasDate)
						{
							Date datetime = DateParser.parse(date);
							text += DateUtils.formatDateTime(this, datetime.getTime(),
									DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					text += ")";
				}
				// A title is present on this path, so the text is non-empty and always gets the
				// space before the uri.
				if (text.length() > 0)
					text += " ";
				description = text + item.uri;
			}
			else
			{
				String url = item.uri;
				if (url != null && url.length() > 0)
					description = item.uri;
			}
		}

		return getString(R.string.listening_to,
				description);
	}

	/**
	 * Saves the pending fetch, the dialog's fields and scroll offset, and the refresh and status
	 * flags under the keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{

		super.onSaveInstanceState(savedInstanceState);

		if (pendingTrack != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise nothing is
		// saved and onCreate falls back to 0.
		if (showingTrackInfo && infoView != null)
		{
			View view = infoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				infoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", infoTitle);
		savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
		savedInstanceState.putString("TrackInfoArtist", infoArtist);
		savedInstanceState.putString("TrackInfoYear", infoYear);
		savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", infoDescription);
		// refreshRunning is true only when the indicator was requested before the menu existed.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshRunning);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Request codes 1 to 3 are the ring types that requestStoragePermission used as permission
	 * request codes; a grant resumes setting the sound for pendingTrackIndex. The pending pair is
	 * cleared after every result, granted or not, including codes handled by the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				// An empty results array counts as not granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
            default:
				{
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

    /**
     * On return to a stopped activity with an expandable playlist, resets AdLoader and acts on the
     * manager's stored status: EXPANDED runs the expansion again, SAVED loads the saved file with
     * a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604925295_f7dcf02ef9_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L); // one day
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
	}

    /**
     * Binds the audio service at most once per start, starts and binds the cache service, and
     * registers the four local receivers that onStop removes.
     */
    @Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBindRequested stops a second onStart from binding again before the first
		// connection arrives.
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheStarted)
		{
			cacheStarted = true;
			// Started with the START action before being bound; BIND_IMPORTANT raises the bound
			// service's importance to that of this client.
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection,
					Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			// Already connected from an earlier start: merge the shared audio_cache.dat in and
			// point the cache at this podcast's own file, as the connection callback does on first
			// connect.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604925295_f7dcf02ef9_cache.dat");
		}

		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls it, so one start never registers a receiver twice.
		if (cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			// Intents that carry no category, or only this one, match the filter.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
		}

		if (audioServiceReceiver == null)
		{
			// Audio service events; AudioServiceReceiver ignores them unless the service is
			// playing this playlist.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
		}

		if (playlistReceiver == null)
		{
			// Manager events for this podcast's playlist: loaded, not loaded, saved, expanded and
			// error.
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Persists the list position and the player state on every pause so they survive the activity
	 * being killed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveState();

		if (retainingConfig)
			retainingConfig = false;
	}

	/**
	 * Saves the playlist, cancels the sync task, unbinds both services and unregisters all
	 * receivers; the next onStart redoes the binding and the registration.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// Skipped while the manager reports that it is saving or expanding.
		if (playlistExpandable && !Podcast_1604925295_f7dcf02ef9_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound)
		{
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		// The adapter drops its cache reference before the cache service is released and unbound,
		// so rows no longer read from it.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null)
			adapter.setCache(null);

		AudioCacheService.release(this, audioCacheService);

		// cacheStarted is reset as well, so the next onStart starts and binds the cache service
		// again.
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheStarted = false;
			audioCacheService = null;
		}

		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cleared so setStatusText looks the view up again.
		trackTitleView = null;
		seekBar = null;

		// Also resets refreshRunning, so a later menu does not restart the indicator.
		stopRefreshIndicator();
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * flag again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected boolean isAdEnabled()
	{
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected String getActivityType()
	{
		return "Podcast";
	}

	@Override
	protected boolean isHomeActivity()
	{
		return false;
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
	}

	@Override
	public String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Spins the refresh action when the menu exists; otherwise it sets refreshRunning so
	 * onCreateOptionsMenu starts the indicator once refreshItem is found.
	 */
	private void startRefreshIndicator()
	{
		if (refreshItem != null)
			MenuItemCompat.expandActionView(refreshItem);
		refreshRunning = refreshItem == null;
	}

    private void stopRefreshIndicator()
    {
		if (refreshItem != null)
			MenuItemCompat.collapseActionView(refreshItem);
        refreshRunning = false;
    }

	/**
	 * Adopts or supplies the playlist when the audio service binds. If the service already holds a
	 * non-empty playlist with the same identity, that instance replaces ours so the list shows the
	 * service's current track and state; if the service holds no tracks, ours is handed to it; if
	 * it holds a different playlist, both stay as they are. A cache sync and any pending auto-play
	 * follow.
	 */
	private ServiceConnection playbackConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The service returns a WeakBinder; its reference may yield null, which skips the
			// playlist work below.
			WeakBinder binder = (WeakBinder) service;
			audioService = (AudioService) binder.reference.get();
			serviceBound = true;
			if (playlist != null && audioService != null)
			{
				Playlist serviceVersion = audioService.getPlaylist();
				if (serviceVersion != null && serviceVersion.size() != 0)
				{
					if (playlist.isSamePlaylist(serviceVersion))
					{
						playlist = serviceVersion;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(serviceVersion);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}
                startCacheSync();
                // An explicit auto-play track wins over autoPlayPending, which plays track 0; both
                // are cleared so refreshList does not start playback a second time.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending  = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
			}
			// Rebuilds the options menu so goto_current_track's visibility reflects the new
			// connection.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag changes; audioService keeps its last value until the next connection
			// or onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Stores the cache service, switches it to this podcast's cache file after merging the shared
	 * one into it, gives it to the adapter and starts a sync.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			WeakBinder binder = (WeakBinder) service;
			audioCacheService = (AudioCacheService) binder.reference.get();

			cacheServiceBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604925295_f7dcf02ef9_cache.dat");
			if (audioService != null && playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (playlist.isSamePlaylist(servicePlaylist))
				{
					audioService.setAutoPlay(true);
				}
			}
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setCache(audioCacheService);
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clears boundPlaylistSource and detaches the adapter; audioCacheService itself is
			// nulled only in onStop.
			cacheServiceBound = false;
			boundPlaylistSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(null);
		}
	};

	/**
	 * Fills a managed dialog just before it shows. For the info dialog it writes the stored fields
	 * into infoView; for the progress dialog it starts fetching info about pendingTrack, and the
	 * fetch's callback later swaps this dialog for the info dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case SHOW_TRACK_INFO_DIALOG:
				if (showingTrackInfo && infoView != null)
				{
					TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
					if (titleText != null)
						titleText.setText(infoTitle != null && infoTitle.length() > 0 ?
								infoTitle :
								getString(R.string.track_has_no_title));

					View artistHeading = infoView.findViewById(R.id.artist_heading);
					View artistLine = infoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) infoView.findViewById(R.id.artist_text);
					// Artist, album, year, shoutcast and description each show their heading,
					// divider and text when the value is non-empty and hide all three with GONE
					// otherwise, so empty fields leave no gap.
					if (infoArtist != null && infoArtist.length() > 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null)
						{
							artistText.setText(infoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}

					View albumHeading = infoView.findViewById(R.id.album_heading);
					View albumLine = infoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) infoView.findViewById(R.id.album_text);
					if (infoAlbum != null && infoAlbum.length() > 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null)
						{
							albumText.setText(infoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}

					View yearHeading = infoView.findViewById(R.id.year_heading);
					View yearLine = infoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) infoView.findViewById(R.id.year_text);
					if (infoYear != null && infoYear.length() > 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null)
						{
							yearText.setText(infoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}

					View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText =
							(TextView) infoView.findViewById(R.id.shoutcast_text);
					if (infoShoutcast != null && infoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null)
						{
							shoutcastText.setText(infoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}

					View descriptionHeading = infoView.findViewById(R.id.description_heading);
					View descriptionLine = infoView.findViewById(R.id.description_line);
					TextView descriptionText =
							(TextView) infoView.findViewById(R.id.description_text);
					if (infoDescription != null && infoDescription.length() > 0)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null)
						{
							descriptionText.setText(infoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scroll = (ScrollView) infoView.findViewById(R.id.scrollview);
							if (scroll != null)
							{
								// The scroll is posted because the new text has not been laid out
								// yet, and ScrollView clamps scrollTo to the current content
								// height.
								scroll.post(new Runnable()
								{
									@Override
									public void run()
									{
										scroll.scrollTo(0, infoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case GETTING_TRACK_INFO_DIALOG:
				if (pendingTrack != null)
				{
					final AudioItem item = pendingTrack;
					// Live streams: fetch the stream's page with Downloader unless its uri equals
					// lastBadHtml, in which case the info dialog shows at once with an empty
					// result.
					if (item.type.isLiveStream())
					{
						if (isNewHtml(item.uri))
						{
							pendingTrack = item;
							Downloader.DownloadListener2 listener =
									new Downloader.DownloadListener2()
									{
										@Override
										public void onDownloadComplete(DownloadResult result)
										{
											showTrackInfo(item, result);
										}
									};
							Downloader streamTask = new Downloader(listener);
							pendingTask = streamTask;
							streamTask.execute(new String[]{item.uri});
							return;
						}
						showTrackInfo(item, DownloadResult.empty());
						return;
					}

					// Other tracks go through a MetadataListener that fills artist, album and year
					// from the TrackInfo, takes title and description from the item, and leaves
					// the shoutcast text empty.
					pendingTrack = item;
					MetadataListener listener =
							new MetadataListener() {
                                @Override
                                public void onMetadataLoaded(TrackInfo data) {
                                    pendingTask = null;
                                    pendingTrack = null;
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    infoTitle = item.title;
                                    infoArtist = data.artist;
                                    infoAlbum = data.album;
                                    infoYear = data.year;
                                    infoShoutcast = "";
                                    infoDescription = item.description;
                                    infoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(SHOW_TRACK_INFO_DIALOG);
                                }
                            };

					// Bundled assets are opened as a file descriptor under the playlist's folder
					// when it names one; folder "ep" and uri "a.mp3" give "ep/a.mp3".
					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						pendingTask = assetTask;
						try
						{
                            String filename = item.uri;
                            String subdir = playlist != null ? playlist.folder : null;
                            String path = subdir != null && !"".equals(subdir) ? subdir + "/" + filename : filename;
							AssetFileDescriptor afd = getAssets().openFd(path);
							assetTask.execute(new AssetFileDescriptor[]{afd});
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the info dialog still shows with just
							// the item's title and description.
							e.printStackTrace();
							pendingTask = null;
							pendingTrack = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										removeDialog(GETTING_TRACK_INFO_DIALOG);
										setTrackInfo(item, DownloadResult.empty());
										infoScrollY = 0;
										showingTrackInfo = true;
										showDialog(SHOW_TRACK_INFO_DIALOG);
									}
								});
							}
						}
						return;
					}
					// Anything else is fetched by its uri.
					MetadataLoadTask urlTask = new MetadataLoadTask(listener);
					pendingTask = urlTask;
					urlTask.execute(new String[]{item.uri});
					return;
				}
				// No track to fetch: the progress dialog is removed, posted so the removal runs
				// after this prepare call returns.
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(GETTING_TRACK_INFO_DIALOG);
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches on the group id set by onCreateItemContextMenu and uses the item id as the track
	 * position; group 12 with item id 3, for example, queues a download of playlist item 3.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		int groupItem = menuItem.getItemId();
		// Item id -1 marks entries not made by that menu, which go to the superclass.
		if (groupItem == -1)
			return super.onContextItemSelected(menuItem);

		int type = menuItem.getGroupId();

		Intent intent = null;

		switch (type)
		{
			case 1:
				if (ringtoneEnabled)
				{
					// The write-settings permission is checked first; when it is held, storage
					// permission is requested next, otherwise the user is sent to the
					// write-settings screen, whose result onActivityResult handles.
					if (canWriteSettings())
						requestStoragePermission(1, groupItem);
					else
						requestWriteSettingsPermission(1, groupItem);
				}
				return true;
			case 2:
				if (notificationEnabled)
				{
					if (canWriteSettings())
						requestStoragePermission(2, groupItem);
					else
						requestWriteSettingsPermission(2, groupItem);
				}
				return true;
			case 3:
				if (alarmEnabled)
				{
					if (canWriteSettings())
						requestStoragePermission(3, groupItem);
					else
						requestWriteSettingsPermission(3, groupItem);
				}
				return true;
			case 4:
				if (shareEnabled)
				{
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(groupItem);
						if (item != null)
						{
							String message = describeTrack(item);
							if (message.length() == 0)
							{
								message = getString(R.string.listening_to,
										ActivityUtils.getActivityTitle(this, currentIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				return true;
			case 6:
				// track info
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(groupItem);
					if (item != null)
					{
						pendingTrack = item;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				return true;
			case 11:
				// download and play
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(groupItem);
					if (item != null && item.isRemote() && !item.type.isLiveStream())
					{
						// A fresh request code gives this track its own PendingIntent, which the
						// cache download receives as its autoplay intent.
						int playIntentId = RequestCodes.next();
						PendingIntent playIntent = Podcast_1604925295_f7dcf02ef9.createPlayPendingIntent(this, playlist, groupItem, item.title, playIntentId);
						if (playIntent != null)
						{
							// With the cache service bound the download is requested directly;
							// otherwise a DOWNLOAD intent carrying the same uri, the autoplay flag
							// and the PendingIntent starts the service.
							if (audioCacheService != null)
								audioCacheService.download(item.uri, false, true, playIntent);
							else
							{
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
								startService(intent);
							}
							buildEventName();
							getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
						}
						else
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				return true;
			case 12:
				// download
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(groupItem);
					if (item != null && item.isRemote() && !item.type.isLiveStream())
					{
						if (audioCacheService == null)
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
						}
						else
							audioCacheService.download(item.uri, false);
					}
				}
				return true;
			case 13:
				// cancel download
				if (playlist != null && audioCacheService != null)
				{
					AudioItem item = playlist.getItem(groupItem);
					if (item != null)
						audioCacheService.cancelDownload(item.uri);
				}
				return true;
			case 14:
			case 15:
				// stream / play
				playTrack(groupItem);
				buildEventName();
				getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
				return true;
			case 16:
				// pause
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(groupItem))
				{
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					// Pause and stop reach the service as intents with its own action strings, and
					// only when the row is the service's current track.
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return true;
			case 17:
				// stop
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(groupItem))
				{
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				return true;
			case 18:
				// rewind
				{
					// Needs the audio service and a playlist. When the row is the service's
					// current track the service seeks to 0; either way the cache's stored position
					// for the uri is set to 0 when the cache is bound, and the list redraws so the
					// row shows it.
					boolean invalidate = false;
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(groupItem))
						{
							audioService.playerType = 2;
							audioService.setAutoPlay(true);
							audioService.seekTo(0);
                            if (audioCacheService != null)
							    audioCacheService.setPosition(playlist.getUri(groupItem), 0);
							invalidate = true;
						}
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUri(groupItem), 0);
                            invalidate = true;
                        }
						if (invalidate)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
                                adapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			case 19:
				// delete
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(groupItem);
					if (item != null)
					{
						if (audioCacheService == null)
						{
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
							startService(intent);
						}
						else
							audioCacheService.delete(item.uri);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
	}

	/**
	 * goto_current_track is visible only while the service's playlist is this one and it has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		final MenuItem playCurrentSongItem = menu.findItem(R.id.goto_current_track);
        if (playCurrentSongItem != null)
        {
            boolean showPlayCurrentSongItem = false;
            if (playlist != null && audioService != null)
            {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int track = playlist.getCurrentIndex();
                showPlayCurrentSongItem = playingPlaylist && track != -1;

            }
            playCurrentSongItem.setVisible(showPlayCurrentSongItem);
        }

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates the options menu, keeping share as an always-shown action when optionsShareEnabled
	 * and removing refresh unless needRefreshAction. Capturing refreshItem here lets a refresh
	 * requested before the menu existed start spinning now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (optionsShareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshRunning)
			{
				startRefreshIndicator();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The superclass's createOptionsMenu adds its own items and supplies the result.
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Creates the two managed dialogs; infoView is kept in a field because onPrepareDialog and
	 * onSaveInstanceState reach into it later.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case SHOW_TRACK_INFO_DIALOG:
				infoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true).setView(infoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface arg0)
							{
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running fetch and forgets the track;
				// with no task, nothing further happens.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (pendingTask != null)
						{
							pendingTask.cancel(true);
							pendingTask = null;
							pendingTrack = null;
							removeDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}


		return dialog;
	}

	/**
	 * Cancels any info fetch still running and drops the service reference before the superclass
	 * tears down.
	 */
	@Override
	public void onDestroy()
	{
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Items handled here return true; false hands the item to the superclass, which also happens
	 * for the shuffle items and for repeat items when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		Intent intent;

		switch (item.getItemId())
		{
            default:
				result = false;
				break;
            // Refresh saves the list position and asks the manager to expand the playlist again;
            // the EXPANDED broadcast installs the result.
            case R.id.refresh:
                saveState();
                expandPlaylist();
                buildEventName();
                getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
                break;
            case R.id.share:
                {
                    String message = "";

                    // Sharing prefers the service's now-playing text and current uri; without a
                    // prepared service it describes the playlist's current track, and if both give
                    // nothing the activity title is shared.
                    if (audioService != null && audioService.isPrepared())
                    {
                        String nowPlaying = audioService.getNowPlayingText();
                        // The no_track placeholder text is never shared.
                        if (nowPlaying != null && nowPlaying.length() > 0 &&
                                !nowPlaying.equals(getString(R.string.no_track)))
                            message = getString(
                                    R.string.listening_to,
                                    nowPlaying);
                        AudioItem nowPlayingItem = audioService.getCurrentItem();
                        if (nowPlayingItem != null)
                        {
                            if (message.length() > 0)
                                message = message + " ";
                            message = message + nowPlayingItem.uri;
                        }
                    }
                    else if (playlist != null && playlist.getCurrentIndex() != -1)
                        message = describeTrack(playlist.getCurrentItem());
                    if (message.length() == 0)
                    {
                        message = getString(R.string.listening_to,
                                ActivityUtils.getActivityTitle(this, currentIndex));
                    }
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(intent);
                }
                break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			case R.id.goto_current_track:
				intent = null;
				if (playlist != null && audioService != null)
				{
					boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int track = playlist.getCurrentIndex();
					if (playingPlaylist && track != -1)
					{
						intent = new Intent(this, Podcast_1604925295_f7dcf02ef9_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", track);
						Podcast_1604925295_f7dcf02ef9_PlaylistManager.setCurrentPlaylist(playlist);
					}
				}
				if (intent != null)
				{
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.shuffle_mode_on:
			case R.id.shuffle_mode_off:
				result = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				else
					result = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				else
					result = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				else
					result = false;
				break;
		}
		return result || super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the list in step with the cache service: status changes and cache-file loads redraw
	 * rows, and deletions of this playlist's tracks and errors raise toasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Any status change redraws every row, since the adapter reads statuses from the
			// cache.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (playlist != null)
						playlist.indexOfUri(fromUri);
                }
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0)
				{
					if (playlist != null)
					{
						// Only deletions of tracks in this playlist raise a toast.
						if (playlist.indexOfUri(fromUri) != -1)
							Toast.makeText(Podcast_1604925295_f7dcf02ef9.this,
									R.string.downloaded_file_deleted,
									Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// A load of either the shared cache file or this podcast's own triggers a resync
				// and a redraw.
				if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604925295_f7dcf02ef9_cache.dat")))
				{
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0)
					Toast.makeText(Podcast_1604925295_f7dcf02ef9.this, errorMessage,
							Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Mirrors the audio service's state, position and errors into the list, seek bar and status
	 * line while it plays this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Events about any other playlist are ignored.
			if (!isPlayingPlaylist())
				return;

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// A missing position extra counts as 0.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(formatTime(position));
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setStatusText(errorMessage);
			}
		}
	}

	/**
	 * Installs playlists delivered by the manager, falls back to expanding when a load fails, and
	 * reports expansion errors.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
                // Computed before playlist is replaced, so it tells whether the service held the
                // old playlist or none; only then is the new one pushed to the service.
                boolean isServicePlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // The activity's repeat and shuffle choices are copied onto the delivered
                // playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist saved = Podcast_1604925295_f7dcf02ef9_PlaylistManager.getCurrentPlaylist();
                if (saved != null)
                {
                    playlist = saved;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    // A loaded playlist is sent straight back to the manager to be saved.
                    savePlaylist();
                    if (isServicePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
			}
            else if ("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Nothing could be loaded, so the playlist is built by expanding instead.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
                boolean isServicePlaylist = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist saved = Podcast_1604925295_f7dcf02ef9_PlaylistManager.getCurrentPlaylist();
                if (saved != null)
                {
                    playlist = saved;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    if (isServicePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
				// Expansion has ended, so the refresh indicator stops even when the manager had no
				// playlist to hand over.
				stopRefreshIndicator();
			}
            else if ("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // Enum.valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus s = PlaylistStatus.valueOf(status);
                    switch (s)
                    {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshIndicator();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604925295_f7dcf02ef9.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        } break;
                        default:
                            break;
                    }
                }
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Code 50 is the write-settings screen opened by requestWriteSettingsPermission; if the
	 * permission was granted there, the stored request moves on to the storage-permission step,
	 * otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// result of the write settings screen
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if (pendingRequestType != -1 && pendingTrackIndex != -1)
					requestStoragePermission(pendingRequestType, pendingTrackIndex);
			}
			else
			{
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			Intent pendingIntent;
			switch (view.getId())
			{
				case R.id.play:
					// Play hands the playlist to the service and plays its current index, or 0
					// when there is no playlist.
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						pendingIntent = new Intent(audioService.getPlayAction(),
								null, this,
								audioService.getClass());
						pendingIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex() : 0);
						pendingIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						startService(pendingIntent);
						buildEventName();
						getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
					}
					break;
				case R.id.prev:
					// With the service on this playlist, previous and next go to the service;
					// otherwise only the local cursor moves and the list redraws, without playing
					// anything.
					if (isPlayingPlaylist())
					{
						pendingIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(pendingIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.previous();
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.pause:
					if (audioService != null)
					{
						pendingIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pendingIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null)
					{
						pendingIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(pendingIntent);
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist())
					{
						pendingIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(pendingIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.next(Playlist.AdvanceReason.MANUAL);
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle:
					if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					{
						getString(R.string.audio_shuffle_is_on);
					}
					else
					{
						getString(R.string.audio_shuffle_is_off);
					}
					break;
				case R.id.indicator_repeat:
					// The repeat indicator steps OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and
					// ALL_TRACKS to OFF, each with its own toast.
					switch (getRepeatMode())
					{
						case OFF:
							setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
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

	/**
	 * Passes a stream download's result to the UI through the handler: close the progress dialog,
	 * fill the info fields, reset the scroll and open the info dialog. The pending fields are
	 * cleared at once so a cancel arriving meanwhile finds no task.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result)
	{
		pendingTask = null;
		pendingTrack = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(GETTING_TRACK_INFO_DIALOG);
					setTrackInfo(item, result);
					infoScrollY = 0;
					showingTrackInfo = true;
					showDialog(SHOW_TRACK_INFO_DIALOG);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * With a non-empty download result, the title gains the stream's current song after a blank
	 * line, and the shoutcast text lists online state, current and unique listeners, peak, maximum
	 * and bitrate, one per line. Without one, only title and description are set. Artist, album
	 * and year are always emptied.
	 */
	private void setTrackInfo(AudioItem item, DownloadResult result)
	{
		String shoutcastInfo;
		// DownloadResult.empty() is compared by identity, not by content.
		if (result != null && result != DownloadResult.empty())
		{
			String separator = System.getProperty("line.separator");
			infoTitle = result.getSongTitle().length() > 0 ?
					item.title + separator + separator + result.getSongTitle() :
					item.title;
			shoutcastInfo = getString(result.online != 0 ?
					R.string.metadata_status_online :
					R.string.metadata_status_offline) + separator
					+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator
					+ getString(R.string.metadata_peak_listeners, result.peakListeners) + separator
					+ getString(R.string.metadata_max_listeners, result.maxListeners) + separator
					+ getString(R.string.metadata_bitrate, result.bitrate);
		}
		else
		{
			infoTitle = item.title;
			shoutcastInfo = "";
		}
		infoShoutcast = shoutcastInfo;
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.description;
	}

    /**
     * Records the text for instance saving and shows it in the track-title view, looking the view
     * up again after onStop or playTrack has cleared it.
     */
    private void setStatusText(String text)
    {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	private static String formatTime(int position)
	{
		return FormatUtils.formatMilliseconds(position);
	}

	private static String buildEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	private static Playlist.RepeatMode getRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Moves the playlist's cursor, then asks the service to play that track, adding a SEEK_TO
	 * position from the cache when one is stored. If the service is not bound yet, the same intent
	 * is used to bind it.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = null;
		// The item comes from the adapter; with no adapter or no item nothing is sent to the
		// service.
		if (adapter != null)
			item = adapter.getItem(trackIndex);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent playIntent = new Intent(audioService.getPlayAction(),
					null, this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null)
			{
				int seekTo = audioCacheService.getPosition(item.uri);
				// Only a cache position of 0 or more is passed as SEEK_TO.
				if (seekTo >= 0)
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
			}
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound)
			{
				serviceBindRequested = true;
				bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Hands the newly loaded playlist to the service, keeping the track it is currently on.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing without a service. When the service holds a playlist, the new one takes
		// over its current track and playback state before being handed over; if the service holds
		// a different playlist, it keeps it and the method returns early.
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				Playlist.prepare();
				// Both callers assign the new playlist to the field first, so this compares the
				// service's playlist with the new one.
				if (!current.matches(playlist))
				{
					if (!current.isSamePlaylist(newPlaylist))
						return;
					int index = current.getCurrentIndex();
					// The service's index is kept when the new playlist holds the same item there;
					// otherwise the item is searched by identity, then by uri. Example: the
					// service is on item X at index 2 while X now sits at 3, so index 2 fails the
					// check and indexOf finds 3.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.uri);
						}
						else
							index = -1;
					}
					// A -1 or out-of-range index leaves the new playlist's cursor as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Reached when the service's playlist matched or was reconciled; its playback
				// state is copied onto the new playlist.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * True for a non-null uri that differs from lastBadHtml; null is never new.
	 */
	private boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Needs a bound cache and a non-empty file name whose resolved path exists on disk.
	 */
	private boolean isCachedFileAvailable(AudioCacheService cache, String fileName)
	{
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private boolean hasTelephony()
	{
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means there
		// is none.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private boolean canWriteSettings()
	{
		// Below API level M there is no runtime write-settings check, so the permission counts as
		// held.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Starts a new sync on each call and keeps only the latest in cacheTask, which onStop cancels.
	 */
	private void startCacheSync()
	{
		cacheTask = new CacheSyncTask();
		if (cacheTask != null)
			cacheTask.execute();
	}

	// Brings the cache entries of the playlist tracks in line with the files and the player.
	final class CacheSyncTask extends AsyncTask<Object, Object, Object>
	{
		public CacheSyncTask()
		{
		}

		/**
		 * Reads the activity's services once into locals, then walks every playlist track. With
		 * the audio service present it fixes download flags against files, re-requests queued
		 * downloads, turns stale playing or streaming statuses into STOPPED and sets the current
		 * track's status from the player; without it only the file checks run. Returns whether any
		 * entry changed.
		 */
		@Override
		protected Object doInBackground(Object[] objects)
		{
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604925295_f7dcf02ef9.this.audioService;
			boolean found = false;
			if (playlist != null && cache != null)
			{
				boolean canUseStorage = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isStreamAllowed();
				if (audioService != null)
				{
					boolean isServicePlaylist = playlist.isSamePlaylist(
							audioService.getPlaylist());
					AudioItem currentTrack = isServicePlaylist ?
							audioService.getCurrentItem() :
							AudioItem.empty();

					int trackCount = playlist.size();
					boolean isCurrentTrack;
					// isCancelled is checked before each track, so onStop's cancel stops the walk
					// partway.
					for (int i = 0; i < trackCount && !isCancelled(); ++i)
					{
						AudioItem track = playlist.getItem(i);
						if (track == null)
							continue;

						String contentUri = track.uri;
						isCurrentTrack = track.isSameAs(currentTrack);
						if (cache.contains(contentUri))
						{
							CacheItem item = cache.getCacheItem(contentUri);
							// An entry in status DOWNLOADED but not flagged downloaded is flagged
							// when storage is usable and its file exists, or reset to NONE
							// otherwise.
							if (!item.downloaded)
							{
								if (item.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									boolean foundFile = canUseStorage && isCachedFileAvailable(cache, item.fileName);
									if (foundFile)
										cache.setDownloaded(contentUri, true);
									else
										cache.setStatus(contentUri, CacheItem.CacheStatus.NONE);
									found = true;
								}
							}
							else
							{
								// A flagged entry whose file is gone, or whose storage is
								// unavailable, loses the flag.
								boolean deleteEntry = !(canUseStorage && isCachedFileAvailable(cache, item.fileName));

								if (deleteEntry)
								{
									cache.setDownloaded(contentUri, false);
									found = true;
								}
							}
							CacheItem.CacheStatus cacheStatus = item.status;
							// A QUEUED entry is requested again only while downloading is allowed,
							// and only for remote non-live tracks; in the other cases a PLAYING or
							// STREAMING status on anything but the service's current track becomes
							// STOPPED.
							if (!canDownload ||
									cacheStatus != CacheItem.CacheStatus.QUEUED)
							{
								if (cacheStatus == CacheItem.CacheStatus.PLAYING ||
										cacheStatus == CacheItem.CacheStatus.STREAMING)
								{
									if (!isServicePlaylist || !isCurrentTrack)
									{
										cache.setStatus(contentUri,
												CacheItem.CacheStatus.STOPPED);
										found = true;
									}
								}
							}
							else
							{
								if (track.isRemote() && !track.type.isLiveStream())
									cache.download(track.uri, false);
							}
						}
						// The service's current track gets STREAMING or PLAYING while playing and
						// PAUSED while paused; any other player state leaves its status alone.
						if (isServicePlaylist && isCurrentTrack)
						{
							if (audioService.isPlaying())
							{
								cache.setStatus(contentUri,
										audioService.isStreaming() ?
												CacheItem.CacheStatus.STREAMING :
												CacheItem.CacheStatus.PLAYING);
								found = true;
							}
							else if (audioService.isPaused())
							{
								cache.setStatus(contentUri,
										CacheItem.CacheStatus.PAUSED);
								found = true;
							}
						}
					}
				}
				else
				{
					int trackCount = playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); ++i)
					{
						AudioItem track = playlist.getItem(i);
						if (track == null)
							continue;

						String contentUri = track.uri;
						if (cache.contains(contentUri))
						{
							CacheItem item = cache.getCacheItem(contentUri);
							if (!item.downloaded)
							{
								if (item.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									boolean foundFile = canUseStorage && isCachedFileAvailable(cache, item.fileName);
									if (foundFile)
										cache.setDownloaded(contentUri, true);
									else
										cache.setStatus(contentUri, CacheItem.CacheStatus.NONE);
									found = true;
								}
							}
							else
							{
								boolean deleteEntry = !(canUseStorage && isCachedFileAvailable(cache, item.fileName));

								if (deleteEntry)
								{
									cache.setDownloaded(contentUri, false);
									found = true;
								}
							}
						}
					}
				}
			}
			return found;
		}

		@Override
		protected void onCancelled()
		{
		}

		/**
		 * Redraws only when an entry changed and the task was not cancelled.
		 */
		@Override
		protected void onPostExecute(Object result)
		{
            Boolean found = (Boolean) result;
			if (!isCancelled() && found && recyclerView != null)
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Publishes the playlist as the manager's current one before sending SAVE with this podcast's
	 * JSON file name.
	 */
	private void savePlaylist()
	{
		Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.action.SAVE", null, this,
				Podcast_1604925295_f7dcf02ef9_PlaylistManager.class);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925295_f7dcf02ef9_playlist.json");
		Podcast_1604925295_f7dcf02ef9_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}

    /**
     * Asks the manager to load this podcast's playlist JSON, passing the maximum age along; its
     * answer arrives through PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeInMilliseconds)
    {
        Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.action.LOAD", null, this,
                Podcast_1604925295_f7dcf02ef9_PlaylistManager.class);
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925295_f7dcf02ef9_playlist.json");
        managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(managerIntent);
    }

	/**
	 * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in a
	 * private preferences file, and shows a non-empty message in one reused Toast whose text is
	 * replaced on each call.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
					Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes the preferences synchronously on the calling thread.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			if (message != null && message.length() > 0)
			{
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Both buttons share clickListener, which tells them apart by its which argument;
	 * cancelListener covers the back key and taps outside.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	// requestType 1, 2 and 3 stand for ringtone, notification sound and alarm sound
	private void requestStoragePermission(int requestType, int trackIndex)
	{
		// The request is stored first so onRequestPermissionsResult or the rationale dialog can
		// resume it; the request type also serves as the permission request code.
		pendingRequestType = requestType;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When the system says a rationale is due, the confirm dialog explains first and its
			// OK button asks for the permission; the other button or a cancel drops the request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Podcast_1604925295_f7dcf02ef9.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestType);
										break;
									default:
										pendingRequestType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingRequestType = -1;
								pendingTrackIndex = -1;
							}
						});
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestType);
			return;
		}
		// Permission already held: set the sound now and clear the stored request.
		switch (requestType)
		{
			case 1:
				startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Stores the request, then offers the system write-settings screen for this package;
	 * onActivityResult continues with code 50, and declining clears the request.
	 */
	private void requestWriteSettingsPermission(int requestType, int trackIndex)
	{
		pendingRequestType = requestType;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
								startActivityForResult(intent, 50);
								break;
							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Refuses with a toast when external storage is not mounted, there is no playlist or item, the
	 * item is a live stream, or a ringtone is asked for on a device without telephony; otherwise
	 * it hands the item, folder and type to SetRingtoneService.
	 */
	private void startSetRingtone(int whichItem, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
		else
		{
			if (playlist != null)
			{
				AudioItem playlistItem = null;
				if (playlist.isValidIndex(whichItem))
					playlistItem = playlist.getItem(whichItem);
				if (playlistItem != null)
				{
					if (playlistItem.type.isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
                        if (!hasTelephony() &&
                                ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent setRingtoneIntent = new Intent(this,
                                    SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", playlistItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
	 * other value; every caller here passes one of the three.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		int id;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				id = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				id = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				id = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(id);
	}

	/**
	 * Runs only once the layout manager exists. Saves the first fully visible row, or 0 when no
	 * row is fully visible, plus the player state and current track when a playlist is loaded.
	 */
	private void saveState()
	{
		if (layoutManager != null)
		{
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1)
				firstVisible = 0;
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstVisible);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls back to the saved row, or row 0 when none was saved.
	 */
	private void restoreListPosition()
	{
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Publishes a playlist built only from this podcast's id, source, shuffle and repeat modes and
	 * the episode activity name, then asks the manager to expand the files, titles, descriptions
	 * and types arrays and save afterwards; the refresh indicator spins until PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING arrives.
	 */
	private void expandPlaylist()
	{
		Intent managerIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast_1604925295_f7dcf02ef9_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604925295_f7dcf02ef9/podcast_playlist_176";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9_Episode";
		Podcast_1604925295_f7dcf02ef9_PlaylistManager.setCurrentPlaylist(expander.build());
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast_1604925295_f7dcf02ef9_track_files);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast_1604925295_f7dcf02ef9_track_titles);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast_1604925295_f7dcf02ef9_track_descriptions);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast_1604925295_f7dcf02ef9_track_types);
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
				"Podcast_1604925295_f7dcf02ef9_playlist.json");
		managerIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(managerIntent);
		startRefreshIndicator();
	}

	/**
	 * Creates the adapter on first use, otherwise swaps in the playlist and cache, then restores
	 * the scroll position and starts any pending auto-play.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
					R.layout.podcast_list_row_podcast_1604925295_f7dcf02ef9));
		}
		else
		{
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
				if (audioCacheService != null)
					adapter.setCache(audioCacheService);
			}
		}
		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this plays when the service is stopped, or when it
				// is paused on another playlist; a pause on this playlist is left alone.
				if (audioService.isStopped() || audioService.isPaused() && !isServicePlaylist)
					playTrack(autoPlayTrack);
				// The explicit track is consumed even when the condition blocked playback.
				autoPlayTrack = -1;
			}
			else
			{
				// Without a pending auto-play the method ends here and autoPlayPending stays
				// false.
				if (!autoPlayPending)
					return;
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isServicePlaylist)
					playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	private boolean isPlayingPlaylist()
	{
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Sets up the list, restores saved fields, and starts getting a playlist: a manager load when
	 * the tracks need expanding, or a playlist built from the resource arrays at once. If the
	 * manager is already loading or expanding, its broadcast delivers the playlist instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		boolean newTask = false;
		Bundle instanceData = savedInstanceState;
		if (instanceData != null)
		{
			showingTrackInfo = instanceData.getBoolean("ShowingTrackInfo");
			lastBadHtml = instanceData.getString("LastBad7Html");
			pendingTrack = (AudioItem) instanceData.getParcelable("GettingTrackInfo");
			// A saved pending track means a fetch was in progress before recreation.
			newTask = pendingTrack != null;
			infoTitle = instanceData.getString("TrackInfoTitle");
			infoAlbum = instanceData.getString("TrackInfoAlbum");
			infoArtist = instanceData.getString("TrackInfoArtist");
			infoYear = instanceData.getString("TrackInfoYear");
			infoShoutcast = instanceData.getString("TrackInfoShoutcast");
			infoDescription = instanceData.getString("TrackInfoDescription");
			infoScrollY = instanceData.getInt("TrackInfoScrollY", 0);
            statusText = instanceData.getString("StatusText");
            if (statusText != null)
                setStatusText(statusText);
			refreshRunning = instanceData.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = instanceData.getBoolean("NeedRefreshAction");
            playlistExpandable = instanceData.getBoolean("PlaylistIsExpandable");
		}

        Intent intent = getIntent();
        // The auto-play extra is honoured only on a fresh launch, not when the activity is
        // recreated with the same intent.
        if ((intent != null) && (savedInstanceState == null))
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        if (!Podcast_1604925295_f7dcf02ef9_PlaylistManager.isLoadingOrExpanding(this))
        {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925295_f7dcf02ef9_track_types,
					R.array.Podcast_1604925295_f7dcf02ef9_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Maximum age 0 when the info dialog was open or a fetch was pending, otherwise
				// 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
				long ageToLoad = showingTrackInfo || newTask ? 0l : 86400000L;
				loadPlaylist(ageToLoad);
			}
            else
            {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604925295_f7dcf02ef9/podcast_playlist_176";
                expander = expander.addTracks(this, R.array.Podcast_1604925295_f7dcf02ef9_track_files,
                        R.array.Podcast_1604925295_f7dcf02ef9_track_titles,
                        R.array.Podcast_1604925295_f7dcf02ef9_track_descriptions, R.array.Podcast_1604925295_f7dcf02ef9_track_types);

                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9_Episode";
                playlist = expander.build();

                refreshList();
            }
        }
		else
		{
			// On a fresh launch the expandable flag is computed here; after recreation the saved
			// values stand.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925295_f7dcf02ef9_track_types,
						R.array.Podcast_1604925295_f7dcf02ef9_track_files);
				needRefreshAction = playlistExpandable;
			}
            if (Podcast_1604925295_f7dcf02ef9_PlaylistManager.isExpanding(this))
			    startRefreshIndicator();
		}

		// The hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Loads the banner into the same layout that onCreate used.
	 */
	@Override
	public void loadAds()
	{
		super.loadAds();

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
}
