/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline copy
 * through two bound services, AudioService for the player and AudioCacheService for downloads and
 * saved positions. The shown track is chosen by a TRACK_INDEX intent extra or by the saved "Track"
 * state, and loadTrack fills the header, description, status line and seek bar for that index.
 * onStart fetches the playlist, binds both services and registers three local broadcast receivers.
 * Their callbacks refresh the status text, seek bar, play/pause buttons and menu items, mostly
 * only for broadcasts about the shown item's URI or the player's current track. onStop undoes the
 * bindings and registrations and drops cached view references, so each start repeats the whole
 * setup.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev468896.app500418.AudioService.PlaybackState;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Episode activity for Audio podcast
 */
public class Podcast_1604903985_c4e76cd43a_Episode extends MivorioActivity {

	/**
	 * When true, onCreateOptionsMenu pins the share item to the toolbar with an icon; when false
	 * it removes the share item from the menu.
	 */
	private boolean showShareButton = true;

	/**
	 * Handles player broadcasts sent through LocalBroadcastManager; onStart registers it and
	 * onStop unregisters it, so it acts only between those two calls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				// A missing PLAYER_TYPE extra reads as 0, which never matches the value 2 that
				// this screen sends, so such a broadcast takes the reset branch.
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The new state is applied only when the broadcast is for player type 2, the
				// playlist's current index is the shown track and the broadcast item is that same
				// item; any other combination means some other track owns the player.
				if (playerType == 2 &&
						playlist != null && item != null &&
						playlist.getCurrentIndex() == trackIndex &&
						item.isSameAs(playlist.getCurrentItem())) {
					// PlaybackState.valueOf needs the exact enum constant name; a null extra or an
					// unknown name throws instead of falling through.
					applyPlaybackState(PlaybackState.valueOf(state));
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						// Once this track starts playing, the playlist's current index may have
						// moved, so the go-to-track menu item is re-evaluated.
						updateGoToTrackItem();
					}
				} else {
					// Another track or player is active: the seek bar returns to 0:00, the play
					// button is shown and the time text starts blinking as for a stopped track.
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Position updates for other files are dropped; isCurrentFile also rejects null or
				// empty names, so a broadcast without a FILE extra changes nothing.
				if (isCurrentFile(fileName)) {
					int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						// getSeekBar on the line above has already filled the seekBar field, so it
						// is safe to use directly here.
						seekBar.setProgress(seekPos);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
					}
					if (cacheService != null) {
						// Saving the live position lets refreshSeekBar and updateDownloadProgress
						// restore it later through cacheService.getPosition when the player is no
						// longer on this track.
						cacheService.setPosition(fileName, seekPos);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// No action for this broadcast
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				// This local shadows the field of the same name; the comparison below reaches the
				// field through the qualified outer this. A missing extra reads as -1.
				int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// The screen follows the player to a new track only while this screen's playlist
				// is the one loaded in the service, so a track change in an unrelated playlist is
				// ignored.
				if (trackIndex != Podcast_1604903985_c4e76cd43a_Episode.this.trackIndex
						&& isPlaylistActive()) {
					loadTrack(trackIndex);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Error handling
				if (audioService != null) {
					// The error status is shown only while the player is bound.
					updateStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Handles cache service broadcasts; apart from LOADED, each branch acts only when the
	 * broadcast's URI equals getCurrentUri, so events for other episodes leave this screen alone.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// LOADED matters only for the older shared cache file or this screen's own file,
				// the two files the cache connection merges and selects.
				if (fileName != null &&
						(fileName.equals("audio_cache.dat") ||
						fileName.equals("Podcast_1604903985_c4e76cd43a_cache.dat"))) {
					updateMenuItemVisibility();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// A download start only changes which menu items apply; the status line is left to
				// the downloader's PROGRESS broadcasts.
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						updateMenuItemVisibility();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// DOWNLOADED and ALREADY_IN_CACHE both mean a local copy now exists, so both hide
				// the progress bar, refresh the menus and store DOWNLOADED in the cache entry,
				// with the position when this track is playing.
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						hideDownloadProgress();
						updateMenuItemVisibility();
						updateStatusText(CacheStatus.DOWNLOADED);
						updateCacheEntry(filePath, CacheStatus.DOWNLOADED);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						// The deleted notice stays up for 4.5 seconds before the delayed runnable
						// below replaces it with the real status.
						setStatusText(context.getString(R.string.status_deleted));
						if (handler != null) {
							// The runnable reads the service fields when it runs, not when it is
							// posted, so it copes with services that were unbound in the meantime.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Status priority is player playing, then player paused, then
									// the cache's own status; without a bound player only the
									// cache status is used.
									if (audioService != null) {
										if (audioService.isPlaying()) {
											updateStatusText(CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											updateStatusText(CacheStatus.PAUSED);
										} else if (cacheService != null) {
											updateStatusText(cacheService.getStatus(getCurrentUri()));
										}
									} else if (cacheService != null) {
										updateStatusText(cacheService.getStatus(getCurrentUri()));
									}
									updateMenuItemVisibility();
								}
							}, 4500);
						}
						// The toast is shown even when no handler is present, so the user hears of
						// the deletion either way.
						Toast.makeText(Podcast_1604903985_c4e76cd43a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						// A cancelled download in the cache service shows CANCELLED and lets the
						// menus offer download again.
						updateStatusText(CacheStatus.CANCELLED);
						updateMenuItemVisibility();
					}
				}

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						// A non-empty error message is shown in the formatted error string; a
						// missing or empty one falls back to the generic ERROR label.
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							updateStatusText(CacheStatus.ERROR);
						}
						updateMenuItemVisibility();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Unlike the other cache broadcasts, STATUS_CHANGE carries the file in the FILE
				// extra instead of FROM_URI.
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						String statusValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusValue != null) {
							// The STATUS extra must be an exact CacheStatus constant name; valueOf
							// throws on any other value.
							CacheStatus status = CacheStatus.valueOf(statusValue);
							updateStatusText(status);
							updateMenuItemVisibility();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the file downloader's progress, cancel and error broadcasts for the shown item; each
	 * one is matched on its FROM_URI extra.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						// Missing byte counts read as 0, and a total of 0 means the size is
						// unknown.
						long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

						// With a known size the status reads "x of y" and the progress bar
						// follows; for example 2,500,000 of 10,000,000 bytes sets max 10,000,000
						// and progress 2,500,000 with the bar visible. With an unknown size only
						// the byte count is shown and the bar is left alone.
						if (totalBytes > 0) {
							setStatusText(FormatUtils.formatByteRange(context, progressBytes,
									totalBytes,
									context.getString(R.string.downloading_x_of_y_bytesize)));
							// FormatUtils.toIntExact turns the long byte counts into the int
							// values that ProgressBar takes.
							setDownloadProgressBar(FormatUtils.toIntExact(progressBytes),
									FormatUtils.toIntExact(totalBytes));
						} else {
							setStatusText(FormatUtils.formatByteSize(context, progressBytes,
									context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuItemVisibility();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						updateStatusText(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItemVisibility();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String filePath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filePath != null && filePath.length() > 0) {
					if (filePath.equals(getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							updateStatusText(CacheStatus.ERROR);
						}
						// The progress bar is hidden after an error so a stale partial bar does
						// not remain on screen.
						hideDownloadProgress();
						updateMenuItemVisibility();
					}
				}
			}
		}
	}

	/**
	 * Click handler for the play button and for the controls area while it is not playing; it
	 * starts the shown track in the mode read from preferences in onStart.
	 */
	private class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startPlayback(playMode);
			
