/*
 * Shows one podcast episode taken from a shared playlist and lets the user play, pause, seek,
 * download, cancel, delete and share it. Playback runs in AudioService and cached files and saved
 * positions live in AudioCacheService; the activity binds to both and keeps references that the
 * two ServiceConnection objects fill and clear. State, position, download and cache broadcasts
 * arrive through LocalBroadcastManager receivers, and each one is filtered to the episode shown
 * before it updates shared UI helpers. onStart picks the playlist, shows the track, binds both
 * services, registers the three receivers and refreshes the controls; onStop releases, unbinds and
 * unregisters, then drops the cached seek bar and status views. Most checks compare trackIndex
 * with the playlist's current index or the service's currentIndex to decide whether the player is
 * on this episode.
 */
package com.mivorio.dev468896.app500418;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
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
 * The lifecycle callbacks near the end drive everything else, and the base-class hooks there
 * supply the title, layout, colors and ads.
 */
public class Podcast_1604925415_febd3a70e6_Episode extends MivorioActivity {
	/**
	 * Holds the last background color passed to applyColors; it is stored only when that color is
	 * not white.
	 */
	private int backgroundColor;
	/**
	 * The tint used for the play and pause icons and the time, status, track and date texts; it is
	 * kept when applyColorFilter finds no toolbar theme.
	 */
	private int themeColor = 0xdfffffff;

	/**
	 * The playlist the episode comes from; onServiceConnected may swap it for the service's own
	 * instance when both hold the same items, so both sides then share one current index and
	 * state.
	 */
	private Playlist playlist;
	private AudioService audioService;
	/**
	 * True only between onServiceConnected and onServiceDisconnected or onStop.
	 */
	private boolean audioServiceBound;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so onStart does not
	 * bind twice and onStop still unbinds a pending bind.
	 */
	private boolean audioBindRequested;

	private AudioCacheService audioCacheService;
	/**
	 * Mirrors audioServiceBound, for the cache service connection.
	 */
	private boolean cacheServiceBound;
	private boolean cacheBindRequested;

	/**
	 * Index of the podcast activity class, looked up in onCreate when still -1; showTrack passes
	 * it to ActivityUtils to fetch an earlier title.
	 */
	int podcastId = -1;
	/**
	 * Index of the episode shown within playlist, or -1 when none; showTrack sets it, and
	 * onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
    /**
     * The options menu items are captured in onCreateOptionsMenu and stay null until the menu is
     * built, so every updater checks them for null first.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * When true the share item is pinned to the action bar with an icon; when false it is removed
     * from the menu.
     */
    private boolean shareEnabled = true;


    /**
     * Container around the play and pause buttons; updatePlayPauseButtons gives it whichever click
     * listener matches the current state, so a tap anywhere on it toggles playback.
     */
    private View buttonsView;
	private ImageButton playButton;
	private PlayClickListener playClickListener = new PlayClickListener();
    private ImageButton pauseButton;
    private PauseClickListener pauseClickListener = new PauseClickListener();


    /**
     * Read from preferences in each onStart; for an uncached downloadable episode, STREAM plays it
     * from the network and any other value downloads it first.
     */
    private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean cacheEnabled = true;


	/**
	 * Play tap: starts the shown episode using the player type chosen in preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			playEpisode(playerType);
            String title = getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
        }
	}

    /**
     * Pause tap: pauses only when the service is on this episode; otherwise nothing happens.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Each tick flips currentTimeText between visible and invisible, using titleVisible to
     * remember the next state; it does nothing until the time view has been found.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

	/**
	 * These views are looked up lazily by their setters; onStop clears statusText and seekBar so
	 * they are looked up again after a restart.
	 */
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private SeekBar seekBar;
    /**
     * Obtained in onCreate and used to register the receivers in onStart and unregister them in
     * onStop.
     */
    private LocalBroadcastManager broadcastManager;


    /**
     * Moves the seek bar and current time to the service's position in milliseconds, then reposts
     * itself one second later for as long as the service is playing. Pausing ends the chain, and
     * refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
		@Override 
		public void run() {
			if ((seekBar != null) && (audioService != null)) {
				// Paused counts too, so a tick that arrives just after a pause still moves the bar
				// to where playback stopped.
				boolean playing = audioService.isPlaying() || audioService.isPaused();
				if (playing) {
					// The bar is moved only when the service holds this playlist and is on this
					// track; on any other track the tick still reposts but leaves the bar alone.
					boolean ready = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
					if (ready) {
						int position = audioService.getPosition();
						// Zero or negative positions show the start: the bar goes to 0 and the
						// time reads "0:00".
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTime(FormatUtils.formatMilliseconds(position));
						}
						else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}

					if (audioService.isPlaying()) {
						// Update again in another second
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

    /**
     * True when the service holds the same playlist as this screen, whichever track it is on.
     */
    private boolean isPlaylistLoaded() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown track, without consulting the
     * service.
     */
    private boolean isCurrentTrackSelected() {
        return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
    }

