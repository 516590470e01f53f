/*
 * Shows one podcast episode from the current playlist and controls its playback and offline
 * caching. The activity binds to AudioService for playback and to AudioCacheService for download
 * state and saved positions, registers three local broadcast receivers in onStart and drops them
 * all in onStop. It redraws the title, seek bar, status line, play/pause buttons and menus from
 * what those services and broadcasts report. trackIndex is the shared key: getCurrentFile turns it
 * into the track's uri, and broadcasts only change the screen when their uri or index matches the
 * episode shown. Playback and download requests go out as intents or as direct calls on whichever
 * bound service is present.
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

import java.util.Date;

/**
 * Overrides the MivorioActivity hooks at the end of the class (layout, colors, title, ads) and
 * keeps its own service bindings, receivers and lazily found views as instance fields.
 */
public class Podcast_1604926365_39bfd5edbd_Episode extends MivorioActivity {

	/**
	 * Static, so it is shared by every instance; it gates the download entries in
	 * onCreateContextMenu and the download group in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Used only by isAdEnabled, which asks it with the key "none".
	 */
	private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

	/**
	 * -1 means not looked up yet; onCreate fills it once from ActivityUtils.indexOfActivityClass.
	 */
	int styleId = -1;
	/**
	 * Set only by audioConnection once a non-null service arrives; serviceBindRequested is set as
	 * soon as bindService is called, so onStart does not bind twice and onStop unbinds even if the
	 * connection has not arrived yet.
	 */
	private boolean serviceBound;
	private boolean serviceBindRequested;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * cacheBindRequested keeps onStart from binding the cache again while a connection is pending;
	 * onStop clears both flags once it unbinds.
	 */
	private boolean cacheBound;
	private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Flipped on each blinkTimer tick so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	/**
	 * Holds the last background color passed to applyColors that was not -1.
	 */
	private int backgroundColor;
	private LocalBroadcastManager broadcastManager;
	/**
	 * May be replaced by the service's own Playlist instance in audioConnection, so the activity
	 * and the service then read the same current index and state.
	 */
	private Playlist playlist;
	/**
	 * Index into playlist of the episode on screen; -1 means none. loadTrack sets it only for an
	 * index that has an item, and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * These four items are captured in onCreateOptionsMenu and stay null until the menu exists,
	 * which is why every updater checks them for null first.
	 */
	private MenuItem gotoCurrentMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	/**
	 * These view fields are found with findViewById on first use; onStop nulls statusText and
	 * seekBar so the next use looks them up again.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private boolean shareEnabled = true;

	/**
	 * Replaced in onStart by the PodcastPreferences value; the play button and the Play context
	 * item pass it to playTrack, while the Stream item always passes STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created with the thread that builds the activity; only the DELETED branch of the cache
	 * receiver uses it, to restore the status line after a delay.
	 */
	private final android.os.Handler uiHandler = new android.os.Handler();
	/**
	 * Default tint used until applyTint finds a theme text color or gets an explicit color.
	 */
	private int tintColor = 0xdfffffff;
	/**
	 * Single instances, so updatePlayButtons can swap buttonsView between them without allocating.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	/**
	 * Handles the AudioService binding: it records the service, syncs the seek bar and decides
	 * whose playlist wins.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
			// Dropping the reference makes every method that checks audioService fall back to its
			// no-service path.
			audioService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder carries a reference to the service; when that reference yields null the
			// connection is ignored and serviceBound stays false.
			audioService = (AudioService) ((WeakBinder) service).reference.get();
			if (audioService == null) {
				return;
			}
			serviceBound = true;
			// Runs first so the bar, times and buttons reflect the service even when no playlist
			// is loaded here.
			updateSeekBar();
			// With a playlist on screen there are three outcomes: adopt the service's instance
			// when it is the same list, leave the service alone when it is busy with another list,
			// or hand this list to the service when it is idle or has none.
			if (playlist != null) {
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null && svcPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(svcPlaylist)) {
						// The playlist is the one being played by the audio
						// service. Get the one from the service.
						playlist = svcPlaylist;
					} else if (svcPlaylist.state == AudioService.PlaybackState.Preparing
							|| svcPlaylist.state == AudioService.PlaybackState.Playing
							|| svcPlaylist.state == AudioService.PlaybackState.Paused) {
						// App is playing something else. Don't start playing
						// this playlist.
					} else {
						// The playlist needs to be saved to the audio service.
						audioService.setPlaylist(playlist);
						// The service is tagged with player type 2, the value AudioServiceReceiver
						// requires and the no-playlist branch below checks before adopting the
						// service's list.
						audioService.playerType = 2;
					}
				} else {
					// The playlist needs to be saved to the audio service.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Makes onPrepareOptionsMenu recompute the goto and download items now that the
				// service is known.
				supportInvalidateOptionsMenu();

				// When the service is paused on the shown track, stopBlinking starts the blink
				// timer so the elapsed time flashes, the same effect a Paused broadcast has.
				if (audioService != null
						&& playlist.getCurrentIndex() == trackIndex
						&& audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem currentTrack = playlist.getCurrentItem();
					if (currentTrack != null
							&& currentTrack.isSameAs(audioService
									.getCurrentItem())) {
						stopBlinking();
					}
				}

			} else {
				// Without a playlist of its own, the activity adopts the service's non-empty list
				// only if its player type is 2 and it was started by this activity class (exact
				// class name or a name containing activityName), then shows the service's current
				// index.
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null && svcPlaylist.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						String thisActivityName = getClass().getName();
						if (thisActivityName.equals(svcPlaylist.activityClassName)
								|| thisActivityName
										.contains(svcPlaylist.activityName)) {
							playlist = svcPlaylist;
							loadTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	};

	/**
	 * Handles the AudioCacheService binding; the shown track's cache status and saved position
	 * become available only after this runs.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCacheService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
			cacheBound = true;
			if (audioCacheService != null) {
				// mergeAndDelete on "audio_cache.dat" is followed by selecting this activity's own
				// cache file; onStart repeats the same pair when the cache is already bound, so
				// the order holds on every start.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604926365_39bfd5edbd_cache.dat");
				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(trackIndex);
					if (currentTrack != null) {
						// Cache status is shown at once, but the saved position is restored only
						// when the audio service is not on this track, because otherwise
						// updateSeekBar and progressUpdater show the live position.
						refreshCacheStatus(currentTrack.uri);
						boolean playingInService = (audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist()) && audioService
								.currentIndex == trackIndex);
						if (!playingInService) {
							updateCacheProgress(currentTrack.uri);
						}
					}
					// Download, cancel and delete visibility depends on the cache, so it is
					// recomputed once the cache is known.
					updateMenuItems();
				}
			}
		}
	};

	/**
	 * Each tick shows or hides the elapsed time from blinkVisible and then flips it. stopBlinking
	 * starts the timer; startBlinking and onDestroy stop it.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE
						: View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service once per second: it moves the bar only when the service is on this
	 * playlist at the shown index, but reschedules as long as the service is playing, so the chain
	 * ends on pause or stop, or once seekBar or audioService is null.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar != null && audioService != null
					&& (audioService.isPlaying() || audioService.isPaused())) {
				boolean isPlayingCurrent = ((playlist != null && playlist
						.isSamePlaylist(audioService.getPlaylist())) && (audioService
						.currentIndex == trackIndex));
				if (isPlayingCurrent) {
					int currentPosition = audioService.getPosition();
					// A position of 0 or less resets the display to 0:00 instead of formatting it.
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(FormatUtils
								.formatMilliseconds(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Returns 0 when the seek bar is missing; playTrack sends this value as SEEK_TO and saves it
	 * as the resume point.
	 */
	private int getSeekPosition() {
		SeekBar aSeekBar = getSeekBar();
		if (aSeekBar != null) {
			return aSeekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. Receivers reject
	 * empty uris and isCurrentTrack rejects empty names, so an empty result matches no broadcast.
	 */
	private String getCurrentFile() {
		String currentFile = "";
		if (playlist != null) {
			AudioItem currentTrack = playlist.getItem(trackIndex);
			if (currentTrack != null) {
				currentFile = currentTrack.uri;
			}
		}
		return currentFile;
	}

	/**
	 * Positions above 0 are shown. A zero position puts the bar back to the start.
	 */
	private void updateCacheProgress(String fromUri) {
		// Does nothing without a cache service, so the bar keeps whatever it showed before.
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(fromUri);
			if (position > 0) {
				SeekBar aSeekBar = getSeekBar();
				if (aSeekBar != null) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMilliseconds(position));
				}
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * No-op without a cache service; otherwise the cached status goes through updateCacheStatus,
	 * which blanks STOPPED and READY.
	 */
	private void refreshCacheStatus(String fromUri) {
		if (audioCacheService != null) {
			CacheItem.CacheStatus status = audioCacheService.getStatus(fromUri);
			updateCacheStatus(status);
		}
	}

	private boolean isCurrentTrack(String file) {
		// Null or empty names never match, even when no track is shown and getCurrentFile also
		// returns an empty string.
		return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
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
	 * False without a cache service. Otherwise true unless the uri is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING; for example NONE or CANCELLED allow a download and DOWNLOADED does
	 * not.
	 */
	private boolean canDownload(String f) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCacheService.getStatus(f);
		boolean genreated = (status == CacheItem.CacheStatus.QUEUED
				|| status == CacheItem.CacheStatus.DOWNLOADING
				|| status == CacheItem.CacheStatus.DOWNLOADED || status == CacheItem.CacheStatus.PLAYING);
		return !genreated;
	}

	/**
	 * Narrower than isQueued: only DOWNLOADING counts, which is the test updateMenuItems uses for
	 * the cancel item.
	 */
	private boolean isDownloading(String f) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCacheService.getStatus(f);
		return (status == CacheItem.CacheStatus.DOWNLOADING);
	}

	private boolean isQueued(String f) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCacheService.getStatus(f);
		// DOWNLOADING counts as queued too, so the cancel entries offered by onCreateContextMenu
		// and onPrepareOptionsMenu cover both waiting and running downloads.
		return (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
	}

	private void applyTint(int color) {
		// -1 asks for the toolbar theme's text color; if the theme attribute resolves to 0,
		// tintColor keeps its previous value, which on the first call is the 0xdfffffff default.
		if (color == -1) {
			// Derive the tint from the toolbar theme.
			int iconTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (iconTheme != 0) {
				Context colorId = ThemeUtils.getThemedContext(this, iconTheme);
				tintColor = ThemeUtils.getTextColor(colorId);
			}
		} else {
			tintColor = color;
		}
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			// SRC_IN keeps the icon's shape and alpha and replaces its color with the tint.
			playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView view = (TextView) findViewById(R.id.time_current);
		if (view != null) {
			view.setTextColor(tintColor);
		}
		view = (TextView) findViewById(R.id.status_text);
		if (view != null) {
			view.setTextColor(tintColor);
		}
		view = (TextView) findViewById(R.id.time_total);
		if (view != null) {
			view.setTextColor(tintColor);
		}
		view = (TextView) findViewById(R.id.track_text);
		if (view != null) {
			view.setTextColor(tintColor);
		}
		view = (TextView) findViewById(R.id.date_text);
		if (view != null) {
			view.setTextColor(tintColor);
		}
	}

	private void startAudioIntent(Intent intent) {
		// The service is started before it is bound, so it keeps running after onStop unbinds. If
		// it is already bound, the connection callback will not run again, so the bar is refreshed
		// here.
		startService(intent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	private static void addMenuItem(ContextMenu menu, int menuItem,
			int menuTitle) {
		// Adds the entry only when no item with that id exists, so repeated calls with one id
		// leave a single entry.
		MenuItem item = menu.findItem(menuItem);
		if (item == null) {
			menu.add(Menu.NONE, menuItem, Menu.NONE, menuTitle);
		}
	}

	private boolean isPlaylistPlaying() {
		// True whenever the service holds the same playlist, whether it is playing, paused or
		// stopped.
		boolean isPlaylistPlaying = (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
		return isPlaylistPlaying;
	}

	private boolean isCurrentTrackIndex() {
		// Compares the playlist's own current index with the shown one and does not consult the
		// service.
		boolean isCurrentTrackIndex = (playlist != null && playlist.getCurrentIndex() == trackIndex);
		return isCurrentTrackIndex;
	}

	/**
	 * True when the service is on this playlist at the shown index, regardless of its play state;
	 * callers add isPlaying or isPaused themselves when they need it.
	 */
	private boolean isTrackPlaying() {
		boolean isPlaylistPlaying = isPlaylistPlaying();
		boolean isCurrentTrackIndex = (audioService != null && audioService
				.currentIndex == trackIndex);
		boolean isCurrentTrackPlaying = (isPlaylistPlaying && isCurrentTrackIndex);
		return isCurrentTrackPlaying;
	}

	private void pausePlayback() {
		boolean isPlaylistPlaying = isPlaylistPlaying();
		boolean isCurrentTrackIndex = (audioService != null && audioService
				.currentIndex == trackIndex);
		boolean isCurrentTrackPlaying = (isPlaylistPlaying && isCurrentTrackIndex);
		// Only acts when the service is on the shown track. The cache entry is marked PAUSED
		// before the PAUSE intent is sent, and the intent reaches the running service through
		// startService.
		if (isCurrentTrackPlaying) {
			if (audioCacheService != null) {
				String currentFile = getCurrentFile();
				audioCacheService.setStatus(currentFile, CacheItem.CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private void updateCacheStatus(CacheItem.CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheItem.CacheStatus.STOPPED
					|| status == CacheItem.CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	private void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pausePlayback();
		}
	}

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Plays with the preferred player type, the same as the Play context item.
			playTrack(playerType);
			getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
		}
	}

	private void updatePlayButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			// The whole button area follows the state: it pauses while playing and plays
			// otherwise, matching whichever icon is visible.
			buttonsView.setOnClickListener((playing) ? pauseListener
					: playListener);
		}
		if (playButton != null) {
			playButton.setVisibility((playing) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((playing) ? View.VISIBLE : View.GONE);
		}
	}

	private void updateGotoMenuItem() {
		if (gotoCurrentMenuItem != null) {
			boolean wasVisible = gotoCurrentMenuItem.isVisible();
			// Visible only when the service plays this playlist but the playlist's current index
			// differs from the shown one; for example service on index 3, screen on 5, playlist
			// current 3 gives a visible item. The menu is invalidated only when visibility
			// actually changes.
			boolean isPlaying = (audioService != null && trackIndex != -1
					&& isPlaylistPlaying() && !isCurrentTrackIndex());
			if (wasVisible != isPlaying) {
				gotoCurrentMenuItem.setVisible(isPlaying);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private CacheItem.CacheStatus getCacheStatus(String videoFile) {
		// NONE stands for "no cache service" as well as for an unknown uri.
		return (audioCacheService != null) ? audioCacheService
				.getStatus(videoFile) : CacheItem.CacheStatus.NONE;
	}

	private CacheItem.CacheStatus resolveCacheState(String videoFile,
			CacheItem.CacheStatus defaultState) {
		// A known cache status wins over the playback default; for example a DOWNLOADED file stays
		// DOWNLOADED while playing, and only NONE falls back to PLAYING or STOPPED.
		CacheItem.CacheStatus status = getCacheStatus(videoFile);
		if (status != CacheItem.CacheStatus.NONE) {
			return status;
		}
		return defaultState;
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void updateSeekBar() {
		// Always looks the bar up again, unlike getSeekBar, so it picks up a view that was
		// recreated after onStop cleared the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isPlaylistPlaying = (playlist != null && playlist
					.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrentTrack = (isPlaylistPlaying && audioService
					.currentIndex == trackIndex);
			// Live values are used only when the service is prepared and on this track; otherwise
			// the position comes from the cache, or the bar goes to 0.
			if (audioService.isPrepared() && isCurrentTrack) {
				// setMax runs before setProgress because a progress bar clamps progress to its
				// maximum.
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getPosition();

				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(FormatUtils
							.formatMilliseconds(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				setTotalTime((totalTime > 0) ? FormatUtils
						.formatMilliseconds(totalTime) : "0:00");
				// Starts the one-second progressUpdater chain only while playing.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem currentTrack = (playlist != null) ? playlist
						.getItem(trackIndex) : null;
				if (audioCacheService != null && currentTrack != null) {
					int position = audioCacheService
							.getPosition(currentTrack.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// The listener is replaced on every call, and only drags by the user are handled.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {
						if (audioService != null) {
							boolean isPlaylistPlaying = (playlist != null && playlist
									.isSamePlaylist(audioService.getPlaylist()));
							boolean isCurrentTrack = (isPlaylistPlaying && audioService
									.currentIndex == trackIndex);
							// A drag seeks the service only when it is on this track; in every
							// case the position is saved in the cache, so the next playTrack
							// starts there through getSeekPosition.
							if (isCurrentTrack) {
								audioService.seekTo(progress);
							}
							setCurrentTime(FormatUtils
									.formatMilliseconds(progress));
							if (audioCacheService != null) {
								audioCacheService.setPosition(
										getCurrentFile(),
										progress);
							}
						}
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

			});
			// The buttons show pause only when the service is playing this very track.
			boolean isPlaying = (audioService.isPlaying() && isCurrentTrack);
			updatePlayButtons(isPlaying);
		}
	}

	private void loadTrack(int index) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				// trackIndex changes only for an index that has an item; an out-of-range index,
				// such as the -1 default from an intent, leaves the screen unchanged.
				trackIndex = index;
				String title = track.title;
				String description = track.description;
				String dateText = "";
				if (track.date != null && track.date.length() > 0) {
					// A parsable date is shown relative to now with minute resolution; an
					// unparsable one is shown as the raw string.
					Date date = DateParser.parse(track.date);
					Date now = new Date();
					if (date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(
								date.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE
										| DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = track.date;
					}
				}
				TextView textView = (TextView) findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}
				textView = (TextView) findViewById(R.id.track_text);

				if (trackIndex != -1 && playlist != null) {
					// The position is shown 1-based; for example index 0 in a list of 12 passes 1
					// and 12 to the x_of_y string.
					String trackText = getString(R.string.x_of_y,
							(trackIndex + 1), playlist.size());
					if (textView != null) {
						textView.setText(trackText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				textView = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (textView != null) {
						textView.setText(dateText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				textView = (TextView) findViewById(R.id.description_text);
				if (textView != null) {
					// A null description shows the no_description string instead of an empty
					// field.
					textView.setText((description != null) ? description
							: getString(R.string.no_description));
				}
				TextView headingView = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				textView = (TextView) findViewById(R.id.artist_text);
				String artist = "";
				boolean showArtist = false;
				if (artist.length() > 0) {
					showArtist = true;
				}

				if (showArtist) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(artist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				refreshCacheStatus(track.uri);
				CacheItem.CacheStatus status = getCacheStatus(track.uri);
				// The download progress bar is hidden unless the cache says DOWNLOADING;
				// FileDownloaderReceiver shows it again on the next progress broadcast.
				if (status != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}

				// duration is multiplied by 1000 to match the millisecond positions used
				// elsewhere; for example 90 becomes a max of 90000. The max is set before
				// updateCacheProgress so the restored position is not clamped to an old maximum.
				if (track.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(track.duration));
					SeekBar aSeekBar = getSeekBar();
					if (aSeekBar != null) {
						seekBar.setMax(track.duration * 1000);
					}
				}
				updateCacheProgress(track.uri);
				// Menus and buttons are refreshed last because they depend on the trackIndex set
				// above.
				updateGotoMenuItem();
				updateMenuItems();
				updatePlaybackState();
				String activityTitle = getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
				new StringBuilder("Podcast (")
						.append(ActivityUtils.getActivityTitle(this,
								styleId)).append(")");
			}
		}
	}

	private void updateMenuItems() {
		boolean menuChanged = false;
		// Without a cache service or a playlist, the else branch hides the three download-related
		// items.
		if (audioCacheService != null && playlist != null) {
			String file = getCurrentFile();
			AudioItem track = playlist.getItem(trackIndex);
			// An item is downloadable if it is marked as such and isn't
			// already in the cache.
			boolean itemDownloadable = (track != null && track.isDownloadable() && !audioCacheService
					.isCached(file));
			if (downloadMenuItem != null) {
				boolean isDownloadable = itemDownloadable
						&& canDownload(file);
				boolean wasVisible = downloadMenuItem.isVisible();
				if (wasVisible != isDownloadable) {
					downloadMenuItem.setVisible(isDownloadable);
					menuChanged = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				// Cancel appears only during an active download; a merely QUEUED download does not
				// show it here.
				boolean isQueued = itemDownloadable && isDownloading(file);
				boolean wasVisible = cancelDownloadMenuItem.isVisible();
				if (wasVisible != isQueued) {
					cancelDownloadMenuItem.setVisible(isQueued);
					menuChanged = true;
				}
			}
			if (deleteMenuItem != null) {
				// Delete depends only on the track being downloadable and cached, so it can show
				// while the other two are hidden.
				boolean canDelete = (track != null && track.isDownloadable())
						&& audioCacheService
								.isCached(getCurrentFile());
				boolean wasVisible = deleteMenuItem.isVisible();
				if (wasVisible != canDelete) {
					deleteMenuItem.setVisible(canDelete);
					menuChanged = true;
				}
			}
		} else {
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadMenuItem != null
					&& cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				boolean canDelete = false;
				deleteMenuItem.setVisible(canDelete);
				menuChanged = true;
			}
		}
		if (menuChanged) {
			// Invalidation happens only when some visibility changed, so frequent progress
			// broadcasts do not rebuild the menu each time.
			supportInvalidateOptionsMenu();
		}
	}

	private void updatePlaybackState() {
		// Maps the service's state onto the screen the same way the STATE_CHANGED branch of
		// AudioServiceReceiver does, but it does not check that the service is on the shown track.
		if (audioService != null) {
			boolean isPlaying = audioService.isPlaying();
			updatePlayButtons(isPlaying);
			AudioService.PlaybackState playState = audioService
					.getState();
			if (playState == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				// startBlinking stops the timer and leaves the time visible; only Paused uses
				// stopBlinking, which starts the flashing.
				startBlinking();
				String currentFile = getCurrentFile();
				CacheItem.CacheStatus defaultState = CacheItem.CacheStatus.PLAYING;
				CacheItem.CacheStatus status = resolveCacheState(currentFile,
						defaultState);
				updateCacheStatus(status);
			} else if (playState == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				startBlinking();
				String currentFile = getCurrentFile();
				CacheItem.CacheStatus defaultState = CacheItem.CacheStatus.STOPPED;
				CacheItem.CacheStatus status = resolveCacheState(currentFile,
						defaultState);
				updateCacheStatus(status);
			} else if (playState == AudioService.PlaybackState.Paused) {
				stopBlinking();
				updateCacheStatus(CacheItem.CacheStatus.PAUSED);
			} else if (playState == AudioService.PlaybackState.Preparing) {
				startBlinking();
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable()) {
						if (audioCacheService == null
								|| !audioCacheService
										.isCached(track.uri)) {
							// Buffering is shown only for downloadable tracks that are not cached
							// yet; a cached file needs no network wait.
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}

	private void playTrack(PlayerType type) {
		// Nothing happens unless trackIndex is a valid index in the loaded playlist.
		boolean isReadyToPlay = (playlist != null && playlist
				.isValidIndex(trackIndex));

		if (isReadyToPlay) {
			if (audioService != null) {
				// The service gets this playlist, player type 2 and autoplay before any PLAY
				// intent, so the intent's TRACK_INDEX refers to this list.
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				// Local files and assets are played straight away, with the current seek position
				// sent as SEEK_TO and saved as the resume point.
				if (track.isLocalFile() || track.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
					if (audioCacheService != null) {
						audioCacheService.setPosition(track.uri,
								position);
					}
					updateCacheStatus(CacheItem.CacheStatus.PLAYING);
					startAudioIntent(intent);
				} else if (!track.isLiveStream() && track.isDownloadable()) {
					if (audioCacheService != null) {
						if (audioCacheService
								.isCached(track.uri)) {
							Intent intent = new Intent(
									"com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
									trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
									2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
							audioCacheService.setPosition(track.uri,
									position);
							// A cached file is labeled PLAYING, unless the service is already on
							// this track and streaming it.
							CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
							if (audioService != null
									&& (isCurrentTrack(audioService.getCurrentItem().uri))
									&& audioService.isStreaming()) {
								status = CacheItem.CacheStatus.STREAMING;
							}
							updateCacheStatus(status);
							startAudioIntent(intent);
							return;
						} else if (type == PlayerType.STREAM) {
							Intent intent = new Intent(
									"com.mivorio.dev468896.app500418.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
									trackIndex);
							intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
									2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
							audioCacheService.setPosition(track.uri,
									position);
							CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
							if (audioService != null
									&& (isCurrentTrack(audioService.getCurrentItem().uri))
									&& audioService.isPlayingLocalFile()) {
								status = CacheItem.CacheStatus.PLAYING;
							}
							updateCacheStatus(status);
							startAudioIntent(intent);
							return;
						} else if (canDownload(track.uri)) {
							String from_uri = track.uri;
							if (from_uri != null && from_uri.length() > 0) {
								if (StorageUtils.isStorageAvailable()) {
									int position = getSeekPosition();
									audioCacheService.setPosition(track.uri,
											position);
									// A false result from download means it did not start, and the
									// user sees a toast; storage being unavailable gets its own
									// message.
									if (!audioCacheService.download(from_uri,
											true)) {
										Toast toast = Toast
												.makeText(
														this,
														R.string.error_unable_to_start_download,
														Toast.LENGTH_LONG);
										toast.show();
									}
								} else {
									Toast toast = Toast
											.makeText(
													this,
													R.string.error_external_storage_not_available,
													Toast.LENGTH_LONG);
									toast.show();
								}
							}
						}
					} else {
						// Every remote downloadable track needs the cache service, so without it
						// the user is only told the cache is unreachable.
						Toast toast = Toast.makeText(this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}
	}

	private void startBlinking() {
		// Stops the blink timer and forces the time visible, so the display does not stay hidden
		// mid-blink.
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlinking() {
		// Starts the blink timer; only the Paused paths call it, so the elapsed time flashes while
		// paused.
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Handles FileDownloader progress, cancel and error broadcasts for the shown track's uri. Its
	 * filter also admits DOWNLOADED, which matches no branch here; completion is handled in
	 * AudioCacheServiceReceiver.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		public FileDownloaderReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS"
					.equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						long downloaded = intent
								.getLongExtra(
										"com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES",
										0);
						long total = intent.getLongExtra(
								"com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total, both the text and the bar show progress; for example
						// 512000 of 2048000 bytes shows the bar at a quarter, and the bar is
						// hidden once progress reaches the total. A total of 0 shows only the byte
						// count.
						if (total > 0) {
							String downloadTemplate = context.getString(
									R.string.downloading_x_of_y_bytesize);

							String status = FormatUtils.formatByteRange(
									context, downloaded, total, downloadTemplate);
							setStatusText(status);
							int progressBytes = FormatUtils.toIntExact(downloaded);
							int totalBytes = FormatUtils.toIntExact(total);

							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(totalBytes);
								downloadProgress.setProgress(progressBytes);
								boolean showProgress = (progressBytes < totalBytes);
								downloadProgress
										.setVisibility(showProgress ? View.VISIBLE
												: View.GONE);
							}
						} else {
							String downloadTemplate = context
									.getString(R.string.downloading_x_bytesize);
							String status = FormatUtils.formatByteSize(context,
									downloaded, downloadTemplate);
							setStatusText(status);
						}
						// Each progress step refreshes the menu in case the cache status moved,
						// for example from QUEUED to DOWNLOADING.
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED"
					.equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						updateCacheStatus(CacheItem.CacheStatus.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR"
					.equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						// Download Error
						String errorMessage = intent
								.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						// A message supplied with the broadcast is shown inside error_message;
						// without one the generic ERROR label is used.
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(
									R.string.error_message, errorMessage));
						} else {
							updateCacheStatus(CacheItem.CacheStatus.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}

		}
	}

	/**
	 * Follows AudioService broadcasts and keeps the controls in step with state, position and
	 * track changes.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent
						.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// The state is applied only when the sender uses player type 2 and its current
				// item is the playlist's current item at the shown index; any other state change
				// resets this screen to a stopped look.
				if (playerType == 2
						&& playlist != null
						&& currentItem != null
						&& playlist
								.getCurrentIndex() == trackIndex
						&& currentItem.isSameAs(playlist.getCurrentItem())) {
					// stateName must be the name of a PlaybackState constant; Enum.valueOf throws
					// for any other value.
					final AudioService.PlaybackState playState = AudioService.PlaybackState
							.valueOf(stateName);
					final boolean isPlaying = (playState == AudioService.PlaybackState.Playing);
					updatePlayButtons(isPlaying);
					if (playState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startBlinking();
						String currentFile = getCurrentFile();
						CacheItem.CacheStatus defaultState = CacheItem.CacheStatus.PLAYING;
						CacheItem.CacheStatus status = resolveCacheState(
								currentFile, defaultState);
						updateCacheStatus(status);
					} else if (playState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						startBlinking();
						String currentFile = getCurrentFile();
						CacheItem.CacheStatus defaultState = CacheItem.CacheStatus.STOPPED;
						CacheItem.CacheStatus status = resolveCacheState(
								currentFile, defaultState);
						updateCacheStatus(status);
					} else if (playState == AudioService.PlaybackState.Paused) {
						stopBlinking();
						updateCacheStatus(CacheItem.CacheStatus.PAUSED);
					} else if (playState == AudioService.PlaybackState.Preparing) {
						startBlinking();
						if (playlist != null) {
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null && track.isDownloadable()) {
								if (audioCacheService == null
										|| !audioCacheService
												.isCached(track.uri)) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}

					final boolean isPlayingMediaState = (AudioService.PlaybackState
							.valueOf(stateName) == AudioService.PlaybackState.Playing);
					// Only a Playing state can make the goto item appear, so the visibility check
					// runs only then.
					if (isPlayingMediaState) {
						updateGotoMenuItem();
					}
				} else {
					// The shown track is not the one the service reports, so the bar, buttons and
					// time display go back to their idle form.
					resetSeekBar();
					updatePlayButtons(false);
					startBlinking();
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				// The playback position of the file changed in the service.
				String file = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Position changes for other files are ignored; for the shown one, the bar moves
				// and the position is stored in the cache.
				if (isCurrentTrack(file)) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					SeekBar aSeekBar = getSeekBar();
					if (aSeekBar != null) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(FormatUtils
								.formatMilliseconds(seekPosition));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(file,
								seekPosition);
					}
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
			} else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra(
						"com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to its new track only when it plays this playlist and the
				// index differs from the shown one.
				if (index != trackIndex && isPlaylistPlaying()) {
					loadTrack(index);
				}
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					// Any service error marks the status line, without checking which track
					// failed.
					updateCacheStatus(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Follows AudioCacheService broadcasts; apart from LOADED, each branch acts only when the
	 * broadcast's uri or file equals getCurrentFile.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		public AudioCacheServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				// LOADED only matters for the shared cache file and this activity's own file, the
				// two names the connection passes to mergeAndDelete and setCurrentFile.
				if ((fileName != null && (fileName.equals("audio_cache.dat") || fileName
						.equals("Podcast_1604926365_39bfd5edbd_cache.dat")))) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				// A download was completed or the file was already cached.
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						// Download complete or already cached: the progress bar goes, the menu
						// drops download and cancel in favour of delete, and the status becomes
						// DOWNLOADED.
						hideDownloadProgress();
						updateMenuItems();
						updateCacheStatus(CacheItem.CacheStatus.DOWNLOADED);

						if (audioCacheService != null && playlist != null) {

							/*
							 * Save the position; if the file is playing, take
							 * the current position from the audio service.
							 */
							int position = -1;
							// -1 marks "no position known". When the service is on this track, its
							// current position is stored together with DOWNLOADED. Otherwise only
							// the status changes and the saved position is kept.
							if (isTrackPlaying()) {
								position = audioService.getPosition();
							}
							if (position != -1) {
								audioCacheService.setPositionAndStatus(from_uri,
										position, CacheItem.CacheStatus.DOWNLOADED);
							} else {
								audioCacheService.setStatus(from_uri,
										CacheItem.CacheStatus.DOWNLOADED);
							}
						}
					}
				}

			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						// The deleted notice stays up for 4500 ms; then the line is recomputed
						// with PLAYING or PAUSED from the service taking priority over the cache's
						// own status.
						setStatusText(context.getString(R.string.status_deleted));

						if (uiHandler != null) {
							uiHandler.postDelayed(new Runnable() {
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											updateCacheStatus(CacheItem.CacheStatus.PLAYING);
										} else if (audioService
												.isPaused()) {
											updateCacheStatus(CacheItem.CacheStatus.PAUSED);
										} else {
											if (audioCacheService != null) {
												CacheItem.CacheStatus status = audioCacheService
														.getStatus(getCurrentFile());
												updateCacheStatus(status);
											}
										}
									} else {
										if (audioCacheService != null) {
											CacheItem.CacheStatus status = audioCacheService
													.getStatus(getCurrentFile());
											updateCacheStatus(status);
										}
									}
									updateMenuItems();
								}
							}, 4500);
						}
						Toast toast = Toast
								.makeText(Podcast_1604926365_39bfd5edbd_Episode.this,
										context.getString(R.string.downloaded_file_deleted),
										Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED"
					.equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						// Cancellation reported by the cache updates the label and menu, while the
						// downloader's CANCELLED broadcast also hides the progress bar.
						updateCacheStatus(CacheItem.CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String from_uri = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0) {
					if (from_uri.equals(getCurrentFile())) {
						// Download Error
						String errorMessage = intent
								.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							setStatusText(context.getString(
									R.string.error_message, errorMessage));
						} else {
							updateCacheStatus(CacheItem.CacheStatus.ERROR);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				String file = intent
						.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if (file != null && file.length() > 0) {
					if (file.equals(getCurrentFile())) {
						String statusName = intent
								.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusName != null) {
							// statusName must name a CacheStatus constant; valueOf throws for
							// anything else, and a missing extra is skipped.
							CacheItem.CacheStatus status = CacheItem.CacheStatus
									.valueOf(statusName);
							updateCacheStatus(status);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Sets up views and listeners; the playlist is normally loaded in onStart, since it is still
	 * null at this point.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604926365_39bfd5edbd_activity_title);

		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			// The stub is inflated with episode_controls; an inflate that returns null hides the
			// stub instead.
			playerStub.setLayoutResource(R.layout.episode_controls);
			playerStub.setInflatedId(-1);
			View inflatedView = playerStub.inflate();
			if (inflatedView == null) {
				playerStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Play, pause and the button area each get a long-press context menu, all built by
		// onCreateContextMenu.
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		if (styleId == -1) {
			styleId = ActivityUtils.indexOfActivityClass(this,
					"com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd");
		}

		if (savedInstanceState != null) {
			// trackIndex comes back from the saved state so onStart can reload the same episode.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra(
						"TRACK_INDEX", -1);
				playlist = Podcast_1604926365_39bfd5edbd_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Tell this app to work with all volume levels as media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 derives the tint from the toolbar theme; applyColors later calls applyTint with an
		// explicit color.
		applyTint(-1);
	}

	@Override
	protected final void applyColors(int backgroundColor, int foregroundColor) {
		// A background of -1 keeps the current backgrounds; the foreground is passed to applyTint
		// either way, where -1 again means theme color.
		if (backgroundColor != -1) {
			this.backgroundColor = backgroundColor;
			LinearLayout playerLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (playerLayout != null) {
				playerLayout.setBackgroundColor(this.backgroundColor);
			}
			LinearLayout thisLayout = (LinearLayout) findViewById(R.id.episode_header);
			if (thisLayout != null) {
				thisLayout.setBackgroundColor(this.backgroundColor);
			}
		}
		applyTint(foregroundColor);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate; -1 is stored when no track is shown.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Without both a cache service and a playlist, the menu only gets its header. The ids 11 to 19
	 * added here are the cases handled in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			// For a downloadable, uncached track the entries are download-oriented; download
			// entries also require downloadEnabled and a status that canDownload allows.
			if (track != null && track.isDownloadable()
					&& !audioCacheService.isCached(getCurrentFile())) {
				if (downloadEnabled && canDownload(getCurrentFile())) {
					addMenuItem(menu, 11,
							R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12,
							R.string.audio_context_menu_download);
				}
				if (isQueued(getCurrentFile())) {
					addMenuItem(menu, 13,
							R.string.audio_context_menu_cancel_download);
				}
				String file = getCurrentFile();
				CacheItem.CacheStatus status = getCacheStatus(file);
				// Stream is offered only when nothing is already happening to the file; for
				// example NONE, QUEUED or CANCELLED allow it, while DOWNLOADING or PAUSED do not.
				boolean canPlay = (status != CacheItem.CacheStatus.STREAMING
						&& status != CacheItem.CacheStatus.DOWNLOADING
						&& status != CacheItem.CacheStatus.DOWNLOADED
						&& status != CacheItem.CacheStatus.PLAYING && status != CacheItem.CacheStatus.PAUSED);
				if (canPlay) {
					addMenuItem(menu, 14,
							R.string.audio_context_menu_stream);
				}
				if (isTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16,
							R.string.audio_context_menu_pause);
				}
				if (isTrackPlaying()
						&& (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else if (audioService == null) {
				// With no service, isTrackPlaying is false, so the left side is true and Play is
				// added without audioService being read.
				if (!isTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15,
							R.string.audio_context_menu_play);
				}
			} else {
				if (!isTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15,
							R.string.audio_context_menu_play);
				}
				if (isTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16,
							R.string.audio_context_menu_pause);
				}
				if (isTrackPlaying()
						&& (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			// Rewind is offered whenever the bar is past 0, whichever track it belongs to.
			if (seekBar != null) {
				if (seekBar.getProgress() > 0) {
					addMenuItem(menu, 18,
							R.string.audio_context_menu_rewind);
				}
			}
			if (audioCacheService
					.isCached(getCurrentFile())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Download and Play attaches a PendingIntent that plays this track, keyed by a request
		// code from RequestCodes.next(); a bound cache gets it directly, otherwise it goes in the
		// AUTOPLAY_INTENT extra of a DOWNLOAD intent.
		case 11: // Download and Play
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					int requestCode = RequestCodes.next();
					PendingIntent clickIntent = Podcast_1604926365_39bfd5edbd.createPlayPendingIntent(
							this, playlist, trackIndex, track.title,
							requestCode);
					if (audioCacheService != null) {
						String file = getCurrentFile();
						audioCacheService.download(file,
								false, true, clickIntent);
					} else {
						Intent intent = new Intent(
								"com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
						String file = getCurrentFile();
						intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
								file);
						intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY",
								true);
						intent.putExtra(
								"com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
								clickIntent);
						startService(intent);
					}
				}
			}
			break;
		// The cache service is used directly when bound; otherwise a DOWNLOAD intent starts it
		// with AUTOPLAY false.
		case 12: // Download
			if (audioCacheService != null) {
				String file = getCurrentFile();
				audioCacheService.download(file, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				String file = getCurrentFile();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", file);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13: // Cancel Download
			if (audioCacheService != null) {
				String file = getCurrentFile();
				audioCacheService.cancelDownload(file);
			}
			break;
		case 14: // Stream
			playTrack(PlayerType.STREAM);
			break;
		// Play follows the preference; Stream above always passes STREAM.
		case 15: // Play
			playTrack(playerType);
			break;
		case 16: // Pause
			if (isTrackPlaying()) {
				pausePlayback();
			}
			break;
		case 17: // Stop
			if (isPlaylistPlaying()) {
				Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		case 18: // Rewind
			// Rewind seeks the service to 0 and saves 0 for the playlist's current item, which may
			// differ from the shown one; the bar resets only when the shown track is the one in
			// the service.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				SeekBar aSeekBar = getSeekBar();
				if (aSeekBar != null) {
					if (isTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case 19: // Delete
			if (audioCacheService != null) {
				audioCacheService
						.delete(getCurrentFile());
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
						getCurrentFile());
				startService(intent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
		return true;
	}

	/** Called when the activity is about to become visible. */
	@Override
	public void onStart() {
		// Loads the playlist and track, binds both services, registers the receivers and syncs the
		// bar; onStop undoes each part, so this runs on every return to the screen.
		super.onStart();

		if (playlist == null) {
			// The playlist comes from the playlist manager; an index from saved state wins over
			// the launch intent's TRACK_INDEX.
			playlist = Podcast_1604926365_39bfd5edbd_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra(
							"TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		playerType = PodcastPreferences
				.getPlayerType(this);

		// The audio service is bound here without being started; startAudioIntent starts it once
		// playback is requested.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			final Intent audioServiceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
					getApplicationContext(), AudioService.class);

			audioServiceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
					2);
			bindService(audioServiceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			// The cache service is started and then bound with BIND_IMPORTANT, so it outlives this
			// binding; when already bound, only the cache file selection is repeated.
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE
					| Context.BIND_IMPORTANT);
		} else if (cacheBound && audioCacheService != null) {
			audioCacheService.mergeAndDelete("audio_cache.dat");
			audioCacheService.setCurrentFile("Podcast_1604926365_39bfd5edbd_cache.dat");
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field, so start and stop stay paired.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver,
						filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver,
						filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver,
						filter);
			}
		}

		// Runs before any connection arrives, so without a service it does nothing; the connection
		// callback calls it again.
		updateSeekBar();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();

		// The cache service is released before unbinding, while the reference is still set.
		AudioCacheService.release(this, audioCacheService);

		// serviceBindRequested counts too, so a bind that has not connected yet is still undone.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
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
		// Views may be recreated before the next start, so these two fields are looked up again on
		// next use.
		statusText = null;
		seekBar = null;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The blink timer is stopped so it stops touching the time view after the activity is
		// gone.
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/*
	 * This is called to do the initial creation of the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The four item references kept here are what updateMenuItems and onPrepareOptionsMenu
		// later show or hide. Sharing is pinned to the action bar with its own icon when enabled
		// and removed otherwise.
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// Give the share item an explicit icon.
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Returns whatever createOptionsMenu in the base class reports for the inflated menu.
		return super.createOptionsMenu(inflater, menu);
	}

	/*
	 * This is called right before the menu is shown, every time it is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed every time the menu opens: goto appears only when the service plays this
		// playlist and its current index is valid and differs from the shown track.
		if (gotoCurrentMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				boolean hasValidTrack = (currentTrack != -1);

				gotoCurrentMenuItem.setVisible(isPlaylistPlaying && hasValidTrack
						&& (currentTrack != trackIndex));
			} else {
				gotoCurrentMenuItem.setVisible(false);
			}
		}
		// Same rules as updateMenuItems, plus downloadEnabled, except that cancel shows for queued
		// as well as running downloads.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String file = getCurrentFile();
			AudioItem track = playlist.getItem(trackIndex);
			boolean isDownloadable = false;
			if (track != null && track.isDownloadable()) {
				isDownloadable = (audioCacheService != null && !audioCacheService
						.isCached(file));
			}
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible((isDownloadable && canDownload(file)));
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem
						.setVisible((isDownloadable && isQueued(file)));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible((track != null && track.isDownloadable() && audioCacheService
						.isCached(getCurrentFile())));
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

	// Handle the choice made on the options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cases that return true handle the item themselves; preferences and share only build an
		// intent, which is started after the switch.
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				// Goto jumps to the playlist's current index, or shows a toast when there is none
				// or no playlist.
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					loadTrack(currentIndex);
				} else {
					Toast toast = Toast.makeText(this,
							R.string.no_current_track, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
			return true;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			break;
		case R.id.share:
			// The share text is built as title, optional parenthesized details, a space and the
			// uri; for example artist A and album B give "Ep 5 (A, B) uri", and a parsable date
			// adds an abbreviated date after a comma. Without a playlist, the activity title is
			// shared instead.
			String title = this.getTitle().toString();
			if (playlist != null) {
				String shareText = "";
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					String trackTitle = track.title;
					Boolean haveArtist = false;
					Boolean haveAlbum = false;
					Boolean haveDate = false;
					String artistName = track.artist;
					String albumName = track.album;
					String dateText = track.date;
					if (artistName != null && artistName.length() > 0) {
						haveArtist = true;
					}
					if (albumName != null && albumName.length() > 0) {
						haveAlbum = true;
					}
					if (dateText != null && dateText.length() > 0) {
						haveDate = true;
					}
					if (haveArtist || haveAlbum || haveDate) {
						trackTitle = trackTitle + " (";
						if (haveArtist) {
							trackTitle = trackTitle + artistName;

							if (haveAlbum) {
								trackTitle = trackTitle + ", " + albumName;
							}
							if (haveDate) {
								Date date = DateParser.parse(dateText);
								if (date != null) {
									trackTitle = trackTitle + ", "
											+ DateUtils.formatDateTime(this,
													date.getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (haveAlbum) {
							trackTitle = trackTitle + albumName;

							if (haveDate) {
								Date date = DateParser.parse(dateText);
								if (date != null) {
									trackTitle = trackTitle + ", "
											+ DateUtils.formatDateTime(this,
													date.getTime(),
													DateUtils.FORMAT_SHOW_DATE
															| DateUtils.FORMAT_ABBREV_ALL);
								}
							}
						} else if (haveDate) {
							Date date = DateParser.parse(dateText);
							if (date != null) {
								trackTitle = trackTitle
										+ DateUtils.formatDateTime(this,
												date.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
							}
						}
						trackTitle = trackTitle + ")";
					}
					trackTitle = trackTitle + " ";
					shareText = trackTitle + track.uri;
				}
				title = shareText;
			}

			// Sends plain text wrapped in the listening_to string, letting the user choose the app
			// to share with.
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to,
					title));
			break;
		// Same as the Rewind context item: the service goes to 0, the playlist's current item gets
		// position 0, and the bar resets only for the shown playing track.
		case R.id.rewind:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setPosition(currentItem.uri, 0);
					}
				}
				SeekBar aSeekBar = getSeekBar();
				if (aSeekBar != null) {
					if (isTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			return true;
		case R.id.stop:
			// Stop is sent only when the service holds this playlist.
			if ((isPlaylistPlaying())) {
				Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
		case R.id.download:
			// Mirrors the Download context item, using the bound cache when possible and a
			// DOWNLOAD intent otherwise.
			if (audioCacheService != null) {
				String file = getCurrentFile();
				audioCacheService.download(file, false);
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				String file = getCurrentFile();
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", file);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				String file = getCurrentFile();
				audioCacheService.cancelDownload(file);
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService
						.delete(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
						getCurrentFile());
				startService(intent);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Menu items that don't want the default action use this and define
		// intent.
		startActivity(intent);
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces the old one so later getIntent calls see it; the playlist is
			// swapped only when the manager has one.
			setIntent(intent);
			Playlist currentPlaylist = Podcast_1604926365_39bfd5edbd_PlaylistManager
					.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			// This local shadows the field; loadTrack sets the field only if the index has an
			// item, and -1 leaves the current episode shown.
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

	}

	/******************************
	 * Begin Call Back Functions
	 */

	@Override
	protected final boolean isHomeActivity() {
		// Reports this screen as a home activity to the base class.
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		// The class list comes from the activity_000_classes string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads follow the static AdHelper's answer for the key "none".
		return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final void loadAds() {
		// After the base class loads its ads, the banner goes into contentAdLayout, the same call
		// onCreate makes.
		super.loadAds();
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

}
