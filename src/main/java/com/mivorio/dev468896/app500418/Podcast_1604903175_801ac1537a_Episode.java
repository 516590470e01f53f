/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, seek, stream,
 * download, cancel, delete and share it. In onStart the activity loads the playlist and binds to a
 * playback service and an audio cache service, then registers local receivers for playback,
 * file-download and cache broadcasts; onStop unbinds and unregisters. trackIndex is the shared
 * cursor: showTrack sets it, and most helpers reach the shown item through it, often via
 * getCurrentFile. The broadcast handlers act only when the broadcast names the episode currently
 * shown. Views are looked up lazily and kept in fields, and onStop clears the seek bar and status
 * text fields so they are looked up again.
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
 * An activity for viewing a single podcast episode.
 */
public class Podcast_1604903175_801ac1537a_Episode extends MivorioActivity {

	/**
	 * Static, so it applies to every instance. It gates the two download entries of the context
	 * menu and the three cache items in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * Shared by all instances. isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();
	/**
	 * Comes from the playlist manager in onStart or onNewIntent. When the bound playback service
	 * holds the same playlist, it is replaced by the service's own instance so both share one
	 * current index.
	 */
	private Playlist playlist;
	/**
	 * Index of the shown episode in playlist. -1 means no episode is shown yet. It is saved under
	 * "Track" in onSaveInstanceState and read back in onCreate.
	 */
	private int trackIndex = -1;
	private int backgroundColor;
	/**
	 * Position of the podcast activity class in the app's activity list, found once in onCreate
	 * and used to build the activity title.
	 */
	int themeIndex = -1;

	// Menu items
	private MenuItem gotoCurrentMenuItem;
	/**
	 * These stay null until onCreateOptionsMenu has run, and the update methods skip any item that
	 * is still null.
	 */
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;

	// Views
	private ProgressBar downloadProgress;
	/**
	 * Cached view lookups. seekBar and statusText are set to null in onStop, so the next access
	 * finds them again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
	 * bar.
	 */
	private boolean shareEnabled = true;

	/**
	 * Play mode used by the play button and the plain play entry of the context menu. onStart
	 * reloads it from the preferences each time.
	 */
	private PlayerType defaultPlayMode = PlayerType.STREAM;

	/**
	 * Set in onCreate. All three receivers are registered through it, so they only get broadcasts
	 * sent inside this app.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Each receiver is non-null only while registered. onStart registers a receiver only when its
	 * field is null, and onStop unregisters it and clears the field, so there is one registration
	 * per start.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloadReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Created with the activity, so the delayed status restore after a delete runs on the same
	 * thread as the other view updates.
	 */
	private final Handler handler = new Handler();
	/**
	 * Default tint for the icons and time texts until applyIconColor replaces it.
	 */
	private int iconColor = 0xDFFFFFFF;
	/**
	 * Single listener instances. updatePlayPauseButtons swaps them on the buttons view without
	 * allocating new ones.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * Non-null only between a successful connection and either a disconnect or onStop. Every use
	 * checks it or calls a helper that checks it.
	 */
	private AudioService audioService;
	/**
	 * Set before bindService so a second onStart does not bind again while the first connection is
	 * still pending. audioBound is set only once the connection arrives.
	 */
	private boolean audioBindPending;
	private boolean audioBound;
	private AudioCacheService cacheService;
	/**
	 * Same pending/bound pair as for the playback service, for the cache connection.
	 */
	private boolean cacheBindPending;
	private boolean cacheBound;

	/**
	 * Returns the cache's own status for the file unless that status is NONE, in which case the
	 * given fallback is returned. An unbound cache also yields NONE through getCacheStatus. For
	 * example, while playing a file the cache reports as DOWNLOADED, the label shows DOWNLOADED;
	 * for a file the cache has no record of, it shows PLAYING.
	 */
	private CacheStatus resolveCacheStatus(String filename, CacheStatus cacheStatus) {
		CacheStatus status = getCacheStatus(filename);
		if (status == CacheStatus.NONE) {
			status = cacheStatus;
		}
		return status;
	}

