/*
 * Shows a podcast's episode list in a RecyclerView and drives playback and downloads through two
 * bound services: an audio service that plays the playlist and a cache service that stores
 * downloaded files and resume positions. On first creation the playlist is either built at once
 * from resource arrays or, when the tracks can be expanded, requested from a playlist manager
 * service. That manager answers with local broadcasts that replace the playlist, sync it with the
 * audio service and refresh the adapter. onStart binds both services and registers four local
 * broadcast receivers, and onStop saves, cancels background work, unbinds and unregisters them, so
 * the two calls must stay paired. A background task reconciles cache records with files on disk
 * and with live playback state. Context menu and options menu actions start plays, downloads,
 * rewinds and sound settings, and the sound settings go through a write-settings and
 * storage-permission round trip.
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
 * The activity passes itself three times to PlaylistAdapter2 in refreshAdapter, as the click,
 * context-menu and item-click listener, so row taps and long presses arrive at onItemClick and
 * onCreateItemContextMenu below.
 */
public class Podcast_1604924803_151bb02522 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
		PlaylistAdapter2.ItemClickListener
{
	/**
	 * Keys into this activity's private preferences. saveListState writes all three of them, and
	 * restoreListScroll reads back only the list index.
	 */
	private static final String PLAYLIST_LIST_INDEX    = "listIndex";
	private static final String PLAYLIST_PLAYER_STATE  = "playerState";
	private static final String PLAYLIST_CURRENT_TRACK = "currentTrack";

	// context menu groups; the first three also serve as permission request codes
	private static final class ContextMenuGroups
	{
		/**
		 * These three values also reach ensureStoragePermission and onRequestPermissionsResult as
		 * request codes, so they must stay distinct from every other request code that arrives in
		 * onRequestPermissionsResult.
		 */
		static final int RINGTONE = 1;
		static final int NOTIFICATION_SOUND = 2;
		static final int ALARM_SOUND = 3;
		static final int SHARE = 4;
		/**
		 * Handled in onContextItemSelected by storing the track in trackInfoItem and opening
		 * progress dialog 3, whose onPrepareDialog starts the metadata fetch.
		 */
		static final int INFO = 6;
		static final int DOWNLOAD_PLAY = 11;
		static final int DOWNLOAD_ONLY = 12;
		static final int CANCEL_DOWNLOAD = 13;
		static final int STREAM = 14;
		static final int PLAY = 15;
		static final int PAUSE = 16;
		static final int STOP = 17;
		static final int REWIND = 18;
		static final int DELETE_DOWNLOAD = 19;
	}

	/**
	 * Taken from the binder's weak reference in onServiceConnected. audioServiceBinding stops
	 * onStart and playTrack from calling bindService a second time while a bind is still pending,
	 * and onStop clears both flags after unbinding.
	 */
	private AudioService audioService = null;
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;

	private AudioServiceReceiver audioServiceReceiver;

	int pendingIndex = -1;
	/**
	 * Holds the sound type (RINGTONE, NOTIFICATION_SOUND or ALARM_SOUND) and the track index
	 * across the write-settings screen and the permission dialog. The value -1 means nothing is
	 * pending, and every exit path of that flow resets both fields to -1.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;

	/**
	 * These three start false, so the matching cases in onContextItemSelected skip their work.
	 * shareEnabled gates the per-row share entry and shareActionEnabled gates the toolbar share
	 * button.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Static, so the flag is shared by every instance of this activity. onCreateItemContextMenu
	 * checks it before offering the download entries.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Replaced as a whole when the playlist manager broadcasts a result. In onServiceConnected it
	 * may be swapped for the audio service's own instance, so that both sides then read and change
	 * the same current index and state.
	 */
	private Playlist playlist;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private boolean blinkVisible = false;
	/**
	 * Created when the activity is constructed. It is used to move work from background callbacks,
	 * such as metadata and download results, back onto the thread that may touch dialogs.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	private Toast toast = null;
	private int trackIndexSentinel = -536870913;
	private int trackOffsetSentinel = -536870913;

	/**
	 * Runs on each bind of the audio service. It decides whether the service adopts this
	 * activity's playlist, and it fires any autoplay request that was waiting for the service.
	 */
	private ServiceConnection audioConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder only holds a reference to the service, and that reference may already be
			// cleared. This is why audioService is null-checked below, even though the connection
			// succeeded.
			audioService = (AudioService)((WeakBinder)service).reference.get();
			audioServiceBound = true;
			hasPlayerControls();
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// There are three cases. If the service has no playlist, this one is handed over.
				// If the service holds the same playlist, its instance replaces ours so that the
				// current index and playback state match. If it holds a different playlist, the
				// service is left playing it untouched.
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(isPlaylistMode());
				}
				else if (playlist.isSamePlaylist(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(isPlaylistMode());
					isPlaylistMode();
					PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				isPlaylistMode();
				startCacheSync();
				// The autoplay index comes from the launch intent and is used once, then reset to
				// -1, so a later rebind does not start the same track again. autoPlayPending asks
				// for the first track instead.
				if (autoPlayIndex >= 0) {
					playTrack(autoPlayIndex);
					autoPlayIndex = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// The goto_current_track item's visibility depends on audioService, which was null
			// until now, so the menu is rebuilt through onPrepareOptionsMenu.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared here. audioService keeps the last reference until onDestroy
			// sets it to null.
			audioServiceBound = false;
		}};

	private AudioCacheServiceReceiver cacheServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private AudioCacheService cacheService;
	private boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private CacheSyncTask cacheSyncTask;
	private CacheSnapshot dataSource;
	/**
	 * Runs on each bind of the cache service. It points the service at this activity's cache file,
	 * gives the adapter the cache and then starts a reconcile pass.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService)((WeakBinder)service).reference.get();
			cacheServiceBound = true;
			// Merges the shared cache file into the service and then switches to this activity's
			// own file. onStart repeats the same pair when the service is already bound, so both
			// paths leave the same file current.
			cacheService.mergeAndDelete("audio_cache.dat");
			cacheService.setCurrentFile("Podcast_1604924803_151bb02522_cache.dat");
			isPlaylistMode();
			// Autoplay is turned on only when the audio service is playing this same playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(cacheService);
			}
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			// With the service gone the cache snapshot is dropped, and the adapter is told to draw
			// rows without cache information.
			dataSource = null;
			isPlaylistMode();
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot)null);
			}
		}
	};

	/**
	 * The inflated track-info layout is kept so that onPrepareDialog can fill it each time dialog
	 * 2 is shown, and so that onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The state behind dialog 2 (track info) and dialog 3 (loading). onSaveInstanceState writes it
	 * out and onCreate reads it back, so an open dialog shows the same content after the activity
	 * is recreated.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * The fetch in progress, either a Downloader, AssetInfoTask or MetadataLoadTask. Cancelling
	 * dialog 3 or destroying the activity cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a live-stream uri by differsFromLastBad. If they are equal, onPrepareDialog
	 * shows empty info instead of downloading again. It is volatile because it may be read from
	 * other threads.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;

	/**
	 * Static, so one helper serves every instance. isAdEnabled asks it about ads with the argument
	 * "none".
	 */
	private static AdHelper mivorioHelper = new AdHelper();
	/**
	 * Each tick shows or hides currentTimeView according to blinkVisible and then flips the flag,
	 * so the time label alternates between visible and invisible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable(){

		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}});
	/**
	 * Cleared in onCreate, and read by onServiceConnected and refreshAdapter to start track 0 once
	 * a service and a playlist are both present.
	 */
	private boolean autoPlayPending;
	/**
	 * Set true by onRetainCustomNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;

	/**
	 * Copies the service's playback position into the seek bar and time label. While the service
	 * is playing, it posts itself again one second later. A position of -1 means there is none,
	 * and it is shown as "0:00". seekBar is only ever set to null in this class, so the second
	 * check returns early.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) return;
			if (seekBar == null) {
				hasPlayerControls();
				return;
			}
			int offset = audioService.getPosition();
			if (offset != -1) {
				seekBar.setProgress(offset);
				String text = formatMilliseconds(offset);
				setCurrentTimeText(text);
			}
			else {
				seekBar.setProgress(offset);
				setCurrentTimeText("0:00");
			}
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
	};

	private String statusText;

	/**
	 * Reconciles each playlist item's cache record with the files on disk and with the audio
	 * service's live state, on a background thread. It returns true when it changed any record, so
	 * that onPostExecute redraws the list only when needed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		public CacheSyncTask() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The fields are copied into locals first, because onStop can null cacheService on the
			// main thread while this loop is running.
			final AudioCacheService cache = cacheService;
			final AudioService audioService = Podcast_1604924803_151bb02522.this.audioService;
			boolean result = false;
			if (playlist != null && cache != null) {
				// When caching is not allowed, keepCached is false and every record marked
				// downloaded loses that mark below. keepCacheableQueued decides whether queued
				// items are started again.
				boolean keepCached = StorageUtils.isCacheAllowed();
				boolean keepCacheableQueued = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					// isPlaying means the service is playing this playlist. Otherwise the current
					// item is an empty item, and isCurrent is then computed against it.
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					AudioItem currentItem = isPlaying ? audioService.getCurrentItem() : AudioItem.empty();
					final int count = playlist.size();
					// Checking isCancelled on every iteration lets onStop's cancel end a long
					// playlist scan early.
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item == null) continue;
						final String uri = item.uri;
						boolean isCurrent = item.isSameAs(currentItem);
						if (cache.contains(uri)) {
							CacheItem cacheItem = cache.getCacheItem(uri);
							// A record flagged as downloaded whose file is missing, or kept while
							// caching is off, is reset. For example, a deleted file with
							// keepCached true gives file false, and setDownloaded(uri, false)
							// follows.
							if (cacheItem.downloaded) {
								boolean file = keepCached && isDownloadFilePresent(cache, cacheItem.fileName);
								if (!file) {
									cache.setDownloaded(uri, false);
									result = true;
								}
							}
							else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								boolean file = keepCached && isDownloadFilePresent(cache, cacheItem.fileName);
								if (file) {
									cache.setDownloaded(uri, true);
								}
								else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
								result = true;
							}
							// The status is read from the CacheItem fetched above, before the
							// setStatus calls that follow.
							CacheItem.CacheStatus status = cacheItem.status;
							// A queued entry is sent to download again only when streaming is
							// allowed and the item is a downloadable file, not a live stream.
							if (keepCacheableQueued && status == CacheItem.CacheStatus.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									cache.download(item.uri, false);
								}
							}
							else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
								if (!isPlaying || !isCurrent) {
									cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									result = true;
								}
							}
						}
						// The current item's status is then set from the service's live state:
						// STREAMING or PLAYING while it plays, PAUSED while paused. This overrides
						// whatever was set above.
						if (isPlaying && isCurrent) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
								}
								else {
									cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
								}
								result = true;
							}
							else if (audioService.isPaused()){
								cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
								result = true;
							}
						}
					}
				}
				else {
					final int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i) {
						AudioItem item = playlist.getItem(i);
						if (item == null) continue;
						final String uri = item.uri;
						if (cache.contains(uri)) {
							CacheItem cacheItem = cache.getCacheItem(uri);
							if (cacheItem.downloaded) {
								boolean file = keepCached && isDownloadFilePresent(cache, cacheItem.fileName);
								if (!file) {
									cache.setDownloaded(uri, false);
									result = true;
								}
							}
							else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								boolean file = keepCached && isDownloadFilePresent(cache, cacheItem.fileName);
								if (file) {
									cache.setDownloaded(uri, true);
								}
								else {
									cache.setStatus(uri, CacheItem.CacheStatus.NONE);
								}
								result = true;
							}
						}
					}
				}
			}
			else if (playlist != null) {
				AudioCacheService s = cache;
			}
			return result;
		}

		/**
		 * Runs on the main thread. A cancelled task, or a pass that changed nothing, leaves the
		 * list alone.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled() && result && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Clearing refreshSpinning stops onCreateOptionsMenu from restarting the spinner when the menu
	 * is rebuilt later.
	 */
	private void stopRefreshProgress()
	{
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshSpinning = false;
	}

	/**
	 * The intent carries only the file name, and the playlist itself goes through the manager's
	 * static setCurrentPlaylist. That call must therefore come before startService.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.SAVE",
				null, this, Podcast_1604924803_151bb02522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924803_151bb02522_playlist.json");
		Podcast_1604924803_151bb02522_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The caller supplies a fresh request code (RequestCodes.next() in onContextItemSelected).
	 * PendingIntent.getService with a reused code and an equal intent would return the earlier
	 * PendingIntent instead of a new one.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
			int requestCode)
	{
		Intent intent = buildPlayIntent(context, playlist, trackIndex, title);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
		return pendingIntent;
	}

	/**
	 * Builds the audio service PLAY intent for one track: the index, player type 2, the playlist
	 * id when there is one, and the manager's action prefix. It also carries a PendingIntent that
	 * starts the playlist manager loading the saved playlist file.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		String playlistPrefix = Podcast_1604924803_151bb02522_PlaylistManager.getActionPrefix();
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", playlistPrefix);
		// The title extra is omitted when the title is null or empty.
		if (title != null && title.isEmpty() == false) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604924803_151bb02522_PlaylistManager.createLoadIntent(context, "Podcast_1604924803_151bb02522_playlist.json");
		PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
		return intent;
	}

	/**
	 * Joins title, album, artist and date into "title (album, artist, date) uri", leaving out the
	 * empty parts, and wraps the result in the listening_to string. For example, title "Ep 1" with
	 * only an artist "Artist A" gives "Ep 1 (Artist A) " followed by the uri. Without a title, the
	 * text is the uri alone, and with neither, an empty string is wrapped.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String result = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String date = item.date;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				String text = title;
				if (hasAlbum || hasArtist || hasDate) {
					text = title + " (";
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasDate) {
							// The stored date string is parsed and then formatted for the device's
							// locale as an abbreviated date.
							Date d = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, d.getTime(),
									DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasArtist) {
						text += artist;
						if (hasDate) {
							Date d = DateParser.parse(date);
							text += ", " + DateUtils.formatDateTime(this, d.getTime(),
									DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasDate) {
						Date d = DateParser.parse(date);
						text += DateUtils.formatDateTime(this, d.getTime(),
								DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					text += ")";
				}
				// text begins with the non-empty title, so this always adds the space before the
				// uri.
				if (text.length() > 0) {
					text += " ";
				}
				result = text + item.uri;
			}
			else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					result = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Called from a download callback that may run off the main thread. It clears the task fields
	 * at once, then posts the dialog work: remove the loading dialog 3, fill the fields, reset the
	 * scroll and show dialog 2.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result)
	{
		this.trackInfoTask = null;
		this.trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(3);
					setTrackInfo(item, result);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastBad(item.uri);
				}});
		}
	}

	/**
	 * Fills the track-info fields for a live stream. With a real result, the song title is added
	 * after a blank line, for example "Station" + separator + separator + "Song", and the status
	 * text has five lines of server figures. Otherwise only the item title and description are
	 * shown. DownloadResult.empty() is compared by reference.
	 */
	private void setTrackInfo(AudioItem item, DownloadResult result)
	{
		String shoutcastInfo;
		if (result != null && result != DownloadResult.empty()) {
			String s = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.title + s + s + result.getSongTitle();
			}
			else {
				trackInfoTitle = item.title;
			}
			shoutcastInfo = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + s
					+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + s
					+ getString(R.string.metadata_peak_listeners, result.peakListeners) + s
					+ getString(R.string.metadata_max_listeners, result.maxListeners) + s
					+ getString(R.string.metadata_bitrate, result.bitrate);
		}
		else {
			trackInfoTitle = item.title;
			shoutcastInfo = "";
		}
		trackInfoShoutcast = shoutcastInfo;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Applies the mode to the service and the playlist, and stores it by name under REPEAT_MODE in
	 * a named preferences file. One Toast is reused, so quick successive changes replace its text
	 * instead of stacking toasts.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only a device that reports PHONE_TYPE_NONE counts as unable to make calls. When there is no
	 * TelephonyManager, the device is treated as capable.
	 */
	private boolean isPhoneCapable()
	{
		boolean result = true;
		TelephonyManager telephonyManager;
		telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}

	/**
	 * Writes are possible only in the MEDIA_MOUNTED state. Read-only media and every other state
	 * return false.
	 */
	private static boolean isExternalStorageReady()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@Override
	protected void applyColors(int ruleIndex, int bannerType) {
		if (ruleIndex != -1) scrollPosition = ruleIndex;
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() {
		return "Podcast";
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604924803_151bb02522_activity_title);
	}

	@Override
	protected boolean isAdEnabled() {
		boolean buildAds = mivorioHelper.isEnabled(this, "none");
		return buildAds;
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void loadAds() {
		super.loadAds();
		LinearLayout bannerArea = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, bannerArea);
	}

	@Override
	protected boolean isHomeActivity() {
		return false;
	}

	/**
	 * If the refresh menu item does not exist yet, the request is remembered in refreshSpinning,
	 * and onCreateOptionsMenu calls this again once the item has been inflated.
	 */
	private void startRefreshProgress()
	{
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshSpinning = false;
		}
		else {
			refreshSpinning = true;
		}
	}

	/**
	 * refreshSpinning and needRefreshAction are saved and restored with the instance state, so the
	 * spinner and the refresh item survive recreation.
	 */
	private boolean refreshSpinning;
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;

	/**
	 * Builds the long-press menu for one row. Each entry's item id is the row position, which
	 * onContextItemSelected reads back as the track index. Entries depend on whether the item can
	 * still be downloaded and on its cache and playback status.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				// Cacheable means a downloadable remote item that is not yet in the cache. Local
				// files and cached items take the else branch, which offers plain play controls
				// and deletion instead.
				boolean isCacheable = item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isCached(item.uri);
				if (isCacheable) {
					// The download entries are hidden while the item is queued, downloading,
					// downloaded or playing. Download-and-play is also hidden while it streams.
					if (downloadEnabled && isDownloadFilePresentOrProgress(item.uri) == false) {
						if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(ContextMenuGroups.DOWNLOAD_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(ContextMenuGroups.DOWNLOAD_ONLY, position, 0, R.string.audio_context_menu_download);
					}
					if (isDownloadInProgress(item.uri)) {
						menu.add(ContextMenuGroups.CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
					}
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					if (isStreamInProgress(item.uri) == false) {
						menu.add(ContextMenuGroups.STREAM, position, 0, R.string.audio_context_menu_stream);
					}
					// The row is current only when the service holds this playlist and the row is
					// its current index. Pause, stop and rewind act on the live player only in
					// that case.
					boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrent && audioService.isPlaying()) {
						menu.add(ContextMenuGroups.PAUSE, position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(ContextMenuGroups.STOP, position, 0, R.string.audio_context_menu_stop);
						// Rewind needs a position past zero, either in the live player or, for
						// other rows, in the position saved in the cache.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(ContextMenuGroups.REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(ContextMenuGroups.REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					// This branch reads the playback state from playlist.state, which
					// syncWithService copies from the service, rather than asking the service
					// directly.
					boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					AudioService.PlaybackState playbackState = playlist.state;
					// Play is offered for every row except the current one while it is playing.
					if (!isCurrent || playbackState != AudioService.PlaybackState.Playing) {
						menu.add(ContextMenuGroups.PLAY, position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (playbackState == AudioService.PlaybackState.Playing || playbackState == AudioService.PlaybackState.Preparing) {
							menu.add(ContextMenuGroups.PAUSE, position, 0, R.string.audio_context_menu_pause);
						}
						if (playbackState != AudioService.PlaybackState.Stopped) {
							menu.add(ContextMenuGroups.STOP, position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(ContextMenuGroups.REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getPosition(item.uri) > 0) {
						menu.add(ContextMenuGroups.REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
					if (item != null && cacheService.isCached(item.uri)) {
						menu.add(ContextMenuGroups.DELETE_DOWNLOAD, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(ContextMenuGroups.SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Opens the episode screen for the tapped row. The playlist is passed through the manager's
	 * static holder and the index through the intent. CLEAR_TOP reuses an existing episode screen,
	 * and the launch goes through AdLoader.showInterstitial, which receives the IntentLauncher.
	 */
	@Override
	public void onItemClick(int episodeIndex) {
		if (episodeIndex < 0) return;
		final Intent intent;
		intent = new Intent(this, Podcast_1604924803_151bb02522_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TRACK_INDEX", episodeIndex);
		Podcast_1604924803_151bb02522_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
	}

	/**
	 * statusText is stored so that onSaveInstanceState can keep it. The view is looked up again
	 * whenever the cached reference is null, and playTrack and onStop null it.
	 */
	private void setTrackTitle(String status)
	{
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private static String formatMilliseconds(int milliseconds)
	{
		return FormatUtils.formatMilliseconds(milliseconds);
	}

	/**
	 * Fixed switches for this screen: no player controls, no now-playing text, playlist mode on,
	 * repeat off by default and no seek bar. Each returns a constant and reads no state.
	 */
	private static boolean hasPlayerControls()
	{
		return false;
	}

	private static boolean hasNowPlayingText()
	{
		return false;
	}

	private static boolean isPlaylistMode()
	{
		return true;
	}

	private static Playlist.RepeatMode getDefaultRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}

	private static boolean hasSeekBar()
	{
		return false;
	}

	/**
	 * A new task is created on each call, because an AsyncTask can run only once. The field keeps
	 * only the latest task, which is the one onStop cancels.
	 */
	private void startCacheSync()
	{
		cacheSyncTask = new CacheSyncTask();
		if (cacheSyncTask != null) {
			cacheSyncTask.execute();
		}
	}

	/**
	 * Records what is pending, then asks the user. OK opens the system write-settings screen for
	 * this package with request code 50, and onActivityResult resumes the flow from there. Cancel,
	 * or dismissing the dialog, clears the pending state.
	 */
	private void requestWriteSettings(int what, int index)
	{
		permissionRequestCode = what;
		pendingTrackIndex = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						permissionRequestCode = -1;
						pendingTrackIndex = -1;
						break;
					default:
						permissionRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}}, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}});
	}

	/**
	 * Makes index current, hands the playlist to the audio service and starts playback. It resumes
	 * from the position saved in the cache when there is one, for example SEEK_TO 30000 when the
	 * cache holds 30000 for that uri. Without an adapter item or a service, only the playlist's
	 * current index changes.
	 */
	private void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(index);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (cacheService != null) {
				int offset = cacheService.getPosition(item.uri);
				if (offset >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", offset);
				}
			}
			startService(intent);
			// Nulling the view makes setTrackTitle look up the title view again.
			trackTitleView = null;
			// Binding with the same intent makes the service's connection callback run even when
			// the activity was not bound yet.
			if (audioServiceBound == false) {
				audioServiceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException, and every caller here passes one of the three.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		int resid;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				resid = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resid = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resid = R.string.alarm_sound;
				break;
			default:
				throw new  IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resid);
	}

	/**
	 * Yields "podcast_event".
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Publishes an empty playlist with this screen's fixed id and settings, then asks the manager
	 * service to fill it from the four resource arrays and save it afterwards. The spinner runs
	 * until the PLAYLIST_EXPANDED or ERROR broadcast stops it.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Podcast_1604924803_151bb02522_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Podcast_1604924803_151bb02522/podcast_playlist_174";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522_Episode";
		Podcast_1604924803_151bb02522_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924803_151bb02522_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924803_151bb02522_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924803_151bb02522_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924803_151bb02522_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924803_151bb02522_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Creates the adapter on first use and otherwise gives it the current playlist and cache, then
	 * restores the saved scroll. A pending autoplay starts only when the service is stopped, or
	 * paused on a different playlist, so playback already in progress is not interrupted. The
	 * index request is cleared either way.
	 */
	private void refreshAdapter()
	{
		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter2 adapter = new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604924803_151bb02522);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (cacheService != null) {
					adapter.setCache(cacheService);
				}
			}
		}
		restoreListScroll();
		if (playlist != null && audioService != null) {
			if (autoPlayIndex >= 0) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isSame = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped() || (audioService.isPaused() && isSame == false)) {
					playTrack(autoPlayIndex);
				}
				autoPlayIndex = -1;
			}
			else if (autoPlayPending) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isSame = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped() || (audioService.isPaused() && isSame == false)) {
					playTrack(0);
				}
			}
			else {
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * The local starts as SEQUENTIAL, so that is the value returned.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the first fully visible row recorded by saveListState, or to row 0 when none has
	 * been saved.
	 */
	private void restoreListScroll()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			int listIndex = settings.getInt(PLAYLIST_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Records the first fully visible row, using 0 when none is fully visible (NO_POSITION), along
	 * with the playlist's state name and current index. commit writes synchronously before onPause
	 * returns.
	 */
	private void saveListState()
	{
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt(PLAYLIST_LIST_INDEX, listIndex);
					if (playlist != null) {
						editor.putString(PLAYLIST_PLAYER_STATE, playlist.state.name());
						editor.putInt(PLAYLIST_CURRENT_TRACK, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingPlaylist()
	{
		boolean result = this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		return result;
	}

	/**
	 * Before Android M, apps did not need the special write-settings grant, so the result is true.
	 */
	private boolean canWriteSettings()
	{
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * Before giving a freshly loaded playlist to the service, it carries over the service's
	 * current track and state. When the service is playing a different playlist, it returns
	 * without touching the service.
	 */
	private void syncWithService(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches((Object)playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// A reload can move episodes. For example, if one new episode is added at the
					// top, the service's index 3 now points at another item, and indexOf, or
					// indexOfUri as a fallback, finds the playing item at 4 instead.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Applies audio service broadcasts to the list, but only while the service is playing this
	 * playlist. State changes redraw the rows, position changes move the seek bar when there is
	 * one, and errors replace the track title with the message.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (isPlayingPlaylist() == false) return;
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					String s = formatMilliseconds(position);
					setCurrentTimeText(s);
				}
				else {
					hasPlayerControls();
				}
			}
			else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				hasNowPlayingText();
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * True for queued, downloading, downloaded or playing items, and also when there is no cache
	 * service, which hides the download entries.
	 */
	private boolean isDownloadFilePresentOrProgress(String uri)
	{
		if (cacheService != null) {
			CacheItem.CacheStatus status = cacheService.getStatus(uri);
			if (status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING &&
					status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
				return false;
			}
		}
		return true;
	}

	private boolean isDownloadInProgress(String uri)
	{
		boolean result = false;
		if (cacheService != null) {
			CacheItem.CacheStatus status = cacheService.getStatus(uri);
			if (status == CacheItem.CacheStatus.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True for streaming, downloading, downloaded or playing items, and also when there is no
	 * cache service, which hides the Stream entry.
	 */
	private boolean isStreamInProgress(String uri)
	{
		if (cacheService != null) {
			CacheItem.CacheStatus status = cacheService.getStatus(uri);
			if (status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING &&
					status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null or empty file name counts as absent. Otherwise the cache service resolves the file
	 * name to a path and the file is checked on disk.
	 */
	private boolean isDownloadFilePresent(AudioCacheService cache, String fileName)
	{
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * True only for a non-null uri that differs from lastBadHtml. A null uri gives false.
	 */
	private boolean differsFromLastBad(final String uri)
	{
		boolean result = false;
		if (uri != null && uri.equals(lastBadHtml) == false) {
			result = true;
		}
		return result;
	}

	/**
	 * Both buttons use the same listener, which tells them apart by the which argument. The cancel
	 * listener handles back presses and taps outside the dialog.
	 */
	private void showConfirmDialog(String messageText, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this).setMessage(messageText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Handles the playlist manager's results. A loaded or expanded playlist replaces the current
	 * one, is synced to the service and redrawn. A missing saved playlist triggers an expansion,
	 * and an expansion error stops the spinner and shows a message.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist field is replaced, so the comparison is made
				// against the previous playlist. A service with no playlist also counts as playing
				// from the service.
				boolean playingFromService = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
					playingFromService = false;
				}
				final Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager publishes its result through the static holder. The broadcast itself
				// carries no playlist.
				Playlist p = Podcast_1604924803_151bb02522_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncWithService(playlist);
					refreshAdapter();
					// Only a loaded playlist is saved here. The expanded branch does not call
					// savePlaylist, since expandPlaylist asks the manager to save after expanding.
					savePlaylist();
					if (playingFromService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					hasSeekBar();
					hasPlayerControls();
					isPlaylistMode();
					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so one is built from the resource arrays.
				expandPlaylist();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingFromService = true;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
					playingFromService = false;
				}
				final Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist p = Podcast_1604924803_151bb02522_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					playlist = p;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncWithService(playlist);
					refreshAdapter();
					if (playingFromService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					isPlaylistMode();
					supportInvalidateOptionsMenu();
				}
				// The spinner stops even when no playlist was published.
				stopRefreshProgress();
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.ERROR".equals(action)) {
				String stringStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (stringStatus != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604924803_151bb02522.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Set from the launch intent's "AutoPlayTrack" extra, with -1 meaning no request. It is
	 * consumed by onServiceConnected or refreshAdapter, whichever can play first.
	 */
	private int autoPlayIndex = -1;

	/**
	 * Applies cache service broadcasts. Status changes redraw the list, and loading either cache
	 * file starts a new reconcile pass. A deletion shows a toast only when the uri belongs to this
	 * playlist, and errors show their message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			isPlaylistMode();
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(Podcast_1604924803_151bb02522.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null) {
					// Only the shared cache file and this activity's own file, the two named in
					// the connection callback, trigger a reconcile.
					if (fileName.equals("audio_cache.dat") ||
							fileName.equals("Podcast_1604924803_151bb02522_cache.dat")) {
						startCacheSync();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1604924803_151bb02522.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private LocalBroadcastManager localBroadcastManager;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * The item id is the row position set in onCreateItemContextMenu, and the group id picks the
	 * action. An id of -1 means the item did not come from this menu, so it goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		int resId = item.getGroupId();
		switch (resId) {
			case ContextMenuGroups.SHARE:
				if (shareEnabled) {
					Intent sharingIntent = null;
					if (playlist != null) {
						AudioItem temp = playlist.getItem(index);
						if (temp != null) {
							String shareBody = buildNowPlayingText(temp);
							if (shareBody.length() == 0) {
								// A fallback share text built from the activity title.
								shareBody = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingIndex));
							}
							sharingIntent = new Intent(Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						}
						else {
							resId = R.string.error_could_not_get_selected_item;
							Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
						}
					}
					else {
						resId = R.string.error_no_playlist;
						Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
					}
					if (sharingIntent != null) {
						startActivity(sharingIntent);
					}
				}
				break;
			// Each sound type first needs the write-settings grant and then storage permission.
			// With the grant already held, it goes straight to the storage step.
			case ContextMenuGroups.RINGTONE:
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(ContextMenuGroups.RINGTONE, index);
					}
					else {
						requestWriteSettings(ContextMenuGroups.RINGTONE, index);
					}
				}
				break;
			case ContextMenuGroups.NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(ContextMenuGroups.NOTIFICATION_SOUND, index);
					}
					else {
						requestWriteSettings(ContextMenuGroups.NOTIFICATION_SOUND, index);
					}
				}
				break;
			case ContextMenuGroups.ALARM_SOUND:
				if (alarmSoundEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(ContextMenuGroups.ALARM_SOUND, index);
					}
					else {
						requestWriteSettings(ContextMenuGroups.ALARM_SOUND, index);
					}
				}
				break;
			case ContextMenuGroups.INFO:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			case ContextMenuGroups.DOWNLOAD_PLAY:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
						// A fresh request code keeps this play PendingIntent from being merged
						// with one made for another track. The cache service receives it to start
						// playback after the download.
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, index,
								item1.title, requestCode);
						if (pendingIntent != null) {
							// When the cache service is not bound, the same request goes through a
							// DOWNLOAD intent to the service, with autoplay on.
							if (cacheService != null) {
								cacheService.download(item1.uri, false, true, pendingIntent);
							}
							else {
								Intent intent1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent1.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
								intent1.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent1.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent1);
							}
							getEventName();
							getString(R.string.Podcast_1604924803_151bb02522_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case ContextMenuGroups.DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
						// A plain download with autoplay off, through the bound service or, when
						// unbound, by intent.
						if (cacheService != null) {
							cacheService.download(item1.uri, false);
						}
						else {
							Intent intent1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
							intent1.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent1);
						}
					}
				}
				break;
			case ContextMenuGroups.CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						cacheService.cancelDownload(item1.uri);
					}
				}
				break;
			case ContextMenuGroups.DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (cacheService != null) {
							cacheService.delete(item1.uri);
						}
						else {
							Intent intent1 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
							startService(intent1);
						}
					}
				}
				break;
			// Both entries call playTrack in the same way.
			case ContextMenuGroups.STREAM:
			case ContextMenuGroups.PLAY:
				playTrack(index);
				getEventName();
				getString(R.string.Podcast_1604924803_151bb02522_activity_title);
				break;
			// Pause and stop act only when the row is the service's current track in this
			// playlist. Any other row is ignored.
			case ContextMenuGroups.PAUSE:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent1);
					}
				}
				break;
			case ContextMenuGroups.STOP:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent1);
					}
				}
				break;
			// On the current track, the live player seeks to 0 and the saved cache position is
			// cleared. On other rows only the saved position is cleared. Either way the list is
			// redrawn so the row shows its new position.
			case ContextMenuGroups.REWIND:
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUri(index), 0);
						}
						refreshList = true;
					}
					else if (cacheService != null) {
						cacheService.setPosition(playlist.getUri(index), 0);
						refreshList = true;
					}
					if (refreshList) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	private int scrollPosition;

	/**
	 * The pending state is stored first, because the rationale dialog later uses
	 * permissionRequestCode as the request code. When permission is already granted, the sound is
	 * applied at once and the state cleared. Otherwise the result comes back through
	 * onRequestPermissionsResult with the same code, 1 to 3.
	 */
	private void ensureStoragePermission(int which, int index)
	{
		permissionRequestCode = which;
		pendingTrackIndex = index;
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			switch (which) {
				case ContextMenuGroups.RINGTONE:
					applySound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case ContextMenuGroups.NOTIFICATION_SOUND:
					applySound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ContextMenuGroups.ALARM_SOUND:
					applySound(index, RingtoneManager.TYPE_ALARM);
					break;
			}
			permissionRequestCode = -1;
			pendingTrackIndex = -1;
		}
		else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604924803_151bb02522.this, new String[] { permission },
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							default:
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}}, new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingTrackIndex = -1;
					}});
			}
			else {
				ActivityCompat.requestPermissions(this, new String [] {permission}, which);
			}
		}
	}

	/**
	 * Maps the request code back to a sound type and applies it to the stored track when the first
	 * result is a grant. The pending state is cleared in every case, including denial and codes
	 * passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case ContextMenuGroups.RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applySound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case ContextMenuGroups.NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applySound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ContextMenuGroups.ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applySound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 50 is the one requestWriteSettings passes. Returning with the grant continues to
		// the storage-permission step using the saved type and index. Returning without it drops
		// the request.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
					ensureStoragePermission(permissionRequestCode, pendingTrackIndex);
				}
			}
			else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Checks run in order: storage mounted, a playlist exists, the index is valid and the item is
	 * not a live stream. Ringtones also need a phone-capable device, while notification and alarm
	 * sounds do not. SetRingtoneService then receives the item, the playlist folder and the type.
	 */
	private void applySound(int trackIndex, int ringtoneType)
	{
		int resid;
		if (isExternalStorageReady()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
					else {
						resid = R.string.unable_to_set_ringtone_on_wifi;
						Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
					}
				}
				else {
					resid = R.string.error_could_not_get_selected_item;
					Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
				}
			}
			else {
				resid = R.string.error_no_playlist;
				Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604924803_151bb02522_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean skipIntro = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A restored track-info dialog, or a pending info fetch, also sets skipIntro, which
			// chooses a zero maximum age for the playlist load below.
			skipIntro |= showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				skipIntro = true;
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
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		// Only a fresh launch reads the intent, so recreation after rotation does not start the
		// same track again.
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// When the manager is idle, an expandable playlist is loaded from its saved file with a
		// maximum age of 86400000 ms (24 hours), or 0 when restoring a dialog. The answer arrives
		// as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		if (!Podcast_1604924803_151bb02522_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924803_151bb02522_track_types, R.array.Podcast_1604924803_151bb02522_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				if (showingTrackInfo || skipIntro) {
					maxAge = 0;
				}
				else {
					maxAge = 86400000L;
				}
				loadPlaylist(maxAge);
			}
			else {
				// A playlist that cannot be expanded is built right away from the four resource
				// arrays, with the same id and settings that expandPlaylist uses.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604924803_151bb02522/podcast_playlist_174";
				expander = expander.addTracks(this, R.array.Podcast_1604924803_151bb02522_track_files,
						R.array.Podcast_1604924803_151bb02522_track_titles,
						R.array.Podcast_1604924803_151bb02522_track_descriptions,
						R.array.Podcast_1604924803_151bb02522_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522_Episode";
				playlist = expander.build();
				refreshAdapter();
			}
		}
		else {
			// The manager is already loading or expanding, so no second request is sent. Its
			// broadcast will deliver the playlist, and the spinner is shown while it expands.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924803_151bb02522_track_types, R.array.Podcast_1604924803_151bb02522_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1604924803_151bb02522_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		// Makes the volume keys adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout bannerArea = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, bannerArea);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(mi, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (isPlayingPlaylist && trackIndex != -1) {
					visible = true;
				}
			}
			menuItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				handled = false;
				break;
			}
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.share: {
				// The share text comes from the prepared service's now-playing text, unless that
				// equals the no_track string, followed by a space and the current uri. Without a
				// prepared service it is built from the playlist's current item, and the activity
				// title is the last fallback.
				String shareBody = "";
				AudioService s = audioService;
				if (s != null && s.isPrepared()) {
					String title = s.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						shareBody = getString(R.string.listening_to, title);
					}
					AudioItem temp = audioService.getCurrentItem();
					if (temp != null) {
						if (shareBody.length() > 0) shareBody += " ";
						shareBody += temp.uri;
					}
				}
				else {
					Playlist p = playlist;
					if (p != null) {
						if (p.getCurrentIndex() != -1) {
							AudioItem temp = p.getCurrentItem();
							shareBody = buildNowPlayingText(temp);
						}
					}
				}
				if (shareBody.length() == 0) {
					shareBody = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingIndex));
				}
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(sharingIntent);
				break;
			}
			case R.id.preferences: {
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			}
			case R.id.stop: {
				Intent intent2;
				if (audioService != null) {
					intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent2);
				}
				break;
			}
			case R.id.goto_current_track:
				int trackIndex = -1;
				boolean isPlayingPlaylist = false;
				if (playlist != null && audioService != null) {
					isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					trackIndex = playlist.getCurrentIndex();
				}
				if (isPlayingPlaylist && trackIndex != -1) {
					Intent intent2 = new Intent(this, Podcast_1604924803_151bb02522_Episode.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("TRACK_INDEX", trackIndex);
					Podcast_1604924803_151bb02522_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent2);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
			// The scroll position is saved first so that restoreListScroll can return to it after
			// the expanded list is redrawn.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				getEventName();
				getString(R.string.Podcast_1604924803_151bb02522_activity_title);
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: // track info
				if (showingTrackInfo && trackInfoView != null) {
					TextView textView;
					View view;
					View lineView;
					TextView textView3;
					TextView textView4;
					TextView textView5;
					textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						String s;
						if ( this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
							s = trackInfoTitle;
						}
						else {
							s = getString(R.string.track_has_no_title);
						}
						textView.setText(s);
					}
					view = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					textView3 = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ( trackInfoArtist != null &&  trackInfoArtist.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView3 != null) {
							textView3.setText(trackInfoArtist);
							textView3.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView3 != null) {
							textView3.setVisibility(View.GONE);
						}
					}
					view = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView4 = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (  trackInfoAlbum != null &&  trackInfoAlbum.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView4 != null) {
							textView4.setText(trackInfoAlbum);
							textView4.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView4 != null) {
							textView4.setVisibility(View.GONE);
						}
					}
					view = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView5 = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (  trackInfoYear != null &&  trackInfoYear.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView5 != null) {
							textView5.setText(trackInfoYear);
							textView5.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView5 != null) {
							textView5.setVisibility(View.GONE);
						}
					}
					view = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView textView6 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (  trackInfoShoutcast != null &&  trackInfoShoutcast.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView6 != null) {
							textView6.setText( trackInfoShoutcast);
							textView6.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView6 != null) {
							textView6.setVisibility(View.GONE);
						}
					}
					view = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView6 = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (  trackInfoDescription != null &&  trackInfoDescription.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView6 != null) {
							textView6.setText( trackInfoDescription);
							textView6.setVisibility(View.VISIBLE);
							final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null) {
								// The scroll is posted so that it runs after the new text has been
								// laid out. Run directly, the scroll view could still have its old
								// height.
								scrollview.post(new Runnable() {

									@Override
									public void run() {
										scrollview.scrollTo(0, trackInfoScrollY);
									}});
							}
						}
					}
					else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView6 != null) {
							textView6.setVisibility(View.GONE);
						}
					}
				}
				break;
			case 3: // getting track info
				final AudioItem track = trackInfoItem;
				if (track != null) {
					// A live stream is queried with Downloader unless its uri equals lastBadHtml,
					// in which case empty info is shown straight away.
					if (track.type.isLiveStream()) {
						if (differsFromLastBad(track.uri)) {
							trackInfoItem = track;
							Downloader.DownloadListener2 callback = new Downloader.DownloadListener2(){

								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(track, result);
								}};
							Downloader task = new Downloader(callback);
							trackInfoTask = task;
							task.execute(new String[] { track.uri });
							break;
						}
						showTrackInfo(track, DownloadResult.empty());
						break;
					}
					trackInfoItem = track;
					// The callback may run off the main thread, so the dialog work is posted to
					// the handler. When the metadata title is empty, the track's own title is
					// used.
					MetadataListener callback = new MetadataListener(){

						@Override
						public void onMetadataLoaded(final TrackInfo metadata) {
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										removeDialog(3);
										String title = null;
										String artist = null;
										String album = null;
										String year = null;
										if (metadata != null) {
											title = metadata.title;
											artist = metadata.artist;
											album = metadata.album;
											year = metadata.year;
										}
										trackInfoTitle = title != null && title.length() > 0 ? title : track.title;
										trackInfoArtist = artist;
										trackInfoAlbum = album;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = track.description;
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}});
							}
						}};
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String uri = track.uri;
							String audioFolder = playlist != null ? playlist.folder : null;
							// The asset path is the playlist folder and the uri joined by "/", for
							// example "audio" and "a.mp3" give "audio/a.mp3". The bare uri is used
							// when there is no folder.
							String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										showTrackInfo(track, DownloadResult.empty());
									}});
							}
						}
						break;
					}
					MetadataLoadTask task = new MetadataLoadTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { track.uri });
				}
				else {
					// No track to query, so the loading dialog is removed by a post rather than
					// during its own prepare call.
					if (handler != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								removeDialog(3);
							}});
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result;

		switch (id) {
			case 2: // track specific info
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			}
			case 3: // getting info
			{
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				result = pd;
				break;
			}
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// Play starts the playlist's current index, or 0 when there is no
						// playlist.
						intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
						startService(intent);
						String eventName = getEventName();
						String title = getString(R.string.Podcast_1604924803_151bb02522_activity_title);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
					if (isPlayingPlaylist()) {
						Intent intent = new Intent(audioService.getPreviousAction(), null, this,  audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle:
					if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
						Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
						String message = getString(R.string.audio_shuffle_is_on);
					}
					else {
						Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
						String message = getString(R.string.audio_shuffle_is_off);
					}
					break;
				case R.id.indicator_repeat:
					// repeatMode starts as OFF here, so this button always switches to repeating
					// the current track.
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					switch (repeatMode) {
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
	public void onPause() {
		super.onPause();
		saveListState();
		configChanging = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604924803_151bb02522_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AudioItem temp = trackInfoItem;
		if (temp != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	private boolean playlistExpandable;

	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.action.LOAD", null, this,
				Podcast_1604924803_151bb02522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924803_151bb02522_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		streamMode = PodcastPreferences.getPlayerType(this);
		if (audioServiceBound == false && audioServiceBinding == false) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (cacheServiceBound == false && cacheServiceBinding == false) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		}
		else {
			if (cacheServiceBound && cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604924803_151bb02522_cache.dat");
			}
		}
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new AudioCacheServiceReceiver();
			if (cacheServiceReceiver != null) {
				localBroadcastManager.registerReceiver(cacheServiceReceiver, filter);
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
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable) {
			boolean isSavingOrExpanding = Podcast_1604924803_151bb02522_PlaylistManager.isSavingOrExpanding(this);
			if (!isSavingOrExpanding) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot)null);
		}
		AudioCacheService.release(this, cacheService);
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		if (cacheServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
