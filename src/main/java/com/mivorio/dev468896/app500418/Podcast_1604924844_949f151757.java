/*
 * An Android activity that lists the episodes of one podcast playlist in a RecyclerView and drives
 * playback, download caching and ringtone setting through separate services. onStart binds
 * AudioService and AudioCacheService and registers four local broadcast receivers. onStop saves an
 * expandable playlist, cancels the cache sync, unbinds both services and unregisters the
 * receivers. The playlist is built directly from string-array resources, or, when expandable, a
 * PlaylistManager service loads or expands it and reports back by broadcast; the result goes to
 * the adapter and the audio service. Taps, context-menu groups and options items become intents to
 * the services, and CacheSyncTask keeps each row's cache status in step with storage and the
 * player.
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

public class Podcast_1604924844_949f151757 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
	
	/**
	 * Static, so it is shared by every instance of this activity; while false,
	 * onCreateItemContextMenu leaves out the "download" and "download and play" entries.
	 */
	private static boolean s_downloadMenuEnabled = true;
	
	/**
	 * Ids passed to showDialog and removeDialog. DIALOG_TRACK_DETAILS is the indeterminate
	 * progress dialog shown while metadata loads; DIALOG_TRACK_INFO shows the result once
	 * showTrackInfo has filled the trackInfo fields.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_DETAILS = 3;
    
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // Ringtone types passed to SetRingtoneService
	private static final int CHOICE_RINGTONE = 1;
	private static final int CHOICE_NOTIFICATION = 2;
	/**
	 * Alarm is 4, not 3. The permission request codes and context-menu groups use 1, 2 and 3, so
	 * ensureStoragePermission and onRequestPermissionsResult translate 3 into this value before
	 * calling setRingtone.
	 */
	private static final int CHOICE_ALARM = 4;
	
    /**
     * Static ad helper; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper(); 

	/**
	 * Passed to ActivityUtils.getActivityTitle when share text falls back to the activity title;
	 * nothing in this class assigns it after initialisation.
	 */
	int lastTrackIndex = -1;
	    
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	/**
	 * Set in onCreateOptionsMenu only while needRefreshAction is true, otherwise null, so every
	 * use must be null-checked.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made before the menu item existed;
	 * onCreateOptionsMenu acts on it, and it is saved in the instance state so the request
	 * survives recreation.
	 */
	private boolean startProgressWhenActionReady;
	
	private CacheSnapshot cacheListener;
	
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	private String statusText;
	/**
	 * Last row index given to applyColors; an index of -1 leaves it unchanged.
	 */
	private int selectedIndex;
	/**
	 * True from cacheConnection.onServiceConnected until onStop unbinds or the service
	 * disconnects.
	 */
	private boolean cacheServiceBound;
	/**
	 * Set when onStart starts and binds the cache service, so a second onStart before the
	 * connection arrives does not start or bind again; onStop clears it together with
	 * cacheServiceBound.
	 */
	private boolean cacheServiceStarted;
	
	// Services and broadcast receivers
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Only the most recently started sync task is kept here, so onStop cancels that one.
	 */
	private CacheSyncTask cacheSyncTask;
	
	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO and read by onPrepareDialog and
	 * onSaveInstanceState. The trackInfo strings below are filled by fillTrackInfo, saved in
	 * onSaveInstanceState and read back in onCreate, so an open info dialog keeps its text across
	 * recreation.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. Non-null from the moment group 6 is chosen until
	 * showTrackInfo runs; saved as the parcelable "GettingTrackInfo" so a reload in progress
	 * counts as showing track info after recreation.
	 */
	AudioItem trackInfoItem;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Set by onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * The running metadata task; cancelled when the progress dialog is cancelled and in onDestroy,
	 * and cleared by showTrackInfo.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of a live stream whose metadata download failed. It is written from the download
	 * callback, hence volatile. isNewHtml returns false for it, so the next details request for
	 * that stream skips the download and shows an empty result.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Decided from the track type and file arrays in onCreate. When true, the playlist is saved in
	 * onStop and reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the first track plays once the service and playlist are both ready; onCreate
	 * clears it and each autoplay path clears it again after use.
	 */
	private boolean autoPlayOnStart;
	/**
	 * Ringtone request carried across the permission dialogs and the write-settings screen: type
	 * 1, 2 or 3 and the row index. Each flow resets both to -1 when it ends, whether granted,
	 * declined or cancelled.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionTrack = -1;
	
	private Playlist playlist;

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused by setRepeatMode, so rapid taps replace the message instead of queuing
	 * new toasts.
	 */
	private Toast toast = null;
    
	private int cacheUnsetMask = -536870913;
	private int playerUnsetMask = -536870913;
    
    /**
     * True from playerConnection.onServiceConnected until onStop unbinds; onStop unbinds only
     * while it is true.
     */
    private boolean playerBound = false;
    /**
     * Set whenever a bind is issued, so onStart does not bind a second time while a connection is
     * pending; onStop clears it along with playerBound.
     */
    private boolean playerBinding = false;
    
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean showShareAction = true;
	
	private boolean blinkVisible;
	/**
	 * Created on the main thread, so runnables posted from background callbacks (such as
	 * showTrackInfo) touch dialogs on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Row to play once the service and playlist are ready, taken from the launch extra
	 * "AutoPlayTrack" on a fresh start; -1 means none. It is reset to -1 after first use so it
	 * plays only once.
	 */
	private int autoPlayTrack = -1;
	
	/**
	 * Keeps the refresh item in the options menu; true when the playlist is expandable, and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Rotation of the default display, read once in onCreate; -1 if no display was returned.
	 */
	private int displayRotation = -1;

	/**
	 * On connect, the activity and the service agree on one playlist instance. If the service
	 * already plays this playlist, its copy replaces the activity's; if it has none or an empty
	 * one, it is given the activity's. The cache sync then runs, and any pending autoplay starts.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The service comes through a weak reference, so it may be null; the block below
			// checks it before use.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			playerBound = true;
			hasPlayerControls();
			// If the service holds a non-empty playlist that is a different one, nothing is
			// swapped: the service keeps its own list and only the sync and autoplay steps run.
			if (playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				if (audioPlaylist != null && audioPlaylist.size() != 0) {
					// The service already plays this playlist, so adopt its instance
					if (playlist.isSamePlaylist(audioPlaylist)) {
						playlist = audioPlaylist;
						audioService.playerType = 2;
						audioService.setAutoPlay(isCacheEnabled());
						isCacheEnabled();
						PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(audioPlaylist);
						}
					}
				} else {
					// The service has no playlist or an empty one, so it takes the activity's.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(isCacheEnabled());
				}
				isCacheEnabled();
				// Runs once the player is bound so rows reflect the service's playing or paused
				// state.
				startCacheSync();
				// autoPlayTrack wins over autoPlayOnStart. Both are cleared after playTrack, so a
				// later reconnect does not start playback again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayOnStart = false;
				} else if (autoPlayOnStart) {
					playTrack(0);
					autoPlayOnStart = false;
				}
			}
			// Rebuilds the menu so the goto_current_track item, which depends on audioService,
			// becomes visible.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			playerBound = false;
		}
	};
	
	/**
	 * On connect the cache service is pointed at this activity's cache file, handed to the
	 * adapter, and a sync is started. On disconnect the adapter gets a null cache so rows stop
	 * showing download state.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// Weak reference as with the player; unlike the player callback, the result is used
			// without a null check.
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheServiceBound = true;
			// The shared file name is merged and deleted first, then the activity's own file is
			// made current. onStart repeats the same pair when the service is already bound.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924844_949f151757_cache.dat");
			isCacheEnabled();
			// Autoplay is switched on only when the service is playing this playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			// The adapter reads per-row download and position state from the cache service.
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			// update playlist to reflect cache status
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Dropping the adapter's cache reference stops rows from reading a service that is
			// gone.
			cacheServiceBound = false;
			cacheListener = null;
			isCacheEnabled();
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};
	
	/**
	 * Each tick sets the current-time view to the opposite visibility from the tick before, which
	 * makes the elapsed time blink.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {

		@Override
		public final void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	
	/**
	 * Reads the service position into the seek bar and time text, then reschedules itself one
	 * second later through the seek bar, but only while the service reports playing. Pausing or
	 * stopping ends the chain until something posts it again. A position of -1 still goes to the
	 * seek bar, with the text reset to "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					// -1 means the service has no position.
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					// Posting through the seek bar ties the callback to that view; the early
					// return skips the hasPlayerControls check when a seek bar exists.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
					return;
				}
				hasPlayerControls();
			}
		}
	};
	
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenActionReady = false;
	}
	
	/**
	 * The intent carries only the file name, so the playlist itself is handed over through
	 * PlaylistManager's static current-playlist slot before the service starts.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.action.SAVE", null, this, Podcast_1604924844_949f151757_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924844_949f151757_playlist.json");
		Podcast_1604924844_949f151757_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Wraps createPlayIntent in a service PendingIntent. Group 11 hands it to the cache service to
	 * start playback after a download completes.
	 */
	static PendingIntent getPlayPendingIntent(Context context, Playlist playlist, int index, String contentTitle, int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, contentTitle), 0);
	}
	
	/**
	 * Builds the PLAY intent: track index, player type 2, the playlist id when there is a
	 * playlist, the manager's action prefix, and a title when non-empty. It also carries a pending
	 * LOAD intent for the saved playlist file.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int index, String contentTitle) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924844_949f151757_PlaylistManager.getActionPrefix());
		if (contentTitle != null && !contentTitle.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", contentTitle);
		}
		// The LOAD intent gets a fresh request code from RequestCodes.next(), which keeps its
		// PendingIntent distinct from others for the same service that differ only in extras.
		Intent loadIntent = Podcast_1604924844_949f151757_PlaylistManager.createLoadIntent(context, "Podcast_1604924844_949f151757_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}
	
	/**
	 * Builds share text of the form title (artist, album, date) followed by the URI, wrapped in
	 * the listening_to string. For example, title "Ep 1", artist "Ann" and album "Show" with no
	 * date gives "Ep 1 (Ann, Show) " plus the URI, and album "Show" alone gives "Ep 1 (Show) "
	 * plus the URI. With no title, only the URI is used; with a null item, an empty string is
	 * wrapped.
	 */
	private String describeNowPlaying(AudioItem item) {
		String info = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.date;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parentheses are added only if at least one of artist, album or date is
				// present. A date string is parsed by DateParser and formatted as an abbreviated
				// date.
				if (hasArtist || hasAlbum || hasYear)
				{
					String s = title + " (";
					if (hasArtist)
					{
						s += artist;
						if (hasAlbum)
							s += ", " + album;
						if (hasYear)
						{
							Date date = DateParser.parse(year);
							s += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum)
					{
						s += album;
						if (hasYear)
						{
							Date date = DateParser.parse(year);
							s += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear)
					{
						Date date = DateParser.parse(year);
						s += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					title = s + ")";
				}
				// The title is non-empty on this path, so a space separates it from the URI.
				info = (title.length() > 0 ? title + " " : title) + item.uri;
			}
			else
			{
				// No title: the URI alone, or an empty info when the URI is empty too.
				if (item.uri != null && item.uri.length() > 0)
					info = item.uri;
			}
		}
		return getString(R.string.listening_to, info);
	}

	/**
	 * The service is given the file name and a maximum age. onCreate passes 86400000 ms (one day)
	 * on a fresh start and 0 when track info was showing or loading; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.action.LOAD", null, this, Podcast_1604924844_949f151757_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924844_949f151757_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * It may be called from a background download or metadata callback. The task and item are
	 * cleared at once, and all dialog work is posted to the main-thread handler.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		trackInfoItem = null;
		// Order matters: the progress dialog is removed, the fields are filled, the scroll is
		// reset, and showingTrackInfo is set before showDialog, because onPrepareDialog fills the
		// views only while that flag is true.
		if (handler != null)
			handler.post(new Runnable() {

				@Override
				public final void run() {
					removeDialog(DIALOG_TRACK_DETAILS);
					fillTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its enum name under
	 * "REPEAT_MODE" in the shared preferences named after SoundBoardActivity. A toast appears only
	 * for a non-empty message; the options-menu items pass null and get none.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		// commit() writes synchronously on the calling thread, here the UI thread.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		// The Toast is created once with empty text and then has its text replaced on each call.
		if (toastMsg != null && toastMsg.length() > 0 && toastMsg != null && toastMsg.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/**
	 * Artist, album and year are always blanked here, so onPrepareDialog hides those rows. The
	 * stream block is built only for a real result, not DownloadResult.empty().
	 */
	private void fillTrackInfo(AudioItem item, DownloadResult result) {
		String shoutcast;
		if (result != null && result != DownloadResult.empty()) {
			String nl = System.getProperty("line.separator");
			// With a non-empty stream song title, the title becomes the item title, two line
			// separators, then the song title; for example "Ep 1", blank line, "Live Now". With an
			// empty song title, the item title is used alone.
			trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + nl + nl + result.getSongTitle() : item.title;
			// Five lines, one each: online or offline status, current and unique listeners, peak
			// listeners, maximum listeners, and bitrate.
			shoutcast = new StringBuilder()
					.append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(nl)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(nl)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners))).append(nl)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners))).append(nl)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate))).toString();
		} else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * The same listener handles OK and Cancel, so callers switch on the button id. Back or a tap
	 * outside the dialog goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create().show();
	}

	/**
	 * False for a null cache or a null or empty path; otherwise checks the file at the path the
	 * cache service resolves.
	 */
	private boolean isCachedFilePresent(AudioCacheService cache, String path) {
		return cache != null && path != null && path.length() > 0
				&& new File(cache.getFilePath(path)).exists();
	}
		
	/**
	 * False for a null URI or the stream recorded in lastBadHtml; only those two cases skip a
	 * metadata download.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
    
    /**
     * Records the request, then either shows a rationale dialog, requests WRITE_EXTERNAL_STORAGE
     * directly, or, if it is already granted, sets the sound at once. The request code is the type
     * (1, 2 or 3), so onRequestPermissionsResult can tell which sound was wanted.
     */
    private void ensureStoragePermission(final int type, final int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK asks for the permission, reusing the recorded type as the request
                        // code; Cancel clears the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604924844_949f151757.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            } else {
                // No rationale needed: the system dialog appears directly, and the answer goes to
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
            }
        } else {
            // Permission has already been granted
            switch (type) {
                // Type 1 maps to CHOICE_RINGTONE, 2 to CHOICE_NOTIFICATION and 3 to CHOICE_ALARM
                // (value 4). Any other type sets nothing but still clears the pending request.
                case 1:
                    setRingtone(track, CHOICE_RINGTONE);
                    break;
                case 2:
                    setRingtone(track, CHOICE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(track, CHOICE_ALARM);
                    break;
            }
            // Cleared here because no asynchronous result will follow when permission was already
            // held.
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }
    
    /**
     * Stores the text for onSaveInstanceState and shows it in track_title when that view exists.
     * The view is looked up lazily and re-looked up after playTrack or onStop null the cached
     * reference.
     */
    private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
    
    /**
     * OK opens the system write-settings screen for this package, and the answer comes back in
     * onActivityResult under REQUEST_WRITE_SETTINGS. The pending type and track stay set so that
     * callback can continue with ensureStoragePermission.
     */
    private void ensureWriteSettingsPermission(final int type, final int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // ACTION_MANAGE_WRITE_SETTINGS expects a package: URI naming the app whose
                        // permission is shown.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        });
    }
	
	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index with an item,
	 * not a live stream, and telephony when a ringtone is wanted. Each failure shows its own
	 * toast; otherwise SetRingtoneService gets the item, the playlist folder and the choice.
	 */
	private void setRingtone(int index, int choice) {
		if (isExternalStorageMounted()) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null)
				{
					// Live streams are refused for every sound type.
					if (item.type.isLiveStream()) {
						String s = getString(R.string.unable_to_set_live_stream, getSoundTypeName(choice));
						Toast.makeText(this, s, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && choice == CHOICE_RINGTONE) {
						// Without telephony only the ringtone is refused; notification and alarm
						// sounds continue to the service.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", choice);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			String s = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(choice));
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The current index is set on the playlist even when the service is not bound. The item comes
	 * from the adapter; playback starts only when both the item and the service exist. A stored
	 * position of 0 or more for that URI is sent as SEEK_TO, so the track resumes where it was
	 * left.
	 */
	private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        // Returns null when no adapter has been set yet, which skips playback.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        }
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// resume from the stored position of this track
				int position = audioCacheService.getPosition(item.uri);
				// Only non-negative stored positions are sent.
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			// The cached title view is dropped so setStatusText looks it up again.
			trackTitleView = null;
			// Binding with the same play intent keeps the started service connected to this
			// activity.
			if (!playerBound) {
				playerBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps a CHOICE_ value to its display name. The permission type 3 must already be converted to
	 * CHOICE_ALARM (4) before it gets here.
	 */
	private String getSoundTypeName(int choice) {
		switch (choice) {
		case CHOICE_RINGTONE:
			return getString(R.string.ringtone);
		case CHOICE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case CHOICE_ALARM:
			return getString(R.string.alarm_sound);
		}
		// Any value other than 1, 2 or 4 throws IllegalArgumentException.
		throw new IllegalArgumentException("Invalid type: " + choice);
	}

	/**
	 * Lazy lookup as in setStatusText; without a time_current view the text is dropped.
	 */
	private void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private static boolean hasPlayerControls() {
		return false;
	}

	private static boolean hasNowPlayingText() {
		return false;
	}

	/**
	 * Returns true, so every audioService.setAutoPlay(isCacheEnabled()) call passes true.
	 */
	private static boolean isCacheEnabled() {
		return true;
	}

	/**
	 * A new task is created on each call. AsyncTask.execute runs tasks on the shared serial
	 * executor, so syncs started close together run one after another.
	 */
	private void startCacheSync() {
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute(new Void[0]);
		}
	}

	private static boolean hasPlaylistHeader() {
		return false;
	}

	/**
	 * Yields "podcast_event" from the lower-cased activity type.
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Starts a background expansion of the four track arrays into a playlist. A skeleton with this
	 * activity's id, manual source, shuffle mode, repeat off and the episode activity class is
	 * stashed in PlaylistManager first, because the intent carries only resource ids, the file
	 * name and a save-after-expanding flag. The result arrives as PLAYLIST_EXPANDED or ERROR on
	 * PlaylistManagerReceiver, which stops the refresh animation started here.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924844_949f151757_PlaylistManager.class);
		Playlist.PlaylistExpander pex = new Playlist.PlaylistExpander(this);
		pex.id = "Podcast_1604924844_949f151757/podcast_playlist_175";
		pex.source = Playlist.PlaylistSource.MANUAL;
		pex.shuffleMode = getPlaybackOrder();
		pex.repeatMode = Playlist.RepeatMode.OFF;
		pex.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757_Episode";
		// The same id string is used by onCreate, so both code paths describe the same playlist.
		Podcast_1604924844_949f151757_PlaylistManager.setCurrentPlaylist(pex.build());
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924844_949f151757_track_files);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924844_949f151757_track_titles);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924844_949f151757_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924844_949f151757_track_types);
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924844_949f151757_playlist.json");
		expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use, otherwise swaps in the current playlist and cache, then
	 * restores the saved scroll row. It starts any pending autoplay once a service is bound.
	 */
	private void refreshAdapter() {
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604924844_949f151757));
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreScrollPosition();
		// Autoplay needs both a playlist and a bound service; otherwise the pending values stay
		// for playerConnection to consume.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so playback starts when the service is stopped, or
				// paused on a different playlist. For example, a service paused on this same
				// playlist is left alone, and autoPlayTrack is still cleared.
				if (audioService.isStopped() || audioService.isPaused() && ! samePlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (! autoPlayOnStart)
					return;
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && ! samePlaylist) {
					playTrack(0);
				}
			}
			autoPlayOnStart = false;
		}
	}
	
	/**
	 * Supplies the shuffle mode given to every playlist this activity builds or receives from
	 * PlaylistManager, and is checked by the shuffle indicator.
	 */
	private Playlist.ShuffleMode getPlaybackOrder() {
		Playlist.ShuffleMode playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
		if (playbackOrder == null) {
			if (playlist != null) {
				playbackOrder = playlist.shuffleMode;
			} else if (audioService != null) {
				playbackOrder = audioService.getShuffleMode();
			} else {
				playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playbackOrder;
	}
	
	/**
	 * getPreferences is the per-activity preference file; "listIndex" defaults to row 0.
	 */
	private void restoreScrollPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int firstVisibleIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(firstVisibleIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, plus the playlist state
	 * name and current index when a playlist exists. Nothing is saved when there is no layout
	 * manager.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			// findFirstCompletelyVisibleItemPosition returns NO_POSITION for an empty list or one
			// where no row fits fully.
			int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleIndex == RecyclerView.NO_POSITION) {
				firstVisibleIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisibleIndex);
					if (playlist != null) {
						// The state is written by enum name, so renaming a PlaybackState constant
						// changes what is stored.
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * True only when a service is bound and is playing the same playlist as this activity. The
	 * prev and next buttons and AudioServiceReceiver depend on it.
	 */
	private boolean isCurrentPlaylistActive()
	{
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

    /**
     * Before API 23 (M) the WRITE_SETTINGS permission needs no runtime grant, so this returns true
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as no
	 * telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED; read-only or removed storage fails this
	 * check.
	 */
	private static boolean isExternalStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}
	
	// The refresh progress starts once the menu item exists; until then it is remembered
	private void startRefreshAnimation() {
		// Expanding the action view shows the refresh progress. The pending flag is cleared so
		// onCreateOptionsMenu does not expand it again.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Records the selected row; -1 keeps the previous selection.
	 */
	@Override
	protected final void applyColors(int index, int extra) {
		if (index != -1) {
			selectedIndex = index;
		}
	}

	/**
	 * Item ids carry the row index and group ids name the action: 4 share, 11 download and play,
	 * 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
	 * delete. onContextItemSelected dispatches on the group.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only the share entry can be added.
			if (audioCacheService != null) {
				boolean isCurrent = true;
				// Remote, downloadable items not yet cached get the download and stream entries.
				// Null, local, cached or non-downloadable items get the play, pause, stop, rewind
				// and delete entries instead.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
					if (s_downloadMenuEnabled) {
						CacheItem.CacheStatus status;
						// A download is offered unless the item is queued, downloading, downloaded
						// or playing; "download and play" is also left out while streaming.
						boolean canDownload = audioCacheService != null
								&& (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
								&& status != CacheItem.CacheStatus.DOWNLOADING
								&& status != CacheItem.CacheStatus.DOWNLOADED
								&& status != CacheItem.CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
								menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, index, 0, R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService != null && audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
						menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheItem.CacheStatus status;
					// Streaming is offered unless the item is streaming, downloading, downloaded
					// or playing, so a queued item can still be streamed.
					boolean canStream = audioCacheService != null
							&& (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING;
					if (canStream) {
						menu.add(14, index, 0, R.string.audio_context_menu_stream);
					}
					// The row is current only when the service plays this playlist and this is its
					// current index; when this is true, audioService is non-null in the checks
					// below.
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
						isCurrent = false;
					}
					if (isCurrent && audioService.isPlaying()) {
						menu.add(16, index, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, index, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, index, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.uri) > 0) {
						// A row that is not current still gets rewind when the cache holds a
						// stored position above 0.
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
						isCurrent = false;
					}
					// This branch reads the playlist's own state rather than asking the service.
					AudioService.PlaybackState state = playlist.state;
					// Play is offered unless this row is current and Playing; for example, a
					// current row that is Paused still shows play.
					if (!isCurrent || state != AudioService.PlaybackState.Playing) {
						menu.add(15, index, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
							menu.add(16, index, 0, R.string.audio_context_menu_pause);
						}
						if (state != AudioService.PlaybackState.Stopped) {
							menu.add(17, index, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, index, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(item.uri) > 0) {
						menu.add(18, index, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items the cache reports as cached.
					if (item != null && audioCacheService.isCached(item.uri)) {
						menu.add(19, index, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share is added for any valid index, even when no cache service is bound.
			if (showShareOption) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		// Class names of the activities, read from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast";
	}
	
	/**
	 * Opens the episode activity on this row, with CLEAR_TOP so an existing instance is reused,
	 * after stashing the playlist in PlaylistManager's static slot. AdLoader may show an
	 * interstitial before IntentLauncher starts it. Negative indexes are ignored.
	 */
	@Override
	public final void onItemClick(int index) {
		if (index < 0)
			return;
		Intent intent = new Intent(this, Podcast_1604924844_949f151757_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", index);
		Podcast_1604924844_949f151757_PlaylistManager.setCurrentPlaylist(playlist);
		// The playlist must be stashed before the launch, since the intent carries only the track
		// index.
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604924844_949f151757_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// The answer comes from the static helper, keyed by "none".
		return adManager.isEnabled(this, "none");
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
     * Returning from the write-settings screen continues with the storage permission step when the
     * grant now holds and a request is pending; otherwise the pending request is dropped. super is
     * called for every request code.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    ensureStoragePermission(pendingPermissionType, pendingPermissionTrack);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the on-screen transport controls. Play, pause and stop need a bound service; prev
	 * and next fall back to moving the playlist's selection locally when the service is playing
	 * something else.
	 */
	@Override
	public void onClick(View source)
	{
		if (source == null) return;
		switch (source.getId())
		{
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				    // The current index is resumed, or index 0 without a playlist.
				    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					startService(intent);
					getEventName();
					getString(R.string.Podcast_1604924844_949f151757_activity_title);
				}
				break;
			case R.id.pause:
				if (audioService != null) {    
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// When the service plays this playlist it moves the track itself; otherwise only the
			// local selection moves and rows are redrawn.
			case R.id.prev:					
                if (isCurrentPlaylistActive())
                	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
					playlist.previous();
	    			RecyclerView.Adapter adapter = recyclerView.getAdapter();
	    			if (adapter != null)
	    				adapter.notifyDataSetChanged();
				}
    			else
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.next:
                if (isCurrentPlaylistActive())
                	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
	    			RecyclerView.Adapter adapter = recyclerView.getAdapter();
	    			if (adapter != null)
	    				adapter.notifyDataSetChanged();
				}
    			else
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.indicator_shuffle:
				if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
					Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
					getString(R.string.audio_shuffle_is_on);
				} else {
					Playlist.ShuffleMode newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					getString(R.string.audio_shuffle_is_off);
				}
				break;
			// repeatMode starts at OFF here, so a tap selects ONE_TRACK and toasts
			// repeating_current_song.
			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				switch (repeatMode)
				{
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

	/**
	 * The item id is the row index; -1 and unknown groups go to super. Groups 1–3 set a sound only
	 * while their show option is true. The write-settings step comes before the storage permission
	 * step when settings cannot be written yet.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);
		int groupId = item.getGroupId();
		// Group 6 sets trackInfoItem and shows the progress dialog; onPrepareDialog then starts
		// the metadata load for that item.
		if (groupId == 6) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					trackInfoItem = audioItem;
					showDialog(DIALOG_TRACK_DETAILS);
				}
			}
			return true;
		}
		boolean playbackStarted = false;
		switch (groupId) {
			case 1:
				// showRingtoneOption starts false, so this group does nothing unless it is
				// changed.
				if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, index);
                    } else {
                        ensureWriteSettingsPermission(1, index);
                    }
				}
				break;
			case 2:
				if (showNotificationOption) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, index);
                    } else {
                        ensureWriteSettingsPermission(2, index);
                    }
				}
				break;
			case 3:
				if (showAlarmOption) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, index);
                    } else {
                        ensureWriteSettingsPermission(3, index);
                    }
				}
				break;
			case 4:
				if (showShareOption) {
					if (playlist != null) {
		                AudioItem audioItem = playlist.getItem(index);
		                if (audioItem != null) {
		                	String info = describeNowPlaying(audioItem);
		    				// Falls back to the activity title when the description came out
		    				// empty.
		    				if (info.length() == 0)
		    					info = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, info);
							startActivity(shareIntent);
		                } else
			                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		            } else
			            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
				break;
			// Download and play: a PendingIntent to play this row is handed to the cache service
			// to fire after the download. Without a bound cache service, a DOWNLOAD intent with
			// AUTOPLAY extras starts it instead. Live streams and non-downloadable items are
			// skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && ! audioItem.type.isLiveStream()) {
						int requestCode = RequestCodes.next();
						// A fresh request code from RequestCodes.next() keeps this PendingIntent
						// from merging with ones made for other rows.
						PendingIntent playIntent = getPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
						if (playIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, playIntent);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
								startService(downloadIntent);
							}
							playbackStarted = true;
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Download only, with autoplay off; the same bound and unbound split as group 11.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && ! audioItem.type.isLiveStream()) {
						if (audioCacheService == null) {
							Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							audioCacheService.download(audioItem.uri, false);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			// Stream and play both go through playTrack; the service and cache decide whether the
			// file or the stream is used.
			case 14:
			case 15:
				playTrack(index);
				playbackStarted = true;
				break;
			// Pause and stop act only when the row is the current track of the playlist the
			// service is playing.
			case 16:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Rewind: on the current track the player seeks to 0 and the stored position is reset.
			// On another row only the stored position is reset. Rows are redrawn whenever either
			// happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean seek = false;
					// The stored position is reset as well as the seek, so a later playTrack does
					// not send the old SEEK_TO.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						seek = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(index), 0);
						seek = true;
					}
					if (seek) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached download, through the bound service or, when unbound, a DELETE
			// intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						} else {
							audioCacheService.delete(audioItem.uri);
						}
					}
				}
				break;
	        default:
	        	return super.onContextItemSelected(item);
		}
		if (playbackStarted) {
			getEventName();
			getString(R.string.Podcast_1604924844_949f151757_activity_title);
		}
		return true;
	}

	/**
	 * Sets up the list, restores dialog and menu state from a saved bundle, and reads
	 * AutoPlayTrack only on a fresh launch. Unless PlaylistManager is already busy, it either
	 * requests a load (expandable playlist) or builds the playlist from the four arrays and shows
	 * it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
		setActivityTitle(R.string.Podcast_1604924844_949f151757_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		// Tracks whether track info was showing or loading before recreation; it chooses a maximum
		// age of 0 instead of one day for the load below.
		boolean showingTrack;
		if (savedInstanceState != null)
        {
        	showingTrack = savedInstanceState.getBoolean("ShowingTrackInfo");
        	showingTrackInfo = showingTrack;
        	// The key "LastBad7Html" must match the one written in onSaveInstanceState.
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) showingTrack = true;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            	setStatusText(statusText);
        	startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	showingTrack = false;
        }
        
        Intent launchIntent = getIntent();
        // Only a fresh launch reads AutoPlayTrack, so rotating the screen does not start the track
        // again.
        if ((launchIntent != null) && (savedInstanceState == null)) {
        	autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }
        
        autoPlayOnStart = false;
        
        // While the manager is loading or expanding, no second request is started. The broadcast
        // for the running one still reaches PlaylistManagerReceiver once onStart has registered
        // it.
        if (! Podcast_1604924844_949f151757_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Whether the playlist must be expanded depends on the track type and file arrays.
        	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924844_949f151757_track_types, R.array.Podcast_1604924844_949f151757_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a fresh start accepts a saved playlist up to a day old
				loadPlaylist(!showingTrackInfo && !showingTrack ? 86400000L : 0L);
			} else {
		        // Non-expandable playlists are built in place from the file, title, description
		        // and type arrays, with the same id that expandPlaylist uses.
		        Playlist.PlaylistExpander pex = new Playlist.PlaylistExpander(this);
		        pex.id = "Podcast_1604924844_949f151757/podcast_playlist_175";
		        Playlist.PlaylistExpander tracks = pex.addTracks(this, R.array.Podcast_1604924844_949f151757_track_files, R.array.Podcast_1604924844_949f151757_track_titles, R.array.Podcast_1604924844_949f151757_track_descriptions, R.array.Podcast_1604924844_949f151757_track_types);
		        tracks.source = Playlist.PlaylistSource.MANUAL;
	        	tracks.shuffleMode = getPlaybackOrder();
	        	tracks.repeatMode = Playlist.RepeatMode.OFF;
				tracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757_Episode";
				playlist = tracks.build();
				refreshAdapter();
			}
        } else {
        	if (savedInstanceState == null) {
                // A chained assignment sets needRefreshAction and playlistExpandable to the same
                // value; after recreation both come from the bundle instead.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924844_949f151757_track_types, R.array.Podcast_1604924844_949f151757_track_files);
            }
        	if (Podcast_1604924844_949f151757_PlaylistManager.isExpanding(this)) {
        		startRefreshAnimation();
        	}
        }

		// Hardware volume keys control music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Assumes WINDOW_SERVICE returns a WindowManager; only the display is null-checked.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * DIALOG_TRACK_INFO inflates the view kept in trackInfoView, which onPrepareDialog fills; OK
	 * or cancel clears showingTrackInfo. DIALOG_TRACK_DETAILS is an indeterminate progress dialog;
	 * cancelling it cancels the load and removes the dialog so it is rebuilt next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Inflated without a parent because AlertDialog supplies its own container.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { @Override public final void onClick(DialogInterface dialog, int button) { showingTrackInfo = false;} })
				.setOnCancelListener(new DialogInterface.OnCancelListener() { @Override public final void onCancel(DialogInterface dialog) { showingTrackInfo = false;} })
				.create();

		case DIALOG_TRACK_DETAILS:
			// Cancelling clears the task and the item only when a task is running.
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
                        removeDialog(DIALOG_TRACK_DETAILS);
					}
				}							
			});
			return dlg;
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Promotes share to the action bar or removes it. The refresh item is kept and remembered only
	 * while needRefreshAction is true, and a refresh requested earlier is started now that the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Removing the item when not needed leaves refreshMenuItem null, so startRefreshAnimation
		// just remembers the request.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady)
				startRefreshAnimation();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Cancels any metadata task and drops the service reference before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handles the options menu. Every branch that acts sets handled, and unhandled ids fall
	 * through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					// Opens the episode activity only for the current track of the playlist the
					// service is playing; otherwise a no_current_track toast is shown and the item
					// still counts as handled.
					boolean isCurrentPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrackIndex = playlist.getCurrentIndex();
					if (isCurrentPlaylistActive && currentTrackIndex != -1) {
						Intent intent = new Intent(this, Podcast_1604924844_949f151757_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrackIndex);
						Podcast_1604924844_949f151757_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						handled = true;
					}
				} 
				if (! handled) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				// The scroll row is saved before expanding so refreshAdapter returns the list to
				// the same row when the new playlist arrives.
				saveScrollPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604924844_949f151757_activity_title);
				handled = true;
				break;
			case R.id.repeat_mode_all:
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
			case R.id.share:
				String info = "";
				// A prepared service supplies the share text: its now-playing text, unless empty
				// or equal to no_track, followed by the current item's URI. Otherwise the
				// playlist's current item is described with describeNowPlaying.
				if (audioService != null && audioService.isPrepared()) {
					String trackTitle = audioService.getNowPlayingText();
					// The no_track placeholder is not shared as a title.
					if (trackTitle != null && trackTitle.length() > 0 && ! trackTitle.equals(getString(R.string.no_track)))
						info = getString(R.string.listening_to, trackTitle);
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (info.length() > 0)
							info += " ";
						info += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					info = describeNowPlaying(playlist.getCurrentItem());
				}
				// The activity title is the last fallback so the share text is not empty.
				if (info.length() == 0)
					info = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, lastTrackIndex));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, info);
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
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
		// The shuffle items leave handled false and pass to super.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll row and current track so the next refreshAdapter can restore them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
		retainingInstance = false;
	}
	
	/**
	 * For DIALOG_TRACK_INFO, each of five sections (artist, album, year, stream status,
	 * description) has a heading, divider and text that are shown only when its field is
	 * non-empty. For DIALOG_TRACK_DETAILS, a metadata load starts for trackInfoItem, and each path
	 * ends in showTrackInfo.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows the track_has_no_title string.
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posted so the saved scroll offset is applied after the description has
						// been laid out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
							    public final void run() {
							    	scrollView.scrollTo(0, trackInfoScrollY);
							    }
							});
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
    	}
    	else if (id == DIALOG_TRACK_DETAILS) {
			// No item means there is nothing to load; the removal is posted so it runs after
			// onPrepareDialog returns.
			final AudioItem item = trackInfoItem;
    		if (item == null) {
                if (handler != null)
                    handler.post(new Runnable() {
                    	@Override
						public final void run() {
                            removeDialog(DIALOG_TRACK_DETAILS);
                        }
                    });
                return;
    		}
    		// Live streams fetch stream metadata, unless this URI already failed; then an empty
    		// result is shown at once.
    		if (item.type.isLiveStream()) {
				if (isNewHtml(item.uri)) {
					trackInfoItem = item;
					Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
						@Override
						public final void onDownloadComplete(DownloadResult result) {
							// remember a stream whose metadata could not be read
							if (result == null || result == DownloadResult.empty()) {
								lastBadHtml = item.uri;
							}
							showTrackInfo(item, result);
						}
					});
					trackInfoTask = downloader;
					downloader.execute(new String[]{item.uri});
					return;
				}
				// DownloadResult.empty() makes fillTrackInfo skip the stream block.
				showTrackInfo(item, DownloadResult.empty());
				return;
    		}
			trackInfoItem = item;
			// The callback passes DownloadResult.empty(), so for these items the info dialog shows
			// the item's own title and description with no stream block.
			MetadataListener callback = new MetadataListener() {
				@Override
				public final void onMetadataLoaded(TrackInfo result) {
					showTrackInfo(item, DownloadResult.empty());
				}
			};
			// Assets are opened by file descriptor from the playlist folder. An IOException clears
			// the task and item and shows empty info instead.
			if (item.isAsset()) {
				AssetInfoTask task = new AssetInfoTask(callback);
				trackInfoTask = task;
				try {
					String fileName = item.uri;
					String folder = playlist != null ? playlist.folder : null;
					// For example, folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; a null
					// or empty folder opens "ep1.mp3".
					String assetFile = folder != null && ! "".equals(folder) ? folder + "/" + fileName : fileName;
					task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFile)});
					return;
				} catch (IOException e) {
					e.printStackTrace();
					trackInfoTask = null;
					trackInfoItem = null;
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public final void run() {
								showTrackInfo(item, DownloadResult.empty());
							}
						});
					}
					return;
				}
			}
			// All other items load metadata from their URI.
			MetadataLoadTask task = new MetadataLoadTask(callback);
			trackInfoTask = task;
			task.execute(new String[]{item.uri});
    	}
    }

	/**
	 * goto_current_track is visible only when the bound service plays this playlist and a current
	 * index is set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			Playlist playlist = this.playlist;
			boolean gotoCurrentTrackVisible =
					playlist != null && audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.getCurrentIndex() != -1;
			item.setVisible(gotoCurrentTrackVisible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound type set by ensureStoragePermission: 1 ringtone, 2
	 * notification, 3 alarm (CHOICE_ALARM, value 4). A denial sets nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionTrack, CHOICE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionTrack, CHOICE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingPermissionTrack, CHOICE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Cleared for every request code, including ones passed to super.
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}
	
	/**
	 * For an expandable playlist, ads are reset and PlaylistManager's stored status decides the
	 * next step: EXPANDED expands again, SAVED reloads with a one-day maximum age, and any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604924844_949f151757_PlaylistManager.readStatus(this);
			// Return keeps the SAVED branch from also running.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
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
	
	/**
	 * Marks a configuration-change restart; onPause clears the mark.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the dialog, menu and status state that onCreate reads back; the key names on both
	 * sides must stay identical.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null)
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is read from the live view only while the info dialog shows; otherwise
    	// the key is absent and onCreate restores 0.
    	if (showingTrackInfo && trackInfoView != null) {
    		View view = trackInfoView.findViewById(R.id.scrollview);
    		if (view != null) {
    			trackInfoScrollY = view.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
		outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player (bind only, no start), starts and binds the cache service, and registers
	 * the four local receivers. Each step checks its own flag or reference, so a repeat onStart
	 * without an onStop does nothing twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		playerType = PodcastPreferences.getPlayerType(this);

		// The START intent is used only to bind; the service is started later by playTrack or the
		// play button.
		if (!playerBound && !playerBinding) {
			playerBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The cache service is started as well as bound, so it keeps running after onStop unbinds.
		// BIND_IMPORTANT raises its priority while bound.
		if (! cacheServiceBound && ! cacheServiceStarted) {
			cacheServiceStarted = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);			
		} else if (cacheServiceBound && audioCacheService != null) {
			// Already bound: the file switch that onServiceConnected would do is repeated here.
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604924844_949f151757_cache.dat");
		}

		// Receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
		// reach them.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
            	localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }
		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
            	localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
            	localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
            	localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
	}

	/**
	 * Tears down in reverse of onStart: saves an expandable playlist, cancels the sync, unbinds
	 * the player, detaches and releases the cache, unbinds it, unregisters the receivers, drops
	 * cached views and stops the refresh animation.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		// Skipped while the manager is saving or expanding, so a save does not overlap one already
		// in progress.
		if (playlistExpandable && !Podcast_1604924844_949f151757_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbinding only when bound matches the single bind made in onStart or playTrack.
		if (playerBound) {
			unbindService(playerConnection);
			playerBound = false;
			playerBinding = false;
		}
		
		// The adapter drops its cache reference before the service is released and unbound, so
		// rows stop reading it.
		PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
		// Called even when no cache service is bound, in which case audioCacheService is null.
		AudioCacheService.release(this, audioCacheService);
		
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;
			audioCacheService = null;
		}

		if (audioCacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping cached views makes setStatusText and progress code look them up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				
			} 
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action))
			{
			
			}
		}
	}
	
	/**
	 * LOADED and EXPANDED both adopt the playlist left in PlaylistManager's static slot, forcing
	 * repeat off and the shuffle mode, and pass it to the service and the adapter; only LOADED
	 * saves it again. NOT_LOADED falls back to expanding. ERROR with ERROR_EXPANDING stops the
	 * refresh animation and shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the field is replaced: true when the service has no playlist or
				// holds the old one. For example, a service playing another podcast gives false,
				// so it is not switched to this list.
				boolean serviceUsesPlaylist = audioService == null ? false : (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				Playlist newPlaylist = Podcast_1604924844_949f151757_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Replacing the field before setAudioServicePlaylist means that method
					// compares the service's list against the new playlist.
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Carries the service's current track and state onto the new playlist before
					// refreshAdapter draws it.
					setAudioServicePlaylist(playlist);
					refreshAdapter();
					// Saving after a load writes the playlist with its new repeat and shuffle
					// modes.
					savePlaylist();
					if (serviceUsesPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					hasPlaylistHeader();
					hasPlayerControls();
					isCacheEnabled();
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so it is rebuilt from the resources.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean serviceUsesPlaylist = audioService == null ? false : (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				Playlist newPlaylist = Podcast_1604924844_949f151757_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setAudioServicePlaylist(playlist);
					refreshAdapter();
					if (serviceUsesPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					isCacheEnabled();
					supportInvalidateOptionsMenu();
				}
				stopRefreshAnimation();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604924844_949f151757.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// PlaylistStatus.valueOf needs the extra to be an exact enum constant name.
					switch (PlaylistStatus.valueOf(status))
					{
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						// The feed could not be had: say so rather than leave the list empty.
						Toast.makeText(Podcast_1604924844_949f151757.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Keeps rows in step with the cache. STATUS_CHANGE redraws; DELETED toasts when the URI
	 * belongs to this playlist; LOADED for the shared or own cache file resyncs and redraws; ERROR
	 * toasts a non-empty message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns a constant; the broadcast is handled the same either way.
			isCacheEnabled();
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// The toast is shown only for URIs found in this playlist, so deletions from other
				// activities stay silent.
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
		    		Toast.makeText(Podcast_1604924844_949f151757.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
    			}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Both file names are accepted because onServiceConnected and onStart merge the
				// shared file into this activity's own.
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924844_949f151757_cache.dat"))) {
					startCacheSync();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604924844_949f151757.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Ignores every broadcast unless the service is playing this playlist. STATE_CHANGED redraws
	 * rows, POSITION_CHANGED moves the seek bar, and ERROR shows the message as status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		@Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
        	// Checked first, so another activity's playback never moves this list's seek bar or
        	// status.
        	if (!isCurrentPlaylistActive())
        		return;
	        if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
	            intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
	            intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
	            RecyclerView.Adapter adapter = recyclerView.getAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
	        	// The position extra defaults to 0 when missing.
	        	if (seekBar != null) {
	        		int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
	        		seekBar.setProgress(position);
	        		setCurrentTimeText(FormatUtils.formatMilliseconds(position));
	        	} else {
	        		hasPlayerControls();
	        	}
	        } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	hasNowPlayingText();
	        } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

	        } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
	        	String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
	        	if (errorMessage != null) {
	        		setStatusText(errorMessage);
	        	}
	        }
	    }
	}
	
	// Hands the playlist to the audio service, keeping the service's current track selected
	private void setAudioServicePlaylist(Playlist newPlaylist)
	{
		// Requires both a bound service and a playlist. If the service's list does not match the
		// activity's and is not the same playlist, the method returns and the service keeps its
		// own list. Otherwise the service's current track is kept selected, the playback state is
		// copied, and the new list is handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// Static call made before the matches comparison.
				Playlist.prepare();
				if (! audioPlaylist.matches((Object) playlist)) {
					if (! audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when the item there is the same as the playing
					// one. Otherwise the playing item is searched for by identity, then by URI.
					// For example, if the playing episode moved from index 3 to 4 after a refresh,
					// indexOf finds 4.
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || ! AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one beyond the new list leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The state is copied whenever the service has a playlist, so rows show playing or
				// paused correctly.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	// Brings the cache status of the playlist items in line with the files and the player
	final class CacheSyncTask extends AsyncTask {

		public CacheSyncTask() {
		}

		/**
		 * Runs in the background over each playlist item known to the cache. It clears the
		 * downloaded flag when the file is gone, fixes items marked DOWNLOADED, starts queued
		 * downloads, and moves stale PLAYING or STREAMING items to STOPPED. The service's current
		 * item gets STREAMING, PLAYING or PAUSED. The loop stops early on cancel, and the result
		 * says whether anything changed.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604924844_949f151757.this.audioService;
			Playlist current = playlist;
			boolean changed = false;
			if (current != null && cache != null) {
				// Storage availability and whether streaming is allowed are read once per run, not
				// per item.
				boolean storageAvailable = StorageUtils.isStorageAvailable();
				boolean canDownload = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem playingItem = isActive ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					changed = false;
					// isCancelled is checked on each pass, so onStop's cancel(true) ends a long
					// loop promptly.
					for (int index = 0; index < count && !isCancelled(); index++) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String uri = item.uri;
							boolean isPlayingItem = item.isSameAs(playingItem);
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								// A downloaded flag with storage unavailable or the file missing
								// is cleared, so the row stops showing it as cached.
								if (cacheItem.downloaded) {
									if (!(storageAvailable && isCachedFilePresent(cache, cacheItem.fileName))) {
										cache.setDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									// Status DOWNLOADED without the flag: the flag is set when the
									// file is present, otherwise the status drops to NONE. Either
									// way the row is marked changed.
									if (storageAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									changed = true;
								}
								CacheItem.CacheStatus status = cacheItem.status;
								// Queued items start downloading only when streaming is allowed
								// and the item is downloadable and not a live stream.
								if (canDownload && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										cache.download(item.uri, false);
									}
								} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isActive || !isPlayingItem)) {
									// Only the service's current item may remain PLAYING or
									// STREAMING; any other item, or any item when the service is
									// on another playlist, becomes STOPPED.
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									changed = true;
								}
							}
							// The playing item gets its status from the service: STREAMING or
							// PLAYING while playing, PAUSED while paused.
							if (isActive && isPlayingItem) {
								CacheItem.CacheStatus newStatus;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										newStatus = CacheItem.CacheStatus.STREAMING;
									} else {
										newStatus = CacheItem.CacheStatus.PLAYING;
									}
								} else {
									// Neither playing nor paused: the item's status is left as it
									// is and no change is recorded.
									if (!audioService.isPaused()) {
										continue;
									}
									newStatus = CacheItem.CacheStatus.PAUSED;
								}
								cache.setStatus(uri, newStatus);
								changed = true;
							}
						}
					}
				} else {
					// Without a bound player only the file checks run, and each rewrite counts as
					// a change.
					int count = playlist.size();
					changed = false;
					for (int index = 0; index < count && !isCancelled(); index++) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String uri = item.uri;
							if (cache.contains(uri)) {
								CacheItem cacheItem = cache.getCacheItem(uri);
								if (cacheItem.downloaded) {
									if (storageAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
										continue;
									}
									cache.setDownloaded(uri, false);
								} else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && isCachedFilePresent(cache, cacheItem.fileName)) {
										cache.setDownloaded(uri, true);
									} else {
										cache.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = cache;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Runs on the main thread; rows are redrawn only when something changed and the task was
		 * not cancelled.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