	/**
	 * startService delivers the PLAY intent on every call and keeps the service running after this
	 * activity unbinds. The bind is made only once; when already bound, onServiceConnected will
	 * not run again, so the seek bar is set up here directly.
	 */
	private void bindPlaybackService(Intent intent) {
		startService(intent);
		if(!audioBound) {
			audioBindPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	// Checks if an item for a given menu item id already exists, and adds it if it isn't there
	private static void addMenuItemIfMissing(ContextMenu contextMenu, int itemId, int stringId) {
		// The check keeps a long-press that rebuilds the menu from adding the same id twice.
		if(contextMenu.findItem(itemId) == null) {
			contextMenu.add(0, itemId, 0, stringId);
		}
	}

	/**
	 * STOPPED and READY clear the status line, and any other status shows its label. The view is
	 * looked up on first use, and nothing happens if the layout has no status text view.
	 */
	private void showCacheStatus(CacheStatus cacheStatus) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ((cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(cacheStatus.getLabel(this));
			}
		}
	}

	/**
	 * Chooses one of three paths for the shown item. Live streams and local files are played
	 * directly. Remote items that cannot be downloaded start nothing. Downloadable items are
	 * played from the cache when cached, streamed when the given type is STREAM, or otherwise
	 * queued for download. It returns early without a playlist, a valid index or an item, and a
	 * missing cache service only shows a toast.
	 */
	private void startPlayback(PlayerType defaultPlayerType) {
		if (this.playlist == null) {
			return;
		}
		if(!this.playlist.isValidIndex(trackIndex)) {
			return;
		}
		// Hands the playlist to an already bound service before the PLAY intent arrives, so the
		// index in the intent refers to this playlist. The player type 2 is the same value the
		// intents carry and the state broadcast handler checks.
		if(this.audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		AudioItem item = this.playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		if (item.isLiveStream() || item.isLocalFile()) {
			// Play directly without caching
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			// Playback starts where the seek bar sits. Storing the same position in the cache lets
			// a later visit restore it.
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
			if(cacheService != null) {
				cacheService.setPosition(item.uri, seekPosition);
			}
			// The status is shown right away, before the service broadcasts its own state change.
			showCacheStatus(CacheStatus.PLAYING);
			bindPlaybackService(intent);
		} else if (item.isLiveStream() || !item.isDownloadable()) {
			// No playback.
		} else {
			// Can play progressively or download or play already cached
			if(cacheService != null) {
				if(cacheService.isCached(item.uri)) {
					// Play from cache
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					cacheService.setPosition(item.uri, seekPosition);
					CacheStatus cacheStatus = CacheStatus.PLAYING;
					// If the service is already streaming this same file, the label says STREAMING
					// rather than PLAYING, because the service keeps using its existing source.
					if(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
						cacheStatus = CacheStatus.STREAMING;
					}
					showCacheStatus(cacheStatus);
					bindPlaybackService(intent);
				} else if(defaultPlayerType == PlayerType.STREAM) {
					// Default player type is stream, so stream
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					cacheService.setPosition(item.uri, seekPosition);
					CacheStatus cacheStatus = CacheStatus.STREAMING;
					// The reverse case: the service is already playing this file from local
					// storage, so the label says PLAYING instead of STREAMING.
					if(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
						cacheStatus = CacheStatus.PLAYING;
					}
					showCacheStatus(cacheStatus);
					bindPlaybackService(intent);
				} else {
					// Otherwise download first
					if(isDownloadable(item.uri)) {
						String filename = item.uri;
						if(filename == null || filename.length() == 0) {
							return;
						}
						if(StorageUtils.isStorageAvailable()) {
							// The seek position is stored before the download starts, so playback
							// that follows the download can resume from it.
							cacheService.setPosition(item.uri, getSeekPosition());
							// A false return from download is reported with a toast. Nothing else
							// is retried.
							if(!cacheService.download(filename, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible, and a click on the surrounding buttons
	 * view performs the opposite of the current state: pause while playing, play otherwise. Each
	 * view is looked up on first use.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if(this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			buttonsView.setOnClickListener(playing? pauseClickListener: playClickListener);
		}
		if(this.playButton != null) {
			this.playButton.setVisibility(playing? View.GONE: View.VISIBLE);
		}
		if(pauseButton != null) {
			pauseButton.setVisibility(playing? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * True for any cache status other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, including
	 * NONE. For example, a CANCELLED file returns true, so downloading is offered again. An
	 * unbound cache returns false.
	 */
	private boolean isDownloadable(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus cacheStatus = cacheService.getStatus(file);
		return cacheStatus != CacheStatus.QUEUED
			&& cacheStatus != CacheStatus.DOWNLOADING
			&& cacheStatus != CacheStatus.DOWNLOADED
			&& cacheStatus != CacheStatus.PLAYING;
	}

	/**
	 * Only DOWNLOADING counts here; a file that is still QUEUED returns false.
	 */
	private boolean isDownloading(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus cacheStatus = cacheService.getStatus(file);
		return cacheStatus == CacheStatus.DOWNLOADING;
	}

	/**
	 * -1 means "use the text colour of the toolbar theme". When that theme attribute resolves to
	 * 0, iconColor keeps its previous value. SRC_IN keeps each icon's shape from its alpha and
	 * fills it with the colour. The same colour is set on the three time and status texts and on
	 * the track and date texts.
	 */
	private void applyIconColor(int foregroundColor) {
		if(foregroundColor != -1) {
			iconColor = foregroundColor;
		}
		else {
			int defaultTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(defaultTheme != 0) {
				iconColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, defaultTheme));
			}
		}
		ImageView imageView = (ImageView)findViewById(R.id.play);
		if(imageView != null) {
			imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if(imageView != null) {
			imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView)findViewById(R.id.time_current);
		if(textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView)findViewById(R.id.status_text);
		if(textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView)findViewById(R.id.time_total);
		if(textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView)findViewById(R.id.track_text);
		if(textView != null) {
			textView.setTextColor(iconColor);
		}
		textView = (TextView)findViewById(R.id.date_text);
		if(textView != null) {
			textView.setTextColor(iconColor);
		}
	}

	/**
	 * Used for the cancel entries: a download can be cancelled both while it waits in the queue
	 * and while it runs.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null) {
			return false;
		}
		CacheStatus cacheStatus = cacheService.getStatus(file);
		return cacheStatus == CacheStatus.QUEUED || cacheStatus == CacheStatus.DOWNLOADING;
	}

	/**
	 * Shows the item at trackNumber and makes it the current track. trackIndex changes only after
	 * the item is found, so an invalid index leaves the previous episode on screen. After filling
	 * the texts it refreshes the cache status, total time, stored progress, menu items and play
	 * controls for the new track.
	 */
	private void showTrack(int trackNumber) {
		if(this.playlist == null) {
			return;
		}
		AudioItem item = this.playlist.getItem(trackNumber);
		if(item == null) {
			return;
		}

		this.trackIndex = trackNumber;

		// Get what we're displaying
		String title = item.title;
		String message = item.description;
		String artist = "";
		String publishDate = "";
		// A parsable date is shown relative to now, for example as a span of minutes or days ago,
		// with abbreviated units and months. If DateParser returns null, the raw date string is
		// shown as it is.
		if(item.date != null && item.date.length() > 0) {
			Date itemDate = DateParser.parse(item.date);
			Date currentDate = new Date();
			if (itemDate != null) {
				publishDate = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				publishDate = item.date;
			}
		}

		TextView view = (TextView) findViewById(R.id.title_text);
		if(view != null) {
			view.setText(title);
		}

		view = (TextView) findViewById(R.id.track_text);
		if((this.trackIndex != -1) && (playlist != null)) {
			// The shown number is one-based. For example, index 0 in a playlist of 12 passes 1 and
			// 12 to the x_of_y string.
			String trackString = getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
			if(view != null) {
				view.setText(trackString);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if(view != null) {
				view.setVisibility(View.GONE);
			}
		}

		view = (TextView) findViewById(R.id.date_text);
		if(publishDate != null && publishDate.length() > 0) {
			if(view != null) {
				view.setText(publishDate);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if(view != null) {
				view.setVisibility(View.GONE);
			}
		}

		view = (TextView) findViewById(R.id.description_text);
		if(view != null) {
			// A missing description is replaced by the no_description text instead of leaving the
			// view empty.
			if(message == null) {
				message = getString(R.string.no_description);
			}
			view.setText(message);
		}

		TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistTextView = (TextView) findViewById(R.id.artist_text);
		if(artist.length() > 0) {
			if(artistHeadingView != null) {
				artistHeadingView.setVisibility(View.VISIBLE);
			}
			if(artistLineView != null) {
				artistLineView.setVisibility(View.VISIBLE);
			}
			if(artistTextView != null) {
				artistTextView.setText(artist);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if(artistHeadingView != null) {
				artistHeadingView.setVisibility(View.GONE);
			}
			if(artistLineView != null) {
				artistLineView.setVisibility(View.GONE);
			}
			if(artistTextView != null) {
				artistTextView.setVisibility(View.GONE);
			}
		}
		refreshCacheStatus(item.uri);
		// Hides a progress bar left over from another episode unless this one is downloading at
		// the moment.
		if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
			hideDownloadProgress();
		}

		// item.duration is in seconds, while the seek bar and every position here are in
		// milliseconds. For example, a duration of 90 gives a maximum of 90000. A duration of 0 or
		// less leaves the total text and the maximum unchanged.
		if(item.duration > 0) {
			setTotalTimeText(FormatUtils.formatDuration(item.duration));
			if(getSeekBar() != null) {
				getSeekBar().setMax(item.duration * 1000);
			}
		}
		refreshProgress(item.uri);

		updateGotoMenuItem();
		updateMenuItems();
		updateControls();
		String playlistName = getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
		String episodeTitle = ActivityUtils.getActivityTitle(this, themeIndex);
		String fullTitle = "Podcast (" + episodeTitle + ")";
	}

	/**
	 * Null or empty names never match. Since getCurrentFile returns "" when no episode is shown,
	 * broadcasts are ignored in that case too.
	 */
	private boolean isCurrentFile(String file) {
		return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
	}

	/**
	 * NONE is returned when the cache service is not bound, so callers cannot tell "unbound" from
	 * "unknown file".
	 */
	private CacheStatus getCacheStatus(String file) {
		if(cacheService != null) {
			return cacheService.getStatus(file);
		}
		return CacheStatus.NONE;
	}

	private void setStatusText(String status) {
		if(statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if(statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Does nothing while the cache service is unbound; the status line keeps its text.
	 */
	private void refreshCacheStatus(String file) {
		if(cacheService != null) {
			CacheStatus cacheStatus = cacheService.getStatus(file);
			showCacheStatus(cacheStatus);
		}
	}

	/**
	 * Restores the position the cache stored for the file. Nothing changes while the cache service
	 * is unbound.
	 */
	private void refreshProgress(String file) {
		if(cacheService != null) {
			int cachePosition = cacheService.getPosition(file);
			// A positive stored position is applied. Otherwise the seek bar goes back to the start.
			if (cachePosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(cachePosition);
				setCurrentTimeText(FormatUtils.formatMilliseconds(cachePosition));
			} else {
				resetSeekBar();
			}
		}
	}

	private void setTotalTimeText(String duration) {
		if(totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if(totalTimeText != null) {
			totalTimeText.setText(duration);
		}
	}

	private void setCurrentTimeText(String duration) {
		if(currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeText != null) {
			currentTimeText.setText(duration);
		}
	}

	/**
	 * Looks the seek bar up on first use or after onStop cleared the field. It may still return
	 * null if the layout has none.
	 */
	private SeekBar getSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * False when either side is missing. Otherwise playlist identity is decided by
	 * Playlist.isSamePlaylist, not by object identity.
	 */
	private boolean isServicePlaylistCurrent() {
		if (audioService == null) {
			return false;
		}

		if (playlist == null) {
			return false;
		}

		return playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Compares the playlist's own current index with the shown track. It does not consult the
	 * service.
	 */
	private boolean isAtCurrentTrack() {
		if (playlist != null) {
			if (playlist.getCurrentIndex() == trackIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the service holds this playlist and its current index is the shown track. It does
	 * not check whether audio is playing, so callers that need that add isPlaying or isPaused.
	 */
	private boolean isPlayingCurrentTrack() {
		return (audioService != null && isServicePlaylistCurrent() && audioService.currentIndex == trackIndex);
	}

	/**
	 * Marks the file PAUSED in the cache before sending PAUSE, so the stored status is already
	 * PAUSED when the state broadcast arrives. Nothing is sent when the service is on another
	 * track.
	 */
	private void pausePlayback() {
		if (isPlayingCurrentTrack()) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	/**
	 * Position in milliseconds as shown by the seek bar. It is 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		if(getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Uri of the shown episode, or "" when there is no playlist or the index is invalid. Callers
	 * compare broadcast file names against this value.
	 */
	private String getCurrentFile() {
		if(playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if(currentItem != null) {
				return currentItem.uri;
			}
		}
		return "";
	}

	private void hideDownloadProgress() {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The item shows only when the service plays this playlist and the playlist's current track
	 * differs from the one shown. The menu is invalidated only when visibility actually flips, so
	 * repeated calls do not rebuild it.
	 */
	private void updateGotoMenuItem() {
		if (gotoCurrentMenuItem != null) {
			boolean currentlyVisible = gotoCurrentMenuItem.isVisible();
			boolean newVisible = (audioService != null)
				&& trackIndex != -1
				&& isServicePlaylistCurrent()
				&& !isAtCurrentTrack();
			if (currentlyVisible != newVisible) {
				gotoCurrentMenuItem.setVisible(newVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes the download, cancel and delete items and invalidates the options menu once, only
	 * if at least one of them changed. Without a cache service or playlist, all three are hidden.
	 */
	private void updateMenuItems() {
		boolean updateNeeded = false;
		if (cacheService != null && playlist != null) {
			boolean currentVisible = false;
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			// visibilityArea means a remote file that is not yet cached. Download and cancel
			// require it.
			boolean visibilityArea = item != null && item.isDownloadable() && !cacheService.isCached(currentFile);

			if (downloadMenuItem != null) {
				currentVisible = downloadMenuItem.isVisible();
				// Download needs a remote uncached file whose status is not already queued,
				// downloading, downloaded or playing.
				boolean newVisible = visibilityArea && isDownloadable(currentFile);
				if (currentVisible != newVisible) {
					downloadMenuItem.setVisible(newVisible);
					updateNeeded = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				currentVisible = cancelDownloadMenuItem.isVisible();
				boolean newVisible = visibilityArea && isDownloading(currentFile);
				if (currentVisible != newVisible) {
					cancelDownloadMenuItem.setVisible(newVisible);
					updateNeeded = true;
				}
			}
			if (deleteMenuItem != null) {
				currentVisible = deleteMenuItem.isVisible();
				// Delete is offered only for a downloadable item the cache holds.
				boolean newVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile());
				if (currentVisible != newVisible) {
					deleteMenuItem.setVisible(newVisible);
					updateNeeded = true;
				}
			}
		} else {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				updateNeeded = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				updateNeeded = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				updateNeeded = true;
			}
		}
		if(updateNeeded) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Brings the buttons, seek bar, blink and status line in line with the service's current
	 * state. It is used after showTrack and does nothing while the service is unbound.
	 */
	private void updateControls() {
		if(audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			AudioService.PlaybackState playbackState = audioService.getState();
			// While playing, the cache status wins over the plain PLAYING label when the cache
			// knows the file, so a downloaded file shows DOWNLOADED.
			if (playbackState == PlaybackState.Playing) {
				setupSeekBar();
				startBlink();
				String currentFile = getCurrentFile();
				CacheStatus cacheStatus = resolveCacheStatus(currentFile, CacheStatus.PLAYING);
				showCacheStatus(cacheStatus);
			} else if (playbackState == PlaybackState.Paused) {
				stopBlink();
				showCacheStatus(CacheStatus.PAUSED);
			} else if (playbackState == PlaybackState.Stopped) {
				resetSeekBar();
				startBlink();
				String currentFile = getCurrentFile();
				CacheStatus cacheStatus = resolveCacheStatus(currentFile, CacheStatus.STOPPED);
				showCacheStatus(cacheStatus);
			} else if (playbackState == PlaybackState.Preparing) {
				startBlink();
				if(playlist == null) {
					return;
				}
				AudioItem currentItem = playlist.getItem(trackIndex);
				if (currentItem == null) {
					return;
				}
				if (currentItem.isDownloadable() && (cacheService == null || !cacheService.isCached(currentItem.uri))) {
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Puts the bar and the current-time text back to zero. It is used when playback stops or is on
	 * another track.
	 */
	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Looks the seek bar up again on every call and returns early when it or the playback service
	 * is missing. When the service is prepared and on the shown track, the bar takes the live
	 * duration and position and, while playing, starts the once-a-second progressUpdater.
	 * Otherwise the bar shows the position the cache stored for this episode. Each call also
	 * installs a fresh change listener and updates the play/pause buttons.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar == null) {
			return;
		}

		if(audioService == null) {
			return;
		}

		boolean isPlaylistPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		boolean isCurrentTrack = isPlaylistPlaying && (audioService.currentIndex == trackIndex);
		if(audioService.isPrepared() && isCurrentTrack) {
			int trackCurrentTime;

			// The service reports duration and position in milliseconds, which replaces the
			// estimate showTrack derived from item.duration.
			seekBar.setMax(audioService.getDuration());
			int currentPosition = audioService.getPosition();
			if(currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				trackCurrentTime = currentPosition;
				setCurrentTimeText(FormatUtils.formatMilliseconds(trackCurrentTime));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int trackTotalTime = audioService.getDuration();
			if(trackTotalTime > 0) {
				setTotalTimeText(FormatUtils.formatMilliseconds(trackTotalTime));
			} else {
				setTotalTimeText("0:00");
			}

			if(audioService.isPlaying()) {
				// The first update is posted one second later. progressUpdater then reposts itself
				// while playback continues.
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			AudioItem selectedItem;
			if(playlist != null) {
				selectedItem = playlist.getItem(trackIndex);
			} else {
				selectedItem = null;
			}
			if (cacheService != null && selectedItem != null) {
				int cachePosition = cacheService.getPosition(selectedItem.uri);
				if (cachePosition > 0) {
					seekBar.setProgress(cachePosition);
					setCurrentTimeText(FormatUtils.formatMilliseconds(cachePosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		// A new listener replaces the previous one on each call, so only one is active.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags act. Calls to setProgress made by the code also reach this
				// method, and without this check they would seek the service to its own position.
				if(fromUser) {
					if(audioService != null) {
						boolean isPlaylistPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
						boolean isCurrentTrack = (isPlaylistPlaying && (audioService.currentIndex == trackIndex));
						// The service is moved only when it is on the shown track. For another
						// track, only the stored cache position changes, so a later start of this
						// episode begins there.
						if(isCurrentTrack) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
						if(cacheService != null) {
							cacheService.setPosition(getCurrentFile(), progress);
						}
					}
				}
			}
		});

		// The pause button shows only when the service is playing this very track. Playing another
		// track shows the play button.
		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
	}

	/**
	 * Moves the bar to the service position once a second. It stops rescheduling when playback is
	 * paused or stopped, when the service is unbound, or when onStop cleared the seek bar.
	 * setupSeekBar restarts it.
	 */
	private final Runnable progressUpdater = new Runnable() {
		public void run() {
			if(seekBar == null) {
				return;
			}
			if(audioService == null) {
				return;
			}
			// A stopped or idle service ends the chain without touching the bar.
			if(!audioService.isPlaying() && !audioService.isPaused()) {
				return;
			}
			boolean isPlaylistPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrentTrack = (isPlaylistPlaying && (audioService.currentIndex == trackIndex));
			if(isCurrentTrack) {
				// A position of 0 or less is shown as 0:00.
				int p = audioService.getPosition();
				if(p > 0) {
					seekBar.setProgress(p);
					setCurrentTimeText(FormatUtils.formatMilliseconds(p));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			if(audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Plays with the preferred mode from the preferences, so streaming or downloading first
	 * depends on that setting.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View view) {
			startPlayback(defaultPlayMode);
			String menuTitle = getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		public void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * The binder carries the service through a reference whose get can return null. In that case
	 * the connection is left as not bound.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			audioService = (AudioService) binder.reference.get();
			if(audioService == null) {
				return;
			}
			audioBound = true;
			setupSeekBar();
			// With a playlist of its own, the activity adopts the service's copy when both are the
			// same playlist. If they differ and the service is preparing, playing or paused, it
			// leaves the service alone. In the remaining cases it hands its own playlist to the
			// service.
			if(playlist != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if(playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
					} else {
						if (servicePlaylist.state == PlaybackState.Preparing || servicePlaylist.state == PlaybackState.Playing || servicePlaylist.state == PlaybackState.Paused) {
							// Don't do anything. Already playing something else
						} else {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The menu is invalidated because the goto item depends on which playlist the
				// service holds.
				supportInvalidateOptionsMenu();
				if(audioService != null) {
					// When the service is paused on this same episode, the blink stops, as a
					// paused state broadcast would do.
					if(playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null) {
							// if the paused item is this track, stop the blink
							if(currentItem.isSameAs(audioService.getCurrentItem())) {
								stopBlink();
							}
						}
					}
				}
			} else {
				// Without a playlist, for example when the activity is opened again while audio
				// already plays, it takes the service's playlist, but only if it was started with
				// player type 2 and names this activity class.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityName = Podcast_1604903175_801ac1537a_Episode.this.getClass().getName();
					if(activityName.equals(servicePlaylist.activityClassName) || activityName.contains(servicePlaylist.activityName)) {
						playlist = servicePlaylist;
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// The service reference is cleared so that every check of audioService treats playback as
		// unavailable.
		public void onServiceDisconnected(ComponentName arg0) {
			audioBound = false;
			audioService = null;
		}
	};

	/**
	 * The cache service gets the same setup on every connect: mergeAndDelete with the shared cache
	 * file, then setCurrentFile with this podcast's file, in that order. onStart repeats the pair
	 * when already bound.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			WeakBinder binder = (WeakBinder) service;
			cacheService = (AudioCacheService) binder.reference.get();
			cacheBound = true;
			if(cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604903175_801ac1537a_cache.dat");
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						refreshCacheStatus(item.uri);
						// The stored position is restored only when the playback service is not on
						// this track; otherwise setupSeekBar shows the live position.
						if (audioService == null
							|| !playlist.isSamePlaylist(audioService.getPlaylist())
							|| audioService.currentIndex != trackIndex) {
							refreshProgress(item.uri);
						}
					}
					// Menu items depend on cache state, which was unknown before the connection.
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			cacheBound = false;
			cacheService = null;
		}
	};

	// Toggles the visibility of the current time text on each tick
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		// Each tick shows or hides the current-time text and flips the flag. Nothing happens until
		// currentTimeText has been looked up.
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Visibility the next tick will apply.
	 */
	private boolean blinkVisible;

	private void stopBlink() {
		if(blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * The blink starts only once the current-time text has been found, and the text is made
	 * visible at once so a stopped blink never leaves it hidden at the start.
	 */
	private void startBlink() {
		if(blinkTimer != null) {
			if(currentTimeText != null) {
				blinkTimer.start();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * -1 for the background leaves both layouts untouched. The foreground value goes to
	 * applyIconColor, where -1 means "use the theme colour".
	 */
	@Override
	protected final void applyColors(int bgColor, int fgColor) {
		if (bgColor != -1) {
			backgroundColor = bgColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(backgroundColor);
			}
			layout = (LinearLayout) findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(backgroundColor);
			}
		}
		applyIconColor(fgColor);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	/**
	 * The list of activity classes comes from a string array resource. onCreate looks up the
	 * podcast activity in it to set themeIndex.
	 */
	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout);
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
	 * Handles the entries added in onCreateContextMenu, ids 11 to 19. Actions that need the cache
	 * service send the same request as an intent to the cache service while it is unbound, except
	 * cancel, which then does nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;

		PlayerType defaultPlayerType;
		switch(item.getItemId()) {
			case 11:
				// Download and play
				if(playlist == null) {
					return true;
				}
				AudioItem currentItem = playlist.getItem(trackIndex);
				if(currentItem == null) {
					return true;
				}
				// A fresh request code keeps this PendingIntent from replacing one made for
				// another episode, since PendingIntents with equal intents and the same request
				// code are reused by the platform.
				int requestCode = RequestCodes.next();
				PendingIntent episodeIntent = Podcast_1604903175_801ac1537a.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
				if(cacheService != null) {
					// The PendingIntent is handed to the cache, which can later use it to start
					// playback of this episode.
					cacheService.download(getCurrentFile(), false, true, episodeIntent);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", episodeIntent);
					startService(intent);
				}
				break;
			case 12:
				// Download
				if(cacheService != null) {
					cacheService.download(getCurrentFile(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case 13:
				// Cancel download
				if(cacheService != null) {
					cacheService.cancelDownload(getCurrentFile());
				}
				return true;
			case 19:
				// Delete
				if(cacheService != null) {
					cacheService.delete(getCurrentFile());
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(cacheIntent);
				}
				return true;
			case 14:
				// Stream
				defaultPlayerType = PlayerType.STREAM;
				startPlayback(defaultPlayerType);
				break;
			case 15:
				// Play with the default player type
				defaultPlayerType = defaultPlayMode;
				startPlayback(defaultPlayerType);
				break;
			case 16:
				// Pause
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
				return true;
			case 17:
				// Stop
				if(!isServicePlaylistCurrent()) {
					return true;
				}
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
				return true;
			case 18:
				// Rewind
				if(!isServicePlaylistCurrent()) {
					return true;
				}
				// The service seeks to 0 and the stored position of the playlist's current item is
				// reset. The shown bar resets only if the service is on the shown track.
				audioService.seekTo(0);
				if(cacheService != null && playlist != null) {
					AudioItem lastItem = playlist.getCurrentItem();
					if (lastItem != null) {
						cacheService.setPosition(lastItem.uri, 0);
					}
				}
				if(getSeekBar() != null) {
					if(isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}

		String menuTitle = getString(R.string.Podcast_1604903175_801ac1537a_activity_title);
		return true;
	}

	/**
	 * Inflates the controls, wires the buttons, finds themeIndex and restores trackIndex. The
	 * episode itself is shown by onStart once the playlist is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604903175_801ac1537a_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Each button gets its click action and a long-press context menu built by
		// onCreateContextMenu.
		if(this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if(this.playButton != null) {
			this.playButton.setOnClickListener(playClickListener);
			registerForContextMenu(this.playButton);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if(themeIndex == -1) {
			themeIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604903175_801ac1537a");
		}

		if(savedInstanceState != null) {
			// Only the index is restored here. onStart shows it once it has loaded the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (trackIndex != -1) {
					showTrack(trackIndex);
				}
			}
		}

		if(playlist != null) {
			if (trackIndex == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast_1604903175_801ac1537a_PlaylistManager.getCurrentPlaylist();
					showTrack(selectedTrack);
				}
			}
		}

		AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		// While this activity is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 selects the toolbar theme colour for the icons and texts.
		applyIconColor(-1);
	}

	/**
	 * Builds the long-press menu from the current cache and playback state. Without a bound cache
	 * or a playlist, only the header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		if(contextMenu == null) {
			return;
		}
		contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		if(cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// This branch covers remote, uncached episodes, where downloading and streaming make
			// sense.
			if(item != null && item.isDownloadable() && !cacheService.isCached(getCurrentFile())) {
				if (downloadEnabled && isDownloadable(getCurrentFile())) {
					addMenuItemIfMissing(contextMenu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(contextMenu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentFile())) {
					addMenuItemIfMissing(contextMenu, 13, R.string.audio_context_menu_cancel_download);
				}

				// Streaming is offered unless the file is streaming, downloading, downloaded,
				// playing or paused. For example, a QUEUED or CANCELLED file still offers stream.
				boolean canStream = false;
				String file = getCurrentFile();
				CacheStatus cacheStatus = getCacheStatus(file);
				if (cacheStatus != CacheStatus.STREAMING
					&& cacheStatus != CacheStatus.DOWNLOADING
					&& cacheStatus != CacheStatus.DOWNLOADED
					&& cacheStatus != CacheStatus.PLAYING
					&& cacheStatus != CacheStatus.PAUSED) {
					canStream = true;
				}

				if (canStream) {
					addMenuItemIfMissing(contextMenu, 14, R.string.audio_context_menu_stream);
				}

				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItemIfMissing(contextMenu, 16, R.string.audio_context_menu_pause);
				}

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(contextMenu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if(audioService == null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(contextMenu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(contextMenu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItemIfMissing(contextMenu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(contextMenu, 17, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind appears only when the bar has moved away from the start.
			if(seekBar != null && seekBar.getProgress() > 0) {
				addMenuItemIfMissing(contextMenu, 18, R.string.audio_context_menu_rewind);
			}

			if(cacheService.isCached(getCurrentFile())) {
				addMenuItemIfMissing(contextMenu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Keeps references to the goto, download, cancel and delete items for the update methods. The
	 * share item is pinned to the action bar with an icon when sharing is on and removed
	 * otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);

		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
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
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy() {
		// The blink timer is stopped so its runnable no longer touches the views of a destroyed
		// activity.
		if(blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	/**
	 * The activity is reused for a new selection. The playlist is replaced only when the manager
	 * has one, and an index of -1 leaves the shown episode as it is.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent); // otherwise getIntent() will still return the old intent

			Playlist newPlaylist = Podcast_1604903175_801ac1537a_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				playlist = newPlaylist;
			}
			int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if(selectedTrack != -1) {
				showTrack(selectedTrack);
			}
		}
	}

	/**
	 * The options menu offers the same cache and playback actions as the context menu, plus goto,
	 * preferences and share.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
			case R.id.download:
				if(cacheService != null) {
					cacheService.download(getCurrentFile(), false);
				} else {
					intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if(cacheService != null) {
					cacheService.cancelDownload(getCurrentFile());
				}
				break;
			case R.id.delete:
				if(cacheService != null) {
					cacheService.delete(getCurrentFile());
				} else {
					Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
					startService(cacheIntent);
				}
				break;
			// Jumps to the playlist's current track. A playlist with no current track (-1) only
			// shows a toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						showTrack(currentTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if(!isServicePlaylistCurrent()) {
					break;
				}
				audioService.seekTo(0);
				if(cacheService != null && playlist != null) {
					AudioItem lastItem = playlist.getCurrentItem();
					if (lastItem != null) {
						cacheService.setPosition(lastItem.uri, 0);
					}
				}
				if(getSeekBar() != null) {
					if(isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case R.id.stop:
				if(!isServicePlaylistCurrent()) {
					break;
				}
				intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
				break;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			case R.id.share:
				// The shared text is the activity title, or, with a playlist, the episode title
				// followed by its details in brackets and its uri. For example, title "Intro",
				// artist "Host", album "Show" and an unparsable date give "Intro (Host, Show) "
				// followed by the uri.
				String messageTitle = "";
				String extraTitle = getTitle().toString();
				if(playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if(currentItem != null) {
						String itemTitle = currentItem.title;
						String actor = currentItem.artist;
						String studio = currentItem.album;
						String releaseDate = currentItem.date;
						boolean hasActor = (actor != null && actor.length() > 0);
						boolean hasStudio = (studio != null && studio.length() > 0);
						boolean hasReleaseDate = (releaseDate != null && releaseDate.length() > 0);
						if(hasActor || hasStudio || hasReleaseDate) {
							itemTitle += " (";
							if(hasActor) {
								itemTitle += actor;
								if(hasStudio) {
									itemTitle += ", " + studio;
								}
								if(hasReleaseDate) {
									Date date = DateParser.parse(releaseDate);
									if (date != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if(hasStudio) {
								itemTitle += studio;
								if(hasReleaseDate) {
									Date date = DateParser.parse(releaseDate);
									if (date != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if(hasReleaseDate) {
								Date date = DateParser.parse(releaseDate);
								if (date != null) {
									itemTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							itemTitle += ")";
						}
						itemTitle += " ";
						String itemFile = currentItem.uri;
						itemTitle += itemFile;
						messageTitle = itemTitle;
					}
					extraTitle = messageTitle;
				}
				// The text goes to any app that accepts a plain-text send intent.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extraTitle));
				startActivity(intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Unlike updateMenuItems, this sets every visibility each time the menu is prepared. goto
	 * shows only while the service plays this playlist and its current track is set and differs
	 * from the shown one.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (isPlaylistPlaying && currentTrack != -1 && currentTrack != trackIndex) {
					gotoCurrentMenuItem.setVisible(true);
				} else {
					gotoCurrentMenuItem.setVisible(false);
				}
			} else {
				gotoCurrentMenuItem.setVisible(false);
			}
		}
		// downloadEnabled gates download, cancel and delete together. Any of them hides when it is
		// off or the cache or playlist is missing.
		if(downloadEnabled && cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			boolean visibilityArea = item != null && item.isDownloadable() && !cacheService.isCached(currentFile);

			if (downloadMenuItem != null) {
				boolean newVisible = visibilityArea && isDownloadable(currentFile);
				downloadMenuItem.setVisible(newVisible);
			}
			if (cancelDownloadMenuItem != null) {
				boolean newVisible = visibilityArea && isQueuedOrDownloading(currentFile);
				cancelDownloadMenuItem.setVisible(newVisible);
			}
			if (deleteMenuItem != null) {
				boolean newVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile());
				deleteMenuItem.setVisible(newVisible);
			}
		} else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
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
		// Read back in onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Order matters here: load the playlist and show the track, read the play-mode preference,
	 * bind both services, register the three receivers, then set up the seek bar. The services
	 * usually connect later, so setupSeekBar returns early here and onServiceConnected repeats it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(playlist == null) {
			// An existing playlist is kept, so one adopted from the playback service survives a
			// stop and start.
			playlist = Podcast_1604903175_801ac1537a_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null) {
			if(trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if(intent != null) {
					int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if(selectedTrack != -1) {
						showTrack(selectedTrack);
					}
				}
			}
		}

		defaultPlayMode = PodcastPreferences.getPlayerType(this);

		// The playback service is only bound here, not started. bindPlaybackService starts it when
		// playback begins.
		if(!audioBound) {
			if(!audioBindPending) {
				audioBindPending = true;
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if(!cacheBound) {
			if(!cacheBindPending) {
				cacheBindPending = true;
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
				// The cache service is started before it is bound so it keeps running after onStop
				// unbinds. BIND_IMPORTANT asks the platform to treat it with the priority of a
				// foreground client.
				startService(intent);
				bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			}
		} else {
			// Already bound: the same cache file setup as on connect is repeated.
			if(cacheService != null) {
				cacheService.mergeAndDelete("audio_cache.dat");
				cacheService.setCurrentFile("Podcast_1604903175_801ac1537a_cache.dat");
			}
		}

		if(audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if(downloadReceiver == null) {
			IntentFilter fileIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			fileIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			fileIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			fileIntentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			fileIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new FileDownloaderReceiver();
			if(downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, fileIntentFilter);
			}
		}

		if(cacheReceiver == null) {
			IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if(cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, cacheIntentFilter);
			}
		}

		// Shows the live or stored position as far as the bound services allow at this point.
		setupSeekBar();
	}

	/**
	 * Releases the cache service, unbinds both services, unregisters the receivers and clears the
	 * view fields that onStart sets up again. An audio bind that is still pending is unbound too,
	 * and the pending flags are reset so the next onStart binds anew.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// The cache service is released while the field still holds it; it is cleared below.
		AudioCacheService.release(this, cacheService);

		if(audioBound || audioBindPending) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}
		if(cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}
		if(audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if(cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Only these two cached views are cleared; the other view fields keep their references.
		statusText = null;
		seekBar = null;
	}

	//-----------------------------------------------------------------------------------------
	// AudioCache Service
	//-----------------------------------------------------------------------------------------

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Reacts to cache broadcasts. LOADED is matched by cache data file name; every other
		 * action applies only when its file equals the shown episode's uri.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if(filename != null) {
					// A reload of either the shared cache file or this podcast's own file can
					// change which menu items apply.
					if(filename.equals("audio_cache.dat")
						|| filename.equals("Podcast_1604903175_801ac1537a_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentFile())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
						|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A finished download or an already cached file hides the progress bar, updates
				// the menu and shows DOWNLOADED.
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					hideDownloadProgress();
					updateMenuItems();
					showCacheStatus(CacheStatus.DOWNLOADED);
					if(playlist != null) {
						if (cacheService != null) {
							int position;
							if (isPlayingCurrentTrack()) {
								position = audioService.getPosition();
							} else {
								position = -1;
							}
							// -1 marks an audio service that is unbound or not on this track. In
							// that case only the status is updated and the stored position is kept.
							if (position != -1) {
								cacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
							} else {
								cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				// The "deleted" text shows for 4500 ms, then the status line returns to the
				// playback state if the service plays or pauses, or otherwise to whatever the
				// cache reports.
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					setStatusText(context.getString(R.string.status_deleted));
					if(handler != null) {
						handler.postDelayed(
							new Runnable() {
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											showCacheStatus(CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											showCacheStatus(CacheStatus.PAUSED);
										} else {
											if (cacheService != null) {
												showCacheStatus(cacheService.getStatus(getCurrentFile()));
											}
										}
									} else {
										if (cacheService != null) {
											showCacheStatus(cacheService.getStatus(getCurrentFile()));
										}
									}
									updateMenuItems();
								}
							},
							4500);
					}
					Toast.makeText(Podcast_1604903175_801ac1537a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					showCacheStatus(CacheStatus.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// A non-empty message from the broadcast is shown inside the error_message
					// text; otherwise the generic ERROR label appears.
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						showCacheStatus(CacheStatus.ERROR);
					}
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action names the file in the FILE extra, not FROM_URI. The status name is
				// turned back into the enum with valueOf, which throws IllegalArgumentException
				// for a name that is not a CacheStatus constant.
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if(filename != null && filename.length() > 0 && filename.equals(getCurrentFile())) {
					String currentStatusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
					if (currentStatusName != null) {
						CacheStatus cacheStatus = CacheStatus.valueOf(currentStatusName);
						showCacheStatus(cacheStatus);
						updateMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Reacts to progress, cancel and error broadcasts from the file downloader, only for the shown
	 * episode's uri. Completion is reported through the cache broadcasts instead, and this
	 * receiver has no branch for it.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0) {
					if(fromUri.equals(getCurrentFile())) {

						long bytesReceived = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total, the status shows "x of y" and the progress bar
						// follows the bytes. For example, 5000000 of 20000000 bytes sets max
						// 20000000 and progress 5000000 and keeps the bar visible; once received
						// reaches the total, the bar hides.
						if(totalBytes > 0) {
							String status = FormatUtils.formatByteRange(context, bytesReceived, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusText(status);
							int progressBytes = FormatUtils.toIntExact(bytesReceived);
							int totalBytesInt = FormatUtils.toIntExact(totalBytes);
							if(downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							if(downloadProgress != null) {
								downloadProgress.setMax(totalBytesInt);
								downloadProgress.setProgress(progressBytes);
								int visibility = View.VISIBLE;
								if(progressBytes >= totalBytesInt) {
									visibility = View.GONE;
								}
								downloadProgress.setVisibility(visibility);
							}
						} else {
							// A total of 0 means the size is unknown, so only the received size is
							// shown and the bar is left as it is.
							String status = FormatUtils.formatByteSize(context, bytesReceived, context.getString(R.string.downloading_x_bytesize));
							setStatusText(status);
						}
						updateMenuItems();
					}
				}

			} else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0) {
					if(fromUri.equals(getCurrentFile())) {
						showCacheStatus(CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}

			} else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						showCacheStatus(CacheStatus.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}

			}
		}
	}

// ------------------------------------------------------------------------------------------
// Audio Service
// ------------------------------------------------------------------------------------------

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Reacts to playback broadcasts. State changes are applied in full only for player type 2
		 * when the playlist's current track is the shown one and the broadcast item matches it.
		 * Any other state change resets the bar, shows the play button and starts the blink.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem parcelItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				if(playerType == 2 && playlist != null && parcelItem != null) {
					if(playlist.getCurrentIndex() == trackIndex && parcelItem.isSameAs(playlist.getCurrentItem())) {
						PlaybackState state = PlaybackState.valueOf(stateName);
						updatePlayPauseButtons(state == PlaybackState.Playing);
						if (state == PlaybackState.Playing) {
							setupSeekBar();
							startBlink();
							String filename = getCurrentFile();
							CacheStatus cacheStatus = resolveCacheStatus(filename, CacheStatus.PLAYING);
							showCacheStatus(cacheStatus);
						} else if (state == PlaybackState.Paused) {
							stopBlink();
							showCacheStatus(CacheStatus.PAUSED);
						} else if (state == PlaybackState.Stopped) {
							resetSeekBar();
							startBlink();
							String filename = getCurrentFile();
							CacheStatus cacheStatus = resolveCacheStatus(filename, CacheStatus.STOPPED);
							showCacheStatus(cacheStatus);
						} else if (state == PlaybackState.Preparing) {
							startBlink();
							if (playlist == null) {
								return;
							}
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem == null) {
								return;
							}
							if (currentItem.isDownloadable() && (cacheService == null || !cacheService.isCached(currentItem.uri))) {
								setStatusText(getString(R.string.buffering));
							}
						}
						// The goto item can only change when playback starts, so it is recomputed
						// only for Playing.
						if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
							updateGotoMenuItem();
						}
					} else {
						resetSeekBar();
						updatePlayPauseButtons(false);
						startBlink();
					}
				} else {
					resetSeekBar();
					updatePlayPauseButtons(false);
					startBlink();
				}
			} else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Positions for other files are ignored. A matching position moves the bar and is
				// stored in the cache so the episode resumes there later.
				if(isCurrentFile(filename)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if(getSeekBar() != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
					}
					if(cacheService != null) {
						cacheService.setPosition(filename, seekPosition);
					}
				}
			} else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update
			} else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// The shown episode follows the service to the new track only while the service
				// plays this playlist.
				if(newIndex != trackIndex && isServicePlaylistCurrent()) {
					showTrack(newIndex);
				}
			} else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors show the ERROR label only while the service is bound.
				if(audioService != null) {
					showCacheStatus(CacheStatus.ERROR);
				}
			}
		}
	}
}