    /**
     * True only when the service holds this playlist and its currentIndex is the shown track.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex);
    }

    /**
     * Records PAUSED in the cache for this URL before the PAUSE command is sent, so the cached
     * status changes even before the service reports its new state. The command is delivered
     * through startService as an action intent rather than through a call on the bound service.
     */
    private void pausePlayback() {
        if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex)) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
            }
            Context context = getApplicationContext();
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, context, AudioService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Chooses among three routes for the shown item: local or asset files play at once;
     * downloadable non-live items play from the cache if cached, otherwise stream or download
     * according to type; live or non-downloadable remote items fall through with no action. Every
     * play route reads the seek bar progress, in milliseconds, as the start point, sends it with
     * the intent and stores it in the cache. For example, a bar at 30000 starts playback 30
     * seconds in.
     */
    private void playEpisode(PlayerType type) {
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The service gets this playlist before the PLAY intent, so TRACK_INDEX in the
                // intent refers to an entry of the same list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                if (audioItem.isLocalFile() || audioItem.isAsset()) {
                    // Play local/cached file
                    Context context = getApplicationContext();
                    Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // When no seek bar exists, getSeekProgress returns 0, so playback starts from
                    // the beginning.
                    int seekTo = getSeekProgress();
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(audioItem.uri, seekTo);
                    }
                    setStatusText(CacheItem.CacheStatus.PLAYING);
                    startAndBindAudioService(serviceIntent);
                }
				else if (!audioItem.isLiveStream() && audioItem.isDownloadable()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(audioItem.uri)) {
							Context context = getApplicationContext();
							Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekProgress();
							serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
							audioCacheService.setPosition(audioItem.uri, seekTo);
							// Shows STREAMING when the service is already on this file and still
							// streaming it; otherwise the cached copy is reported as PLAYING.
							CacheItem.CacheStatus status = (audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
							setStatusText(status);
							startAndBindAudioService(serviceIntent);
						}
						else {
							// Uncached episode: STREAM plays from the network now, while any other
							// player type downloads the file first.
							if (type == PlayerType.STREAM) {
								// Stream the file
								Context context = getApplicationContext();
								Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
								serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekProgress();
								serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
								audioCacheService.setPosition(audioItem.uri, seekTo);
								// The reverse of the cached case: shows PLAYING when the service
								// is already playing this file from local storage, and STREAMING
								// otherwise.
								CacheItem.CacheStatus status = (audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING;
								setStatusText(status);
								startAndBindAudioService(serviceIntent);
							}
							else {
								// Download the file and play it when done
								if (canDownload(audioItem.uri)) {
									String url = audioItem.uri;
									if ((url != null) && (url.length() > 0)) {
										if (StorageUtils.isStorageAvailable()) {
											// Saves the current bar position before the download
											// starts, so playback can start from it once the file
											// is ready.
											audioCacheService.setPosition(audioItem.uri, getSeekProgress());
											// A false return from download means the request could
											// not start, and it is reported with a toast.
											if (!audioCacheService.download(url, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					else {
						// A downloadable item cannot be played without the cache service, so the
						// user sees an error instead.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
            }
        }
    }

    /**
     * Starts the service before binding so it keeps running after this activity unbinds. When no
     * binding exists yet, the UI is refreshed later by onServiceConnected; when already bound, it
     * is refreshed here at once.
     */
    private void startAndBindAudioService(Intent serviceIntent) {
        startService(serviceIntent);
        if (!audioServiceBound) {
            audioBindRequested = true;
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshPlaybackUi();
        }
    }

    /**
     * Adds an entry only when the menu has no item with that id yet, so the same entry never
     * appears twice.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleId);
		}
	}

    /**
     * STOPPED and READY clear the status line; every other status shows its own label.
     */
    private void setStatusText(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // These two statuses show an empty line rather than a label.
            if ((status == CacheItem.CacheStatus.STOPPED) || (status == CacheItem.CacheStatus.READY)) {
                statusText.setText("");
            }
            else {
                String statusMsg = status.getLabel(this);
                statusText.setText(statusMsg);
            }
        }
    }

    /**
     * A null or empty URL never counts as the current file, even when no episode is shown and
     * getCurrentUrl is also empty.
     */
    private boolean isCurrentFile(String url) {
        return ((url != null) && (url.length() > 0) && url.equals(getCurrentUrl()));
    }

	/**
	 * Shows exactly one of play and pause, and points the container's click listener at the
	 * matching action. For example, playing == true hides play, shows pause and makes a tap on the
	 * container pause.
	 */
	private void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * Returns false when the cache service is missing or the file is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING; any other status, such as CANCELLED or ERROR, allows a new download.
	 */
	private boolean canDownload(String url) {
		if (audioCacheService == null) {
			return false;
		}

		// Check the current status
		CacheItem.CacheStatus status = audioCacheService.getStatus(url);
		if ((status == CacheItem.CacheStatus.QUEUED) || (status == CacheItem.CacheStatus.DOWNLOADING) || (status == CacheItem.CacheStatus.DOWNLOADED) || (status == CacheItem.CacheStatus.PLAYING)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns NONE when the cache service is not connected.
	 */
	private CacheItem.CacheStatus getCacheItemStatus(String url) {
		return (audioCacheService != null) ? audioCacheService.getStatus(url) : CacheItem.CacheStatus.NONE;
	}

	/**
	 * Prefers the cache's own status and falls back to the requested one only when the cache
	 * reports NONE. For example, an uncached episode that starts playing shows PLAYING, while a
	 * downloaded one shows DOWNLOADED.
	 */
	private CacheItem.CacheStatus getCacheStatus(String url, CacheItem.CacheStatus requestedCacheStatus) {
		CacheItem.CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(url) : CacheItem.CacheStatus.NONE;
		return (status != CacheItem.CacheStatus.NONE) ? status : requestedCacheStatus;
	}

	/**
	 * Counts only an active DOWNLOADING status; a queued file returns false here.
	 */
	private boolean isDownloading(String url) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCacheService.getStatus(url);
		return (status == CacheItem.CacheStatus.DOWNLOADING);
	}

	/**
	 * Treats a queued file like an active download, which is the test used for offering a cancel.
	 */
	private boolean isQueuedOrDownloading(String url) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheStatus status = audioCacheService.getStatus(url);
		return (status == CacheItem.CacheStatus.QUEUED) || (status == CacheItem.CacheStatus.DOWNLOADING);
	}

	/**
	 * The local flag is true when the service holds this playlist, a track is shown and the
	 * playlist's current index differs from it; that is when a jump to the current track is
	 * useful. The menu is invalidated only when the visibility actually changes.
	 */
	private void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean selectedTrackVisible = gotoTrackItem.isVisible();
            boolean isCurrentTrackSelected = (audioService != null) && (trackIndex != -1) && isPlaylistLoaded() && !isCurrentTrackSelected();
            if (selectedTrackVisible != isCurrentTrackSelected) {
                gotoTrackItem.setVisible(isCurrentTrackSelected);
                supportInvalidateOptionsMenu();
            }
        }
    }


	/**
	 * Computes the visibility of the download, cancel and delete items and invalidates the menu
	 * once, and only when at least one of them changed. This avoids rebuilding the menu on every
	 * progress broadcast.
	 */
	private void updateDownloadMenuItems() {
		// Check if the file can be downloaded
		boolean invalidateMenu = false;
		if ((audioCacheService != null) && (playlist != null)) {
			String currentUrl = getCurrentUrl();

			// Determine if this episode can be downloaded
			AudioItem audioItem = playlist.getItem(trackIndex);
			// Downloadable here means the item allows downloads and is not in the cache yet; once
			// cached, only delete can show.
			boolean downloadable = (audioItem != null) && audioItem.isDownloadable() && !audioCacheService.isCached(currentUrl);

            // Check the current status
            if (downloadItem != null) {
                boolean downloadVisible = downloadItem.isVisible();
                boolean download = downloadable && canDownload(currentUrl);
                if (downloadVisible != download) {
                    downloadItem.setVisible(download);
                    invalidateMenu = true;
				}
            }

            // Check the current status
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // This updater shows the cancel item for an active DOWNLOADING status.
                boolean newVisibility = downloadable && isDownloading(currentUrl);
                if (visible != newVisibility) {
                    cancelDownloadItem.setVisible(newVisibility);
					invalidateMenu = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete is offered only for a downloadable item that is already cached.
                boolean newVisibility = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
                if (visible != newVisibility) {
                    deleteItem.setVisible(newVisibility);
					invalidateMenu = true;
                }
            }
        }
		else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
				invalidateMenu = true;
            }

			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}

			if ((deleteItem != null) && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
				invalidateMenu = true;
            }
        }

		if (invalidateMenu) {
            supportInvalidateOptionsMenu();
        }
    }

	/**
	 * Finds the view on first use; when the layout has no such view, the text is dropped.
	 */
	private void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Applies the service's overall state to the buttons, the blink and the status line; it is
	 * called at the end of showTrack. The same logic runs in AudioServiceReceiver for
	 * STATE_CHANGED broadcasts, which also check that the service is on this track.
	 */
	private void updatePlaybackState() {
		if (audioService != null) {
			final boolean isPlaying = audioService != null && audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);

			// This reads the service's current state; refreshPlaybackUi then decides whether the
			// seek bar follows this track.
			AudioService.PlaybackState playbackState = audioService.getState();
			if (playbackState == AudioService.PlaybackState.Playing) {
				refreshPlaybackUi();
				startTitleBlink();
				String url = getCurrentUrl();
				// A downloaded or queued file keeps its cache label while playing; only a file
				// with no cache entry shows PLAYING.
				CacheItem.CacheStatus status = getCacheStatus(url, CacheItem.CacheStatus.PLAYING);
				setStatusText(status);
			}
			else if (playbackState == AudioService.PlaybackState.Paused) {
				stopTitleBlink();
                setStatusText(CacheItem.CacheStatus.PAUSED);
			}
            else if (playbackState == AudioService.PlaybackState.Stopped) {
				// A stopped player puts the bar back to 0:00 and makes the time blink.
				resetSeekBar();
				startTitleBlink();
				String url = getCurrentUrl();
				CacheItem.CacheStatus status = getCacheStatus(url, CacheItem.CacheStatus.STOPPED);
				setStatusText(status);
			}
			else if (playbackState == AudioService.PlaybackState.Preparing) {
				startTitleBlink();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						if (item.isDownloadable()) {
							// Check if it's in the cache
							if ((audioCacheService == null) || !audioCacheService.isCached(item.uri)) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stops the blinking. The time view keeps whichever visibility the last tick left it in.
	 */
	private void stopTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
	}

	/**
	 * Blinking starts only after currentTimeText has been found by setCurrentTime. The view is
	 * made visible at once so the cycle does not begin from a hidden state.
	 */
	private void startTitleBlink() {
		if ((titleBlinker != null) && (currentTimeText != null)) {
            titleBlinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex, so callers can
	 * compare without a null check.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private boolean titleVisible;

	/**
	 * Created when the activity is constructed, so it posts to that thread's looper; it runs the
	 * delayed status restore after a delete.
	 */
	private Handler handler = new Handler();

	/**
	 * Shows free text, unlike setStatusText, which maps a CacheStatus to its label.
	 */
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Shows the cache's status for the URL; it does nothing while the cache service is
	 * disconnected.
	 */
	private void updateCacheStatus(String url) {
		if (audioCacheService != null) {
			CacheItem.CacheStatus status = audioCacheService.getStatus(url);
			setStatusText(status);
		}
	}

	/**
	 * A positive saved position is applied; zero puts the bar back to the start.
	 */
	private void updateProgressFromCache(String url) {
		if (audioCacheService != null) {
			int pos = audioCacheService.getPosition(url);
			if (pos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(pos);
					setCurrentTime(FormatUtils.formatMilliseconds(pos));
				}
			} else {
				resetSeekBar();
			}
		}
	}

	/**
	 * The binder is a WeakBinder; when its reference is already cleared, the method returns
	 * without marking the service bound. Otherwise it reconciles this screen's playlist with the
	 * service's and then refreshes the menu.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override 
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			WeakBinder wb = (WeakBinder)binder;
			audioService = (AudioService)wb.reference.get();
			if (audioService == null) {
				return;
			}

			audioServiceBound = true;

			// Restore the text and play buttons according to the current playback state
			refreshPlaybackUi();

			if (playlist != null) {
				// Hand our playlist to the service if it has none
				Playlist svcPlaylist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, takes this screen's playlist.
				if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else {
					// Replace our playlist if it contains the same items
					if (playlist.isSamePlaylist(svcPlaylist)) {
						// Adopting the service's instance keeps the current index and state in one
						// shared object.
						playlist = svcPlaylist;
					}
					else {
						// A different playlist replaces the service's only when the service is not
						// preparing, playing or paused, so other audio in progress is not
						// interrupted.
						AudioService.PlaybackState playbackState = svcPlaylist.state;
						if ((playbackState != AudioService.PlaybackState.Preparing) && (playbackState != AudioService.PlaybackState.Playing) && (playbackState != AudioService.PlaybackState.Paused)) {
							audioService.setPlaylist(playlist);
							audioService.playerType = 2;
						}
					}
				}

                // Forces onPrepareOptionsMenu to recompute the goto and download items now that
                // the service is known.
                supportInvalidateOptionsMenu();

				// Update the blink if this item is paused
				if (audioService != null) {
					// When the service is paused on this very item, the time stops blinking so the
					// paused position stays readable.
					if (playlist.getCurrentIndex() == trackIndex) {
						if (audioService.state == AudioService.PlaybackState.Paused) {
							AudioItem currentItem = playlist.getCurrentItem();
							if ((currentItem != null) && currentItem.isSameAs(audioService.getCurrentItem())) {
								stopTitleBlink();
							}
						}
					}
				}
			}
			else {
				// If we don't have a current playlist, try to load it from the service
				Playlist svcPlaylist = audioService.getPlaylist();
				if (svcPlaylist != null) {
					if ((svcPlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
						// Check if this playlist was loaded by the same activity
						String ourActivityName = getClass().getName();
						// Matches either the exact stored class name or a stored activity name
						// contained in this class's name.
						if (ourActivityName.equals(svcPlaylist.activityClassName) || ourActivityName.contains(svcPlaylist.activityName)) {
							playlist = svcPlaylist;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
		}

		@Override 
		public final void onServiceDisconnected(ComponentName name) {
			// Leaves audioBindRequested set, so onStart does not issue a second bind while the
			// binding is still registered, and onStop still unbinds it.
			audioServiceBound = false;
			audioService = null;
		} 
	};

	/**
	 * Puts the bar at 0 when the view exists, and always sets the time text to "0:00".
	 */
	private void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}

    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}

    	setCurrentTime("0:00");
	}

	/**
	 * The seek bar is looked up fresh each time because onStop clears the field. With a prepared
	 * service on this track, the bar takes the service's duration and position and the one-second
	 * updater is started; otherwise the bar shows the position saved in the cache for this
	 * episode. The user seek listener and the play/pause buttons are then set. Nothing happens
	 * until the audio service is connected.
	 */
	private void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null) {
				// Restore the text and play buttons according to the current playback state
				final boolean onThisTrack = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
				// Reading duration and position is limited to a prepared player on this track, so
				// another episode's values never reach this bar.
				if (audioService.isPrepared() && onThisTrack) {
					int max = audioService.getDuration();
					seekBar.setMax(max);

					int position = audioService.getPosition();
					String current;
					if (position > 0) {
						seekBar.setProgress(position);
						current = FormatUtils.formatMilliseconds(position);
					}
					else {
						seekBar.setProgress(0);
						current = "0:00";
					}
					setCurrentTime(current);

					int total =  audioService.getDuration();
					// A duration of zero or less is shown as "0:00".
					String durationText = total > 0 ? FormatUtils.formatMilliseconds(total) : "0:00";
					setTotalTime(durationText);

					if (audioService.isPlaying()) {
						// Update the progress again in a second
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					// Restore the saved position of this track
					AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
					if ((audioCacheService != null) && (item != null)) {
						int pos = audioCacheService.getPosition(item.uri);
						if (pos > 0) {
							seekBar.setProgress(pos);
							setCurrentTime(FormatUtils.formatMilliseconds(pos));
						}
						else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					else {
						// Without the cache service, the bar starts at 0 and the time text keeps
						// its previous value.
						seekBar.setProgress(0);
					}
				}

				// Only changes made by the user act: the service seeks only when it is on this
				// track, but the position is always saved for this URL. So dragging to 90000 while
				// another episode plays leaves that episode alone, and the next play of this one
				// starts 90 seconds in.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && (audioService != null)) {
							boolean onThisTrack = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
							if (onThisTrack) {
								audioService.seekTo(progress);
							}

							setCurrentTime(FormatUtils.formatMilliseconds(progress));
							if (audioCacheService != null) {
								audioCacheService.setPosition(getCurrentUrl(), progress);
							}
						}
					}  

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}  

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}  
				});

				// Pause shows only while the service is playing this very track.
				final boolean isPlaying = audioService.isPlaying() && onThisTrack;
				updatePlayPauseButtons(isPlaying);
			}
		}
	}

     /**
      * Looks the bar up on first use; it may return null when the layout has no seek bar.
      */
     private SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	return seekBar;
	}



    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
    	return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	/**
	 * Each receiver is created and registered in onStart when null, and unregistered and cleared
	 * in onStop.
	 */
	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Handles AudioService broadcasts. State changes update the controls only for this track;
	 * position changes are filtered by URL, and track changes are followed when the service holds
	 * this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
				// This track means player type 2, the playlist's current index equal to the shown
				// track, and the broadcast item the same as the playlist's current item.
				boolean onThisTrack = ((playerType == 2) && (playlist != null) && (item != null) && (playlist.getCurrentIndex() == trackIndex) && item.isSameAs(playlist.getCurrentItem()));
				if (onThisTrack) {
					// valueOf throws when the STATE extra is null or not a PlaybackState name.
					AudioService.PlaybackState playState = AudioService.PlaybackState.valueOf(stateText);
					updatePlayPauseButtons(playState == AudioService.PlaybackState.Playing);
					if (playState == AudioService.PlaybackState.Playing) {
						refreshPlaybackUi();
						startTitleBlink();
						String url = getCurrentUrl();
						CacheItem.CacheStatus status = getCacheStatus(url, CacheItem.CacheStatus.PLAYING);
						setStatusText(status);
					}
					else if (playState == AudioService.PlaybackState.Paused) {
						stopTitleBlink();
                        setStatusText(CacheItem.CacheStatus.PAUSED);
					}
					else if (playState == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						startTitleBlink();
						String url = getCurrentUrl();
						CacheItem.CacheStatus status = getCacheStatus(url, CacheItem.CacheStatus.STOPPED);
						setStatusText(status);
					}
					else if (playState == AudioService.PlaybackState.Preparing) {
						startTitleBlink();
						if (playlist != null) {
							item = playlist.getItem(trackIndex);
							if (item != null) {
								if (item.isDownloadable()) {
									// Check if it's in the cache
									if ((audioCacheService == null) || !audioCacheService.isCached(item.uri)) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
					}

					// The goto-track item is reconsidered only when playback starts.
					AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateText);
					if (playbackState == AudioService.PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				}
				else {
					// Any other track, or a state from another player type, sets this screen back
					// to idle: the bar at 0:00, the play button shown and the time blinking.
					resetSeekBar();
					updatePlayPauseButtons(false);
					startTitleBlink();
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				// Position updates for other files are ignored; a matching one moves the bar and
				// also saves the position in the cache.
				if (isCurrentFile(file)) {
					int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(seekPos);
						setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(file, seekPos);
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
				int selectedTrack = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
				// Follows the service to a new track only when it holds this playlist and the
				// index differs from the one shown.
				if ((selectedTrack != trackIndex) && isPlaylistLoaded()) {
					showTrack(selectedTrack);
				}
			}
			else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Errors are shown only while the audio service is connected.
				if (audioService != null) {
					setStatusText(CacheItem.CacheStatus.ERROR);
				}
			}
		}
	}


	/**
	 * Reports download progress, cancellation and errors for the episode shown; broadcasts for
	 * other URLs are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		public FileDownloaderReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
						long totalSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
						// With a known total the status shows "x of y" and the progress bar is
						// updated; with an unknown total (zero) only the bytes received so far are
						// shown.
						if (totalSize > 0) {
							String downloadText = FormatUtils.formatByteRange(context, progress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
							setStatusMessage(downloadText);
							updateProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(totalSize));
						}
						else {
							// The progress bar is not touched when the total is unknown.
							String downloadText = FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize));
							setStatusMessage(downloadText);
						}

                        // Update the menus
                        updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						setStatusText(CacheItem.CacheStatus.CANCELLED);
						hideDownloadProgress();

                        // Update the menus
                        updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						String errormsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if ((errormsg != null) && (errormsg.length() > 0)) {
							// A non-empty error text from the downloader is shown inside the error
							// string; otherwise the generic ERROR label is used.
							setStatusMessage(context.getString(R.string.error_message, errormsg));
						}
						else {
							setStatusText(CacheItem.CacheStatus.ERROR);
						}
						hideDownloadProgress();

                        // Update the menus
                        updateDownloadMenuItems();
					}
				}
			}
		}
	}

	/**
	 * Hides the download progress bar, finding it first if needed.
	 */
	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The bar hides itself once progress reaches max; for example, 500 of 1000 is shown and 1000
	 * of 1000 is hidden.
	 */
	private void updateProgress(int progress, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reacts to AudioCacheService broadcasts: loading of the cache files, download progress and
	 * completion, deletion, cancellation, errors and status changes. All but the load broadcast
	 * are filtered to the URL of the shown episode.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
				if (filename != null) {
					// Only these two cache files concern this screen; after either loads, cached
					// state may differ, so the menu items are recomputed.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925415_febd3a70e6_cache.dat")) {
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						// Update the menus
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				// A finished download and a file that was already cached are handled alike: the
				// progress bar is hidden, the menus are updated and DOWNLOADED is shown.
				if ((fromUri != null) && (fromUri.length() > 0) && fromUri.equals(getCurrentUrl())) {
					hideDownloadProgress();

					// Update the menus
					updateDownloadMenuItems();
					setStatusText(CacheItem.CacheStatus.DOWNLOADED);

					// Save the last position along with the status
					final String url = fromUri;
					// pos stays -1 unless the audio service is on this track; then only the
					// status is written, keeping whatever position was saved before.
					if ((url != null) && (audioCacheService != null) && (playlist != null)) {
						int pos = -1;
						if (isPlayingCurrentTrack()) {
							pos = audioService.getPosition();
						}
						if (pos != -1) {
							audioCacheService.setPositionAndStatus(url, pos, CacheItem.CacheStatus.DOWNLOADED);
						} else {
							audioCacheService.setStatus(url, CacheItem.CacheStatus.DOWNLOADED);
						}
					}

				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						// The "deleted" text stays for 4500 ms, then the line goes back to the
						// playback state, or to the cache status when nothing is playing or
						// paused.
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusText(CacheItem.CacheStatus.PLAYING);
										} else if (audioService.isPaused()) {
											setStatusText(CacheItem.CacheStatus.PAUSED);
										} else {
											if (audioCacheService != null) {
												setStatusText(audioCacheService.getStatus(getCurrentUrl()));
											}
										}
									} else {
										if (audioCacheService != null) {
											setStatusText(audioCacheService.getStatus(getCurrentUrl()));
										}
									}

									updateDownloadMenuItems();
								}
							}, 4500);
						}

						// Notify the user
						String msg = context.getString(R.string.downloaded_file_deleted);
						// The toast is tied to the activity instance, since this code runs inside
						// the inner receiver class.
						Toast.makeText(Podcast_1604925415_febd3a70e6_Episode.this, msg, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						// Shows CANCELLED; unlike the downloader's cancel broadcast, this one
						// leaves the progress bar as it is.
						setStatusText(CacheItem.CacheStatus.CANCELLED);

						// Update the menus
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentUrl())) {
						final String errormsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
						if ((errormsg != null) && (errormsg.length() > 0)) {
							setStatusMessage(context.getString(R.string.error_message, errormsg));
						}
						else {
							setStatusText(CacheItem.CacheStatus.ERROR);
						}

						// Update the menus
						updateDownloadMenuItems();
					}
				}
			}
			else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// STATUS_CHANGE names the file in the FILE extra rather than FROM_URI.
				String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
				if ((file != null) && (file.length() > 0)) {
					if (file.equals(getCurrentUrl())) {
						String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
						if (statusText != null) {
							// valueOf throws when the STATUS text is not a CacheStatus name.
							CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusText);
							setStatusText(status);

							// Update the menus
							updateDownloadMenuItems();
						}
					}
				}
			}
		}
	}

    /**
     * The download progress bar, looked up on first use by hideDownloadProgress and
     * updateProgress.
     */
    private ProgressBar downloadProgress;

    /**
     * Does nothing when the index has no item, leaving trackIndex unchanged. trackIndex is
     * assigned before anything else because every helper called below finds the episode through
     * getCurrentUrl. After the texts, the method syncs cache status, download bar, duration, saved
     * position, menus and playback state.
     */
    private void showTrack(final int trackIndex) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				this.trackIndex = trackIndex;
				String title = audioItem.title;
				String trackDescription = audioItem.description;

				// Convert the publish date to a relative time span string
				String publishDate = "";
				// A parseable date becomes a relative span at minute resolution, such as "3 days
				// ago"; an unparseable date is shown as it stands, and a missing one hides the
				// date view.
				if ((audioItem.date != null) && (audioItem.date.length() > 0)) {
					Date date = DateParser.parse(audioItem.date);
					Date now = new Date();
					if (date != null) {
						int formatFlags = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH;
						publishDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, formatFlags).toString();
					}
					else {
						publishDate = audioItem.date;
					}
				}

				TextView titleTextView = (TextView)findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(title);
				}

                TextView trackText = (TextView)findViewById(R.id.track_text);
                if ((trackIndex != -1) && (playlist != null)) {
                    // The position shown counts from 1; index 0 of a 12-item list shows as 1 of
                    // 12.
                    String text = getString(R.string.x_of_y, trackIndex+1,  playlist.size());
                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

				// Display the date
				TextView dateTextView = (TextView)findViewById(R.id.date_text);
				if ((publishDate != null) && (publishDate.length() > 0)) {
					if (dateTextView != null) {
						dateTextView.setText(publishDate);
						dateTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
				}

				TextView description = (TextView)findViewById(R.id.description_text);
				if (description != null) {
					// Only a null description gets the placeholder; an empty one is shown as
					// empty.
					if (trackDescription == null) {
						trackDescription = getString(R.string.no_description);
					}
					description.setText(trackDescription);
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artist = (TextView) findViewById(R.id.artist_text);

				String artistName = "";
				if (artistName.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(artistName);
						artist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				updateCacheStatus(audioItem.uri);

				// The download bar stays only while this file is actively downloading.
				if (getCacheItemStatus(audioItem.uri) != CacheItem.CacheStatus.DOWNLOADING) {
					hideDownloadProgress();
				}

				// Show the item's duration
				if (audioItem.duration > 0) {
					setTotalTime(FormatUtils.formatDuration(audioItem.duration));
					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.duration * 1000);
					}
				}
				// The saved position is applied after the max is set, because the bar clamps
				// progress to its max.
				updateProgressFromCache(audioItem.uri);

				updateGotoTrackItem();
                updateDownloadMenuItems();

				// The service state is applied last, so it overrides the cache status shown above
				// while playing, paused or preparing.
				updatePlaybackState();

				String activityTitle = getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
				String earlierTitle = ActivityUtils.getActivityTitle(this, podcastId);
				String browseTitle = "Podcast ("+ earlierTitle +")";
			}
		}
	}

	/**
	 * -1 means take the text color of the toolbar theme; when the theme attribute is missing,
	 * themeColor keeps its previous value. Each view that exists is then tinted.
	 */
	private void applyColorFilter(int themeBarTextColor) {
	    // Use the toolbar theme's color when no color was given
	    if (themeBarTextColor == -1) {
	        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
	        if (toolbarTheme != 0) {
	            themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
	        }
	    }
	    else {
	        themeColor = themeBarTextColor;
	    }

	    // SRC_IN replaces the icon colors with themeColor while keeping the icon's shape.
	    ImageView imageView = (ImageView)findViewById(R.id.play);
	    if (imageView != null) {
	        imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
	    }

	    imageView = (ImageView)findViewById(R.id.pause);
	    if (imageView != null) {
	        imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
	    }

	    TextView textView = (TextView)findViewById(R.id.time_current);
	    if (textView != null) {
	        textView.setTextColor(themeColor);
	    }

	    textView = (TextView)findViewById(R.id.status_text);
	    if (textView != null) {
	        textView.setTextColor(themeColor);
	    }

	    textView = (TextView)findViewById(R.id.time_total);
	    if (textView != null) {
	        textView.setTextColor(themeColor);
	    }

	    textView = (TextView)findViewById(R.id.track_text);
	    if (textView != null) {
	        textView.setTextColor(themeColor);
	    }

	    textView = (TextView)findViewById(R.id.date_text);
	    if (textView != null) {
	        textView.setTextColor(themeColor);
	    }
	}

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void applyColors(int backgroundColor, int themeBarTextColor) {
		// A white background is ignored, so the layouts keep their own background; text and icon
		// colors are applied either way.
		if (backgroundColor != Color.WHITE) {
			this.backgroundColor = backgroundColor;

			// Set the background color
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(this.backgroundColor);
			}

			layout = (LinearLayout)findViewById(R.id.episode_header);
			if (layout != null) {
				layout.setBackgroundColor(this.backgroundColor);
			}
		}

		applyColorFilter(themeBarTextColor);
	}

    /**
     * Static helper shared by all instances; isAdEnabled asks it whether ads show.
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final boolean isAdEnabled() {
        return licenseChecker.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        LinearLayout content = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, content);
    }

	@Override protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
	}

	@Override
	public void onBackPressed() {
		finish();
        super.onBackPressed();
	}

	/**
	 * Ids 11 to 19 match the entries added in onCreateContextMenu. When the cache service is not
	 * bound, download and delete requests go to it as start intents with FROM_URI instead.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 11:
			// DOWNLOAD_AND_PLAY
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					// A fresh request code keeps this play PendingIntent distinct from earlier
					// ones, which would otherwise be reused.
					int downloadRequestCode = RequestCodes.next();
					PendingIntent playPendingIntent = Podcast_1604925415_febd3a70e6.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, downloadRequestCode);

					// Download and play it
					if (audioCacheService != null) {
						audioCacheService.download(getCurrentUrl(), false, true, playPendingIntent);
					} else {
						// Download audio service
						Context context = getApplicationContext();
						Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
						serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
						startService(serviceIntent);
					}
					getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
				}
			}
			break;
		case 12:
			// DOWNLOAD
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false);
			} else {
				// Download audio service
				Context context = getApplicationContext();
				Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(serviceIntent);
			}
			break;
		case 13:
			// CANCEL_DOWNLOAD
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 14: {
			// STREAM
			playEpisode(PlayerType.STREAM);
			getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
		}
		break;
		case 15:
			// PLAY
			playEpisode(playerType);
            String title = getString(R.string.Podcast_1604925415_febd3a70e6_activity_title);
			break;
		case 16:
			// PAUSE
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 17:
			// STOP
			if (isPlaylistLoaded()) {
				Context context = getApplicationContext();
				Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, context, AudioService.class);
				startService(serviceIntent);
			}
			break;
		case 18: {
			// REWIND
			if (isPlaylistLoaded()) {
				// Seeks whatever track the service is on and saves position 0 for the playlist's
				// current item; the bar here resets only when that track is the one shown.
				audioService.seekTo(0);

				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
				}
				if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
		}
		break;
		case 19:
			// DELETE
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				// Delete downloaded audio file
				Context context = getApplicationContext();
				Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, context, AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(serviceIntent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
    }

	/**
	 * Inflates the episode controls, wires the play, pause and container views to their listeners
	 * and to the context menu, finds podcastId, loads the banner and restores the saved track
	 * index.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Podcast_1604925415_febd3a70e6_activity_title);

		// Inflate the episode controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// With no inflated id set, the inflated root keeps the id from its own layout.
			stub.setInflatedId(-1);
			View v = stub.inflate();
			if (v == null) {
				// If inflation yields no view, the stub is hidden.
				stub.setVisibility(View.GONE);
			}
		}

		// Hook up the playback buttons
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering for the context menu makes a long press on the button open the episode
            // menu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

		if (podcastId == -1) {
			podcastId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925415_febd3a70e6");
		}

		// Load the ads
        LinearLayout content = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, content);

		if (savedInstanceState != null) {
			// Restore value of members from saved state

			// Get the track index
			int trackIndex = savedInstanceState.getInt("Track");
			this.trackIndex = trackIndex;

			if ((playlist != null) && (this.trackIndex != -1)) {
				showTrack(this.trackIndex);
			}
		}

		// Runs only when a playlist is already held and no track was restored; the track comes
		// from the launching intent's TRACK_INDEX.
		if ((playlist != null) && (trackIndex == -1)) {
			// Show the selected track
			Intent intent = getIntent();
			if (intent != null) {
				int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = Podcast_1604925415_febd3a70e6_PlaylistManager.getCurrentPlaylist();

				showTrack(selectedTrack);
			}
		}

        // The volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 asks applyColorFilter to take its color from the toolbar theme.
        applyColorFilter(-1);
	}

	/**
	 * Built from the current state each time it opens, and only when both the cache service and a
	 * playlist are present. Downloadable uncached episodes get download, cancel, stream, pause and
	 * stop entries; other episodes get play, pause and stop. Rewind and delete are then added
	 * where they apply.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if ((audioCacheService != null) && (playlist != null)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean downloadable = (audioItem != null) && audioItem.isDownloadable() && !audioCacheService.isCached(getCurrentUrl());

			if (downloadable) {
				// Download entries need the cache switch on and a status that canDownload accepts.
				if (cacheEnabled && canDownload(getCurrentUrl())) {
					addMenuItemIfMissing(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItemIfMissing(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(getCurrentUrl());
				// Streaming is offered unless the file is already streaming, downloading,
				// downloaded, playing or paused; a QUEUED or CANCELLED file can still be streamed.
				boolean allowStreamWhenDownloading = (streamStatus != CacheItem.CacheStatus.STREAMING) && (streamStatus != CacheItem.CacheStatus.DOWNLOADING) && (streamStatus != CacheItem.CacheStatus.DOWNLOADED) && (streamStatus != CacheItem.CacheStatus.PLAYING) && (streamStatus != CacheItem.CacheStatus.PAUSED);
				if (allowStreamWhenDownloading) {
					addMenuItemIfMissing(menu, 14, R.string.audio_context_menu_stream);
				}

				// Add the pause/stop options
				if (isPlayingCurrentTrack() && audioService.isPlaying()) {
					addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else {
				// Add the play/stop option
				if (audioService == null) {
					// With no service, isPlayingCurrentTrack is false, so the check short-circuits
					// and play is always offered.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind is offered only when the bar has moved past 0.
			if ((seekBar != null) && (seekBar.getProgress() > 0)) {
				addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
			}

			// Delete is offered whenever this URL is cached.
			if (audioCacheService.isCached(getCurrentUrl())) {
				addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Captures the goto, download, cancel and delete items so the updaters can toggle them later;
	 * each may be null if the menu resource lacks it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override 
	public void onDestroy() {
		if (titleBlinker != null) titleBlinker.stop();
		super.onDestroy();
    }

	@Override
	public void onNewIntent(Intent intent) {
	    // Adopts the manager's current playlist if any, then shows TRACK_INDEX when one is given;
	    // a missing index leaves the shown track unchanged.
	    if (intent != null) {
		    setIntent(intent);

			Playlist activePlaylist = Podcast_1604925415_febd3a70e6_PlaylistManager.getCurrentPlaylist();
			if (activePlaylist != null) {
				playlist = activePlaylist;
			}

            int selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
            if (selectedTrack != -1) {
				showTrack(selectedTrack);
			}
	    }
	}

	/**
	 * Download, cancel, delete, rewind and stop act on the URL shown; goto jumps to the playlist's
	 * current track, and share builds a plain-text message.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent serviceIntent;

		switch (item.getItemId()) {
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUrl());
			} else {
				// Delete downloaded audio file
				Context context = getApplicationContext();
				Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, context, AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			return true;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUrl(), false);
			} else {
				// Download audio service
				Context context = getApplicationContext();
				Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		case R.id.rewind:
			if (isPlaylistLoaded()) {
				audioService.seekTo(0);

				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCacheService.setPosition(audioItem.uri, 0);
						}
					}
				}

				if ((getSeekBar() != null) && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		// Shows the playlist's current track; otherwise a toast says there is no playlist or no
		// current track.
		case R.id.goto_current_track:
			{
				int msgId = R.string.error_no_playlist;
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						showTrack(currentTrack);
						return true;
					} else {
						msgId = R.string.no_current_track;
					}
				}
				Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.stop:
			// Stop goes to the service as a STOP action only when it holds this playlist,
			// whichever track it is on.
			if (isPlaylistLoaded()) {
				Context context = getApplicationContext();
				serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, context, AudioService.class);
				startService(serviceIntent);
			}
			return true;
		case R.id.preferences:
			{
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
			}
			return true;
		case R.id.share:
			{
				// Without a playlist the share text uses the window title. Otherwise it is the
				// item title, an optional parenthesised part and the URI, built as "Title (Artist,
				// Album, date) uri". With only a date, the result is "Title (date) uri"; with no
				// artist, album or date, it is "Title uri".
				String shareTitle = getTitle().toString();

				if (playlist != null) {
					String itemTitle = "";
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						itemTitle = audioItem.title;

						String artist = audioItem.artist;
						String album = audioItem.album;
						String date = audioItem.date;

						boolean hasArtist  = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (date != null) && (date.length() > 0);

						if (hasArtist || hasAlbum || hasDate) {
							// Add artist/album/date
							itemTitle += " (";
							if (hasArtist) {
								itemTitle += artist;
								if (hasAlbum) {
									itemTitle += ", " + album;
								}
								if (hasDate) {
									// A date that cannot be parsed is left out, but the brackets
									// still appear.
									Date adate = DateParser.parse(date);
									if (adate != null) {
										itemTitle += ", " + DateUtils.formatDateTime(this, adate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else {
								if (hasAlbum) {
									itemTitle += album;
									if (hasDate) {
										Date adate = DateParser.parse(date);
										if (adate != null) {
											itemTitle += ", " + DateUtils.formatDateTime(this, adate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
							}
							// Reached only when the date is the sole detail, so no comma is added
							// before it.
							if (!hasArtist && !hasAlbum && hasDate) {
								Date adate = DateParser.parse(date);
								if (adate != null) {
									itemTitle += DateUtils.formatDateTime(this, adate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							itemTitle += ")";
						}

						itemTitle += " " + audioItem.uri;
					}
					shareTitle = itemTitle;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
				startActivity(shareIntent);
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	/**
	 * Recomputes the goto and download items from scratch each time the menu is prepared. Goto
	 * shows only when the service holds this playlist and its current track is a different, valid
	 * one.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(samePlaylist && (currentTrack != -1) && (currentTrack != trackIndex));
            }
            else {
                gotoTrackItem.setVisible(false);
            }
        }

		if (cacheEnabled && (audioCacheService != null) && (playlist != null)) {
			String currentUrl = getCurrentUrl();

			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean downloadable = (audioItem != null) && audioItem.isDownloadable() && !audioCacheService.isCached(currentUrl);

			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(currentUrl));
			}

			if (cancelDownloadItem != null) {
				// Here a queued file also shows cancel, not just one that is downloading.
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentUrl));
			}

			if (deleteItem != null) {
				deleteItem.setVisible((audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
			}
		}
		else {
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
		// Only the track index is saved; the playlist is fetched again from the playlist manager.
		super.onSaveInstanceState(outState);

		// Save the track index
		outState.putInt("Track", trackIndex);
    }

	/**
	 * Steps run in order: find a playlist, show the track, read the player type, bind the audio
	 * service, start and bind the cache service, register the receivers, then refresh the
	 * controls. Binding comes before the refresh, and the connection callbacks repeat the refresh
	 * once the services arrive.
	 */
	@Override
	public void onStart() {
        super.onStart();

		// Check for a shared playlist
		if (playlist == null) {
            playlist = Podcast_1604925415_febd3a70e6_PlaylistManager.getCurrentPlaylist();
		}

		// Show the selected track
		if (playlist != null) {
			int selectedTrack = -1;
			// A restored or earlier index wins over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				selectedTrack = trackIndex;
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					selectedTrack = intent.getIntExtra("TRACK_INDEX", -1);
				}
			}

			if (selectedTrack != -1) {
				showTrack(selectedTrack);
			}
		}

		// Check the player type from preferences
        playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is only bound here, not started; playEpisode starts it when playback
		// begins.
		if (!audioServiceBound && !audioBindRequested) {
			audioBindRequested = true;
			Context context = getApplicationContext();
			Intent service = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, context, AudioService.class);
			service.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound, so it keeps running after onStop unbinds
		// it.
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Context context = getApplicationContext();
			Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, context, AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound) {
			if (audioCacheService != null) {
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925415_febd3a70e6_cache.dat");
			}
		}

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
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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
                broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

        refreshPlaybackUi();
    }

	/**
	 * Releases the cache service, unbinds both connections, unregisters all three receivers and
	 * drops the cached views. A pending audio bind is also unbound, because bindService was
	 * already called for it.
	 */
	@Override
	public void onStop() {
        super.onStop();
		AudioCacheService.release(this, audioCacheService);
		
		// Unbind 
		if (audioServiceBound || audioBindRequested) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBindRequested = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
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

		statusText = null;
		// Dropping these makes later lookups find fresh views after the next onStart.
		seekBar = null;
	}

	/**
	 * Same WeakBinder unwrapping as the audio connection, but the binding is marked bound even
	 * when the reference is gone. Once connected, the cache service works with this podcast's own
	 * cache file, and the shown episode's status, saved position and menu items are then loaded.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override 
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			WeakBinder wb = (WeakBinder)binder;
			audioCacheService = (AudioCacheService)wb.reference.get();
			cacheServiceBound = true;

			if (audioCacheService != null) {
				// mergeAndDelete runs on the common cache file name before this podcast's own file
				// is made current; the LOADED receiver reacts to both names.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925415_febd3a70e6_cache.dat");
			}

			// Get the current status of this file
			if (audioCacheService != null) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);

                        // Only restore the saved position when this track isn't loaded in the player
                        if ((audioService == null) || !playlist.isSamePlaylist(audioService.getPlaylist()) || (audioService.currentIndex != trackIndex)) {
                            updateProgressFromCache(audioItem.uri);
                        }
					}

                    // The menu items are recomputed even when no item is shown, which hides them.
                    updateDownloadMenuItems();
				}
			}
		}

		@Override 
		public final void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};
}
