/*
 * Runs an Android screen that lists podcast episodes in a RecyclerView and drives playback,
 * caching, sharing and ringtone setting for them. onCreate either builds the playlist from
 * resource arrays or asks the playlist manager service to load or expand it, and the result comes
 * back as local broadcasts. onStart binds the audio and cache services and registers four
 * broadcast receivers; onStop saves the playlist, unbinds both services and unregisters the
 * receivers. When a service connects, the activity hands it the playlist or adopts the service's
 * copy, then starts a CacheRefreshTask that reconciles each item's cache record with storage and
 * with what the player is doing. Context-menu actions use the list index as the menu item id and
 * either call the bound services directly or send intents that start them.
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
 * Single activity that owns the playlist shown in the list and relays user actions to
 * AudioService, AudioCacheService, SetRingtoneService and the podcast playlist manager. It
 * implements the adapter's click and context-menu callbacks, so PlaylistAdapter2 reports row
 * events straight back here.
 */
public class Podcast_1604926324_18f1a4fc06 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

	/**
	 * Cache file name that is passed to mergeAndDelete on each cache connection or restart, before
	 * setCurrentFile switches the service to CACHE_FILE_NAME2. A LOADED broadcast for either file
	 * name triggers a cache refresh.
	 */
	private static final String CACHE_FILE_NAME = "audio_cache.dat";
	private static final String CACHE_FILE_NAME2 = "Podcast_1604926324_18f1a4fc06_cache.dat";
	/**
	 * File the playlist manager loads from, saves to and writes after expanding. createPlayIntent
	 * also embeds a load of this file in play pending intents.
	 */
	private static final String PLAYLIST_FILE_NAME = "Podcast_1604926324_18f1a4fc06_playlist.json";
	/**
	 * Id given to every playlist this class builds, and sent with play intents as the playlist id.
	 */
	private static final String PLAYLIST_ID = "Podcast_1604926324_18f1a4fc06/podcast_playlist_196";
	/**
	 * Stored as activityClassName on playlists built here, matching the episode activity that
	 * onItemClick opens.
	 */
	private static final String DETAIL_ACTIVITY_CLASS = "com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06_Episode";
	/**
	 * Preference key under which saveScrollPosition stores the playlist's playback state name.
	 */
	private static final String PLAYER_STATE = "playerState";
	/**
	 * Shared-preferences file in which setRepeatMode persists the chosen repeat mode under
	 * REPEAT_MODE.
	 */
	protected static final String APP_PREFS_NAME = "com.mivorio.dev468896.app500418.SoundBoardActivity";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, well inside int range; used as the maximum playlist age
	 * for loadPlaylist, while onCreate passes 0 instead when a track-info dialog is showing or
	 * being restored.
	 */
	private static final int ONE_DAY_IN_MILLISECS = 24 * 60 * 60 * 1000;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * The ringtone, notification and alarm group ids double as the request codes for the storage
	 * permission request, so onRequestPermissionsResult switches on the same constants. Menu item
	 * ids carry the list index, so each group id alone selects the action.
	 */
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_STREAM = 14;
	private static final int GROUP_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REWIND = 18;
	private static final int GROUP_DELETE = 19;

	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog;
	 * DIALOG_GETTING_INFO is shown while metadata loads and is replaced by DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_INFO = 3;

	/**
	 * Request code for the system write-settings screen, checked in onActivityResult to resume a
	 * pending ringtone request.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Static, so it is shared by every instance of this activity; when false the Download and
	 * Download-and-play menu entries are left out.
	 */
	private static boolean allowCacheDownload = true;

	/**
	 * Static gate queried by isAdEnabled for this activity's ad setting.
	 */
	private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private Playlist playlist;
	private CacheSnapshot cacheSnapshot;
	private String statusText;

	/**
	 * Set by applyColors only when the new value is not -1.
	 */
	private int buttonsView;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * cacheBound is true between onServiceConnected and onStop or a disconnect; cacheStarted marks
	 * that start and bind were issued, so onStart does not repeat them while the connection is
	 * pending.
	 */
	private boolean cacheBound;
	private boolean cacheStarted;
	/**
	 * Set when showRefreshAction runs before the options menu exists; onCreateOptionsMenu then
	 * expands the refresh item and clears it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh menu item is kept; it is true only for expandable playlists and
	 * survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource arrays describe a playlist the manager can expand; it controls saving
	 * in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	boolean showingTrackInfo;
	/**
	 * Requests playing track 0 once the service and playlist are both ready; it is cleared by
	 * onServiceConnected or refreshAdapter after use.
	 */
	private boolean autoPlayPending;

	private CacheRefreshTask cacheRefreshTask;
	/**
	 * Background task fetching info for pendingItem; the progress dialog's cancel, onDestroy and
	 * showTrackInfo each clear it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Item whose info is being fetched; it is saved as a parcelable so a recreated activity treats
	 * the info dialog as still being restored.
	 */
	AudioItem pendingItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Uri of the last live stream whose download returned null or an empty result; isNewBadHtml
	 * skips refetching that uri. It is written from a task callback, and volatile makes that write
	 * visible to other threads.
	 */
	volatile String lastBadHtml;

	/**
	 * Passed to ActivityUtils.getActivityTitle when a share message needs a fallback.
	 */
	int selectedIndex = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra; -1 means none. It is consumed
	 * by whichever of onServiceConnected or refreshAdapter runs first with both the service and
	 * the playlist present.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Group and list index of a ringtone request that is waiting on a permission step; -1 in both
	 * means nothing is pending.
	 */
	private int pendingPermissionGroup = -1;
	private int pendingPermissionItem = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int defaultSeekValue = -536870913;
	private int defaultButtonsView = -536870913;
	/**
	 * audioBound follows the connection callbacks; audioBinding marks a bind in flight so onStart
	 * and playTrack do not bind twice.
	 */
	private boolean audioBound = false;
	private boolean audioBinding = false;
	private SeekBar seekBar;
	private TextView currentTimeView;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean retainedInstance;
	private TextView trackTitleView;
	private View trackInfoView;

	/**
	 * Flipped on each blinkTask run, so the time view alternates between visible and invisible.
	 */
	private boolean blinkHelper = false;
	/**
	 * Created during construction on the main thread, so runnables posted from task callbacks run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * Connection for AudioService; the binder wraps the service in a weak reference, so
	 * audioService can come back null and is checked before use.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			audioBound = true;

			// Sync happens only once both the service and a playlist exist; otherwise
			// refreshAdapter takes care of auto-play after the playlist arrives.
			if (playlist != null && audioService != null) {
				final Playlist sourceList = audioService.getPlaylist();
				if (sourceList != null && sourceList.size() != 0) {
					// Adopting the service's instance keeps the current index and state the
					// service is playing; if the service holds a different non-empty playlist, it
					// is left as it is.
					if (playlist.isSamePlaylist(sourceList)) {

						//	The service already holds this playlist, so use its state
						playlist = sourceList;
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(sourceList);
						}
					}
				} else {
					// The service has no playlist or an empty one, so it receives ours.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
				}

				// A cache refresh is started now because the player's current item is known, which
				// lets playing and paused states be written to the cache.
				startCacheRefresh();

				// An explicit track from the intent wins over the generic pending request; both
				// flags are cleared so the track is not played a second time from refreshAdapter.
				// Example: AutoPlayTrack 3 plays index 3 and resets autoPlayTrack to -1.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}

			// Rebuilding the menu lets onPrepareOptionsMenu show or hide "go to current track" now
			// that the service state is known.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			audioBound = false;
		}
	};

	/**
	 * Connection for AudioCacheService, which the list adapter reads to draw download states.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			// Merging the shared cache file comes before switching to this activity's own file, so
			// entries from the shared file are folded into the one now in use.
			audioCacheService.mergeAndDelete(CACHE_FILE_NAME);
			audioCacheService.setCurrentFile(CACHE_FILE_NAME2);
			// Re-enables auto play when the audio service is already playing this playlist.
			if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
				audioService.setAutoPlay(true);
			}
			final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache(audioCacheService);
			}
			startCacheRefresh();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// With the cache gone, the adapter is told to draw without cache data so rows do not
			// show stale states.
			cacheBound = false;
			cacheSnapshot = null;
			final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCache((CacheSnapshot) null);
			}
		}
	};

	/**
	 * Runs the blink step that toggles the current-time view; two runs bring it back to where it
	 * started.
	 */
	private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {

		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkHelper ? View.VISIBLE : View.INVISIBLE);
				blinkHelper = !blinkHelper;
			}
		}
	});

	/**
	 * Polls the service once a second while it plays and pushes the position to the seek bar and
	 * time label. It reschedules itself only when isPlaying is true, so a paused or stopped player
	 * ends the loop until it is posted again.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					final int position = audioService.getPosition();
					// -1 means the service has no position, so the label shows 0:00 instead of a
					// formatted time.
					if (position != -1) {
						seekBar.setProgress(position);
						updateTimeText(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(position);
						updateTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast_1604926324_18f1a4fc06.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds the long-press menu for one row, choosing entries from the item's cache status and
	 * from whether it is the service's current track. Every entry uses the row index as its item
	 * id, which onContextItemSelected reads back.
	 */
	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int index) {
		// An unknown playlist or an out-of-range index leaves the menu empty.
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}

		final AudioItem item = playlist.getItem(index);
		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		//	Caching Section
		if (audioCacheService != null) {
			// Remote downloadable items not yet cached get cache actions; local, cached or
			// non-downloadable items fall to the plain player branch below.
			if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
				if (allowCacheDownload) {
					final CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
					// Example: status NONE gives Download and play, Download and Stream; STREAMING
					// gives Download only; DOWNLOADING gives Cancel download only; DOWNLOADED or
					// PLAYING gives none of these.
					final boolean showDownloadItem = status != CacheItem.CacheStatus.QUEUED
							&& status != CacheItem.CacheStatus.DOWNLOADING
							&& status != CacheItem.CacheStatus.DOWNLOADED
							&& status != CacheItem.CacheStatus.PLAYING;
					if (showDownloadItem) {
						// Download-and-play is left out while the item is streaming, because it is
						// already playing.
						if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
							menu.add(GROUP_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
					}
				}

				final boolean isDownloading = audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING;
				if (isDownloading) {
					menu.add(GROUP_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
				}

				// Stream is offered only when the item is neither streaming, downloading,
				// downloaded nor playing.
				final CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(item.uri);
				final boolean showStreamItem = streamStatus != CacheItem.CacheStatus.STREAMING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADING
						&& streamStatus != CacheItem.CacheStatus.DOWNLOADED
						&& streamStatus != CacheItem.CacheStatus.PLAYING;
				if (showStreamItem) {
					menu.add(GROUP_STREAM, index, 0, R.string.audio_context_menu_stream);
				}

				// Current means the service holds this same playlist and its cursor sits on this
				// row.
				final boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
				if (isCurrent && audioService.isPlaying()) {
					menu.add(GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
				}
				// Stop needs an active or paused player; Rewind additionally needs a position past
				// 0.
				if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getPosition(item.uri) > 0) {
					// For non-current items, Rewind appears when the cache remembers a resume
					// position greater than 0, which playTrack would otherwise seek to.
					menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				// Local, cached or non-downloadable items get plain play controls driven by
				// playlist.state, plus delete when the item is cached.
				final boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
				final AudioService.PlaybackState state = playlist.state;
				// Play is offered for any row except the current one while it is playing.
				if (!isCurrent || state != AudioService.PlaybackState.Playing) {
					menu.add(GROUP_PLAY, index, 0, R.string.audio_context_menu_play);
				}
				if (isCurrent) {
					if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
						menu.add(GROUP_PAUSE, index, 0, R.string.audio_context_menu_pause);
					}
					// Pause covers Preparing too, while Stop appears in any state except Stopped.
					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(GROUP_STOP, index, 0, R.string.audio_context_menu_stop);
					}
					if (audioService != null && audioService.getPosition() > 0) {
						menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getPosition(item.uri) > 0) {
					menu.add(GROUP_REWIND, index, 0, R.string.audio_context_menu_rewind);
				}

				// Delete applies only to items that have a cached copy.
				final boolean isCached = (item != null) && audioCacheService.isCached(item.uri);
				if (isCached) {
					menu.add(GROUP_DELETE, index, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		// Share does not depend on the cache service, so it is added even when the cache is not
		// bound.
		if (shareEnabled) {
			menu.add(GROUP_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);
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
	 * Opens the episode screen for the tapped row; negative indexes are ignored.
	 */
	@Override
	public final void onItemClick(final int index) {
		if (index < 0) {
			return;
		}
		final Intent detailIntent = new Intent(this, Podcast_1604926324_18f1a4fc06_Episode.class);
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		detailIntent.putExtra("TRACK_INDEX", index);
		// The playlist travels through the manager's static slot rather than the intent, so the
		// episode screen must read it from there.
		Podcast_1604926324_18f1a4fc06_PlaylistManager.setCurrentPlaylist(playlist);
		// The launch is handed to AdLoader.showInterstitial wrapped in an IntentLauncher instead
		// of calling startActivity directly.
		AdLoader.showInterstitial(this, new IntentLauncher(this, detailIntent));
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
	}

	/**
	 * Answers from the shared static gate, keyed by this activity.
	 */
	@Override
	protected final boolean isAdEnabled() {
		return adGate.isEnabled(this, "none");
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
	 * Returning from the system write-settings screen continues a ringtone request at the storage
	 * permission step, or drops it if the permission is still absent.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				// Both pending values must be set; a lone -1 means nothing is waiting.
				if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
					requestStoragePermission(pendingPermissionGroup, pendingPermissionItem);
				}
			} else {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons; play, pause and stop are sent as intents to the running service
	 * instead of direct method calls.
	 */
	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}
		final int id = v.getId();
		if (id == R.id.play) {
			// Play hands the playlist to the service first, so the index sent matches the list the
			// service will play; with no playlist, index 0 is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;

				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				this.startService(intent);
				eventName();
				this.getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service is playing this playlist it moves the track itself; otherwise only
			// the local cursor moves and the list is redrawn.
			if (isCurrentPlaylistPlaying()) {
				this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				// Moving the cursor without the service changes only what is highlighted; nothing
				// starts playing.
				playlist.previous();
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(Playlist.AdvanceReason.MANUAL);
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				this.getString(R.string.audio_shuffle_is_on);
			} else {
				this.getString(R.string.audio_shuffle_is_off);
			}
		} else if (id == R.id.indicator_repeat) {
			final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
			switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs the action chosen in the context menu; getItemId is the row index set in
	 * onCreateItemContextMenu and getGroupId selects the action.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// An item id of -1 did not come from this activity's menu, so it goes to the base class.
		final int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();
		// Info stores the item and shows the progress dialog; onPrepareDialog then starts the
		// background fetch for pendingItem.
		if (groupId == GROUP_INFO) {
			if (playlist != null) {
				final AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					pendingItem = selectedItem;
					showDialog(DIALOG_GETTING_INFO);
				}
			}
			return true;
		}

		switch (groupId) {
			// Ringtone, notification and alarm each take two steps: write-settings permission
			// first, then storage permission, then setAsRingtone.
			case GROUP_RINGTONE:
				if (ringtoneEnabled) {
					// Once write settings is allowed, requestStoragePermission either acts at once
					// or requests storage access with this group id as request code.
					if (canWriteSettings()) {
						requestStoragePermission(GROUP_RINGTONE, index);
					} else {
						requestWriteSettingsPermission(GROUP_RINGTONE, index);
					}
				}
				break;

			case GROUP_NOTIFICATION:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(GROUP_NOTIFICATION, index);
					} else {
						requestWriteSettingsPermission(GROUP_NOTIFICATION, index);
					}
				}
				break;

			case GROUP_ALARM:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(GROUP_ALARM, index);
					} else {
						requestWriteSettingsPermission(GROUP_ALARM, index);
					}
				}
				break;

			// Share builds a plain-text message from the item and sends it through ACTION_SEND.
			case GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String message = describeNowPlaying(selectedItem);
							// An empty description falls back to the listening_to text with the
							// activity title.
							if (message.length() == 0) {
								message = this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;

			// Download-and-play attaches a PendingIntent that plays the track when the cache
			// reports the file ready. Live streams are excluded because they cannot be downloaded.
			case GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
						// A fresh request code keeps this PendingIntent distinct from others for
						// the same service, so an earlier one is not reused.
						final int requestCode = RequestCodes.next();
						// A null PendingIntent ends the action with an error toast and starts no
						// download.
						final PendingIntent autoPlayIntent = createPlayPendingIntent(this, playlist, index, selectedItem.title, requestCode);
						if (autoPlayIntent != null) {
							// The bound service is called directly; otherwise a DOWNLOAD intent
							// carrying the same extras starts the cache service.
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.uri, false, true, autoPlayIntent);
							} else {
								// The application context is used so the started service does not
								// depend on this activity.
								final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
								this.startService(intent);
							}
							eventName();
							this.getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Plain download: same two paths as above but with AUTOPLAY false and no
			// PendingIntent.
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.uri, false);
						} else {
							final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}
				break;

			// Cancel requires a bound cache service, since there is no intent form of it here.
			case GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;

			// Stream and Play share one path; playTrack resumes from any cached position.
			case GROUP_STREAM:
			case GROUP_PLAY:
				playTrack(index);
				eventName();
				this.getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
				break;

			// Pause and Stop act only when the row is the service's current track in this
			// playlist; otherwise the selection is ignored.
			case GROUP_PAUSE:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case GROUP_STOP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.playerType = 2;
					audioService.setAutoPlay(true);
					this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// Rewind resets playback to 0: the live player seeks for the current track, and the
			// cached resume position is cleared in both cases so the next playTrack starts from
			// the beginning.
			case GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					// For the current track both the player and the cached position are reset.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.playerType = 2;
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						// For other rows only the remembered position is reset, which removes
						// Rewind from the next menu.
						audioCacheService.setPosition(playlist.getUri(index), 0);
						refresh = true;
					}
					if (refresh) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Delete removes the cached copy through the bound service, or through a DELETE intent
			// to the cache service when it is not bound.
			case GROUP_DELETE:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.delete(selectedItem.uri);
						} else {
							final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selectedItem.uri);
							this.startService(intent);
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
	 * Sets up the list, restores saved UI state, then either requests the playlist from the
	 * manager service or builds a fixed one from resource arrays.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604926324_18f1a4fc06_activity_title);

		//	Initialize the recyclerview
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		//	Restore our data from our saved state, if any
		boolean restoringTrackInfo;
		// These keys mirror onSaveInstanceState; renaming one side loses that value on rotation.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			// The key spelling must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as restoring track info, which makes the playlist load below
			// pass 0 instead of one day.
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored status text is pushed back into the title view.
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		final Intent intent = getIntent();
		// Auto-play extras are read only on a fresh start, so recreating after rotation does not
		// start the track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is idle, this activity starts the work; when it is already loading or
		// expanding, the result arrives later by broadcast.
		if (!Podcast_1604926324_18f1a4fc06_PlaylistManager.isLoadingOrExpanding(this)) {

			//	No playlist manager yet.  See if we can expand the playlist.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926324_18f1a4fc06_track_types, R.array.Podcast_1604926324_18f1a4fc06_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a normal start passes 86,400,000; a start with the info dialog open or
				// being restored passes 0.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_IN_MILLISECS : 0L);
			} else {

				//	Using list of hard-coded URI's
				final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				// Non-expandable playlists come straight from the track arrays with fixed repeat
				// and shuffle modes, and no manager round trip is needed.
				builder.id = PLAYLIST_ID;
				final Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Podcast_1604926324_18f1a4fc06_track_files, R.array.Podcast_1604926324_18f1a4fc06_track_titles, R.array.Podcast_1604926324_18f1a4fc06_track_descriptions, R.array.Podcast_1604926324_18f1a4fc06_track_types);
				expander.source = Playlist.PlaylistSource.MANUAL;
				expander.shuffleMode = currentShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				expander.activityClassName = DETAIL_ACTIVITY_CLASS;
				playlist = expander.build();
				refreshAdapter();
			}
		} else {
			// Expandability is recomputed only on a fresh start; after recreation it was restored
			// from the bundle above.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604926324_18f1a4fc06_track_types, R.array.Podcast_1604926324_18f1a4fc06_track_files);
			}

			//	Keep showing progress if the playlist is still loading
			if (Podcast_1604926324_18f1a4fc06_PlaylistManager.isLoadingOrExpanding(this)) {
				showRefreshAction();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The current rotation is recorded in displayRotation.
		final Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the two managed dialogs once; later showings reuse them and are refreshed by
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setCancelable(true)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface dialog, final int which) {
								// Clearing the flag stops onSaveInstanceState from recording the
								// dialog as open.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(final DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case DIALOG_GETTING_INFO:
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(final DialogInterface dialog) {
						// Cancel stops the fetch and removes the dialog, so the next showDialog
						// builds a new one.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_GETTING_INFO);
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
	 * Inflates the menu, then removes or configures share and refresh depending on flags set in
	 * onCreate.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// Share is forced onto the action bar with its icon when enabled, and removed when not.
		if (shareMenuEnabled) {
			final MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		//	Get the refresh action for later use, and restart it if necessary
		if (needRefreshAction) {
			// The refresh item is kept for later progress display; a request made before the menu
			// existed is honored now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The base class finishes building the menu with the same inflater.
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {

		//	Release our resources
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// The service reference is dropped here because onServiceDisconnected leaves it set.
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handles the options menu; handled stays true except for cases that leave the item to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				// Jumps to the episode screen only when the service holds this playlist and has a
				// current index; otherwise a toast says there is no current track.
				if (playlist != null && audioService != null) {
					final boolean hasTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					final int index = playlist.getCurrentIndex();
					if (hasTrack && index != -1) {
						final Intent detailIntent = new Intent(this, Podcast_1604926324_18f1a4fc06_Episode.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						detailIntent.putExtra("TRACK_INDEX", index);
						Podcast_1604926324_18f1a4fc06_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(detailIntent);
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;

			case R.id.refresh:
				//	Expand the playlist
				saveScrollPosition();
				// The scroll position is saved first so the list returns to the same row once the
				// expanded playlist arrives.
				expandPlaylist();
				eventName();
				this.getString(R.string.Podcast_1604926324_18f1a4fc06_activity_title);
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;

			case R.id.share:
				String message = "";
				// While the service is prepared, the message is built from its now-playing text
				// and the current item's uri; the placeholder no_track text is not shared.
				if (audioService != null && audioService.isPrepared()) {
					final String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						message = this.getString(R.string.listening_to, title);
					}
					final AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (message.length() > 0) {
							message = message + " ";
						}
						message = message + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Without a prepared service, the playlist's own current item is described.
					message = describeNowPlaying(playlist.getCurrentItem());
				}

				// Both sources can yield nothing, so the activity title is used as a last resort.
				if (message.length() == 0) {
					message = this.getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
				}
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(shareIntent);
				break;

			// Shuffle items are left to the base class.
			case R.id.shuffle_mode_off:
			case R.id.shuffle_mode_on:
				handled = false;
				break;

			case R.id.stop:
				if (audioService != null) {
					this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			default:
				handled = false;
				break;
		}

		// The base class gets a chance only for items not handled here.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saving on pause keeps the list position even if the process is killed afterwards.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
		retainedInstance = false;
	}

	/**
	 * Fills a dialog each time it is shown: the info dialog from the trackInfo fields, and the
	 * progress dialog by starting the matching fetch.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		View infoView;
		View infoLine;
		switch (id) {
			case DIALOG_TRACK_INFO:
				// The info view exists only after onCreateDialog ran, and showingTrackInfo is set
				// by showTrackInfo before showDialog.
				if (showingTrackInfo && trackInfoView != null) {

					textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						String title;
						// An empty or null title falls back to the track_has_no_title text.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							title = trackInfoTitle;
						} else {
							title = getString(R.string.track_has_no_title);
						}
						textView.setText(title);
					}

					// Each section has a heading, a divider line and a text view; all three are
					// hidden together when the value is empty so no bare heading remains.
					infoView = trackInfoView.findViewById(R.id.artist_heading);
					infoLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (infoView != null) {
							infoView.setVisibility(View.VISIBLE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (infoView != null) {
							infoView.setVisibility(View.GONE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					infoView = trackInfoView.findViewById(R.id.album_heading);
					infoLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (infoView != null) {
							infoView.setVisibility(View.VISIBLE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (infoView != null) {
							infoView.setVisibility(View.GONE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					infoView = trackInfoView.findViewById(R.id.year_heading);
					infoLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (infoView != null) {
							infoView.setVisibility(View.VISIBLE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (infoView != null) {
							infoView.setVisibility(View.GONE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					infoView = trackInfoView.findViewById(R.id.shoutcast_heading);
					infoLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (infoView != null) {
							infoView.setVisibility(View.VISIBLE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (infoView != null) {
							infoView.setVisibility(View.GONE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					infoView = trackInfoView.findViewById(R.id.description_heading);
					infoLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (infoView != null) {
							infoView.setVisibility(View.VISIBLE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// Restore the saved scroll position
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
						if (infoView != null) {
							infoView.setVisibility(View.GONE);
						}
						if (infoLine != null) {
							infoLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;

			// Picks the fetch for pendingItem: a stream download for live streams, asset metadata
			// for bundled files, and a metadata task for other uris.
			case DIALOG_GETTING_INFO:
				if (pendingItem != null) {
					final AudioItem item = pendingItem;
					// Live streams are fetched unless this uri was the last one that failed; a
					// known failure shows the dialog at once with an empty result.
					if (item.type.isLiveStream()) {
						if (isNewBadHtml(item.uri)) {
							pendingItem = item;
							final Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
								@Override
								public void onDownloadComplete(final DownloadResult result) {
									// A null or empty result records the uri as bad, so reopening
									// info for it skips the network.
									if (result == null || result == DownloadResult.empty()) {
										lastBadHtml = item.uri;
									}
									showTrackInfo(item, result);
								}
							};
							final Downloader downloader = new Downloader(callback);
							infoTask = downloader;
							downloader.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, DownloadResult.empty());
						}
					} else {
						pendingItem = item;
						// The callback does not use the loaded TrackInfo; showTrackInfo is given
						// an empty result, so the dialog shows the item's own title and
						// description.
						final MetadataListener callback = new MetadataListener() {
							@Override
							public void onMetadataLoaded(final TrackInfo result) {
								showTrackInfo(item, DownloadResult.empty());
							}
						};
						// Assets are opened through the AssetManager; the file descriptor goes to
						// the task.
						if (item.isAsset()) {
							final AssetInfoTask assetTask = new AssetInfoTask(callback);
							infoTask = assetTask;
							try {
								final String uri = item.uri;
								final String folder = playlist != null ? playlist.folder : null;
								// Example: folder "audio" and uri "ep1.mp3" give "audio/ep1.mp3";
								// a null or empty folder leaves the uri alone.
								final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							} catch (final IOException e) {
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											showTrackInfo(item, DownloadResult.empty());
										}
									});
								}
							}
						} else {
							final MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
							infoTask = metadataTask;
							metadataTask.execute(new String[]{item.uri});
						}
					}
				} else {
					// Nothing to fetch, so the progress dialog is removed in a posted runnable
					// after this prepare pass finishes.
					if (handler != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								removeDialog(DIALOG_GETTING_INFO);
							}
						});
					}
				}
				break;
		}
	}

	/**
	 * Hides "go to current track" unless the service is on this playlist and there is a current
	 * index; onServiceConnected invalidates the menu to rerun this.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.goto_current_track);

		if (item != null) {
			boolean hasTrack = false;
			if (playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int index = playlist.getCurrentIndex();
				if (samePlaylist && index != -1) {
					hasTrack = true;
				}
			}
			item.setVisible(hasTrack);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes here are the ringtone group ids passed to requestPermissions; the list index
	 * comes from pendingPermissionItem saved before the request.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// A denied or empty result does nothing beyond clearing the pending request below.
		switch (requestCode) {
			case GROUP_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case GROUP_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case GROUP_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Reset the pending item
		pendingPermissionGroup = -1;
		// Every path clears the pending request, so a later result cannot reuse an old index.
		pendingPermissionItem = -1;
	}

	/**
	 * On return to a stopped screen, an expandable playlist is refreshed based on the manager's
	 * last recorded status.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Non-expandable playlists are built once in onCreate and need nothing here.
		if (playlistExpandable) {
			AdLoader.reset();
			final PlaylistStatus status = Podcast_1604926324_18f1a4fc06_PlaylistManager.readStatus(this);
			// EXPANDED asks for a new expansion and returns; SAVED reloads the saved file with a
			// one-day age limit.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_IN_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the activity is being kept across a configuration change; onPause clears it.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the state that onCreate reads back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {

		//	Save state members to instance state
		super.onSaveInstanceState(outState);

		// Only a live fetch saves pendingItem; its presence tells onCreate to treat the info
		// dialog as restoring.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the info dialog is open; onCreate reads 0 when
		// the key is absent.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and subscribes to local broadcasts; onStop undoes each step, so every
	 * registration here has a matching release there.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Read on each start so a change made in preferences applies when returning.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the Audio service
		if (!audioBound && !audioBinding) {
			// Marked before bindService so a second onStart or a playTrack does not issue another
			// bind while this one is pending.
			audioBinding = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Bind to the Cache service
		if (!cacheBound && !cacheStarted) {
			// The cache service is both started and bound, so it keeps running after onStop
			// unbinds; BIND_ADJUST_WITH_ACTIVITY ties its priority to this activity's visibility.
			cacheStarted = true;
			final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(),
					AudioCacheService.class);
			// The application context is used for the intent so the started service is not tied to
			// this activity.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
		} else if (cacheBound && audioCacheService != null) {
			// When still bound from before, the cache file selection is redone as
			// onServiceConnected would.
			audioCacheService.mergeAndDelete(CACHE_FILE_NAME);
			audioCacheService.setCurrentFile(CACHE_FILE_NAME2);
		}

		//	Subscribe to the AudioCacheService broadcasts
		if (cacheReceiver == null) {
			// Each receiver is registered only when its field is null, and onStop nulls it after
			// unregistering, so it is never registered twice.
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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

		//	Subscribe to the AudioService broadcasts
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		//	Subscribe to the SetRingtoneService broadcasts
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		//	Subscribe to the PlaylistManager broadcasts
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Releases what onStart acquired, after persisting the playlist if it came from the manager.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding, because that work
		// writes the file itself.
		if (playlistExpandable && !Podcast_1604926324_18f1a4fc06_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		//  Turn off the cache refresh
		if (cacheRefreshTask != null) {
			// The running refresh stops between items, since its loop checks isCancelled.
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinding clears both flags so the next onStart binds again.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}

		// The adapter drops its cache reference before the service is released and unbound, so
		// rows do not read a service being torn down.
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCache((CacheSnapshot) null);
		}
		// AudioCacheService.release is called even when the service is not bound;
		// audioCacheService may be null here.
		AudioCacheService.release(this, audioCacheService);
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			audioCacheService = null;
		}

		//	Unsubscribe from event sources
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		//	Release resources
		trackTitleView = null;
		// The seek bar reference is dropped together with the title view; updates in
		// progressUpdater and the position receiver check it for null.
		seekBar = null;

		// If the refresh action is running, hide it
		hideRefreshAction();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * A value of -1 leaves the stored buttons view unchanged.
	 */
	@Override
	protected final void applyColors(final int newButtonsView, final int newSeekValue) {
		if (newButtonsView != -1) {
			this.buttonsView = newButtonsView;
		}
	}

	/**
	 * Before API 23 there was no runtime write-settings permission, so true is returned and
	 * ringtone requests go straight to the storage step.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Each call creates and runs a new CacheRefreshTask and stores it so onStop can cancel it.
	 */
	private void startCacheRefresh() {
		cacheRefreshTask = new CacheRefreshTask();
		if (cacheRefreshTask != null) {
			cacheRefreshTask.execute();
		}
	}

	/**
	 * A cached file counts as available only when the name is non-empty and a file exists at the
	 * path the cache service reports for it.
	 */
	private boolean isCachedFileAvailable(AudioCacheService cache, final String fileName) {
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getFilePath(fileName)).exists();
	}

	/**
	 * Reacts to cache-service broadcasts by redrawing rows, starting a cache refresh or showing a
	 * toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Status changes only need the rows redrawn with the adapter's cache data.
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOfUri(uri);
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// The deletion toast appears only when the uri belongs to this playlist.
				if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
					Toast.makeText(Podcast_1604926324_18f1a4fc06.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// Only loads of this activity's two cache files start a refresh; loads of other
				// files are ignored.
				if (filename != null && (filename.equals(CACHE_FILE_NAME) || filename.equals(CACHE_FILE_NAME2))) {

					//	Start a task to update the cache states
					startCacheRefresh();

					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				//	No need for refresh on cancelled
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				// Errors without a message are dropped without a toast.
				final String extra = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (extra != null && extra.length() > 0) {
					Toast.makeText(Podcast_1604926324_18f1a4fc06.this, extra, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Reconciles each playlist item's cache record with storage and with the player on a
	 * background thread, then redraws the list if anything changed. Example: an item flagged
	 * downloaded while storage is unavailable is set not downloaded, and onPostExecute refreshes
	 * the adapter.
	 */
	final class CacheRefreshTask extends AsyncTask<Object, Void, Object> {

		public CacheRefreshTask() {
		}

		@Override
		protected final Object doInBackground(final Object[] ignored) {

			// Both services are read once into locals so the pass uses one consistent pair even if
			// the fields change meanwhile.
			final AudioCacheService cache = audioCacheService;
			final AudioService audioService = Podcast_1604926324_18f1a4fc06.this.audioService;
			boolean cacheChanged = false;
			if (playlist != null && cache != null) {

				// Storage availability and the stream permission are checked once per pass, not
				// per item.
				final boolean storageAvailable = StorageUtils.isStorageAvailable();
				final boolean downloadAllowed = StorageUtils.isStreamAllowed();
				if (audioService != null) {

					final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					final AudioItem currentPlayerItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					final int trackCount = playlist.size();
					// The loop checks isCancelled on each item, so onStop or a newer refresh can
					// end it early.
					for (int i = 0; i < trackCount && !this.isCancelled(); i++) {

						final AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}

						final String itemUri = item.uri;
						// isPlayer compares against AudioItem.empty() when the service holds
						// another playlist.
						final boolean isPlayer = item.isSameAs(currentPlayerItem);

						if (cache.contains(itemUri)) {
							final CacheItem cacheItem = cache.getCacheItem(itemUri);
							// Flagged downloaded but storage or file absent: the flag is cleared
							// so the row stops offering local playback.
							if (cacheItem.downloaded) {
								if (!(storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName))) {
									cache.setDownloaded(itemUri, false);
									cacheChanged = true;
								}
							} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								// Status DOWNLOADED without the flag: the flag is set if the file
								// exists, otherwise status drops to NONE so downloading is offered
								// again.
								if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
									cache.setDownloaded(itemUri, true);
								} else {
									cache.setStatus(itemUri, CacheItem.CacheStatus.NONE);
								}
								cacheChanged = true;
							}

							final CacheItem.CacheStatus status = cacheItem.status;
							// Queued items are handed to download again when downloads are
							// allowed.
							if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {

								//	Resume queued downloads
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									cache.download(item.uri, false);
								}
							} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
									&& (!isCurrentPlaylist || !isPlayer)) {
								// A record still marked playing or streaming for an item the
								// player is not on becomes STOPPED.
								cache.setStatus(itemUri, CacheItem.CacheStatus.STOPPED);
								cacheChanged = true;
							}
						}

						//	Process currently playing track
						if (isCurrentPlaylist && isPlayer) {
							// For the player's current item, status follows the player: STREAMING
							// or PLAYING while playing, PAUSED while paused; in any other state
							// the item is left as it is.
							CacheItem.CacheStatus newStatus;
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									newStatus = CacheItem.CacheStatus.STREAMING;
								} else {
									newStatus = CacheItem.CacheStatus.PLAYING;
								}
							} else {
								if (!audioService.isPaused()) {
									continue;
								}
								newStatus = CacheItem.CacheStatus.PAUSED;
							}
							cache.setStatus(itemUri, newStatus);
							cacheChanged = true;
						}
					}

				} else {

					// Running without the AudioService; only update what is downloaded
					final int trackCount = playlist.size();
					// Without the audio service only the downloaded flag and DOWNLOADED status are
					// reconciled; play states are not touched.
					for (int i = 0; i < trackCount && !this.isCancelled(); i++) {

						final AudioItem item = playlist.getItem(i);
						if (item == null) {
							continue;
						}

						final String itemUri = item.uri;
						if (cache.contains(itemUri)) {
							final CacheItem cacheItem = cache.getCacheItem(itemUri);
							if (cacheItem.downloaded) {
								if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
									continue;
								}
								cache.setDownloaded(itemUri, false);
							} else {
								if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
									continue;
								}
								if (storageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
									cache.setDownloaded(itemUri, true);
								} else {
									cache.setStatus(itemUri, CacheItem.CacheStatus.NONE);
								}
							}
							cacheChanged = true;
						}
					}
				}
			}

			// The boolean is boxed into the Object result that onPostExecute casts back.
			return cacheChanged;
		}

		/**
		 * Runs on the UI thread; the adapter is notified only when the pass changed something and
		 * was not cancelled.
		 */
		@Override
		protected final void onPostExecute(final Object result) {
			final Boolean cacheChanged = (Boolean) result;

			if (!isCancelled() && cacheChanged && recyclerView != null) {
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Applies results from the playlist manager service: a loaded or expanded playlist replaces
	 * the current one, a failed load triggers expansion, and an expansion error stops the progress
	 * display.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// A loaded playlist is synced with the service, shown, and saved back through the
			// manager.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Computed before the playlist field is replaced: true when the service has no
				// playlist or holds the old one, meaning the service should follow the new list.
				final boolean wasPlaying = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				// Repeat is reset to OFF and shuffle taken from currentShuffleMode on each new
				// playlist.
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = currentShuffleMode();

				//	Retrieve the playlist from the manager
				final Playlist newPlaylist = Podcast_1604926324_18f1a4fc06_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Runs after the field is set, because syncPlaylistWithService compares the
					// service's playlist against the field.
					syncPlaylistWithService(playlist);

					//	Tell the adapter that there's a new data set
					refreshAdapter();

					// Save the playlist
					savePlaylist();

					// The service is handed the new list again when it was on the old one.
					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
				return;
			}

			// When no saved playlist could be loaded, an expansion is started instead.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}

			// Same as the loaded case except that no save is issued here, since expandPlaylist
			// asked the manager to save after expanding, and the refresh progress is hidden.
			if ("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				final boolean wasPlaying = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = currentShuffleMode();

				//	Retrieve the playlist from the manager
				final Playlist newPlaylist = Podcast_1604926324_18f1a4fc06_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylistWithService(playlist);

					//	Tell the adapter that there's a new data set
					refreshAdapter();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}

				hideRefreshAction();
				return;
			}

			// Only ERROR broadcasts reach the status check; PLAYLIST_SAVED needs no action.
			if (!"com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
					// not a constant of the enum.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							// The feed could not be had: say so rather than leave the list empty.
							Toast.makeText(Podcast_1604926324_18f1a4fc06.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Mirrors player broadcasts into the list and the progress widgets.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Broadcasts are ignored unless the service holds this activity's playlist, so another
			// playlist's player does not move this screen's seek bar.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}

			// State changes redraw rows so play and pause indicators follow the service.
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// Example: a SEEK_POSITION of 75,000 sets the seek bar to 75,000 and the time
				// label to FormatUtils.formatMilliseconds(75000).
				if (seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					updateTimeText(FormatUtils.formatMilliseconds(position));
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update here
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update here
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Player errors replace the status text on the track title view.
				final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
				if (message != null) {
					setStatusText(message);
				}
			}
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist and persists it, then shows the
	 * message when one is given.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		final SharedPreferences settings = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// The enum name is stored, so reading it back needs the same constant names;
				// commit writes synchronously.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			// One Toast is reused so rapid taps replace the text instead of queuing several
			// toasts.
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
	 * Builds the listening_to text as title, optional details in parentheses, then the uri.
	 */
	private String describeNowPlaying(final AudioItem item) {
		String message = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {

				// Append any additional details (Album, Artist, Date)
				final String albumName = item.album;
				final String artistName = item.artist;
				final String pubDate = item.date;
				// Example: title "Ep 1", album "A", artist "B" and a date give "Ep 1 (A, B,
				// <formatted date>) <uri>"; only an artist gives "Ep 1 (B) <uri>"; only a date
				// gives "Ep 1 (<formatted date>) <uri>".
				final boolean hasAlbum = albumName != null && albumName.length() > 0;
				final boolean hasArtist = artistName != null && artistName.length() > 0;
				final boolean hasDate = pubDate != null && pubDate.length() > 0;
				// The parentheses are added only when at least one detail is present.
				if (hasAlbum || hasArtist || hasDate) {
					String details = title + " (";
					if (hasAlbum) {
						details += albumName;
						if (hasArtist) {
							details += ", " + artistName;
						}
						if (hasDate) {
							final Date date = DateParser.parse(pubDate);
							details += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (!hasArtist) {
						if (hasDate) {
							final Date date = DateParser.parse(pubDate);
							details += DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						details += artistName;
						if (hasDate) {
							final Date date = DateParser.parse(pubDate);
							details += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					title = details + ")";
				}
				// A space separates the title from the uri only when there is a title.
				message = (title.length() > 0 ? title + " " : title) + item.uri;
			} else if (item.uri != null && item.uri.length() > 0) {
				// Without a title, the uri alone is described; with neither, the message is empty
				// inside listening_to.
				message = item.uri;
			}
		}

		return this.getString(R.string.listening_to, message);
	}

	/**
	 * Returns "podcast_event", the lower-cased activity type with a suffix.
	 */
	private static String eventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Stores the top fully visible row, the playback state name and the current index in this
	 * activity's private preferences.
	 */
	private void saveScrollPosition() {
		if (layoutManager != null) {
			int topRowPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			// No fully visible row gives -1, stored as 0 so restoreScrollPosition scrolls to the
			// top.
			if (topRowPosition == -1) {
				topRowPosition = 0;
			}

			final SharedPreferences savedPrefs = getPreferences(MODE_PRIVATE);
			if (savedPrefs != null) {
				final SharedPreferences.Editor editor = savedPrefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", topRowPosition);
					if (playlist != null) {
						// Stored only when a playlist exists; otherwise just the list row is
						// written.
						editor.putString(PLAYER_STATE, playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Restore the list scroll position from the saved preferences
	 */
	private void restoreScrollPosition() {
		final SharedPreferences savedPrefs = getPreferences(MODE_PRIVATE);
		if (savedPrefs != null) {
			final int topRowPosition = savedPrefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(topRowPosition);
			}
		}
	}

	/**
	 * Expands the refresh item's action view now, or defers until onCreateOptionsMenu finds the
	 * item.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Collapses the action view if present and cancels any deferred request.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Ends a track-info fetch and shows the info dialog with the result on the handler's thread.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		// Clearing the task and item first means a save during the post does not record a fetch
		// still in progress.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			// Posting moves dialog work onto the UI thread even when a background task's callback
			// calls this method.
			handler.post(new Runnable() {

				@Override
				public final void run() {

					//	Remove the Getting Info dialog
					removeDialog(DIALOG_GETTING_INFO);
					setTrackInfo(item, result);
					trackInfoScrollY = 0;
					// The flag is set before showDialog because onPrepareDialog fills the view
					// only while showingTrackInfo is true.
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the trackInfo fields read by onPrepareDialog; a real download result adds the song
	 * title and listener statistics.
	 */
	private void setTrackInfo(final AudioItem item, final DownloadResult result) {
		String shoutcastInfo;
		if (result != null && result != DownloadResult.empty()) {
			final String newLine = System.getProperty("line.separator");
			// Example: item "Radio X" with song "Tune" gives "Radio X", two line separators, then
			// "Tune"; an empty song title leaves just "Radio X".
			trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + newLine + newLine + result.getSongTitle() : item.title;
			// Five lines: online or offline, current and unique listeners, peak, maximum, bitrate.
			shoutcastInfo = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ newLine
					+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
					+ newLine
					+ getString(R.string.metadata_peak_listeners, result.peakListeners)
					+ newLine
					+ getString(R.string.metadata_max_listeners, result.maxListeners)
					+ newLine
					+ getString(R.string.metadata_bitrate, result.bitrate);
		} else {
			trackInfoTitle = item.title;
			shoutcastInfo = "";
		}
		trackInfoShoutcast = shoutcastInfo;
		// Artist, album and year are cleared so their sections are hidden in the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Both OK and Cancel go to the same listener, which tells them apart by the which argument.
	 */
	private void showMessageDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * True when the service is bound and holds this activity's playlist, whether or not it is
	 * actually playing.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * False for null and for the uri recorded as the last failed fetch.
	 */
	private boolean isNewBadHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Hands a new playlist to the service while keeping the service on the track it is already
	 * playing. If the service holds a different playlist that does not match, it keeps its own and
	 * nothing is handed over.
	 */
	private void syncPlaylistWithService(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// Compares with the field, which callers set to newPlaylist just before the call.
				if (!servicePlaylist.matches((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					//	Keep the position of the track the service is on
					int positionIndex = servicePlaylist.getCurrentIndex();
					// Example: the service is on index 3, and a new episode at the top moves that
					// item to 4. The item at 3 no longer matches, so indexOf finds 4; if that
					// fails, a uri lookup is tried.
					if (positionIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(positionIndex), audioService.getCurrentItem())) {
						final AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							positionIndex = newPlaylist.indexOf(serviceItem);
							if (positionIndex == -1) {
								positionIndex = newPlaylist.indexOfUri(serviceItem.uri);
							}
						} else {
							positionIndex = -1;
						}
					}
					// Only a valid index moves the cursor; otherwise the new playlist keeps its
					// own.
					if (newPlaylist.isValidIndex(positionIndex)) {
						newPlaylist.setCurrentIndex(positionIndex);
					}
				}
				// The playlist takes the service's state so rows show the right play indicator.
				newPlaylist.state = audioService.getState();
			}
			// Reached too when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Second step of setting a sound: records the request, then asks for storage permission or,
	 * when already granted, sets the sound at once.
	 */
	private void requestStoragePermission(final int groupCode, final int itemCode) {
		pendingPermissionGroup = groupCode;
		pendingPermissionItem = itemCode;

		// Not granted: the request code is the group id, so onRequestPermissionsResult can tell
		// which sound type to set.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The explanation dialog asks for permission only on OK; Cancel or dismiss drops
				// the pending request.
				showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1604926324_18f1a4fc06.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingPermissionGroup);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionGroup = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialog) {
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
					}
				});
				return;
			}

			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					groupCode);
			// The sound is set later in onRequestPermissionsResult, using the stored pending
			// index.
			return;
		}

		// Already granted: the sound is set now and the pending request is cleared.
		switch (groupCode) {
			case GROUP_RINGTONE:
				setAsRingtone(itemCode, RingtoneManager.TYPE_RINGTONE);
				break;
			case GROUP_NOTIFICATION:
				setAsRingtone(itemCode, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case GROUP_ALARM:
				setAsRingtone(itemCode, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingPermissionGroup = -1;
		pendingPermissionItem = -1;
	}

	/**
	 * First step of setting a sound when writing system settings is not yet allowed: explains,
	 * then opens the system screen for this package.
	 */
	private void requestWriteSettingsPermission(final int groupCode, final int itemCode) {
		pendingPermissionGroup = groupCode;
		pendingPermissionItem = itemCode;

		showMessageDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The screen is started for a result so onActivityResult can resume at the
						// storage step.
						final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
						Podcast_1604926324_18f1a4fc06.this.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		});
	}

	/**
	 * Keeps the text for onSaveInstanceState and looks up the title view lazily, since onStop
	 * drops the reference.
	 */
	private void setStatusText(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Checks storage, playlist, index, live-stream type and phone support in that order, then
	 * hands the item to SetRingtoneService. Each failed check shows its own toast.
	 */
	private void setAsRingtone(final int itemIndex, final int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemIndex)) {
					item = playlist.getItem(itemIndex);
				}
				if (item != null) {
					// Live streams have no file to copy, so they cannot become a sound.
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type needs phone service; notification and alarm
						// sounds are allowed without it.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets the item, the playlist folder for asset paths, and the
						// sound type.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts playing one row: the cursor moves first, then the service gets the playlist and a
	 * PLAY intent with the track index and any saved resume offset.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			// The cursor moves even when nothing can be played because the adapter or the service
			// is absent.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = null;

		// The item comes from the adapter, so without an adapter nothing is played.
		final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(index);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// A saved offset of 0 or more is sent as SEEK_TO; Rewind sets it to 0 so playback
				// restarts from the beginning.
				final int offset = audioCacheService.getPosition(item.uri);
				if (offset >= 0) {
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", offset);
				}
			}
			this.startService(intent);
			trackTitleView = null;

			// When not yet bound, the same PLAY intent is also used to bind, and audioBinding
			// stops onStart from binding again.
			if (!audioBound) {
				this.audioBinding = true;
				this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Looks up the time label on first use and caches it for later updates.
	 */
	private void updateTimeText(final String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Shows the current playlist in the list, restores scroll, then runs any pending auto-play
	 * once the service is also ready.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		// The adapter is created once; later calls swap the playlist and attach the cache service
		// if bound.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
					playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604926324_18f1a4fc06));
		} else {
			final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					adapter.setCache(audioCacheService);
				}
			}
		}

		//	Restore list scroll position
		restoreScrollPosition();

		//	Now check if we need to start playing something
		if (playlist != null && audioService != null) {
			// An intended track plays only when the service is stopped, or paused on another
			// playlist; either way the request is cleared. Example: AutoPlayTrack 2 while the
			// service is paused on this playlist plays nothing and resets autoPlayTrack to -1.
			if (autoPlayTrack >= 0) {
				final boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !ourPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// Without a pending request nothing more happens, and the method returns before
				// clearing autoPlayPending.
				if (!autoPlayPending) {
					return;
				}
				final boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !ourPlaylist)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Asks the manager to load the saved playlist no older than the given age; the result arrives
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMillisecs) {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.action.LOAD", null, this, Podcast_1604926324_18f1a4fc06_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		this.startService(intent);
	}

	/**
	 * Publishes the playlist to the manager's static slot before starting SAVE, because the intent
	 * carries only the file name.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.action.SAVE", null, this, Podcast_1604926324_18f1a4fc06_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Podcast_1604926324_18f1a4fc06_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	/**
	 * Asks the manager to build the playlist from the resource arrays and save it, seeding it with
	 * an empty playlist that has this activity's id and modes; the result arrives as
	 * PLAYLIST_EXPANDED.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926324_18f1a4fc06.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1604926324_18f1a4fc06_PlaylistManager.class);
		final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.id = PLAYLIST_ID;
		builder.source = Playlist.PlaylistSource.MANUAL;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.activityClassName = DETAIL_ACTIVITY_CLASS;
		// The manager reads the seed from its static slot, so it must be set before the service is
		// started.
		Podcast_1604926324_18f1a4fc06_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926324_18f1a4fc06_track_files);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926324_18f1a4fc06_track_titles);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926324_18f1a4fc06_track_descriptions);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926324_18f1a4fc06_track_types);
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		// Saving after expanding is why the EXPANDED broadcast handler does not save again.
		intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);

		// Progress shows until the EXPANDED or ERROR broadcast hides it.
		showRefreshAction();
	}

	/**
	 * Maps a sound type to its display name for toasts.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		int stringResId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				stringResId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				stringResId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				stringResId = R.string.alarm_sound;
				break;
			default:
				// Only the three RingtoneManager types are accepted; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(stringResId);
	}

	/**
	 * Check if there is any phone service.
	 *
	 * @return Boolean of whether or not we have phone service
	 */
	private boolean hasPhoneService() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true when no TelephonyManager is available, so only a device reporting
		// PHONE_TYPE_NONE counts as having no phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Check if External Storage is currently mounted / available
	 *
	 * @return True if External Storage is currently mounted, false if not mounted / unavailable
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Wraps the play intent for AudioService; the caller's request code keeps each PendingIntent
	 * distinct.
	 */
	static PendingIntent createPlayPendingIntent(final Context context, final Playlist playlist, final int trackIndex, final String title, final int requestCode) {
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
	}

	/**
	 * Builds a PLAY intent carrying track index, player type 2, playlist id, the manager's action
	 * prefix and an optional title.
	 */
	private static Intent createPlayIntent(final Context context, final Playlist playlist, final int trackIndex, final String title) {
		final Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
				AudioService.class);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
		}
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926324_18f1a4fc06_PlaylistManager.getActionPrefix());
		if (title != null && !title.isEmpty()) {
			playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
		}

		//	Add the load playlist intent
		final Intent loadPlaylistIntent = Podcast_1604926324_18f1a4fc06_PlaylistManager.createLoadIntent(context, PLAYLIST_FILE_NAME);
		// The nested PendingIntent starts the manager's load of the playlist file and gets its own
		// fresh request code.
		playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
				PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0));

		return playIntent;
	}
}