			String playButtonCommand = getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
		}
	}
	/**
	 * Click handler for the pause button and for the controls area while playing; pausePlayback
	 * itself checks that the player is on this track.
	 */
	private class PauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	// Context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * The ids from 11 to 19 are used as item ids in onCreateContextMenu and matched again in
	 * onContextItemSelected, so they must stay distinct from each other.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Name of this screen's cache file; it is selected as the cache service's current file on
	 * connect and again in onStart when the service is already bound.
	 */
	private static final String CACHE_FILE_NAME = "Podcast_1604903985_c4e76cd43a_cache.dat";

	/**
	 * Gates the download items in both the context menu and onPrepareOptionsMenu; while false,
	 * neither menu offers a download.
	 */
	private static boolean downloadsEnabled = true;

	// Helper used for the license check
	private static MivorioActivity.AdHelper activityHelper = new MivorioActivity.AdHelper();

	/**
	 * Index of the playlist activity class, looked up once in onCreate while it is still -1.
	 */
	int cacheId = -1;
	
	/**
	 * Local broadcast manager used to register and unregister the three receivers.
	 */
	private LocalBroadcastManager broadcastManager;

	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	// Menu items
	private MenuItem gotoTrackItem;
	/**
	 * The menu item references are null until onCreateOptionsMenu runs; every visibility helper
	 * skips a null item.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Controls
	private ProgressBar downloadProgress;
	/**
	 * The views are looked up lazily and kept; onStop clears statusText and seekBar so the next
	 * start looks them up again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View controlsView;
	
	/**
	 * -1 means no track is loaded yet; getCurrentUri then returns an empty string, which matches
	 * no broadcast URI.
	 */
	private int trackIndex = -1;
	/**
	 * Flipped on each blink tick to alternate the current-time text between visible and invisible.
	 */
	private boolean blinkVisible;
	
	/**
	 * STREAM until onStart replaces it with the player type from preferences.
	 */
	private PlayerType playMode = PlayerType.STREAM;

	/**
	 * Created during field initialisation, so it posts to the thread that built the activity; the
	 * delayed status restore after a deletion runs there.
	 */
	private final Handler handler = new Handler();
	
	private int backgroundColor;
	/**
	 * ARGB tint for the icons and the time and status texts; applyTintColor replaces it with the
	 * given color or one from the toolbar theme.
	 */
	private int tintColor = 0xdfffffff;
	
	/**
	 * audioBindRequested is set before bindService so onStart and startAudioService do not bind
	 * twice while a connection is pending; audioBound turns true only once the service instance
	 * arrives.
	 */
	private boolean audioBound;
	private boolean audioBindRequested;
	private ServiceConnection audioConnection;
	private AudioService audioService;
	
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private ServiceConnection cacheConnection;
	private AudioCacheService cacheService;
	
	/**
	 * Shared playlist fetched from the playlist manager; the audio connection may swap it for the
	 * service's own copy so both read the same current index.
	 */
	private Playlist playlist;
	
	/**
	 * Blink timer created in onCreate with createBlinkRunner; it is stopped in onDestroy.
	 */
	private BlinkTimer blinker;
	
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Updates the seek bar once a second while this track plays. It reschedules itself only while
	 * the service reports playing, so a pause or stop ends the loop, and it moves the bar only
	 * when the service's current index is the shown track.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
				boolean playlistMatch = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				boolean indexMatch = playlistMatch && audioService.currentIndex == trackIndex;
				if (indexMatch) {
					int seekPos = audioService.getPosition();
					// A zero or negative position shows as 0:00 instead of being formatted.
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Builds the player connection: it resolves the weakly held service, reconciles the screen's
	 * playlist with the service's, and refreshes the seek bar and menus.
	 */
	private ServiceConnection createAudioConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder binder) {
				// The binder wraps the service in a weak reference; if that reference is already
				// cleared, the callback returns early and audioBound stays false.
				WeakBinder svcBinder = (WeakBinder) binder;
				audioService = (AudioService) svcBinder.reference.get();
				if (audioService == null) return;
				audioBound = true;
				refreshSeekBar();
				if (playlist != null) {
					Playlist activePlaylist = audioService.getPlaylist();
					// Empty service playlist: this screen's playlist is handed over. Same
					// playlist: the service's copy is adopted. Another playlist that is preparing,
					// playing or paused: it is left alone. Any other playlist: it is replaced with
					// this one.
					if (activePlaylist == null || activePlaylist.size() == 0) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					} else if (playlist.isSamePlaylist(activePlaylist)) {
						// Use the service's copy of the playlist
						playlist = activePlaylist;
					} else if (activePlaylist.state == PlaybackState.Preparing ||
							activePlaylist.state == PlaybackState.Playing ||
							activePlaylist.state == PlaybackState.Paused) {
						// Leave the active playlist untouched
					} else {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					// Rebuilding the options menu makes onPrepareOptionsMenu re-check the
					// go-to-track item against the new playlist state.
					supportInvalidateOptionsMenu();

					if (audioService != null &&
							playlist.getCurrentIndex() == trackIndex) {
						// When the player is paused on this exact item, the blinking stops so the
						// paused position stays steady on screen.
						if (audioService.state == PlaybackState.Paused) {
							AudioItem selectedItem = playlist.getCurrentItem();
							if (selectedItem != null) {
								AudioItem playerItem = audioService.getCurrentItem();
								if (selectedItem.isSameAs(playerItem)) {
									stopBlinking();
								}
							}
						}
					}
				} else {
					// Without a playlist of its own, the screen adopts the service's playlist when
					// it is a type-2 player whose recorded activity matches this class, either by
					// full class name or by containing its activity name, and then loads that
					// playlist's current track.
					Playlist activePlaylist = audioService.getPlaylist();
					if (activePlaylist != null && activePlaylist.size() > 0 &&
							audioService.getPlayerType() == 2) {
						String activity = Podcast_1604903985_c4e76cd43a_Episode.this.getClass().getName();
						if (activity.equals(activePlaylist.activityClassName) ||
							activity.contains(activePlaylist.activityName)) {
							playlist = activePlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				// The service is dropped on disconnect so every later call falls back to its
				// null-service paths.
				audioBound = false;
				audioService = null;
			}
		};
	}
	
	private ServiceConnection createCacheConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder binder) {
				// Builds the cache connection: it resolves the weakly held cache service, selects
				// this screen's cache file, and restores the shown track's status, saved position
				// and menu items.
				WeakBinder svcBinder = (WeakBinder) binder;
				cacheService = (AudioCacheService) svcBinder.reference.get();
				cacheBound = true;
				if (cacheService != null) {
					// The older shared cache file is merged into this screen's file, and this
					// screen's file is then selected, before any status lookup for the track.
					cacheService.mergeAndDelete("audio_cache.dat");
					cacheService.setCurrentFile(CACHE_FILE_NAME);
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							updateCacheStatus(selectedItem.uri);
							// The saved position is restored only when the player is not on this
							// track; otherwise the live position from refreshSeekBar is kept.
							boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
							if (!isPlaying) {
								updateDownloadProgress(selectedItem.uri);
							}
						}

						updateMenuItemVisibility();
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				cacheBound = false;
				cacheService = null;
			}
		};
	}

	/**
	 * startService keeps the player running apart from this screen's binding; the bind happens
	 * only when no connection exists yet, and otherwise the seek bar is refreshed against the
	 * bound service.
	 */
	private void startAudioService(final Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}

	/**
	 * Skips an id that is already in the menu, so each id appears at most once however many checks
	 * add it.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
		MenuItem item = menu.findItem(itemId);
		if (item == null) {
			menu.add(0, itemId, 0, resourceId);
		}
	}

	/**
	 * A NONE status, either unknown to the cache or with the cache unbound, is replaced by the
	 * given default; for example NONE with default PLAYING gives PLAYING, while DOWNLOADED stays
	 * DOWNLOADED.
	 */
	private CacheStatus getCacheStatus(String fileName, CacheStatus defaultValue) {
		CacheStatus status;
		if (cacheService != null) {
			status = cacheService.getStatus(fileName);
		} else {
			status = CacheStatus.NONE;
		}
		if (status == CacheStatus.NONE) {
            status = defaultValue;
        }
        return status;
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label; every other status shows
	 * its label.
	 */
	private void updateStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText =  (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * The bar is visible only while progress is below total; at 10,000,000 of 10,000,000, or with
	 * both at 0, it is hidden.
	 */
	private void setDownloadProgressBar(int progress, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Maps a player state to buttons, blinking, seek bar and status text; updatePlaybackUi applies
	 * the same mapping to the service's current state.
	 */
	private void applyPlaybackState(PlaybackState state) {
		CacheStatus status;
		updatePlayPauseButtons(state == PlaybackState.Playing);
		if (state == PlaybackState.Playing) {
			refreshSeekBar();
			startBlinking();
			// A more specific cache status such as DOWNLOADED is preferred to the generic PLAYING
			// label while the track plays.
			status = getCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
			updateStatusText(status);
		} else if (state == PlaybackState.Paused) {
			stopBlinking();
			status = CacheStatus.PAUSED;
			updateStatusText(status);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			startBlinking();
			status = getCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
			updateStatusText(status);
		} else if (state == PlaybackState.Preparing) {
			startBlinking();
			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				// "Buffering" is shown only for a downloadable item that has no cached copy;
				// local, asset and cached items keep their current status while preparing.
				if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
					String loadMessage = getString(R.string.buffering);
					setStatusText(loadMessage);
				}
			}
		}
	}

	/**
	 * With the player on this track, its position is stored together with the status. Otherwise
	 * the status is stored alone, and -1 marks that no position is known.
	 */
	private void updateCacheEntry(String file, CacheStatus status) {
		// Nothing is written while the cache service or the playlist is missing.
		if (file != null && cacheService != null && playlist != null) {
			int seekPos = isCurrentTrackPlaying()
					? audioService.getPosition()
					: -1;
			if (seekPos != -1) {
				cacheService.setPositionAndStatus(file, seekPos, status);
			} else {
				cacheService.setStatus(file, status);
			}
		}
	}

	/**
	 * Starts the shown track. Local files and assets play at once; live streams are skipped here.
	 * A downloadable item plays its cached copy if there is one, streams when the mode is STREAM,
	 * and otherwise starts a download.
	 */
	private void startPlayback(PlayerType selectedPlayMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The service gets this playlist and autoplay before the PLAY intent, so the
				// TRACK_INDEX sent below points into this playlist.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					// The seek bar's progress, in milliseconds, becomes the start position and is
					// also saved in the cache for later resumes.
					int seekPosition = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (cacheService != null) {
						cacheService.setPosition(item.uri, seekPosition);
					}
					updateStatusText(CacheStatus.PLAYING);
					startAudioService(playIntent);
				} else if (item.isLiveStream()) {
					// Stream-only items are not started from here
				} else if (item.isDownloadable()) {
					if (cacheService != null) {
						if (cacheService.isCached(item.uri)) {
							Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
							cacheService.setPosition(item.uri, seekPosition);
							// A cached item shows STREAMING only if the service is already
							// streaming this same file; otherwise it shows PLAYING.
							CacheStatus status = audioService != null && 
									isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ?
									CacheStatus.STREAMING : 
									CacheStatus.PLAYING;
							updateStatusText(status);
							startAudioService(playIntent);
						} else {
							if (selectedPlayMode == PlayerType.STREAM) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								cacheService.setPosition(item.uri, seekPosition);
								// In stream mode the label is PLAYING only when the service is
								// already playing a local copy of this file; otherwise it is
								// STREAMING.
								CacheStatus status = audioService != null && 
										isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ?
										CacheStatus.PLAYING : 
										CacheStatus.STREAMING;
								updateStatusText(status);

								startAudioService(intent);
							} else if (canStartDownload(item.uri)) {
								String fileName = item.uri;
								if (fileName != null && fileName.length() > 0) {
									if (StorageUtils.isStorageAvailable()) {
										// The current seek position is saved before the download
										// so it is available when playback starts afterwards.
										cacheService.setPosition(item.uri, getSeekPosition());
										// A false return means the cache service did not start the
										// download, which is reported by a toast.
										if (!cacheService.download(fileName, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						// Downloadable items need the bound cache service; without it a toast is
						// shown and nothing starts.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Exactly one of the play and pause buttons is visible, and a click on the controls area
	 * performs the opposite of the current state.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			// Controls click listener
			if (playing) {
				controlsView.setOnClickListener(pauseClickListener);
			} else {
				controlsView.setOnClickListener(playClickListener);
			}
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when the cache is unbound, or when the file is already queued, downloading, downloaded
	 * or playing.
	 */
	private boolean canStartDownload(String fileName) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(fileName);
		return status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING;
	}

	private boolean isDownloading(String fileName) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(fileName);
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Used for the cancel item, which applies to queued downloads as well as running ones.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		if (cacheService == null) return false;
		CacheStatus status = cacheService.getStatus(fileName);
		return status == CacheStatus.QUEUED ||
				status == CacheStatus.DOWNLOADING;
	}

	/**
	 * Makes selectedIndex the shown track and fills every episode view for it; an index with no
	 * item leaves trackIndex and the screen as they were.
	 */
	private void loadTrack(int selectedIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(selectedIndex);
			if (item != null) {
				trackIndex = selectedIndex;
				String title = item.title;
				String description = item.description;
				String date = "";
				if (item.date != null && item.date.length() > 0) {
					// A parsable date is shown relative to now at minute resolution, with
					// abbreviated units and month; an unparsable date is shown as stored.
					Date dte = DateParser.parse(item.date);
					Date toDay = new Date();
					if (dte != null){
						date = DateUtils.getRelativeTimeSpanString(dte.getTime(), toDay.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.date;
					}
				}

				TextView header = (TextView)findViewById(R.id.title_text);
				if (header != null) {
					header.setText(title);
				}

				TextView text = (TextView)findViewById(R.id.track_text);
				String trackPosition;
				if (trackIndex != -1 && playlist != null) {
					// The position is one-based, so index 2 in a playlist of 10 reads "3 of 10".
					trackPosition = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (text != null) {
						text.setText(trackPosition);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				text = (TextView)findViewById(R.id.date_text);
				if (date == null || date.length() == 0) {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				} else {
					if (text != null) {
						text.setText(date);
						text.setVisibility(View.VISIBLE);
					}
				}

				// A null description is replaced by the no-description string; an empty one is
				// shown as empty.
				text = (TextView)findViewById(R.id.description_text);
				if (text != null) {
					if (description == null) {
						description = getString(R.string.no_description);
					}
					text.setText(description);
				}
				
				text = (TextView)findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				TextView textToUse = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if (artist != null && artist.length() > 0) {
					if (text != null) {
						text.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textToUse != null) {
						textToUse.setText(artist);
						textToUse.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textToUse != null) {
						textToUse.setVisibility(View.GONE);
					}
				}

				// The progress bar stays visible only while the cache reports DOWNLOADING for this
				// item.
				updateCacheStatus(item.uri);
				boolean isDownloadingFile = getCacheStatus(item.uri) == CacheStatus.DOWNLOADING;
				if (!isDownloadingFile) {
					hideDownloadProgress();
				}

				// The item's duration is in seconds while the seek bar counts milliseconds, so
				// 1800 seconds gives a max of 1,800,000. A zero duration keeps the previous max
				// and total text.
				if (item.duration > 0) {
					setTotalTimeText(FormatUtils.formatDuration(item.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}

				// Restores the saved playback position for this item, or 0:00 when none is stored.
				updateDownloadProgress(item.uri);

				// Menus and playback controls are refreshed last, after trackIndex and the views
				// reflect the new item.
				updateGoToTrackItem();
				updateMenuItemVisibility();
				updatePlaybackUi();

				String pageTitle = getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
				new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, cacheId)).append(")");
			}
		}
	}

	/**
	 * Null and empty names never match, so a missing extra cannot match an empty current URI.
	 */
	private boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri());
	}

	/**
	 * Returns NONE when the cache service is not bound.
	 */
	private CacheStatus getCacheStatus(String fileName) {
		CacheStatus value = CacheStatus.NONE;
		if (cacheService != null) {
			value = cacheService.getStatus(fileName);
		}
		return value;
	}

	private void setStatusText(String text) {
		if (statusText == null) {
			statusText =  (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Does nothing while the cache service is unbound, so the status line keeps its previous text.
	 */
	private void updateCacheStatus(String fileName) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			updateStatusText(status);
		}
	}

	/**
	 * Despite its name, this restores the saved playback position: a positive value moves the seek
	 * bar and time text, anything else resets them to 0:00.
	 */
	private void updateDownloadProgress(String filePath) {
		if (cacheService != null) {
			int seekPos = cacheService.getPosition(filePath);
			if (seekPos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPos);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
				}
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText =  (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText =  (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Looks up the seek bar only while the field is null, so the view found after a restart is
	 * cached again.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar =  (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * True when the service is bound and holds the same playlist as this screen, whichever track
	 * it is on.
	 */
	private boolean isPlaylistActive() {
		return audioService!= null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index with the shown track, without consulting the
	 * service.
	 */
	private boolean isCurrentTrackSelected() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Checks only the service's playlist and index, not its state, so it is also true while that
	 * track is stopped.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex;
	}
	
	/**
	 * PAUSED is stored in the cache before the PAUSE intent is sent; when the player is on another
	 * track, or unbound, nothing happens.
	 */
	private void pausePlayback() {
		if (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.currentIndex == trackIndex) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * Returns the seek bar position in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex.
	 */
	private String getCurrentUri() {
		String fileName = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				fileName = item.uri;
			}
		}
		return fileName;
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The item shows when the service holds this playlist but its current index differs from the
	 * shown track; the menu is rebuilt only when visibility actually changes.
	 */
	private void updateGoToTrackItem() {
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem.isVisible();
			boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentTrackSelected(); 
			if (wasVisible != shouldBeVisible) {
				gotoTrackItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the download, cancel and delete items from the cache state and rebuilds the menu only
	 * if one of them changed; the rebuild runs onPrepareOptionsMenu, which recomputes all three
	 * and also shows cancel for queued files.
	 */
	private void updateMenuItemVisibility() {
		boolean changed = false;
		if (cacheService != null && playlist != null) {
			String fileName = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel apply only to downloadable items that are not yet cached; delete
			// applies only once a cached copy exists.
			boolean showAudioMenuItems = item != null && item.isDownloadable() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean shouldBeVisible = showAudioMenuItems && canStartDownload(fileName);
				if (wasVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = showAudioMenuItems && isDownloading(fileName);
				if (wasVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean shouldBeVisible = (item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri());
				if (wasVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					changed = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					changed = true;
				}
			}
		}

		if (changed) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Reads the service's current state and applies the same mapping as applyPlaybackState;
	 * without a bound service nothing changes.
	 */
	private void updatePlaybackUi() {
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			CacheStatus status;
			PlaybackState state = audioService.getState();
			if (state == PlaybackState.Playing) {
				refreshSeekBar();
				startBlinking();
				status = getCacheStatus(getCurrentUri(), CacheStatus.PLAYING);
				updateStatusText(status);
			} else if (state == PlaybackState.Paused) {
				stopBlinking();
				status = CacheStatus.PAUSED;
				updateStatusText(status);
			} else if (state == PlaybackState.Stopped) {
				resetSeekBar();
				startBlinking();
				status = getCacheStatus(getCurrentUri(), CacheStatus.STOPPED);
				updateStatusText(status);
			} else if (state == PlaybackState.Preparing) {
				startBlinking();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri))) {
						String loadMessage = getString(R.string.buffering);
						setStatusText(loadMessage);
					}
				}
			}
		}
	}

	/**
	 * Moves the bar to 0 and the time text to 0:00 without touching the saved cache position.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar =  (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * The seek bar is always looked up again here, because onStop clears the field. The bar shows
	 * live service values when the player is prepared on this track, and the cached position
	 * otherwise. It also installs the drag listener and sets the play/pause buttons.
	 */
	private void refreshSeekBar() {
		seekBar =  (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
			if (audioService.isPrepared() && isCurrentTrack) {
				// The bar's max comes from the service's duration in milliseconds, which replaces
				// the estimate from item.duration.
				seekBar.setMax(audioService.getDuration());
				int seekPos = audioService.getPosition();
				if (seekPos > 0) {
					seekBar.setProgress(seekPos);
					setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
				if (audioService.isPlaying()) {
					// The one-second progress loop starts only while the service is actually
					// playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null) {
					int seekPos = cacheService.getPosition(item.uri);
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					// Without the cache service or an item, only the bar is reset and the time
					// text keeps its value.
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only drags by the user are handled, so setProgress calls from code do not
					// seek back into the player.
					if (fromUser) {
						if (audioService != null) {
							boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
							boolean isCurrentTrack = isCurrentPlaylist && audioService.currentIndex == trackIndex;
							// The player seeks only when it is on this track; the new position is
							// saved in the cache in either case, so it becomes the start point the
							// next time play is pressed.
							if (isCurrentTrack) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
							if (cacheService != null) {
								cacheService.setPosition(getCurrentUri(), progress);
							}
						}
					}
				}
			});

			// The pause button shows only when the service is playing and the shown track is its
			// current track.
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	private void stopBlinking() {
		if (blinker != null) {
			blinker.stop();
		}
	}

	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTimeText or resetSeekBar,
	 * so blinking never starts before the time view is found.
	 */
	private void startBlinking() {
		if (blinker != null && currentTimeText != null) {
			blinker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tick flips the time text between visible and invisible; the tick timing belongs to
	 * BlinkTimer.
	 */
	private Runnable createBlinkRunner() {
		return new Runnable() {
			@Override
			public void run() {
				if (currentTimeText != null) {
					currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
			}
		};
	}

	/**
	 * A background color of -1 keeps the current layout backgrounds; the text color, including -1,
	 * is passed on to applyTintColor.
	 */
	@Override
	protected final void applyColors(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
			this.backgroundColor = backgroundColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(this.backgroundColor);
			}
			layout = (LinearLayout)findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(this.backgroundColor);
			}
		}

		// The tint is applied after the backgrounds so icons and texts get their color even when
		// the background is left unchanged.
		applyTintColor(textColor);
	}

	/**
	 * A color of -1 takes the text color of the toolbar theme; if the theme attribute is not set,
	 * tintColor keeps its previous value.
	 */
	private void applyTintColor(int textColor) {
		if (textColor == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				tintColor = textColor;
			}
		} else {
			tintColor = textColor;
		}
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			// SRC_IN recolors the icon's opaque pixels with the tint and keeps its shape.
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView)findViewById(R.id.status_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView)findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView)findViewById(R.id.track_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
		textView = (TextView)findViewById(R.id.date_text);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		// The activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}
	
	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return activityHelper.isEnabled(this,
				"none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * finish is called before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Handles the long-press menu that onCreateContextMenu builds. Download and delete work even
	 * while the cache service is unbound by sending the matching intent to AudioCacheService with
	 * the current URI.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		Intent intent;
		PendingIntent pendingIntent;
		switch (item.getItemId()) {
			case MENU_PLAY:
				startPlayback(playMode);
				
				String playCommand = getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
		
				return true;
			case MENU_PAUSE:
				// Pause is sent only when the player is on the shown track.
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				return true;
			case MENU_STOP:
				if (isPlaylistActive()) {
					intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case MENU_REWIND:
				if (isPlaylistActive()) {
					// Rewind clears the position of the playlist's current item, the one the
					// player is on; the bar is reset only when that is also the shown track.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							cacheService.setPosition(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			case MENU_PLAY_STREAM:
				startPlayback(PlayerType.STREAM);

				String streamCommand = getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
		
				return true;
			case MENU_DOWNLOAD:
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(trackIndex);
					if (playlistItem != null) {
						// Each download-and-play request gets a new request code, so its
						// PendingIntent is not merged with an earlier one.
						int requestCode = RequestCodes.next();
						pendingIntent = Podcast_1604903985_c4e76cd43a.createPlayPendingIntent(this,
								playlist, trackIndex, playlistItem.title, requestCode);
						if (cacheService != null) {
							cacheService.download(getCurrentUri(), false, true, pendingIntent);
						} else {
							intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}

						String downloadCommand = getString(R.string.Podcast_1604903985_c4e76cd43a_activity_title);
					}
				}
				return true;
			case MENU_CANCEL_DOWNLOAD:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case MENU_DELETE:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the buttons and context menus, and applies the theme tint;
	 * playlist loading and service binding wait until onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		audioConnection = createAudioConnection();
		cacheConnection = createCacheConnection();

		setActivityTitle(R.string.Podcast_1604903985_c4e76cd43a_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated layout keeps the root id from its own layout
			// instead of taking the stub's id.
			stub.setInflatedId(-1);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// The blinker is created before the buttons are wired, so any callback that starts
		// blinking finds it set.
		blinker = new BlinkTimer(createBlinkRunner());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (controlsView == null) {
			controlsView = findViewById(R.id.buttons);
		}
		if (controlsView != null) {
			registerForContextMenu(controlsView);
		}
		if (cacheId == -1) {
			cacheId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604903985_c4e76cd43a");
		}
		
		if (savedInstanceState != null) {
			// The restored index is loaded later by onStart, which calls loadTrack with it once
			// the playlist has been fetched.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1604903985_c4e76cd43a_PlaylistManager.getCurrentPlaylist();
				loadTrack(selectedIndex);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 takes the tint from the toolbar theme until applyColors supplies a color.
		applyTintColor(-1);
	}

	/**
	 * Builds the long-press menu only when the cache is bound and a playlist is set. A
	 * downloadable item without a cached copy gets download, cancel, stream, pause and stop; any
	 * other item gets play, pause and stop. Rewind and delete are added after either branch.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
			
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			boolean showAudioMenuItems = item != null && item.isDownloadable() && !cacheService.isCached(getCurrentUri());
			if (showAudioMenuItems) {
				if (downloadsEnabled && canStartDownload(getCurrentUri())) {
					addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUri())) {
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				boolean canStream = false;
				String fileName = getCurrentUri();
				CacheStatus status;
				if (cacheService != null) {
					status = cacheService.getStatus(fileName);
					// Streaming is offered only when the file is not already streaming,
					// downloading, downloaded, playing or paused.
					canStream = status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED;
				}
				if (canStream) {
					addMenuItem(menu, MENU_PLAY_STREAM, R.string.audio_context_menu_stream);
				}

				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService == null) {
					// With the service unbound, isCurrentTrackPlaying is false, so the condition
					// short-circuits before the service is used and play is always offered.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				} else {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind appears only when the bar is past zero, whether the position is live or
			// restored from the cache.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			if (cacheService.isCached(getCurrentUri())) {
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Keeps references to the items whose visibility changes at runtime; onPrepareOptionsMenu and
	 * the update helpers set that visibility later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareButton) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Stops the blinker so its runnable does not keep running after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (blinker != null) {
			blinker.stop();
		}

		super.onDestroy();
	}

	/**
	 * A new intent for a running screen is stored with setIntent so a later onStart sees it; the
	 * latest shared playlist is adopted and a given TRACK_INDEX is loaded at once.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist savedPlaylist = Podcast_1604903985_c4e76cd43a_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				playlist = savedPlaylist;
			}
			int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (selectedIndex != -1) {
				loadTrack(selectedIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.delete:
				if (cacheService != null) {
					cacheService.delete(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			case R.id.download:
				if (cacheService != null) {
					cacheService.download(getCurrentUri(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case R.id.goto_current_track:
				if (playlist != null) {
					// An index of -1 means the playlist has no current track, which is reported by
					// a toast.
					int playIndex = playlist.getCurrentIndex();
					if (playIndex != -1) {
						loadTrack(playIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.rewind:
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							cacheService.setPosition(audioItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			case R.id.stop:
				if (isPlaylistActive()) {
					startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
				}
				return true;
			case R.id.preferences:
				Intent settingsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(settingsIntent);
				return true;
			// The text is built as "Title (Artist, Album, Date) uri" from whichever parts are
			// present; for example title "T" with only album "B" gives "T (B) uri". With a
			// playlist but no item at trackIndex, the description becomes empty.
			case R.id.share:
				String shareText = "";
				String description = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						String title = audioItem.title;
						String author = audioItem.artist;
						String album = audioItem.album;
						String pubDate = audioItem.date;
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;
						if (hasAuthor || hasAlbum || hasPubDate) {
							title += " (";
							if (hasAuthor) {
								title += author;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasPubDate) {
									Date pubDateValue = DateParser.parse(pubDate);
									if (pubDateValue != null)
										title += ", " + DateUtils.formatDateTime(this, pubDateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasAlbum) {
								title += album;
								if (hasPubDate) {
									Date pubDateValue = DateParser.parse(pubDate);
									if (pubDateValue != null)
										title += ", " + DateUtils.formatDateTime(this, pubDateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasPubDate) {
								Date pubDateValue = DateParser.parse(pubDate);
								if (pubDateValue != null)
									title += DateUtils.formatDateTime(this, pubDateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}
							title += ")";
						}
						shareText = title + " " + audioItem.uri;
					}
					description = shareText;
				}
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The built description is placed into the listening_to format string and offered
				// to any app that accepts plain text.
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, description));
				startActivity(shareIntent);
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes every runtime item each time the menu is shown; unlike updateMenuItemVisibility,
	 * this also applies downloadsEnabled and shows cancel for queued files.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playIndex = playlist.getCurrentIndex();
				// Go to track is visible only when the service holds this playlist and its current
				// index is set and differs from the shown track.
				gotoTrackItem.setVisible(isCurrentPlaylist && playIndex != -1 && playIndex != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadsEnabled && cacheService != null && playlist != null) {
			String fileName = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean showAudioMenuItems = item != null && item.isDownloadable() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				downloadItem.setVisible(showAudioMenuItems && canStartDownload(fileName));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showAudioMenuItems && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible((item != null) && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shown index so onCreate can restore it after recreation.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Fetches the playlist and loads the track, reads the play mode, binds both services,
	 * registers the receivers, and finally refreshes the seek bar against whatever is bound by
	 * then.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1604903985_c4e76cd43a_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A new screen takes TRACK_INDEX from the intent; a restored or restarted screen
			// reloads its own index.
			if (trackIndex == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (selectedIndex != -1) {
						loadTrack(selectedIndex);
					}
				}
			} else {
				loadTrack(trackIndex);
			}
		}

		playMode = PodcastPreferences.getPlayerType(this);

		// The requested flag stops a second bind while the first connection is still pending.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;
			Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// The player is only bound here, not started; startAudioService calls startService
			// once playback begins.
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so it keeps running after this screen
			// unbinds; BIND_IMPORTANT raises its priority while bound.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else {
			// When already bound, the cache file merge and selection run again so this screen's
			// file is current after a restart.
			if (cacheBound) {
				if (cacheService != null) {
					cacheService.mergeAndDelete("audio_cache.dat");
					cacheService.setCurrentFile(CACHE_FILE_NAME);
				}
			}
		}

		// Each receiver is created and registered only while its field is null; onStop clears the
		// fields, so every start registers a fresh set.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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

		if (downloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver, downloadFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter stateFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			stateFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, stateFilter);
			}
		}

		// Runs after the bind requests, but a binding just requested arrives later, when its
		// connection callback refreshes the seek bar again.
		refreshSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Called before unbinding, while cacheService still holds the bound instance or null.
		AudioCacheService.release(this, cacheService);
		// A pending bind request is also undone here, so the connection is not left registered
		// when the service arrives after the stop.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Clearing these forces fresh lookups after the next start.
		statusText = null;
		seekBar = null;
	}
}
