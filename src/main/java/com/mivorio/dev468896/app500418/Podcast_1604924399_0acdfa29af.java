/*
 * Shows the podcast's episodes in a RecyclerView and drives playback and downloads by binding to
 * AudioService and AudioCacheService while the activity is started. The playlist is either built
 * at once from resource arrays or loaded and expanded by the PlaylistManager service, whose
 * answers come back as local broadcasts to PlaylistManagerReceiver, which swaps the list in and
 * hands it to the audio service. onStart binds both services and registers four receivers, and
 * onStop saves the playlist, unbinds and unregisters them. Row context menus pick download,
 * stream, pause, stop, rewind, delete and share entries from the cache status and player state.
 * The track info dialog (id 2) is filled by a background task started when the progress dialog (id
 * 3) is prepared.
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
 * Listens to the transport buttons through onClick and to the list adapter's row clicks and row
 * context menus through the two PlaylistAdapter2 listener interfaces.
 */
public class Podcast_1604924399_0acdfa29af extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

	/**
	 * Static, so it is shared by every instance; when false the row context menu leaves out the
	 * download and download-and-play entries.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Static helper asked by isAdEnabled whether ads are shown for this activity.
	 */
	private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

	/**
	 * Track number last passed to applyColors; a value of -1 leaves the previous one in place.
	 */
	private int trackIndex;
	/**
	 * Text last shown in the track title view; saved in onSaveInstanceState and shown again in
	 * onCreate after recreation.
	 */
	private String statusText;

	// Variables related to the Audio Stream Service:
	private AudioService audioService;
	/**
	 * Non-null only between onStart and onStop, while it is registered with the local broadcast
	 * manager.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	// Variables related to caching audio locally:
	private boolean cacheBound;
	/**
	 * Set as soon as bindService is requested, so a second onStart before the connection arrives
	 * does not bind again; cleared with cacheBound in onStop.
	 */
	private boolean cacheBinding;
	/**
	 * Set by cacheConnection and cleared in onStop; every use checks for null because downloads,
	 * deletes and saved positions fall back to plain service intents without it.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Non-null only while registered; onStart creates and registers it once, onStop unregisters it
	 * and sets it back to null.
	 */
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Registered in onStart for the ringtone service's set and error broadcasts, unregistered in
	 * onStop.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Receives the PlaylistManager's loaded, not-loaded, saved, expanded and error broadcasts;
	 * this is how a loaded or expanded playlist reaches the activity.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Local (in-process) broadcast manager, obtained in onCreate and used for every receiver
	 * registration.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Most recent cache sync task; onStop cancels it so the background loop stops between items.
	 */
	private CacheSyncTask cacheTask;

	// Variables related to showing track info
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's ScrollView; reset to 0 for each new item, saved only
	 * while the dialog is showing, and applied after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null while the progress dialog is up, and parcelled
	 * into the instance state so a recreated activity fetches it again.
	 */
	AudioItem pendingItem;
	/**
	 * Running info fetch, cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI of the stream whose info fetch last failed with one of two downloader errors; volatile
	 * because DownloadCallback writes it from the downloader's callback while the UI thread reads
	 * it.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the track arrays need PlaylistManager expansion; then the playlist is saved in
	 * onStop and reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first of the audio connection and refreshAdapter that has both a playlist and
	 * a service plays track 0 and clears the flag.
	 */
	private boolean restoredPlaylist;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retaining;

	// Variables for now playing list
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Refresh menu item whose action view is expanded as a busy indicator; null when the menu has
	 * no refresh item or is not yet created.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a progress request made before the menu existed, so onCreateOptionsMenu can expand
	 * the refresh item later; saved across recreation.
	 */
	private boolean progressStarted;
	/**
	 * Whether the refresh item stays in the options menu; set when the playlist is expandable.
	 */
	private boolean refreshNeeded;
	/**
	 * True while the info dialog is meant to be visible; saved across recreation and forces a
	 * fresh playlist load in onCreate.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSnapshot cacheState;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Stays -1 here; passed to ActivityUtils.getActivityTitle for the share text fallback.
	 */
	int selectedIndex = -1;

	// Row and type of a pending ringtone/notification/alarm request
	private int pendingRingtoneType = -1;
	/**
	 * Ringtone type (1 ringtone, 2 notification, 3 alarm) and row waiting on a permission step; -1
	 * in both means no request is pending.
	 */
	private int pendingRingtoneRow = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * One toast reused by setRepeatMode, so a new message replaces the text of the one on screen
	 * instead of queuing another.
	 */
	private Toast toast = null;
	private int playbackFlagsMask = -536870913;
	private int cacheFlagsMask = -536870913;

	// Bound to / binding to the audio service?
	private boolean audioBound = false;
	/**
	 * Prevents a second bindService while the first audio binding is still in progress; onStop
	 * clears both flags after unbinding.
	 */
	private boolean audioBinding = false;

	/**
	 * These three flags gate the ringtone, notification and alarm context menu actions in
	 * onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	/**
	 * Gates the share entry in the row context menu and its handling.
	 */
	private boolean shareEnabled = true;
	/**
	 * When true the share action is always shown in the action bar; when false it is removed from
	 * the options menu.
	 */
	private boolean shareActionAllowed = true;
	/**
	 * Phase of the blinking clock, flipped on each blink tick.
	 */
	private boolean showCurrentTime = false;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread; task callbacks use it to touch dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * Screen rotation recorded in onCreate; -1 if no display was found.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none, and it is
	 * consumed once by the audio connection or by refreshAdapter.
	 */
	private int pendingAutoPlayTrack = -1;

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder holds a reference to the service object itself, so this cast works only
			// for a service running in this process and bound through WeakBinder.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioBound = true;
			isDebugLogging();

			// Did the service connect after the playlist was restored?
			if ((playlist != null) && (audioService != null))
			{
				// Handles the case where the playlist arrived before the service connection.
				Playlist activeList = audioService.getPlaylist();
				if ((activeList != null) && (activeList.size() != 0))
				{
					// If the service already plays this same list, the activity adopts the
					// service's instance so the current index and state are shared, and the
					// adapter is pointed at it.
					if (playlist.isSamePlaylist(activeList))
					{
						playlist = activeList;
						audioService.playerType = 2;
						audioService.setAutoPlay(isCacheTrackingEnabled());
						isCacheTrackingEnabled();

						PlaylistAdapter2 queueAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (queueAdapter != null)
						{
							queueAdapter.setPlaylist(activeList);
						}
					}
				}
				else
				{
					// The service has no playlist or an empty one, so it is given this activity's
					// list.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(isCacheTrackingEnabled());
				}

				isCacheTrackingEnabled();
				// Started after the service is known so the sync can mark the playing item's cache
				// status.
				startCacheSync();

				// A pending auto-play track wins over a restored playlist; both flags are cleared
				// so the start happens only once.
				if (pendingAutoPlayTrack >= 0)
				{
					playTrack(pendingAutoPlayTrack);
					pendingAutoPlayTrack = -1;
					restoredPlaylist = false;
				}
				else if (restoredPlaylist)
				{
					playTrack(0);
					restoredPlaylist = false;
				}
			}

			// Rebuilds the options menu so onPrepareOptionsMenu can show or hide "go to current
			// track" now that the service is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; the service reference itself is left as it was.
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// Same in-process WeakBinder unwrapping as the audio connection.
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;

			// Use the cache state to determine if each file is already downloaded.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			// The same two calls run in onStart when the service is already bound, so the cache
			// file is selected on whichever path runs.
			audioCacheService.setCurrentFile("Podcast_1604924399_0acdfa29af_cache.dat");
			isCacheTrackingEnabled();

			// Turns on the service's auto-play only when the service is playing this activity's
			// list.
			if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				audioService.setAutoPlay(true);
			}

			// Gives the adapter the cache so rows can show download status.
			PlaylistAdapter2 queueAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (queueAdapter != null)
			{
				queueAdapter.setCache(audioCacheService);
			}

			// Reconciles cached-file flags now that the cache can be queried.
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			// Drops the cached state and detaches the cache from the adapter so rows stop reading
			// a service that is gone.
			cacheState = null;
			isCacheTrackingEnabled();

			PlaylistAdapter2 queueAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (queueAdapter != null)
			{
				queueAdapter.setCache((CacheSnapshot) null);
			}
		}
	};

	// Blinks the current time while playback is paused.
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null)
			{
				int visibility;
				if (showCurrentTime)
				{
					visibility = View.VISIBLE;
				}
				else
				{
					visibility = View.INVISIBLE;
				}

				currentTimeView.setVisibility(visibility);
				// Each tick shows or hides the view and then flips the phase, so the clock
				// alternates between visible and hidden on successive ticks.
				showCurrentTime = !showCurrentTime;
			}
		}
	});

	/**
	 * Moves the seek bar and the clock to the service's position and reschedules itself every 1000
	 * ms while the service plays; once playback stops it is not posted again.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();
					// A position of -1 means the service has none, so the clock shows "0:00".
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}

				isDebugLogging();
			}
		}
	};

	/**
	 * Collapses the refresh action view and clears progressStarted so a later onCreateOptionsMenu
	 * does not start the indicator again.
	 */
	private void stopProgress()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.collapseActionView(refreshItem);
		}

		progressStarted = false;
	}

	// For Playlist based activities, we save the playlist as JSON so it can be restored later.
	private void savePlaylist()
	{
		// The playlist itself travels through the manager's static setCurrentPlaylist, not the
		// intent; the filename is the same one loadPlaylist and buildPlayIntent use.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.action.SAVE", null, this, Podcast_1604924399_0acdfa29af_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924399_0acdfa29af_playlist.json");
		Podcast_1604924399_0acdfa29af_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * PendingIntent matching ignores extras, so callers pass a fresh request code from
	 * RequestCodes.next for each track; with flags 0 an earlier intent with the same code would be
	 * reused with its old extras.
	 */
	static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int trackNum, String playlistName, int requestCode)
	{
		return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, trackNum, playlistName), 0);
	}

	/**
	 * Builds the AudioService play intent: track index, player type 2, playlist id when there is a
	 * playlist, the manager's action prefix, an optional title, and a PendingIntent that starts
	 * the PlaylistManager load of the saved playlist JSON.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackNum, String playlistName)
	{
		Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackNum);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null)
		{
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}

		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924399_0acdfa29af_PlaylistManager.getActionPrefix());
		if (playlistName != null && !playlistName.isEmpty())
		{
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", playlistName);
		}
		Intent loadIntent = Podcast_1604924399_0acdfa29af_PlaylistManager.createLoadIntent(context, "Podcast_1604924399_0acdfa29af_playlist.json");
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return playIntent;
	}

	/**
	 * Builds the share text as "title (album, artist, date) uri" wrapped in the listening_to
	 * string; missing parts are left out together with their commas.
	 */
	private String getTrackLabel(AudioItem audioItem)
	{
		String text = "";

		if (audioItem != null)
		{
			String title = audioItem.title;
			if ((title != null) && (title.length() > 0))
			{
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				// Example: title "Ep1", no album, artist "X", no year gives "Ep1 (X)"; with an
				// album "A" as well it becomes "Ep1 (A, X)".
				if (hasAlbum || hasArtist || hasYear)
				{
					String label = title + " (";

					if (hasAlbum)
					{
						label = label + album;

						if (hasArtist)
						{
							label = label + ", " + artist;
						}

						if (hasYear)
						{
							// The year string is parsed by DateParser and shown as an abbreviated
							// date for the current locale.
							Date releaseDate = DateParser.parse(year);
							label = label + ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasArtist)
					{
						label = label + artist;

						if (hasYear)
						{
							Date releaseDate = DateParser.parse(year);
							label = label + ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear)
					{
						Date releaseDate = DateParser.parse(year);
						label = label + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					title = label + ")";
				}

				// The title is never empty here, so a space always separates it from the URI.
				text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
			}
			else if ((audioItem.uri != null) && (audioItem.uri.length() > 0))
			{
				text = audioItem.uri;
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * @param maxAgeMillis	Maximum age of the saved playlist file, in milliseconds.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		// onCreate passes 86400000 (24 hours) normally and 0 when track info was showing or being
		// fetched; onRestart always passes 24 hours. The answer arrives as a PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.action.LOAD", null, this, Podcast_1604924399_0acdfa29af_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924399_0acdfa29af_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Called from the downloader callback; the task and pending item are cleared at once so a
	 * state save no longer restarts the fetch, and the dialog work is posted to the UI thread.
	 */
	void showTrackInfo(final AudioItem audioItem, final DownloadResult outcome)
	{
		infoTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Removes the progress dialog before the info dialog is filled and shown.
					removeDialog(3);
					setTrackInfo(audioItem, outcome);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					hasNewHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, stores it as REPEAT_MODE in a
	 * private preferences file, and shows statusText as a toast; menu callers pass null so no
	 * toast appears.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeat, String statusText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeat);
		}

		if (playlist != null)
		{
			playlist.repeatMode = repeat;
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefEdit = prefs.edit();
			if (prefEdit != null)
			{
				prefEdit.putString("REPEAT_MODE", repeat.name());
				// commit writes synchronously on the calling thread.
				prefEdit.commit();
			}
		}

		if ((statusText != null) && (statusText.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(statusText);
				toast.show();
			}
		}
	}

	/**
	 * Fills the info dialog fields from a stream status result; artist, album and year are blanked
	 * so onPrepareDialog hides those sections.
	 */
	private void setTrackInfo(AudioItem audioItem, DownloadResult outcome)
	{
		String infoText;
		if ((outcome != null) && (outcome != DownloadResult.empty()))
		{
			String lineSeparator = System.getProperty("line.separator");
			// Example: item "Radio" with song "Tune" gives "Radio", two line separators, then
			// "Tune"; an empty song title leaves just "Radio".
			trackInfoTitle = outcome.getSongTitle().length() > 0 ? audioItem.title + lineSeparator + lineSeparator + outcome.getSongTitle() : audioItem.title;
			// Five lines: online or offline status, current and unique listeners, peak, maximum
			// and bitrate.
			infoText = getString(outcome.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ lineSeparator + getString(R.string.metadata_current_listeners, outcome.currentListeners, outcome.uniqueListeners)
					+ lineSeparator + getString(R.string.metadata_peak_listeners, outcome.peakListeners)
					+ lineSeparator + getString(R.string.metadata_max_listeners, outcome.maxListeners)
					+ lineSeparator + getString(R.string.metadata_bitrate, outcome.bitrate);
		}
		else
		{
			trackInfoTitle = audioItem.title;
			infoText = "";
		}

		trackInfoShoutcast = infoText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	/**
	 * Both buttons go to the same listener, which tells them apart by its which argument; back or
	 * outside taps go to the cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, okListener)
		.setNegativeButton(android.R.string.cancel, okListener)
		.setOnCancelListener(cancelListener)
		.create().show();
	}

	// Checks whether the given cache file exists in the cache folder.
	static boolean isCachedFile(AudioCacheService cache, String uri)
	{
		// False for a missing cache or an empty or null URI; otherwise true only if a file exists
		// at the path the cache gives for it.
		return (cache != null) && (uri != null) && (uri.length() > 0)
				&& new File(cache.getFilePath(uri)).exists();
	}

	/**
	 * True for any non-null URI other than the one that last failed, so a stream whose info could
	 * not be fetched is not fetched again.
	 */
	private boolean hasNewHtml(String html)
	{
		return (html != null) && !html.equals(lastBadHtml);
	}

	/**
	 * Stores type and row first because the permission callback and the rationale dialog only get
	 * the type back as the request code.
	 */
	private void setRingtoneWithPermission(int type, int row)
	{
		pendingRingtoneType = type;
		pendingRingtoneRow = row;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When Android says a rationale is due, the user is asked first; OK requests the
			// permission, any other choice or cancel drops the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Podcast_1604924399_0acdfa29af.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
						}
						else
						{
							pendingRingtoneType = -1;
							pendingRingtoneRow = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingRingtoneRow = -1;
					}
				});
				return;
			}

			// The request code is the type itself (1, 2 or 3), which onRequestPermissionsResult
			// maps back to a ringtone type.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			return;
		}

		// Permission already held: type 1 maps to TYPE_RINGTONE, 2 to TYPE_NOTIFICATION and 3 to
		// TYPE_ALARM; other values do nothing.
		switch (type)
		{
			case 1:
				setRingtone(row, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setRingtone(row, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setRingtone(row, RingtoneManager.TYPE_ALARM);
				break;

			default:
				break;
		}

		pendingRingtoneType = -1;
		pendingRingtoneRow = -1;
	}

	// Points the service at this activity's playlist, keeping its current track if it plays the same list.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Points the service at the given playlist while keeping the service's current track
		// position when both lists are the same list under different instances.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist curPlaylist = audioService.getPlaylist();
			if (curPlaylist != null)
			{
				Playlist.prepare();
				// A different list (by isSamePlaylist) leaves the service untouched; the same list
				// gets the service's current index copied over.
				if (!curPlaylist.matches((Object) playlist))
				{
					if (!curPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// Keeps the service's index if the same item is there in the new list;
					// otherwise looks the item up by identity and then by URI. Example: the
					// service plays index 3 and the new list has one more episode at the top, so
					// indexOf returns 4 and index 4 becomes current.
					int playlistPos = curPlaylist.getCurrentIndex();
					if ((playlistPos == -1) || !AudioItem.areSame(newPlaylist.getItem(playlistPos), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							playlistPos = newPlaylist.indexOf(audioItem);
							if (playlistPos == -1)
							{
								playlistPos = newPlaylist.indexOfUri(audioItem.uri);
							}
						}
						else
						{
							playlistPos = -1;
						}
					}

					if (newPlaylist.isValidIndex(playlistPos))
					{
						newPlaylist.setCurrentIndex(playlistPos);
					}
				}

				// Copies the player state so the context menu can read it from the playlist
				// without asking the service.
				newPlaylist.state = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Stores the text for instance state and looks up the title view only when not already held;
	 * playTrack and onStop drop the cached view so it is found again.
	 */
	private void setStatusText(String text)
	{
		statusText = text;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Asks the user to grant the system write-settings permission and opens the system screen for
	 * this package; onActivityResult with request code 50 continues the request.
	 */
	private void requestWriteSettingsPermission(int type, int row)
	{
		pendingRingtoneType = type;
		pendingRingtoneRow = row;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
					startActivityForResult(intent, 50);
				}
				else
				{
					pendingRingtoneType = -1;
					pendingRingtoneRow = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRingtoneType = -1;
				pendingRingtoneRow = -1;
			}
		});
	}

	/**
	 * Checks, in order, external storage, the playlist, the row index, that the item is not a live
	 * stream and, for ringtones only, that the device has telephony; each failure shows its own
	 * toast and stops.
	 */
	private void setRingtone(int row, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem audioItem = null;
		if (playlist.isValidIndex(row))
		{
			audioItem = playlist.getItem(row);
		}

		if (audioItem == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (audioItem.type.isLiveStream())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// The ringtone is set by SetRingtoneService from the item, its folder and the type; its
		// result comes back as a broadcast to SetRingtoneReceiver.
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/**
	 * Marks the track current, hands the playlist to the service and sends a play intent; nothing
	 * starts when the adapter gives no item or the service is not connected.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter2 queueAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
		AudioItem item = null;
		if (queueAdapter != null)
		{
			item = queueAdapter.getItem(index);
		}

		if ((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null)
			{
				// Resumes at the position the cache saved for this URI; a rewind sets it to 0, so
				// the track then starts from the beginning.
				int position = audioCacheService.getPosition(item.uri);
				if (position >= 0)
				{
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				}
			}

			startService(playIntent);
			// Drops the cached title view so the next setStatusText looks it up again.
			trackTitleView = null;

			// Binds only if not already bound, so the service stays connected after being started
			// this way.
			if (!audioBound)
			{
				audioBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display label; any other value throws
	 * IllegalArgumentException, and callers pass only the three types.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		int labelId;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				labelId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				labelId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				labelId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(labelId);
	}

	/**
	 * Looks up the clock view once and keeps it; a missing view is ignored.
	 */
	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	private static boolean isDebugLogging()
	{
		return false;
	}

	private static boolean isNowPlayingTextShown()
	{
		return false;
	}

	private static boolean isCacheTrackingEnabled()
	{
		return true;
	}

	private static Playlist.RepeatMode getDefaultRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Starts a new sync task on each call; only the newest is held in cacheTask, which onStop
	 * cancels.
	 */
	private void startCacheSync()
	{
		cacheTask = new CacheSyncTask();
		if (cacheTask != null)
		{
			cacheTask.execute(new Void[0]);
		}
	}

	private static boolean isAutoPlayOnLoad()
	{
		return false;
	}

	/**
	 * Gives "podcast_event".
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	// This activity uses its own playlist (so it can be expanded and saved).
	private void expandPlaylist()
	{
		// Builds an empty playlist with this activity's fixed id, manual source, repeat off and
		// the episode activity name, and asks PlaylistManager to fill it from four resource arrays
		// and save it to the JSON file; the result arrives as PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924399_0acdfa29af_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604924399_0acdfa29af/podcast_playlist_164";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlayOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af_Episode";

		Podcast_1604924399_0acdfa29af_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924399_0acdfa29af_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924399_0acdfa29af_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924399_0acdfa29af_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924399_0acdfa29af_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924399_0acdfa29af_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// The busy indicator stays up until stopProgress runs from the expanded or error
		// broadcast.
		startProgress();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the playlist and cache,
	 * then restores the saved scroll position and handles any pending auto-play.
	 */
	private void refreshAdapter()
	{
		if (recyclerView == null)
		{
			return;
		}

		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604924399_0acdfa29af));
		}
		else
		{
			PlaylistAdapter2 queueAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (queueAdapter != null)
			{
				queueAdapter.setPlaylist(playlist);
				if (audioCacheService != null)
				{
					queueAdapter.setCache(audioCacheService);
				}
			}
		}

		restoreScrollPosition();

		if ((playlist != null) && (audioService != null))
		{
			// The pending track is played only if the service is stopped, or paused on another
			// list, so a list already playing here is not restarted. Example: pending track 2
			// while the service is paused on this list plays nothing, yet pending is still
			// cleared.
			if (pendingAutoPlayTrack >= 0)
			{
				boolean playingQueue = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
					(audioService.isPaused() && !playingQueue))
				{
					playTrack(pendingAutoPlayTrack);
				}

				pendingAutoPlayTrack = -1;
			}
			else
			{
				// Without a pending track, track 0 is started only for a restored playlist under
				// the same stopped-or-paused-elsewhere rule.
				if (!restoredPlaylist)
				{
					return;
				}

				boolean playingQueue = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
					(audioService.isPaused() && !playingQueue))
				{
					playTrack(0);
				}
			}

			restoredPlaylist = false;
		}
	}

	/**
	 * Shuffle mode used when building and reloading the playlist.
	 */
	private Playlist.ShuffleMode getPlayOrder()
	{
		Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;

		if (shuffle == null)
		{
			if (playlist != null)
			{
				shuffle = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffle = audioService.getShuffleMode();
			}
			else
			{
				shuffle = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffle;
	}

	/**
	 * Scrolls to the row index stored under "listIndex" in the activity's preferences, 0 if none
	 * was stored.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row (0 when none is fully visible) plus the playlist's state
	 * name and current index; runs in onPause and before a refresh.
	 */
	private void saveScrollPosition()
	{
		if (layoutManager != null)
		{
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
			{
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor prefEdit = prefs.edit();
				if (prefEdit != null)
				{
					prefEdit.putInt("listIndex", listIndex);

					// Also save the current playlist state.
					if (playlist != null)
					{
						prefEdit.putString("playerState", playlist.state.name());
						prefEdit.putInt("currentTrack", playlist.getCurrentIndex());
					}

					prefEdit.commit();
				}
			}
		}
	}

	// Returns TRUE if this activity's playlist is active in the audio service.
	private boolean isPlaylistActive()
	{
		// The audio receiver and the prev and next buttons use this to decide whether the service
		// is playing this list.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Below API 23 there is no separate write-settings grant, so it is treated as held.
	 */
	private boolean canWriteSettings()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private boolean hasTelephony()
	{
		// A missing telephony manager counts as telephony present; PHONE_TYPE_NONE means the
		// device cannot take calls, which blocks setting a ringtone.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh item now if the menu exists; otherwise sets progressStarted so
	 * onCreateOptionsMenu expands it once the menu is built.
	 */
	private void startProgress()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
			progressStarted = false;
		}
		else
		{
			progressStarted = true;
		}
	}

	@Override
	protected final void applyColors(int trackNum, int playerType)
	{
		if (trackNum != -1)
		{
			this.trackIndex = trackNum;
		}
	}

	/**
	 * Each entry's item id is the track index and its group id the action, which
	 * onContextItemSelected switches on. The first branch covers remote items not yet cached; the
	 * second covers local or cached items.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex)
	{
		if ((playlist != null) && playlist.isValidIndex(trackIndex))
		{
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.title);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null)
			{
				// Only entries that fit the item's cache status and the player state are added.
				if ((audioItem != null) && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri))
				{
					// File is NOT already downloaded.
					if (downloadEnabled)
					{
						boolean notDownloading = true;
						boolean notDownloaded = true;
						boolean notStreaming = true;

						String uri = audioItem.uri;
						if (audioCacheService != null)
						{
							CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);

							// Download entries are offered only when the status is none of QUEUED,
							// DOWNLOADING, DOWNLOADED or PLAYING. Example: a NONE status gets both
							// group 11 and 12; STREAMING gets only group 12, because
							// download-and-play is held back while streaming.
							notDownloading &= (cacheStatus != CacheItem.CacheStatus.QUEUED);
							notDownloading &= (cacheStatus != CacheItem.CacheStatus.DOWNLOADING);
							notDownloaded &= (cacheStatus != CacheItem.CacheStatus.DOWNLOADED);
							notStreaming &= (cacheStatus != CacheItem.CacheStatus.PLAYING);
						}
						else
						{
							notDownloading = false;
						}

						if (notDownloading && notDownloaded && notStreaming)
						{
							if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING)
							{
								menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
							}

							menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
						}
					}

					// Cancel is offered only while actually downloading, not while queued.
					boolean downloadingStatus = (audioCacheService != null) && (audioCacheService.getStatus(audioItem.uri) == CacheItem.CacheStatus.DOWNLOADING);
					if (downloadingStatus)
					{
						menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
					}

					// Stream is offered unless the item is streaming, downloading, downloaded or
					// playing.
					boolean newCopyNeeded = false;
					if (audioCacheService != null)
					{
						CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(audioItem.uri);
						newCopyNeeded = (cacheStatus != CacheItem.CacheStatus.STREAMING)
								&& (cacheStatus != CacheItem.CacheStatus.DOWNLOADING)
								&& (cacheStatus != CacheItem.CacheStatus.DOWNLOADED)
								&& (cacheStatus != CacheItem.CacheStatus.PLAYING);
					}

					if (newCopyNeeded)
					{
						menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
					}

					// True only when the service plays this list and this row is its current
					// track.
					boolean playingThisItem = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);

					if (playingThisItem && audioService.isPlaying())
					{
						menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
					}

					// Stop and rewind need the row to be playing or paused; rewind also needs a
					// position past 0. Other rows get rewind when the cache holds a saved
					// position.
					if (playingThisItem && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);

						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.uri) > 0)
					{
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					// File is already downloaded.
					boolean playlistActivated = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					// Reads the state copied into the playlist by syncServicePlaylist rather than
					// asking the service.
					AudioService.PlaybackState playbackState = playlist.state;
					// Play is offered unless this row is the current track and the state is
					// Playing.
					if (!playlistActivated || (playbackState != AudioService.PlaybackState.Playing))
					{
						menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
					}

					if (playlistActivated)
					{
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing)
						{
							menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
						}

						if (playbackState != AudioService.PlaybackState.Stopped)
						{
							menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
						}

						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.uri) > 0)
					{
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}

					// Delete is offered only when the file is in the cache.
					if ((audioItem != null) && audioCacheService.isCached(audioItem.uri))
					{
						menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled)
			{
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}

	/**
	 * Opens the episode screen for the tapped row; the playlist is passed through the manager's
	 * static setter, and the launch waits until an interstitial ad is handled.
	 */
	@Override
	public final void onItemClick(int index)
	{
		if (index < 0)
		{
			return;
		}

		Intent intent = new Intent(this, Podcast_1604924399_0acdfa29af_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1604924399_0acdfa29af_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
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

	/**
	 * Request code 50 comes from requestWriteSettingsPermission; if settings can now be written,
	 * the pending request goes on to the storage-permission step, otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if ((pendingRingtoneType != -1) && (pendingRingtoneRow != -1))
				{
					setRingtoneWithPermission(pendingRingtoneType, pendingRingtoneRow);
				}
			}
			else
			{
				pendingRingtoneType = -1;
				pendingRingtoneRow = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play hands this list to the service and plays its current index, or index 0 without a
	 * playlist.
	 */
	@Override
	public void onClick(View button) {
		if (button != null)
		{
			int id = button.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(playIntent);

					getEventName();
					getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this list, prev and next go to the service; otherwise
				// only the playlist's own index moves and the rows are redrawn.
				if (isPlaylistActive())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlaylistActive())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				Playlist.ShuffleMode shuffle = getPlayOrder();
				if (shuffle == Playlist.ShuffleMode.SEQUENTIAL)
				{
					shuffle = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					shuffle = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// Toggle repeat state.
				Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
				switch (repeat)
				{
					case OFF:
					{
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					}
					break;

					case ONE_TRACK:
					{
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					}
					break;

					case ALL_TRACKS:
					{
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					}
					break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Groups are the action codes added in onCreateItemContextMenu; an item id of -1 is not a row
	 * entry and goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackNum = item.getItemId();		// NOTE: The itemId is actually the track index
		if (trackNum == -1)
		{
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		boolean logEvent = false;
		switch (groupId)
		{
			// Group 6 stores the item and shows the progress dialog, whose onPrepareDialog starts
			// the info fetch.
			case 6:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackNum);
					if (audioItem != null)
					{
						pendingItem = audioItem;
						showDialog(3);
					}
				}
			}
			break;

			// Groups 1 to 3 need their allow flag; without the write-settings grant, the grant is
			// requested first and the request resumes in onActivityResult.
			case 1:
			{
				if (ringtoneAllowed)
				{
					if (canWriteSettings())
					{
						setRingtoneWithPermission(1, trackNum);
					}
					else
					{
						requestWriteSettingsPermission(1, trackNum);
					}
				}
			}
			break;

			case 2:
			{
				if (notificationAllowed)
				{
					if (canWriteSettings())
					{
						setRingtoneWithPermission(2, trackNum);
					}
					else
					{
						requestWriteSettingsPermission(2, trackNum);
					}
				}
			}
			break;

			case 3:
			{
				if (alarmAllowed)
				{
					if (canWriteSettings())
					{
						setRingtoneWithPermission(3, trackNum);
					}
					else
					{
						requestWriteSettingsPermission(3, trackNum);
					}
				}
			}
			break;

			case 4:
			{
				if (shareEnabled)
				{
					Intent shareIntent = null;

					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackNum);
						if (audioItem != null)
						{
							// Share text comes from getTrackLabel, with the activity title as
							// fallback when it is empty.
							String shareText = getTrackLabel(audioItem);

							if (shareText.length() == 0)
							{
								shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
			}
			break;

			case 11:
			{
				// Download and play.
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackNum);
					if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream())
					{
						// A fresh request code keeps this PendingIntent from matching one made for
						// another track.
						int requestCode = RequestCodes.next();
						PendingIntent playIntent = getPlayPendingIntent(this, playlist, trackNum, audioItem.title, requestCode);
						if (playIntent != null)
						{
							if (audioCacheService != null)
							{
								// The cache service runs the PendingIntent to play the track once
								// the download is done; without a bound cache the same intent goes
								// as an extra on a DOWNLOAD request.
								audioCacheService.download(audioItem.uri, false, true, playIntent);
							}
							else
							{
								Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
								startService(startIntent);
							}

							logEvent = true;
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			break;

			case 12:
			{
				// Download only.
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackNum);
					// Only remote, non-live items can be downloaded; without a bound service the
					// request goes as a DOWNLOAD intent with auto-play off.
					if ((audioItem != null) && audioItem.isRemote() && !audioItem.type.isLiveStream())
					{
						if (audioCacheService == null)
						{
							Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(startIntent);
						}
						else
						{
							audioCacheService.download(audioItem.uri, false);
						}
					}
				}
			}
			break;

			case 13:
			{
				// Cancel download.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem audioItem = playlist.getItem(trackNum);
					if (audioItem != null)
					{
						// Cancel needs a bound cache service; there is no intent fallback.
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
			}
			break;

			// Stream (14) and play (15) both go through playTrack, which resumes at any saved
			// cache position.
			case 14:
			case 15:
			{
				// Stream / play.
				playTrack(trackNum);
				logEvent = true;
			}
			break;

			case 16:
			{
				// Pause.
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum))
				{
					// Pause and stop act only when the row is still the current track of the list
					// the service plays, since the menu may be stale.
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			break;

			case 17:
			{
				// Stop.
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum))
				{
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			break;

			case 18:
			{
				// Rewind.
				if ((audioService != null) && (playlist != null))
				{
					boolean changed = false;
					// For the current track the service seeks to 0 and the saved position is
					// reset; for any other row only the saved position goes to 0, so the next
					// playTrack adds SEEK_TO 0.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum))
					{
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setPosition(playlist.getUri(trackNum), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setPosition(playlist.getUri(trackNum), 0);
						changed = true;
					}

					if (changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;

			case 19:
			{
				// Delete downloaded file.
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackNum);
					if (audioItem != null)
					{
						// Without a bound cache service the delete goes as a DELETE intent; the
						// result comes back as a DELETED broadcast.
						if (audioCacheService == null)
						{
							Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						}
						else
						{
							audioCacheService.delete(audioItem.uri);
						}
					}
				}
			}
			break;

			default:
				return super.onContextItemSelected(item);
		}

		if (logEvent)
		{
			getEventName();
			getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
		}

		return true;
	}

	/**
	 * Restores instance state, reads the auto-play request, then either builds the playlist at
	 * once or asks PlaylistManager for it; receivers and services are set up later in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604924399_0acdfa29af_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean pendingRefresh;
		if (savedInstanceState != null)
		{
			// pendingRefresh is true when the info dialog was showing or an info fetch was under
			// way, which forces a fresh load below.
			pendingRefresh = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = pendingRefresh;
			// The key strings here must match those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				pendingRefresh = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setStatusText(statusText);
			}

			progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			pendingRefresh = false;
		}

		Intent intent = getIntent();
		// The auto-play extra is read only on a fresh start, so recreation after rotation does not
		// start the track again.
		if ((intent != null) && (savedInstanceState == null))
		{
			pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Try to restore the playlist:
		//	 1. Attempt to load it from storage.
		//	 2. If that fails, expand it.
		restoredPlaylist = false;
		// If the manager is already loading or expanding, the result will arrive by broadcast, so
		// no new request is sent.
		if (!Podcast_1604924399_0acdfa29af_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Playlist is NOT currently loading or expanding
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924399_0acdfa29af_track_types, R.array.Podcast_1604924399_0acdfa29af_track_files);
			// Expandable lists are loaded from the saved JSON; a not-loaded answer then triggers
			// expandPlaylist.
			if (playlistExpandable)
			{
				refreshNeeded = true;
				// Force expansion if track info was being shown.
				loadPlaylist(!showingTrackInfo && !pendingRefresh ? 86400000L : 0L);
			}
			else
			{
				// Plain lists are built at once from the four track arrays with the same id and
				// settings as expandPlaylist and shown right away.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604924399_0acdfa29af/podcast_playlist_164";
				Playlist.PlaylistExpander loaded = expander.addTracks(this, R.array.Podcast_1604924399_0acdfa29af_track_files, R.array.Podcast_1604924399_0acdfa29af_track_titles, R.array.Podcast_1604924399_0acdfa29af_track_descriptions, R.array.Podcast_1604924399_0acdfa29af_track_types);
				loaded.source = Playlist.PlaylistSource.MANUAL;
				loaded.shuffleMode = getPlayOrder();
				loaded.repeatMode = Playlist.RepeatMode.OFF;
				loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af_Episode";
				playlist = loaded.build();

				refreshAdapter();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Only a fresh start recomputes these; after recreation the values come from the
				// saved state.
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924399_0acdfa29af_track_types, R.array.Podcast_1604924399_0acdfa29af_track_files);
			}

			// Keeps the busy indicator up for an expansion that is still running.
			if (Podcast_1604924399_0acdfa29af_PlaylistManager.isExpanding(this))
			{
				startProgress();
			}
		}

		// Hardware volume keys then adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it on each
			// show; OK or cancel only clears showingTrackInfo.
			case 2:
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
			}
			break;

			case 3:
			{
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;

				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog cancels the fetch and removes the dialog so it is
				// rebuilt next time.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		MenuItem item;

		// Both calls set the share item to show as an action; the inner block also gives it the
		// share icon.
		if (shareActionAllowed)
		{
			item = menu.findItem(R.id.share);

			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when the playlist is expandable; a progress request made
		// earlier is replayed on it.
		if (refreshNeeded)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressStarted)
			{
				startProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	/**
	 * Cancels any info fetch so its callback does not reach a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// Opens the episode for the current track only when the service plays this list and it
			// has a current index; otherwise a toast says there is none. Either way the item
			// counts as handled.
			case R.id.goto_current_track:
			{
				if ((playlist != null) && (audioService != null))
				{
					boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
					int playlistPos = playlist.getCurrentIndex();
					if (playlistActive && (playlistPos != -1))
					{
						Intent intent = new Intent(this, Podcast_1604924399_0acdfa29af_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", playlistPos);
						Podcast_1604924399_0acdfa29af_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
					}
				}

				if (!handled)
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
				}
			}
			break;

			case R.id.preferences:
			{
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
			}
			break;

			// Saves the scroll position first so the rebuilt list returns to the same place.
			case R.id.refresh:
			{
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604924399_0acdfa29af_activity_title);
				handled = true;
			}
			break;

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			}
			break;

			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
			}
			break;

			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			}
			break;

			// Prefers the service's now-playing text plus its item URI when prepared; otherwise
			// uses the label of the playlist's current item, then the activity title.
			case R.id.share:
			{
				String shareText = "";
				if ((audioService != null) && audioService.isPrepared())
				{
					String trackTitle = audioService.getNowPlayingText();
					if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track)))
					{
						shareText = getString(R.string.listening_to, trackTitle);
					}

					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
					{
						if (shareText.length() > 0)
						{
							shareText = shareText + " ";
						}

						shareText = shareText + audioItem.uri;
					}
				}
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					shareText = getTrackLabel(playlist.getCurrentItem());
				}

				if (shareText.length() == 0)
				{
					shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

				startActivity(shareIntent);
				handled = true;
			}
			break;

			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
			break;

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
			}
			break;

			// Counts as handled even when there is no service to stop.
			case R.id.stop:
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
			}
			break;

			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stores the scroll position each time the activity leaves the foreground, so
		// refreshAdapter can restore it.
		saveScrollPosition();

		retaining = false;
	}

	/**
	 * For the info dialog, each section (heading, divider, text) is shown only when its text is
	 * non-empty and hidden with GONE otherwise. For the progress dialog, starts the fetch that
	 * matches the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					// An empty or missing title shows the "no title" text instead.
					String title = ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title);
					titleView.setText(title);
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistView != null)
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
					{
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistLineView != null)
					{
						artistLineView.setVisibility(View.GONE);
					}

					if (artistView != null)
					{
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumView != null)
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null)
					{
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumLineView != null)
					{
						albumLineView.setVisibility(View.GONE);
					}

					if (albumView != null)
					{
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearView != null)
					{
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null)
					{
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearLineView != null)
					{
						yearLineView.setVisibility(View.GONE);
					}

					if (yearView != null)
					{
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null)
					{
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
					{
						shoutcastHeadingView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null)
					{
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastView != null)
					{
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll happens after the dialog is laid out; scrolling
							// earlier would have no content height to scroll within.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null)
					{
						descriptionHeadingView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null)
					{
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionView != null)
					{
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem audioItem = pendingItem;

			if (audioItem != null)
			{
				// Live streams use Downloader for stream status unless this URI failed before, in
				// which case the dialog opens with an empty result.
				if (audioItem.type.isLiveStream())
				{
					if (hasNewHtml(audioItem.uri))
					{
						pendingItem = audioItem;
						DownloadCallback callback = new DownloadCallback(this, audioItem);
						Downloader downloader = new Downloader(callback);
						infoTask = downloader;
						downloader.execute(new String[]{audioItem.uri});
					}
					else
					{
						showTrackInfo(audioItem, DownloadResult.empty());
					}
					return;
				}

				pendingItem = audioItem;
				MetadataCallback callback = new MetadataCallback(this, audioItem);
				// Items in the app's assets are read through a file descriptor by AssetInfoTask;
				// other items go to MetadataLoadTask with their URI.
				if (audioItem.isAsset())
				{
					AssetInfoTask task = new AssetInfoTask(callback);
					infoTask = task;
					try {
						// Example: folder "podcast" and URI "ep1.mp3" open "podcast/ep1.mp3" from
						// the app assets. playlist may still be null here.
						String fileName = audioItem.uri;
						String folder = playlist != null ? playlist.folder : null;
						if ((folder != null) && !"".equals(folder))
						{
							fileName = folder + "/" + fileName;
						}

						task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
					} catch (IOException e) {
						// If the asset cannot be opened, ErrorCallback still shows the dialog with
						// the item's title and description only.
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if (handler != null)
						{
							handler.post(new ErrorCallback(this, audioItem));
						}
					}
					return;
				}

				MetadataLoadTask loadTask = new MetadataLoadTask(callback);
				infoTask = loadTask;
				loadTask.execute(new String[]{audioItem.uri});
				return;
			}

			// Reached when the dialog is shown with no pending item, for example after recreation;
			// the progress dialog is removed and a toast reports the failure.
			if (handler != null)
			{
				handler.post(new ClearRunnable(this));
			}
		}
	}

	/**
	 * Shows "go to current track" only when the service plays this list and the list has a current
	 * index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			boolean haveCurrentTrack = (playlist != null) && (audioService != null);
			if (haveCurrentTrack)
			{
				boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistPos = playlist.getCurrentIndex();
				haveCurrentTrack = playlistActive && (playlistPos != -1);
			}

			item.setVisible(haveCurrentTrack);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the ringtone type stored by setRingtoneWithPermission; the row comes
	 * from the field. The pending request is cleared whether or not permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode)
		{
			case 1:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setRingtone(pendingRingtoneRow, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setRingtone(pendingRingtoneRow, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setRingtone(pendingRingtoneRow, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRingtoneType = -1;
		pendingRingtoneRow = -1;
	}

	/**
	 * For expandable lists, the manager's stored status decides: EXPANDED expands again, SAVED
	 * reloads the file with a 24-hour limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable)
		{
			AdLoader.reset();
			PlaylistStatus playlistStatus = Podcast_1604924399_0acdfa29af_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}

			if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the same keys onCreate reads; the dialog scroll offset is saved only while the dialog
	 * is showing, so otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", progressStarted);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Player type is read from preferences each time the activity starts.
		playbackMode = PodcastPreferences.getPlayerType(this);

		// Initialize Audio service
		if (!audioBound && !audioBinding)
		{
			// The audio service is only bound here; it is started later by play intents.
			audioBinding = true;
			Intent audioStartIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			audioStartIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(audioStartIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Initialize Audio Cache service
		if (!cacheBound && !cacheBinding)
		{
			// The cache service is started and bound, with BIND_IMPORTANT, so it keeps running
			// after this activity unbinds.
			cacheBinding = true;
			Intent cacheStartIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheStartIntent);
			bindService(cacheStartIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && (audioCacheService != null))
		{
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924399_0acdfa29af_cache.dat");
		}

		// Each receiver is created and registered only while its field is null, so repeated starts
		// do not register twice; onStop sets them back to null.
		if (cacheReceiver == null)
		{
			IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null)
			{
				broadcastManager.registerReceiver(cacheReceiver, cacheIntentFilter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}
	}

	/**
	 * Undoes onStart in reverse: saves an expandable playlist unless the manager is already saving
	 * or expanding, cancels the sync task, unbinds both services, unregisters all receivers and
	 * drops view references.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast_1604924399_0acdfa29af_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (audioBound)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}

		// The adapter is detached from the cache before the cache service is released and unbound,
		// so rows stop reading it.
		PlaylistAdapter2 queueAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (queueAdapter != null)
		{
			queueAdapter.setCache((CacheSnapshot) null);
		}

		AudioCacheService.release(this, audioCacheService);
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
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

		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// Broadcast receiver that receives ringtone set/fail messages.
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Adopts the playlist the manager produced and resyncs the service and the rows.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				boolean attachToService = true;
				// Decided before the playlist is replaced: the list is attached only when a
				// service exists and has no playlist or the same list. Example: a service with no
				// playlist gives true.
				if ((audioService == null) || (audioService.getPlaylist() != null) && !audioService.getPlaylist().isSamePlaylist(playlist))
				{
					attachToService = false;
				}

				Playlist.RepeatMode repeat = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffle = getPlayOrder();
				// The loaded list gets the default repeat mode and current shuffle order, is
				// matched to the service's current track, shown, and saved again.
				Playlist newPlaylist = Podcast_1604924399_0acdfa29af_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncServicePlaylist(playlist);
					refreshAdapter();
					savePlaylist();
					if (attachToService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					isAutoPlayOnLoad();
					isDebugLogging();
					isCacheTrackingEnabled();
					supportInvalidateOptionsMenu();
				}
				return;
			}

			// No usable saved file, so the list is built from the resource arrays instead.
			if ("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
				return;
			}

			// Same steps as a load, without the save because the expand request already asks the
			// manager to save, and the busy indicator is stopped.
			if ("com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean attachToService = true;
				if ((audioService == null) || (audioService.getPlaylist() != null) && !audioService.getPlaylist().isSamePlaylist(playlist))
				{
					attachToService = false;
				}

				Playlist.RepeatMode repeat = getDefaultRepeatMode();
				Playlist.ShuffleMode shuffle = getPlayOrder();
				Playlist newPlaylist = Podcast_1604924399_0acdfa29af_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					syncServicePlaylist(playlist);
					refreshAdapter();
					if (attachToService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					isCacheTrackingEnabled();
					supportInvalidateOptionsMenu();
				}

				stopProgress();
				return;
			}

			if (!"com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev468896.app500418.Podcast_1604924399_0acdfa29af.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String playlistStatusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (playlistStatusString != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
							stopProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604924399_0acdfa29af.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	// Broadcast receiver used to get cache messages.
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Redraws rows on status changes and after the cache file loads, and reports deletions of
		 * this list's items and cache errors as toasts.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			isCacheTrackingEnabled();
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((uri != null) && (uri.length() > 0) && (playlist != null))
				{
					playlist.indexOfUri(uri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The toast appears only when the deleted URI belongs to this activity's playlist.
				if ((uri != null) && (uri.length() > 0) && (playlist != null) && (playlist.indexOfUri(uri) != -1))
				{
					Toast.makeText(Podcast_1604924399_0acdfa29af.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
			{
				String cacheFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only loads of the shared cache file or this activity's own file trigger a
				// resync.
				if ((cacheFile != null) &&
						(cacheFile.equals("audio_cache.dat") ||
						 cacheFile.equals("Podcast_1604924399_0acdfa29af_cache.dat")))
				{
					startCacheSync();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
					&& "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if ((errorMsg != null) && (errorMsg.length() > 0))
				{
					Toast.makeText(Podcast_1604924399_0acdfa29af.this, errorMsg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Receiver to receive broadcasts from AudioService
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast unless the service is playing this activity's list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isPlaylistActive())
			{
				return;
			}

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position updates move the seek bar and clock only when a seek bar is present.
				if (seekBar != null)
				{
					int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
				}
				else
				{
					isDebugLogging();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				isNowPlayingTextShown();
			}
			else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
			{
				// Playback errors replace the title line with the service's message.
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setStatusText(errorMessage);
				}
			}
		}
	}

	// Brings the cache status of each playlist item in line with the files and the player state.
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		public CacheSyncTask() {
		}

		/**
		 * Works from local copies of the services and playlist taken at the start and stops
		 * between items once cancelled. Returns whether any cache entry was changed, so
		 * onPostExecute redraws only then.
		 */
		@Override
		protected final Boolean doInBackground(Void... args) {
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604924399_0acdfa29af.this.audioService;
			Playlist currentPlaylist = playlist;
			boolean changed = false;

			if ((currentPlaylist != null) && (cache != null))
			{
				// Storage availability decides whether downloaded files may count as present; the
				// stream permission decides whether queued items start downloading.
				boolean keepCachedFiles = StorageUtils.isStorageAvailable();
				boolean autoDownload = StorageUtils.isStreamAllowed();
				if (audioService != null)
				{
					boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service plays another list, an empty item is used so no row matches
					// as playing.
					AudioItem playingItem = playlistActive ? audioService.getCurrentItem() : AudioItem.empty();

					int numItems = playlist.size();
					for (int i = 0; (i < numItems) && !isCancelled(); i++)
					{
						AudioItem curItem = playlist.getItem(i);
						if (curItem != null)
						{
							String curUri = curItem.uri;
							boolean isPlayingItem = curItem.isSameAs(playingItem);

							if (cache.contains(curUri))
							{
								CacheItem cacheItem = cache.getCacheItem(curUri);
								// A downloaded flag with no file on storage is cleared. Example: a
								// file removed from external storage gets setDownloaded(false) and
								// the rows are redrawn.
								if (cacheItem.downloaded)
								{
									if (!(keepCachedFiles && isCachedFile(cache, cacheItem.fileName)))
									{
										cache.setDownloaded(curUri, false);
										changed = true;
									}
								}
								else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED)
								{
									if (keepCachedFiles && isCachedFile(cache, cacheItem.fileName))
									{
										cache.setDownloaded(curUri, true);
									}
									else
									{
										cache.setStatus(curUri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}

								CacheItem.CacheStatus cacheStatus = cacheItem.status;
								// Queued remote, non-live items start downloading when streaming
								// is allowed; a PLAYING or STREAMING status on any row other than
								// the playing one becomes STOPPED.
								if (autoDownload && (cacheStatus == CacheItem.CacheStatus.QUEUED))
								{
									if (curItem.isRemote() && !curItem.type.isLiveStream())
									{
										cache.download(curItem.uri, false);
									}
								}
								else if (((cacheStatus == CacheItem.CacheStatus.PLAYING) || (cacheStatus == CacheItem.CacheStatus.STREAMING)) && (!playlistActive || !isPlayingItem))
								{
									cache.setStatus(curUri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}

							// The playing row gets STREAMING or PLAYING from the service, or
							// PAUSED; any other player state leaves it unchanged and does not
							// count as a change.
							if (playlistActive && isPlayingItem)
							{
								if (audioService.isPlaying())
								{
									if (audioService.isStreaming())
									{
										cache.setStatus(curUri, CacheItem.CacheStatus.STREAMING);
									}
									else
									{
										cache.setStatus(curUri, CacheItem.CacheStatus.PLAYING);
									}
								}
								else if (audioService.isPaused())
								{
									cache.setStatus(curUri, CacheItem.CacheStatus.PAUSED);
								}
								else
								{
									continue;
								}

								changed = true;
							}
						}
					}
				}
				else
				{
					// With no service connected, only the downloaded flags are checked against the
					// files.
					int numItems = playlist.size();
					for (int i = 0; (i < numItems) && !isCancelled(); i++)
					{
						AudioItem curItem = playlist.getItem(i);
						if (curItem != null)
						{
							String curUri = curItem.uri;
							if (cache.contains(curUri))
							{
								CacheItem cacheItem = cache.getCacheItem(curUri);
								if (cacheItem.downloaded)
								{
									if (keepCachedFiles && isCachedFile(cache, cacheItem.fileName))
									{
										continue;
									}

									cache.setDownloaded(curUri, false);
								}
								else
								{
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
									{
										continue;
									}

									if (keepCachedFiles && isCachedFile(cache, cacheItem.fileName))
									{
										cache.setDownloaded(curUri, true);
									}
									else
									{
										cache.setStatus(curUri, CacheItem.CacheStatus.NONE);
									}
								}

								changed = true;
							}
						}
					}
				}
			}
			else if (playlist != null)
			{
				AudioCacheService service = cache;
			}

			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean changed) {
			// Redraws once, and only when the task was not cancelled, something changed and the
			// list still exists.
			if (!isCancelled() && changed && (recyclerView != null))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Bridges Downloader results to the activity: a stream result opens the info dialog through
	 * showTrackInfo.
	 */
	static final class DownloadCallback implements Downloader.DownloadListener2
	{
		final AudioItem item;
		final Podcast_1604924399_0acdfa29af outer;

		@Override
		public final void onDownloadComplete( DownloadResult downloadResults )
		{
			outer.showTrackInfo( item, downloadResults );
		}

		@Override
		public final void onDownloadError( String streamUri, int errorCode )
		{
			// Only these two codes keep the stream's URI in lastBadHtml; any other error is ignored.
			if ( errorCode == Downloader.ERROR_BAD_HTML || errorCode == Downloader.ERROR_NOT_FETCHED )
			{
				outer.lastBadHtml = streamUri;
			}
		}

		DownloadCallback( Podcast_1604924399_0acdfa29af outer, AudioItem audioitem )
		{
			this.outer = outer;
			this.item = audioitem;
		}
	}

	/**
	 * Fills the info fields from the metadata, or blanks artist, album and year when there is
	 * none, then swaps the progress dialog for the info dialog.
	 */
	static final class MetadataCallback implements MetadataListener
	{
		final AudioItem item;
		final Podcast_1604924399_0acdfa29af outer;

		@Override
		public final void onMetadataLoaded( TrackInfo trackInfo )
		{
			outer.removeDialog( 3 );
			outer.infoTask = null;
			outer.trackInfoTitle = item.title;
			if ( trackInfo != null )
			{
				outer.trackInfoArtist = trackInfo.artist;
				outer.trackInfoAlbum = trackInfo.album;
				outer.trackInfoYear = trackInfo.year;
			} else
			{
				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
				outer.trackInfoYear = "";
			}
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.trackInfoScrollY = 0;
			outer.showingTrackInfo = true;
			outer.pendingItem = null;
			outer.showDialog( 2 );
		}

		MetadataCallback( Podcast_1604924399_0acdfa29af outer, AudioItem audioitem )
		{
			this.outer = outer;
			this.item = audioitem;
		}
	}

	/**
	 * Posted after an asset could not be opened; shows the info dialog with just the item's title
	 * and description.
	 */
	static final class ErrorCallback implements Runnable
	{
		final AudioItem item;
		final Podcast_1604924399_0acdfa29af outer;

		@Override
		public final void run()
		{
			outer.removeDialog( 3 );
			outer.infoTask = null;
			outer.pendingItem = null;
			outer.trackInfoTitle = item.title;
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.trackInfoScrollY = 0;
			outer.showingTrackInfo = true;
			outer.showDialog( 2 );
		}

		ErrorCallback( Podcast_1604924399_0acdfa29af outer, AudioItem audioitem )
		{
			this.outer = outer;
			this.item = audioitem;
		}
	}

	/**
	 * Removes the progress dialog and reports that the track info could not be fetched.
	 */
	static final class ClearRunnable implements Runnable
	{
		final Podcast_1604924399_0acdfa29af outer;

		@Override
		public final void run()
		{
			outer.removeDialog( 3 );
			Toast.makeText( outer, com.mivorio.dev468896.app500418.R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
		}

		ClearRunnable( Podcast_1604924399_0acdfa29af outer )
		{
			this.outer = outer;
		}
	}
}
