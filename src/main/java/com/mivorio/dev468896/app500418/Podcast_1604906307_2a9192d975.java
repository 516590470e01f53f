/*
 * Shows a podcast episode list in a RecyclerView and drives playback through a bound AudioService
 * and downloads through a bound AudioCacheService, while a playlist manager service loads, expands
 * and saves the playlist and answers by local broadcast. The playlist field is the shared state:
 * the receivers replace it, syncServicePlaylist and playTrack hand it to the audio service, and
 * other screens receive it through the manager's static current playlist. onStart binds both
 * services and registers the receivers, and onStop undoes this. CacheSyncTask reconciles cache
 * records with stored files and playback state, and row menus become service intents.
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
 * The activity passes itself three times to the PlaylistAdapter2 constructor in
 * updatePlaylistView. Through that, the adapter's row taps arrive in onItemClick and its long
 * presses in onCreateItemContextMenu. Clicks on the transport buttons and indicators arrive in
 * onClick.
 */
public class Podcast_1604906307_2a9192d975 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
	PlaylistAdapter2.ItemClickListener {
	/**
	 * Reacts to cache-service broadcasts while registered between onStart and onStop. Status
	 * changes and cache file reloads redraw the rows. A reload of either of the two cache files
	 * also reruns CacheSyncTask so records match the files on storage. Deletions raise a toast
	 * only when the deleted uri is in this playlist, and errors raise a toast with the service's
	 * message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						playlist.indexOfUri(fromUri);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (playlist != null) {
						// indexOfUri returns -1 for a uri outside this playlist, so deletions of
						// other playlists' files stay silent here.
						if (playlist.indexOfUri(fromUri) != -1) {
							Toast.makeText(Podcast_1604906307_2a9192d975.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (fileName != null) {
					// These are the two names cacheConnection passes to mergeAndDelete and
					// setCurrentFile. A LOADED broadcast naming any other file is ignored here.
					if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604906307_2a9192d975_cache.dat")) {
						// The new task replaces the reference that onStop cancels, so the latest
						// pass is the one stopped when the screen leaves.
						cacheSyncTask = new CacheSyncTask();
						if (cacheSyncTask != null) {
							cacheSyncTask.execute();
						}
						RecyclerView.Adapter adapter = trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				// An empty or missing message is dropped rather than shown as a blank toast.
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast_1604906307_2a9192d975.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	/**
	 * Mirrors the audio service's broadcasts onto this screen, but only while the service plays
	 * this playlist. State changes redraw the rows so the play and pause marks move. Position
	 * updates drive the seek bar and the current time text. Errors replace the track title text
	 * through showTrackTitle, which also stores the text for instance state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isPlayingThisPlaylist is false when either the service or the playlist is null, so
			// nothing below runs before the player connection has arrived.
			if (!isPlayingThisPlaylist()) {
				return;
			}
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop sets seekBar to null; with no seek bar the time text is left alone as
				// well.
				if (seekBar != null) {
					// Without the extra the position is 0, and the text shows the formatted zero
					// time.
					int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(FormatUtils.formatMilliseconds(position));
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					showTrackTitle(errorMessage);
				}
			}
		}
	}
	/**
	 * Handles the playlist manager's replies to the LOAD and EXPAND requests sent by loadPlaylist
	 * and expandPlaylist. A loaded or expanded playlist replaces the field, takes the default
	 * repeat mode and the playback order, is synced into the audio service and is shown. A failed
	 * load falls back to expansion from the resource arrays. An expansion error stops the refresh
	 * spinner and shows a toast.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the field is replaced below, so it compares the service's
				// playlist with the one this screen showed until now. A service with no playlist
				// counts as playing this one.
				boolean playingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				// This local shadows the field; the qualified assignments below are what replace
				// the field.
				Playlist playlist = Podcast_1604906307_2a9192d975_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Podcast_1604906307_2a9192d975.this.playlist = playlist;
					Podcast_1604906307_2a9192d975.this.playlist.repeatMode = repeatMode;
					Podcast_1604906307_2a9192d975.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Podcast_1604906307_2a9192d975.this.playlist);
					updatePlaylistView();
					// The loaded copy is written back to the json file through the manager, which
					// reads it from its static current playlist.
					savePlaylist();
					if (playingThisPlaylist) {
						// Set again after syncServicePlaylist, which returns without handing over
						// the playlist when the service is on a different one. This forces the
						// handover whenever playingThisPlaylist held.
						audioService.setPlaylist(Podcast_1604906307_2a9192d975.this.playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy could be loaded, so the list is rebuilt from the packaged resource
				// arrays.
				expandPlaylist();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
				Playlist playlist = Podcast_1604906307_2a9192d975_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Podcast_1604906307_2a9192d975.this.playlist = playlist;
					Podcast_1604906307_2a9192d975.this.playlist.repeatMode = repeatMode;
					Podcast_1604906307_2a9192d975.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Podcast_1604906307_2a9192d975.this.playlist);
					// No savePlaylist call here: the expand request carries SAVE_AFTER_EXPANDING,
					// so the manager writes the file itself.
					updatePlaylistView();
					if (playingThisPlaylist) {
						audioService.setPlaylist(Podcast_1604906307_2a9192d975.this.playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				// Runs whether or not the manager returned a playlist, so the spinner stops on
				// every EXPANDED reply.
				stopRefreshAnimation();
			} else if ("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws IllegalArgumentException for a string that is not the name of
					// a PlaylistStatus constant.
					PlaylistStatus newStatus = PlaylistStatus.valueOf(status);
					switch (newStatus) {
						case ERROR_EXPANDING: {
							stopRefreshAnimation();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604906307_2a9192d975.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}
	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	/**
	 * Background pass that reconciles the cache service's records for this playlist with the files
	 * on storage and with the audio service's playback state. doInBackground returns true when it
	 * changed at least one record, and onPostExecute then redraws the list. A new pass starts
	 * after each service connection and each cache file reload, and onStop cancels the latest one.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Boolean, Boolean> {
		public CacheSyncTask() {
		}
		@Override
		protected void onCancelled() {
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean any = false;
			// Copies the service fields once, so the loop keeps using the same objects even if
			// onStop clears audioCacheService on the main thread while this runs.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604906307_2a9192d975.this.audioService;
			if (playlist != null && cache != null) {
				// Both storage checks are read once per pass rather than once per item.
				boolean cacheAvailable = StorageUtils.isStorageAvailable();
				boolean downloadsAllowed = StorageUtils.isStreamAllowed();
				if (audioService != null) {
					boolean serviceIsPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// When the service is on another playlist, the empty item is the comparison
					// target. The checks below also test serviceIsPlayingThisPlaylist, so no row
					// gets live playback state in that case.
					AudioItem serviceItem = serviceIsPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					// Checking for cancellation on each item lets onStop end a long pass between
					// items.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem != null) {
							String cacheKey = audioItem.uri;
							boolean isSameItem = audioItem.isSameAs(serviceItem);
							if (cache.contains(cacheKey)) {
								CacheItem item = cache.getCacheItem(cacheKey);
								// A record flagged downloaded loses the flag when its file is gone
								// or storage is unavailable. For example, with storage unmounted
								// cacheAvailable is false, so each downloaded record met in this
								// loop is cleared and any becomes true.
								if (item.downloaded) {
									if (!(cacheAvailable && cachedFileExists(cache, item.fileName))) {
										cache.setDownloaded(cacheKey, false);
										any = true;
									}
								} else if (item.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (cacheAvailable && cachedFileExists(cache, item.fileName)) {
										cache.setDownloaded(cacheKey, true);
									} else {
										cache.setStatus(cacheKey, CacheItem.CacheStatus.NONE);
									}
									any = true;
								}
								CacheItem.CacheStatus cacheStatus = item.status;
								// Queued items start downloading here, but not when downloads are
								// disallowed, when the item is not remote or when it is a live
								// stream.
								if (downloadsAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
									if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
										cache.download(audioItem.uri, false);
									}
								} else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
									&& (!serviceIsPlayingThisPlaylist || !isSameItem)) {
									cache.setStatus(cacheKey, CacheItem.CacheStatus.STOPPED);
									any = true;
								}
							}
							// This check sits outside the contains test, so setStatus is called
							// for the service's current item whether or not a record existed. An
							// item that is neither playing nor paused keeps its earlier status.
							if (serviceIsPlayingThisPlaylist && isSameItem) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cache.setStatus(cacheKey, CacheItem.CacheStatus.STREAMING);
									} else {
										cache.setStatus(cacheKey, CacheItem.CacheStatus.PLAYING);
									}
									any = true;
								} else if (audioService.isPaused()) {
									cache.setStatus(cacheKey, CacheItem.CacheStatus.PAUSED);
									any = true;
								}
							}
						}
					}
				} else {
					// Without a bound audio service only the file-existence checks run, and
					// playback statuses are left untouched.
					int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem != null) {
							String cacheKey = audioItem.uri;
							if (cache.contains(cacheKey)) {
								CacheItem item = cache.getCacheItem(cacheKey);
								if (item.downloaded) {
									if (cacheAvailable && cachedFileExists(cache, item.fileName)) {
										// Skipping here keeps any false for records that already
										// agree with storage, so an unchanged playlist causes no
										// redraw.
										continue;
									}
									cache.setDownloaded(cacheKey, false);
								} else {
									if (item.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (cacheAvailable && cachedFileExists(cache, item.fileName)) {
										cache.setDownloaded(cacheKey, true);
									} else {
										cache.setStatus(cacheKey, CacheItem.CacheStatus.NONE);
									}
								}
								any = true;
							}
						}
					}
				}
			}
			return Boolean.valueOf(any);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// The list is redrawn only when the pass reported a change.
				if (result.booleanValue()) {
					if (trackList != null) {
						RecyclerView.Adapter adapter = trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	/**
	 * Static, so the setting applies to every instance of this screen. When it is false, the
	 * download entries are left out of the row context menu.
	 */
	private static boolean allowDownloadMenu = true;
	/**
	 * Intent extra carrying the row index passed to the episode screen.
	 */
	private static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";
	/**
	 * Launch extra naming a track to start playing automatically; onCreate reads it only on first
	 * creation.
	 */
	private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
	/**
	 * Keys under which onSaveInstanceState stores the track-info dialog contents, the pending
	 * fetch, the refresh flags and the status text, so onCreate can restore them after recreation.
	 */
	private static final String INSTANCE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String INSTANCE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String INSTANCE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String INSTANCE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String INSTANCE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String INSTANCE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String INSTANCE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String INSTANCE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String INSTANCE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String INSTANCE_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String INSTANCE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String INSTANCE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String INSTANCE_STATUS_TEXT = "StatusText";
	private static final String INSTANCE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Managed dialog ids used with showDialog and removeDialog. onCreateDialog builds each dialog
	 * and onPrepareDialog fills it.
	 */
	private static final int DIALOG_SHOWING_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private View trackInfoView;
	/**
	 * Passed to ActivityUtils.getActivityTitle to build fallback share text when no track text is
	 * available.
	 */
	int initialIndex = -1;
	private LocalBroadcastManager localBroadcastManager;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Set by applyColors unless it is given -1.
	 */
	private int savedIndex;
	/**
	 * Item whose track info is being fetched. It is non-null from the context-menu request until
	 * showTrackInfo or a failure clears it, and is saved as a parcelable so the progress dialog's
	 * fetch can restart with it after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch behind the progress dialog, cancelled when that dialog is cancelled or the
	 * activity is destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A live stream whose uri equals this value skips the network fetch. The value survives
	 * recreation through instance state.
	 */
	volatile String lastBadHtml;
	private CacheSyncTask cacheSyncTask;
	private boolean playlistExpandable;
	/**
	 * Ringtone type waiting on a permission step: 1 ringtone, 2 notification, 3 alarm, -1 none.
	 * The same number serves as the permission request code, and pendingItemIndex holds the row it
	 * applies to.
	 */
	private int pendingRingtoneType = -1;
	private int pendingItemIndex = -1;
	/**
	 * Set when playback of track 0 should start once both the playlist and the service are ready.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView trackList;
	protected LinearLayoutManager layoutManager;
	private static MivorioActivity.AdHelper adManager = new MivorioActivity.AdHelper();
	/**
	 * cacheBinding is set when bindService is requested and cacheBound when the connection
	 * arrives. onStart binds only when both are false, so a second onStart does not bind again
	 * while a bind is pending or live. onStop resets both.
	 */
	private boolean cacheBound;
	private boolean cacheBinding;
	/**
	 * The refresh menu item. It is null until onCreateOptionsMenu finds it, and it stays null when
	 * the menu has no refresh action.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that the spinner was requested while refreshItem was null, so onCreateOptionsMenu
	 * can start it later. It is also saved in instance state.
	 */
	private boolean refreshSpinning;
	/**
	 * Whether the options menu keeps the refresh action; onCreate sets it from whether the
	 * playlist is expandable.
	 */
	private boolean needRefreshAction;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused, so repeated repeat-mode changes replace its text instead of stacking
	 * toasts.
	 */
	private Toast toast = null;
	private int unsetValueA = -536870913;
	private int unsetValueB = -536870913;
	/**
	 * The same pending and live pair as the cache flags, here for the audio service connection.
	 */
	private boolean playerBound = false;
	private boolean playerBinding = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share actions in
	 * onContextItemSelected; allowShare also gates the share entry in the row menu.
	 */
	private boolean allowRingtone = false;
	private boolean allowNotification = false;
	private boolean allowAlarm = false;
	private boolean allowShare = true;
	/**
	 * Decides whether onCreateOptionsMenu shows share as an action or removes it.
	 */
	private boolean showShareMenu = true;
	/**
	 * True while the track-info dialog is on screen; its OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * The playlist this screen shows. After playerConnection adopts the service's copy, it may be
	 * the same instance the audio service holds.
	 */
	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Flipped on each BlinkTimer tick, so the current time text alternates between shown and
	 * hidden.
	 */
	private boolean timeVisible = false;
	/**
	 * Last text shown by showTrackTitle, saved so the title survives recreation.
	 */
	private String statusText;
	/**
	 * Created during construction on the main thread, so posted runnables such as showTrackInfo's
	 * dialog work run on the UI thread even when a fetch listener fires elsewhere.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * Track index from the launch intent, or -1 when there is none. playerConnection or
	 * updatePlaylistView plays it once and then resets it.
	 */
	private int autoPlayTrack = -1;
	// Toggles the visibility of the current time text
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (timeVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				timeVisible = !timeVisible;
			}
		}
	});
	/**
	 * Polls the service position and reschedules itself one second later through the seek bar
	 * while the service is playing. The chain ends once playback stops. Nothing runs while either
	 * the service or the seek bar is null.
	 */
	private Runnable updatePositionRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 means the service reports no position, and the text is
					// reset to 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						showCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						showCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(updatePositionRunnable, 1000L);
					}
				}
			}
		}
	};
	/**
	 * Collapses the refresh item's action view and clears the pending flag, so a menu rebuilt
	 * later does not restart the spinner.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshSpinning = false;
	}
	/**
	 * The intent carries only the file name. The playlist itself travels through the manager's
	 * static setCurrentPlaylist, which is set before the request is sent.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.SAVE", null,
			Podcast_1604906307_2a9192d975.this, Podcast_1604906307_2a9192d975_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906307_2a9192d975_playlist.json");
		Podcast_1604906307_2a9192d975_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	/**
	 * Used by download-and-play, which hands the result to the cache service. PendingIntent
	 * matching ignores extras, so with flags 0 a repeated request code would return an existing
	 * PendingIntent that still holds its old track index. Callers therefore pass a fresh code each
	 * time.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title,
		int requestCode) {
		Intent intent = createPlayIntent(context, playlist, trackIndex, title);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
		return pendingIntent;
	}
	/**
	 * Builds a PLAY intent for AudioService carrying the track index, player type 2, the playlist
	 * id, the manager's action prefix and a title when one is given. It also carries a
	 * PendingIntent that starts the manager's load of this screen's json playlist file, with its
	 * own request code from RequestCodes.next().
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
			Podcast_1604906307_2a9192d975_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}
		Intent loadIntent = Podcast_1604906307_2a9192d975_PlaylistManager.createLoadIntent(context, "Podcast_1604906307_2a9192d975_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
		return intent;
	}
	/**
	 * Builds share text for one item through the listening_to string. With a title, the album,
	 * artist and year present are appended in parentheses in that order, and the uri follows after
	 * a space; without a title only the uri is used. For example, title "Ep 1" with artist "Ann"
	 * and no album or year gives "Ep 1 (Ann) " followed by the uri.
	 */
	private String describeTrack(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					String tempTitle = title + " (";
					if (hasAlbum) {
						tempTitle += album;
						if (hasArtist) {
							tempTitle += ", " + artist;
						}
						if (hasYear) {
							Date releaseDate = DateParser.parse(year);
							tempTitle += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						tempTitle += artist;
						if (hasYear) {
							Date releaseDate = DateParser.parse(year);
							tempTitle += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						Date releaseDate = DateParser.parse(year);
						tempTitle += DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					tempTitle += ")";
					title = tempTitle;
				}
				if (title.length() > 0) {
					text = title + " ";
				} else {
					text = title;
				}
				text += item.uri;
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}
	/**
	 * Asks the playlist manager to load the saved json playlist, passing a maximum age in
	 * milliseconds. Callers pass 86400000 (24 × 60 × 60 × 1000, one day) or 0. The reply arrives
	 * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.LOAD", null,
			Podcast_1604906307_2a9192d975.this, Podcast_1604906307_2a9192d975_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906307_2a9192d975_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	/**
	 * Called from the fetch listeners, so it clears the task fields at once and posts the dialog
	 * work to the main-thread handler. That work removes the progress dialog, fills the trackInfo
	 * fields that onPrepareDialog reads, resets the scroll position and shows the info dialog.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					// A null or empty() result leaves the stats text empty, and onPrepareDialog
					// then hides that section along with its heading.
					if (result != null && result != DownloadResult.empty()) {
						String separator = System.getProperty("line.separator");
						// A non-empty song title goes below the item title after a blank line. For
						// example, item "Live" and song "Tune" give "Live", an empty line, then
						// "Tune".
						trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + separator + separator + result.getSongTitle() : item.title;
						// A nonzero online field reads as online. The listener, peak, maximum and
						// bitrate lines follow, one per separator.
						String shoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
							+ separator + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator
							+ getString(R.string.metadata_peak_listeners, result.peakListeners) + separator
							+ getString(R.string.metadata_max_listeners, result.maxListeners) + separator
							+ getString(R.string.metadata_bitrate, result.bitrate);
						trackInfoShoutcast = shoutcast;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// The result supplies none of these fields, so their sections are hidden when
					// the dialog is prepared.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_SHOWING_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});
		}
	}
	/**
	 * Applies a repeat mode to the service and the playlist, and stores its name under REPEAT_MODE
	 * in a private preferences file with a synchronous commit. It then shows the message in the
	 * reused toast. A null or empty message, as the options menu passes, shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Both buttons share one click listener, which tells them apart by the which argument. The
	 * cancel listener covers dismissal by the back key.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
		DialogInterface.OnCancelListener onCancelListener) {
		new AlertDialog.Builder(Podcast_1604906307_2a9192d975.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener)
			.setOnCancelListener(onCancelListener).create().show();
	}
	/**
	 * False for a missing cache or for a null or empty name; otherwise checks the path that the
	 * cache service builds for the name.
	 */
	private boolean cachedFileExists(AudioCacheService cache, String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
			&& new File(cache.getFilePath(fileName)).exists();
	}
	/**
	 * False for a null uri or for the uri saved in lastBadHtml. A false result makes a live stream
	 * skip its network fetch.
	 */
	private boolean isNewHtml(String htmlUrl) {
		return htmlUrl != null && !htmlUrl.equals(lastBadHtml);
	}
	/**
	 * Stores the ringtone type and row first, because the permission answer arrives later in
	 * onRequestPermissionsResult or in the dialog callbacks; the type doubles as the permission
	 * request code. If the permission is already granted, the matching RingtoneManager type starts
	 * at once. A rationale dialog comes first when the platform asks for one, and declining it
	 * clears the pending pair.
	 */
	private void ensureStoragePermission(int ringtoneType, int position) {
		pendingRingtoneType = ringtoneType;
		pendingItemIndex = position;
		int result = ContextCompat.checkSelfPermission(Podcast_1604906307_2a9192d975.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(Podcast_1604906307_2a9192d975.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604906307_2a9192d975.this,
									new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRingtoneType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
							default:
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(Podcast_1604906307_2a9192d975.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
					pendingRingtoneType);
			}
		} else {
			switch (pendingRingtoneType) {
				case 1:
					startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRingtoneType = -1;
			pendingItemIndex = -1;
		}
	}
	/**
	 * Asks the user before opening the system screen that lets this app change system settings.
	 * The answer returns to onActivityResult under REQUEST_WRITE_SETTINGS, which goes on to the
	 * storage step with the stored type and row. Declining or cancelling clears them.
	 */
	private void ensureWriteSettingsPermission(int ringtoneType, int position) {
		pendingRingtoneType = ringtoneType;
		pendingItemIndex = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package scheme tells the settings screen which app to show.
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						break;
					default:
						pendingRingtoneType = -1;
						pendingItemIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		});
	}
	/**
	 * The view is looked up once and cached. playTrack and onStop set the cached reference to
	 * null, so the next call finds the current view again.
	 */
	private void showTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid row, a non-live item,
	 * and telephony when a ringtone is wanted; each failure shows its own toast. On success,
	 * SetRingtoneService receives the item, the playlist's folder and the type.
	 */
	private void startSetRingtone(int position, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (selectedItem != null) {
					if (selectedItem.type.isLiveStream()) {
						Toast.makeText(Podcast_1604906307_2a9192d975.this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					// Devices with no phone radio get a toast for the ringtone type only;
					// notification and alarm sounds still go ahead.
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Podcast_1604906307_2a9192d975.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(Podcast_1604906307_2a9192d975.this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast_1604906307_2a9192d975.this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	private void showCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	/**
	 * Marks the row as current. When the service is bound, it then hands the service this playlist
	 * with autoplay on and sends a play intent for the row. The item is read through the adapter,
	 * so the adapter must already be set. Without a bound service only the index changes.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
		AudioItem audioItem = adapter != null ? adapter.getItem(position) : null;
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
				if (audioCacheService != null) {
					// A stored position of 0 or more is sent as SEEK_TO, so playback resumes from
					// it. A negative value means nothing was stored, and no extra is added.
					int seekTo = audioCacheService.getPosition(audioItem.uri);
					if (seekTo >= 0) {
						playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
					}
				}
				startService(playIntent);
				// Cleared so that showTrackTitle looks the view up again for the new track.
				trackTitleView = null;
				// Binding is requested only when no connection exists; playerConnection completes
				// the handover when the connection arrives.
				if (!playerBound) {
					playerBinding = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	/**
	 * Maps the three RingtoneManager types to their display names. Any other value throws
	 * IllegalArgumentException; startSetRingtone is called with those three types only.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}
	static Playlist.RepeatMode getRepeatModeDefault() {
		return Playlist.RepeatMode.OFF;
	}
	private Playlist.ShuffleMode getPlaybackOrder() {
		Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;
		if (order == null) {
			if (playlist != null) {
				order = playlist.shuffleMode;
			} else if (audioService != null) {
				order = audioService.getShuffleMode();
			} else {
				order = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return order;
	}
	// Hands the given playlist to the audio service, keeping the service's current track when possible
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// matches compares against the field, which the receivers have already replaced
				// with newPlaylist. When the two differ and are not even the same playlist, the
				// service keeps its own playlist and nothing is handed over.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when the new list has the service's current item
					// at that slot. Otherwise the item is searched for, first as an item and then
					// by uri. For example, with the service on item X at index 3 and X now at
					// index 5, the slot check fails, indexOf returns 5, and the new list is set to
					// 5.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					// When both searches return -1, the new playlist's own index stays as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playback state, so the row menu, which reads
				// playlist.state, matches what the service is doing.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}
	/**
	 * Receives the audio service through a WeakBinder. A service with no playlist or an empty one
	 * gets this playlist. A service already on the same playlist lends its instance, which the
	 * field and the adapter adopt so both sides share one object. The callback then starts a cache
	 * sync, runs any pending autoplay once, and refreshes the menu so the go-to-current-track item
	 * can appear.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			WeakBinder binder = (WeakBinder) iBinder;
			// The reference is weak, so get() can return null; the block below checks audioService
			// before using it.
			audioService = (AudioService) binder.reference.get();
			playerBound = true;
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				} else if (playlist.isSamePlaylist(servicePlaylist)) {
					// Sharing the instance means index and state changes made by the service are
					// seen directly by this screen.
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				cacheSyncTask = new CacheSyncTask();
				if (cacheSyncTask != null) {
					cacheSyncTask.execute();
				}
				// An explicit launch track takes precedence over the general autoplay of track 0.
				// Both flags are reset, so autoplay happens once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			supportInvalidateOptionsMenu();
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			playerBound = false;
		}
	};
	/**
	 * Receives the cache service, calls mergeAndDelete on the shared audio_cache.dat file and then
	 * makes this screen's own cache file current; onStart repeats the same two calls when the
	 * service is already bound. The adapter then gets the cache, and a sync pass starts.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			WeakBinder binder = (WeakBinder) iBinder;
			audioCacheService = (AudioCacheService) binder.reference.get();
			cacheBound = true;
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604906307_2a9192d975_cache.dat");
			if (audioService != null && playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					audioService.setAutoPlay(true);
				}
			}
			PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null) {
				cacheSyncTask.execute();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The adapter is detached from the cache, so rows stop reading from a service that is
			// gone.
			cacheBound = false;
			cacheSnapshot = null;
			PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};
	/**
	 * Evaluates to "podcast_event".
	 */
	private static String getEventName() {
		return "Podcast".toLowerCase() + "_event";
	}
	/**
	 * Builds a playlist shell with no tracks added here. The shell has this screen's fixed id, a
	 * manual source, the current order, OFF repeat and the episode screen's class name. It is
	 * published through the manager's static field, and the manager is asked to fill it from the
	 * four resource arrays and save it afterwards. The reply is a PLAYLIST_EXPANDED or ERROR
	 * broadcast; the spinner starts now and stops when the reply arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast_1604906307_2a9192d975_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Podcast_1604906307_2a9192d975.this);
		// The same id as the playlist that onCreate builds directly, so both forms of this
		// screen's playlist carry one id.
		expander.id = "Podcast_1604906307_2a9192d975/podcast_playlist_128";
		expander.source = Playlist.PlaylistSource.MANUAL;
		expander.shuffleMode = getPlaybackOrder();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975_Episode";
		Playlist playlist = expander.build();
		Podcast_1604906307_2a9192d975_PlaylistManager.setCurrentPlaylist(playlist);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604906307_2a9192d975_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604906307_2a9192d975_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Podcast_1604906307_2a9192d975_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604906307_2a9192d975_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906307_2a9192d975_playlist.json");
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}
	/**
	 * Creates the adapter on the first call; later calls swap in the current playlist and cache.
	 * It then scrolls to the saved row. A pending autoplay starts when the service is bound, but
	 * only if the service is stopped, or paused on another playlist, so a pause on this playlist
	 * is left alone. The flags are cleared in every case, so the request is not repeated.
	 */
	private void updatePlaylistView() {
		if (trackList == null) {
			return;
		}
		if (trackList.getAdapter() == null) {
			trackList.setAdapter(
				new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604906307_2a9192d975));
		} else {
			PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}
		restoreListIndex();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as: stopped, or (paused and on another
				// playlist). For example, when paused on this playlist it evaluates false || (true
				// && false), and playback is not restarted.
				if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}
	/**
	 * Reads the row saved by saveListState from this activity's private preferences, defaulting to
	 * the top of the list.
	 */
	private void restoreListIndex() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	/**
	 * Stores the first fully visible row, or 0 when no row is fully visible and the layout manager
	 * returns -1. It also stores the playlist's state name and current index.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * Before API level 23 (M) this permission is granted at install time, so the check passes.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(Podcast_1604906307_2a9192d975.this);
	}
	/**
	 * A missing manager counts as telephony present. PHONE_TYPE_NONE marks a device with no phone
	 * radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
	 * Only MEDIA_MOUNTED counts; read-only or removed storage fails the check.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	/**
	 * When the menu item exists, its action view is expanded at once. Otherwise refreshSpinning
	 * records the request for onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
	/**
	 * A value of -1 leaves the previous savedIndex in place.
	 */
	@Override
	protected void applyColors(int savedIndex, int resultCode) {
		if (savedIndex != -1) {
			this.savedIndex = savedIndex;
		}
	}
	/**
	 * Fills a row's long-press menu. Each entry's group id selects the action in
	 * onContextItemSelected, and its item id carries the row position. An invalid row gets an
	 * empty menu. Without a bound cache service, only the header and the share entry appear.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		String cacheKey;
		CacheItem.CacheStatus cacheStatus;
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (audioCacheService != null) {
			// The download branch serves remote items that are not local files and have no cached
			// copy. Every other item, including downloaded ones, takes the playback branch below.
			if (audioItem != null && audioItem.isRemote() && !audioItem.isLocalFile() && !audioCacheService.isCached(audioItem.uri)) {
				if (allowDownloadMenu) {
					cacheKey = audioItem.uri;
					boolean canDownload = false;
					if (audioCacheService != null) {
						cacheStatus = audioCacheService.getStatus(cacheKey);
						// Downloads are offered unless the item is queued, downloading, downloaded
						// or playing. Download-and-play is also hidden while streaming; for
						// example, a STREAMING item shows only the plain download entry.
						canDownload = cacheStatus != CacheItem.CacheStatus.QUEUED && cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
							cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING;
					}
					if (canDownload) {
						if (audioCacheService.getStatus(audioItem.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, position, 0, R.string.audio_context_menu_download);
					}
				}
				cacheKey = audioItem.uri;
				if (audioCacheService != null && audioCacheService.getStatus(cacheKey) == CacheItem.CacheStatus.DOWNLOADING) {
					menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
				}
				cacheKey = audioItem.uri;
				boolean canStream = false;
				if (audioCacheService != null) {
					cacheStatus = audioCacheService.getStatus(cacheKey);
					// Streaming uses almost the same status test: QUEUED items may stream, while
					// STREAMING items may not.
					canStream = cacheStatus != CacheItem.CacheStatus.STREAMING && cacheStatus != CacheItem.CacheStatus.DOWNLOADING &&
						cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING;
				}
				if (canStream) {
					menu.add(14, position, 0, R.string.audio_context_menu_stream);
				}
				boolean serviceIsPlayingItem = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				// Pause appears only while the service is playing this row. Stop appears while it
				// plays or is paused on this row, with rewind added when its position is past 0.
				// For other rows, rewind depends on the position the cache stored.
				if (serviceIsPlayingItem && audioService.isPlaying()) {
					menu.add(16, position, 0, R.string.audio_context_menu_pause);
				}
				if (serviceIsPlayingItem && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(17, position, 0, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getPosition(audioItem.uri) > 0) {
					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				boolean serviceIsPlayingItem = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
				// This state is the copy syncServicePlaylist made from the service, not a fresh
				// query.
				AudioService.PlaybackState state = playlist.state;
				// Play is offered unless this row is the service's current item and is playing.
				if (!serviceIsPlayingItem || state != AudioService.PlaybackState.Playing) {
					menu.add(15, position, 0, R.string.audio_context_menu_play);
				}
				if (serviceIsPlayingItem) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
					}
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getPosition(audioItem.uri) > 0) {
					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}
				// Delete is offered only for items the cache holds.
				if (audioItem != null && audioCacheService.isCached(audioItem.uri)) {
					menu.add(19, position, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		if (allowShare) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}
	@Override
	protected boolean isHomeActivity() {
		return false;
	}
	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected String getActivityType() {
		return "Podcast";
	}
	/**
	 * Opens the episode screen at the tapped row. CLEAR_TOP removes any activities above an
	 * existing episode screen in the task. The playlist travels through the manager's static
	 * field, and the launch runs through the interstitial helper. A negative position, such as
	 * RecyclerView's NO_POSITION, is ignored.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		Intent intent = new Intent(this, Podcast_1604906307_2a9192d975_Episode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_TRACK_INDEX, position);
		Podcast_1604906307_2a9192d975_PlaylistManager.setCurrentPlaylist(playlist);
		AdLoader.showInterstitial(this, new IntentLauncher(Podcast_1604906307_2a9192d975.this, intent));
	}
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
	}
	@Override
	protected boolean isAdEnabled() {
		return adManager.isEnabled(this, "none");
	}
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.audio_main);
	}
	@Override
	protected void onUserLeaveHint() {
	}
	@Override
	public void loadAds() {
		super.loadAds();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
	}
	/**
	 * After the write-settings screen, a granted permission with a pending request continues to
	 * the storage step, and a refusal clears the pending pair. Every request code is also passed
	 * to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
						ensureStoragePermission(pendingRingtoneType, pendingItemIndex);
					}
				} else {
					pendingRingtoneType = -1;
					pendingItemIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * The request code is the ringtone type that ensureStoragePermission stored: 1 ringtone, 2
	 * notification, 3 alarm. An empty result array, as from an interrupted request, or a denial
	 * starts nothing. The pending pair is cleared after any result, including codes handed to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingRingtoneType = -1;
		pendingItemIndex = -1;
	}
	/**
	 * Dispatches the transport buttons. Play hands this playlist to the service and plays its
	 * current index, or index 0 when there is no playlist. Previous and next go through the
	 * service when it plays this playlist; otherwise they only move this playlist's index and
	 * redraw, and with no playlist a toast says so.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				startService(playIntent);
				String action = getEventName();
				String label = getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent playIntent = new Intent(audioService.getPauseAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
				startService(playIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent playIntent = new Intent(audioService.getStopAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
				startService(playIntent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				Intent playIntent = new Intent(audioService.getPreviousAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
				startService(playIntent);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent playIntent = new Intent(audioService.getNextAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
				startService(playIntent);
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			Playlist.ShuffleMode shuffleMode = getPlaybackOrder();
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				String text = getString(R.string.audio_shuffle_is_on);
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				String text = getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = getRepeatModeDefault();
			String text;
			switch (repeatMode) {
				case OFF:
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					text = getString(R.string.repeating_current_song);
					setRepeatMode(repeatMode, text);
					break;
				case ONE_TRACK:
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					text = getString(R.string.repeating_all_songs);
					setRepeatMode(repeatMode, text);
					break;
				case ALL_TRACKS:
					repeatMode = Playlist.RepeatMode.OFF;
					text = getString(R.string.repeat_is_off);
					setRepeatMode(repeatMode, text);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Runs the row action chosen in the context menu: the item id is the row position and the
	 * group id is the action. An id of -1 and unknown groups go to the superclass. Handled groups
	 * return true even when a guard skipped the work.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		Intent intent = null;
		switch (item.getGroupId()) {
			case 1:
				// The ringtone types first need permission to change system settings and then
				// storage permission; each step records the pending type and row.
				if (allowRingtone) {
					if (canWriteSettings()) {
						ensureStoragePermission(1, index);
					} else {
						ensureWriteSettingsPermission(1, index);
					}
				}
				break;
			case 2:
				if (allowNotification) {
					if (canWriteSettings()) {
						ensureStoragePermission(2, index);
					} else {
						ensureWriteSettingsPermission(2, index);
					}
				}
				break;
			case 3:
				if (allowAlarm) {
					if (canWriteSettings()) {
						ensureStoragePermission(3, index);
					} else {
						ensureWriteSettingsPermission(3, index);
					}
				}
				break;
			case 4: {
				if (allowShare) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = describeTrack(audioItem);
							if (text.length() == 0) {
								String episodeTitle = ActivityUtils.getActivityTitle(this, initialIndex);
								text = getString(R.string.listening_to, episodeTitle);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Showing the progress dialog triggers onPrepareDialog, which starts the
						// fetch for pendingItem.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						// A new request code on each press keeps earlier download-and-play intents
						// from being reused with their old extras.
						int requestCode = RequestCodes.next();
						PendingIntent pendingIntent = createPlayPendingIntent(Podcast_1604906307_2a9192d975.this, playlist, index, audioItem.title,
							requestCode);
						if (pendingIntent != null) {
							// With the cache service bound the call is direct. Otherwise a
							// DOWNLOAD intent starts the service with the same uri, autoplay flag
							// and play intent.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, pendingIntent);
							} else {
								intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(intent);
							}
							String action = getEventName();
							String label = getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri, false);
						} else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							startService(intent);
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
			case 14:
			case 15: {
				playTrack(index);
				String action = getEventName();
				String label = getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
				break;
			}
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the row the service is on in this playlist; for
					// other rows they do nothing.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent playIntent = new Intent(audioService.getPauseAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
						startService(playIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						Intent playIntent = new Intent(audioService.getStopAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
						startService(playIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					// Rewinding the row being played seeks the service to 0 and also resets the
					// cache's stored position. Any other row only has its stored position reset.
					// The rows redraw after either case.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(index), 0);
						rewound = true;
					}
					if (rewound) {
						RecyclerView.Adapter adapter = trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// With the cache service bound the delete is direct; otherwise a
							// DELETE intent carries the uri to the service.
							audioCacheService.delete(audioItem.uri);
						} else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
							startService(intent);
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
	 * Sets up the list, restores the saved dialog and refresh state, and reads the autoplay extra
	 * only on first creation, so recreation does not replay it. If the playlist manager is idle,
	 * an expandable playlist is loaded from its saved json copy, and any other playlist is built
	 * straight from the resource arrays and shown. If the manager is busy, only the flags are
	 * settled, and the spinner runs during an expansion. Manager replies reach
	 * PlaylistManagerReceiver, which onStart registers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean showingInfo = false;
		Intent intent;
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604906307_2a9192d975_activity_title);
		trackList = (RecyclerView) findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);
		if (savedInstanceState != null) {
			showingInfo = savedInstanceState.getBoolean(INSTANCE_SHOWING_TRACK_INFO);
			showingTrackInfo = showingInfo;
			lastBadHtml = savedInstanceState.getString(INSTANCE_LAST_BAD7_HTML);
			pendingItem = savedInstanceState.getParcelable(INSTANCE_GETTING_TRACK_INFO);
			// An unfinished track-info fetch counts as showing info, which below forces a load
			// with maximum age 0.
			if (pendingItem != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(INSTANCE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(INSTANCE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(INSTANCE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(INSTANCE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(INSTANCE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(INSTANCE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(INSTANCE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(INSTANCE_STATUS_TEXT);
			if (statusText != null) {
				showTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean(INSTANCE_START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(INSTANCE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(INSTANCE_PLAYLIST_IS_EXPANDABLE);
		}
		intent = getIntent();
		if ((intent != null) && (savedInstanceState == null)) {
			autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		if (!Podcast_1604906307_2a9192d975_PlaylistManager.isLoadingOrExpanding(Podcast_1604906307_2a9192d975.this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906307_2a9192d975_track_types, R.array.Podcast_1604906307_2a9192d975_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed instead while a track-info dialog is
				// showing or pending.
				long maxAgeMillis = 86400000L;
				if (showingTrackInfo || showingInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Podcast_1604906307_2a9192d975/podcast_playlist_128";
				expander = expander.addTracks(this, R.array.Podcast_1604906307_2a9192d975_track_files, R.array.Podcast_1604906307_2a9192d975_track_titles, R.array.Podcast_1604906307_2a9192d975_track_descriptions, R.array.Podcast_1604906307_2a9192d975_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = getPlaybackOrder();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975_Episode";
				playlist = expander.build();
				updatePlaylistView();
			}
		} else {
			// On recreation the restored flags are kept as they are.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906307_2a9192d975_track_types, R.array.Podcast_1604906307_2a9192d975_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast_1604906307_2a9192d975_PlaylistManager.isExpanding(Podcast_1604906307_2a9192d975.this)) {
				startRefreshAnimation();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			int orientation = display.getRotation();
			rotation = orientation;
		}
	}
	/**
	 * Builds the two managed dialogs. The info dialog's inflated view is kept in trackInfoView,
	 * where onPrepareDialog fills it and onSaveInstanceState reads its scroll position. Cancelling
	 * the progress dialog cancels the fetch and removes the dialog, so the next request builds a
	 * fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_SHOWING_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int button) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Without a running task, cancelling changes nothing here.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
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
	 * Shows share as an action or removes it, and keeps the refresh item only when
	 * needRefreshAction is set. A spinner requested before the menu existed starts here. The
	 * result comes from the superclass's createOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (showShareMenu) {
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
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.createOptionsMenu(inflater, menu);
		return result;
	}
	/**
	 * Cancels any running fetch and drops the pending item and the audio service reference before
	 * the superclass tears down.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}
	/**
	 * Go-to-current-track opens the episode screen only when the service plays this playlist and
	 * the playlist has a current index; otherwise a toast appears. Share text comes from the
	 * service's now-playing text plus the uri when the service is prepared, else from
	 * describeTrack on the current item, else from the activity title. Refresh saves the scroll
	 * row and then expands.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent = null;
		switch (id) {
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					return true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					return true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					return true;
				}
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrackIndex = playlist.getCurrentIndex();
					if (playingThisPlaylist && currentTrackIndex != -1) {
						intent = new Intent(this, Podcast_1604906307_2a9192d975_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(EXTRA_TRACK_INDEX, currentTrackIndex);
						Podcast_1604906307_2a9192d975_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
						return true;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			case R.id.stop:
				if (audioService != null) {
					Intent playIntent = new Intent(audioService.getStopAction(), null, Podcast_1604906307_2a9192d975.this, audioService.getClass());
					startService(playIntent);
				}
				return true;
			case R.id.share: {
				String text = "";
				if (audioService != null && audioService.isPrepared()) {
					String trackTitle = audioService.getNowPlayingText();
					// A now-playing text equal to the no_track string counts as empty, and the
					// share text then carries only the uri.
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, trackTitle);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null) {
						if (text.length() > 0) {
							text += " ";
						}
						text += audioItem.uri;
					}
				} else if (playlist != null) {
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						text = describeTrack(playlist.getCurrentItem());
					}
				}
				if (text.length() == 0) {
					String episodeTitle = ActivityUtils.getActivityTitle(this, initialIndex);
					text = getString(R.string.listening_to, episodeTitle);
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(sendIntent);
				return true;
			}
			case R.id.refresh: {
				// Saving first lets restoreListIndex return to the same row when the expanded list
				// is shown.
				saveListState();
				expandPlaylist();
				String action = getEventName();
				String label = getString(R.string.Podcast_1604906307_2a9192d975_activity_title);
				return true;
			}
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Saves the scroll row and playback state each time the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}
	/**
	 * Fills the info dialog from the trackInfo fields. The title falls back to a no-title string.
	 * Artist, album, year, stream stats and description are each hidden with their heading and
	 * divider when empty, and shown with their text otherwise. The case returns early once it has
	 * filled the view.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String trackTitle;
		switch (id) {
			case DIALOG_SHOWING_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (view != null) {
						trackTitle = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string
							.track_has_no_title);
						view.setText(trackTitle);
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					view = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoArtist);
							view.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					view = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoAlbum);
							view.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					view = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoYear);
							view.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoShoutcast);
							view.setVisibility(View.VISIBLE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					view = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoDescription);
							view.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after the new text is laid out;
								// scrolling at once would be limited by the old content height.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					return;
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Track info is fetched in one of three ways. Live streams go through
				// Downloader unless the uri equals lastBadHtml. Packaged assets go through
				// AssetInfoTask, and everything else through MetadataLoadTask. Every listener
				// ends in showTrackInfo, which removes this progress dialog.
				final AudioItem item = pendingItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewHtml(item.uri)) {
							// Kept set while the fetch runs, so onSaveInstanceState can store it.
							pendingItem = item;
							Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(DownloadResult result) {
									showTrackInfo(item, result);
								}
							};
							Downloader tim = new Downloader(listener);
							trackInfoTask = tim;
							tim.execute(new String[]{ item.uri });
						} else {
							showTrackInfo(item, DownloadResult.empty());
						}
					} else {
						pendingItem = item;
						final MetadataListener listener = new MetadataListener() {
							@Override
							public void onMetadataLoaded(TrackInfo metadata) {
								showTrackInfo(item, DownloadResult.empty());
							}
						};
						if (item.isAsset()) {
							AssetInfoTask mim = new AssetInfoTask(listener);
							trackInfoTask = mim;
							try {
								String folder = playlist != null ? playlist.folder : null;
								String itemPath = item.uri;
								// For example, folder "audio" and uri "ep1.mp3" give the asset
								// name "audio/ep1.mp3"; a null or empty folder uses the uri
								// unchanged.
								String assetName = folder != null && !"".equals(folder) ? folder + "/" + itemPath : itemPath;
								AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetName);
								mim.execute(new AssetFileDescriptor[]{ assetFileDescriptor });
							} catch (IOException ioe) {
								ioe.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											Toast.makeText(Podcast_1604906307_2a9192d975.this,
												getString(R.string.error_getting_track_info, item.title), Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						} else {
							MetadataLoadTask im = new MetadataLoadTask(listener);
							trackInfoTask = im;
							im.execute(new String[]{ item.uri });
						}
					}
				} else {
					// With no pending item, the progress dialog is removed with an error toast.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								Toast.makeText(Podcast_1604906307_2a9192d975.this, R.string.error_getting_track_info_missing,
									Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				break;
		}
	}
	/**
	 * Uses the same test as the go-to-current-track option handler, so the item is visible exactly
	 * when selecting it would open a track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean showGotoCurrent = false;
			if (playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				if (playingThisPlaylist && currentTrackIndex != -1) {
					showGotoCurrent = true;
				}
			}
			item.setVisible(showGotoCurrent);
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	/**
	 * On return from the background, an expandable playlist is refreshed according to the
	 * manager's stored status. EXPANDED triggers a new expansion, SAVED triggers a load that
	 * accepts a copy up to 24 hours old, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Podcast_1604906307_2a9192d975_PlaylistManager.readStatus(Podcast_1604906307_2a9192d975.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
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
		// Marks that state is being retained for recreation; onPause resets the flag to false.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	/**
	 * Stores the fetch item, the dialog fields and the refresh flags. The scroll position is read
	 * from the live view only while the info dialog shows; otherwise no scroll key is written, and
	 * onCreate defaults it to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable(INSTANCE_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(INSTANCE_LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(INSTANCE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt(INSTANCE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(INSTANCE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(INSTANCE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(INSTANCE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(INSTANCE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(INSTANCE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(INSTANCE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(INSTANCE_START_PROGRESS, refreshSpinning);
		outState.putBoolean(INSTANCE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(INSTANCE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(INSTANCE_STATUS_TEXT, statusText);
	}
	/**
	 * Reads the player type preference. It then binds the audio service with a START intent, and
	 * starts and binds the cache service, each only when neither bound nor binding. An already
	 * bound cache service gets its two file calls again. The four receivers are registered with
	 * LocalBroadcastManager once each; onStop unregisters and nulls them, so the next start
	 * registers fresh ones.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!playerBound && !playerBinding) {
			playerBinding = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Podcast_1604906307_2a9192d975.this,
				AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
				AudioCacheService.class);
			// Starting the cache service before binding keeps it running after onStop unbinds,
			// since a started service lives until it is stopped.
			startService(startIntent);
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			if (cacheBound) {
				if (audioCacheService != null) {
					audioCacheService.mergeAndDelete("audio_cache.dat");
					audioCacheService.setCurrentFile("Podcast_1604906307_2a9192d975_cache.dat");
				}
			}
		}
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906307_2a9192d975.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}
	/**
	 * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the sync, and unbinds the player. It detaches the cache from the adapter
	 * before releasing and unbinding the cache service, and then unregisters the receivers. View
	 * references and the spinner are cleared last.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast_1604906307_2a9192d975_PlaylistManager.isSavingOrExpanding(Podcast_1604906307_2a9192d975.this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (playerBound) {
			unbindService(playerConnection);
			playerBound = false;
			playerBinding = false;
		}
		PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
		if (adapter != null) {
			// Cleared before the cache service is unbound, so no row draws from the service after
			// it goes.
			adapter.setCache((CacheSnapshot) null);
		}
		AudioCacheService.release(Podcast_1604906307_2a9192d975.this, audioCacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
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
		stopRefreshAnimation();
	}
}
