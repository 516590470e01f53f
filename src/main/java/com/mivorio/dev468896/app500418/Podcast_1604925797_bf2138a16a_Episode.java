/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream,
 * download, rewind, share or delete it. In onStart the activity binds to AudioService for playback
 * and to AudioCacheService for cached files and saved positions, and registers three local
 * broadcast receivers; onStop releases the bindings and unregisters the receivers. The
 * ServiceConnection callbacks reconcile the activity's playlist with the one the audio service
 * holds. loadTrack is the central refresh: it sets trackIndex, fills the header views, then
 * refreshes cache status, seek bar, menus and play state. Most broadcasts are acted on only when
 * they name the URI of the track on screen.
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
 * Episode screen activity. Its state is split between fields read from the bound services
 * (audioService, audioCacheService), the playlist it shares with the audio service, and
 * trackIndex, the item shown. The audio service may be playing a different item of the same
 * playlist.
 */
public class Podcast_1604925797_bf2138a16a_Episode extends MivorioActivity {


	/**
	 * Shared by every instance of the activity because it is static; isAdEnabled asks it with the
	 * key "none".
	 */
	private static AdHelper helper = new AdHelper();

	/**
	 * Stays -1 until onCreate resolves it through ActivityUtils.indexOfActivityClass. It is also
	 * passed to ActivityUtils.getActivityTitle in loadTrack.
	 */
	int categoryId = -1;

	/**
	 * Static switch read by onCreateContextMenu and onPrepareOptionsMenu. When false, the download
	 * entries of the context menu are not added and the cache-dependent options-menu items are
	 * hidden.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
	 * bar.
	 */
	private boolean shareEnabled = true;

	private LocalBroadcastManager broadcastManager;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioServiceReceiver audioReceiver;
    /**
     * Holds the last background passed to applyColors that was not -1.
     */
    private int backgroundColor;

    /**
     * Color applied to the play and pause icons and to the time, status, track and date texts.
     * applyTint replaces it with the toolbar theme's text color, or with an explicit tint, and
     * keeps this default when the theme attribute resolves to 0.
     */
    private int tintColor = 0xdfffffff;

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
	}

	@Override
	protected final boolean isHomeActivity() {
		return true;
	}

	@Override
	protected final String getActivityType() {
		return "Podcast Episode";
	}

	@Override
	protected final boolean isAdEnabled() {
		// Ads are enabled or not according to the shared helper's answer for the key "none".
		return helper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_episode_main);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void applyColors(int background, int tint) {
		if (background != -1) {
            backgroundColor = background;
			// The lookups are null-checked because these containers may be absent from the
			// inflated layout.
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(backgroundColor);

			controls = (LinearLayout) findViewById(R.id.episode_header);
			if (controls != null)
				controls.setBackgroundColor(backgroundColor);
		}
        applyTint(tint);
    }

    @Override
	public final void loadAds() {
		// The parent loads its ads first, then a banner goes into this screen's own content ad
		// container.
		super.loadAds();

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdLoader.loadBanner(this, layout);
	}

	/**
	 * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
	 */
	private static final String SAVE_CURRENT_TRACK = "Track";

	/**
	 * The four option items are captured in onCreateOptionsMenu and stay null until the menu
	 * exists, so every updater checks them for null first.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * The view fields below are looked up lazily on first use. onStop clears statusText and
	 * seekBar so that they are looked up again after the activity restarts.
	 */
	private ProgressBar downloadProgress;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

	/**
	 * -1 means no episode has been loaded. loadTrack sets it only to an index that has an item,
	 * and onCreate restores it from the saved state.
	 */
	private int trackIndex = -1;
	private AudioCacheService audioCacheService;
	/**
	 * cacheBound becomes true only once the connection callback runs. cacheBindRequested is set
	 * before bindService, so that a second onStart does not bind again while a bind is still
	 * pending.
	 */
	private boolean cacheBound;
    private boolean cacheBindRequested;
	private AudioService audioService;
	/**
	 * Same pairing as for the cache: bound after the callback, requested as soon as bindService
	 * has been called.
	 */
	private boolean serviceBound;
    private boolean serviceBindRequested;
    private Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences on every onStart. The play button and context item 15 use
	 * it; context item 14 forces STREAM.
	 */
	private PlayerType playerType = PlayerType.STREAM;

    /**
     * Toggled on each BlinkTimer tick to flip the current-time text between visible and invisible.
     */
    private boolean blinkVisible;

    /**
     * Created with the activity, so the delayed status-restore runnables posted by the cache
     * receiver run on the UI thread.
     */
    private final Handler handler = new Handler();

    private PlayClickListener playListener = new PlayClickListener();

    private PauseClickListener pauseListener = new PauseClickListener();

    /**
     * Plays the shown episode using the player type from preferences. setPlayPauseVisible also
     * installs it on the whole buttons area while nothing is playing.
     */
    final class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            playEpisode(playerType);
            getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
        }
    }

    /**
     * Pauses, but only when the audio service is on the shown track of this playlist;
     * pausePlayback does that check.
     */
    final class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Connection to the audio service. On connect it decides whose playlist wins and restores the
     * seek bar and blink state; on disconnect it only drops the reference.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder carries a weak reference to the service, which may already be cleared. In
			// that case the method returns without marking the service as bound.
			audioService = (AudioService) ((WeakBinder) binder).reference.get();
			if (audioService == null) {
				return;
			}
			serviceBound = true;
			bindSeekBar();
			// Reconciliation rules: if the service has no playlist or an empty one, ours is handed
			// over. If the service holds the same playlist, we adopt its instance so that current
			// index and state are shared. If it holds a different one, ours replaces it only while
			// nothing is preparing, playing or paused.
			if (playlist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
                    // Stamps the service with player type 2. That is the same value every play
                    // intent here sends and the value AudioServiceReceiver filters on.
                    audioService.playerType = 2;
				} else {
					if (playlist.isSamePlaylist(currentPlaylist)) {
						// Adopting the service's instance means later getCurrentIndex calls see
						// the service's real position rather than a stale copy.
						playlist = currentPlaylist;
					} else {
						PlaybackState state = currentPlaylist.state;
						if (state != PlaybackState.Preparing &&
								state != PlaybackState.Playing &&
								state != PlaybackState.Paused) {

                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
						}
					}
				}
				// The goto-current-track item depends on the playlist now held by the service, so
				// the menu is rebuilt.
				supportInvalidateOptionsMenu();
				// If the service is paused on the very item shown, the time text resumes blinking,
				// as it would have before the activity stopped.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex
						&& audioService.state == PlaybackState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem()))
						startBlinking();
				}
			} else {
				// With no playlist of our own yet, the activity takes the service's playlist. It
				// does so only when it is non-empty, uses player type 2 and was created by this
				// activity class.
				Playlist currentPlaylist = audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
					String activityClass = Podcast_1604925797_bf2138a16a_Episode.this.getClass().getName();
					// A playlist belongs to this screen when its recorded class name equals ours
					// exactly, or when our class name contains its recorded activity name.
					if (activityClass.equals(currentPlaylist.activityClassName) || activityClass.contains(currentPlaylist.activityName)) {
						playlist = currentPlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * Connection to the cache service. On connect it selects this podcast's cache file and then
	 * shows the status and saved position of the shown episode.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The bound flag is set even when the weak reference is already empty, so onStop still
			// unbinds the connection.
			audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
			cacheBound = true;

			if (audioCacheService != null) {
				// Merges the generic cache file and then makes this podcast's own file current.
				// onStart repeats the same two calls when the service is already bound.
				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925797_bf2138a16a_cache.dat");

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {

						updateCacheStatus(item.uri);
						// When the audio service is on this exact track, it owns the seek bar.
						// Loading the saved position would overwrite the live one, so that step is
						// skipped.
						boolean streaming = audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& audioService.currentIndex == trackIndex;
						if (!streaming) {
							updateDownloadProgress(item.uri);
						}
					}
					updateOptionsMenu();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			audioCacheService = null;
		}
	};

    /**
     * Adds a context-menu entry only if no entry with that id exists yet, so an id cannot appear
     * twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resourceId);
        }
    }

    /**
     * Downloading is allowed for any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. It
     * is refused outright when no cache service is bound.
     */
    private boolean canDownload(String fromUri) {
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING;
	}

	/**
	 * onCreateContextMenu and onPrepareOptionsMenu use this to offer cancel, so a queued download
	 * can be cancelled there too.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.QUEUED ||
				status == CacheStatus.DOWNLOADING;
	}

	/**
	 * updateOptionsMenu uses this narrower test for the cancel item: only DOWNLOADING counts.
	 */
	private boolean isDownloading(String fromUri) {
		if (audioCacheService == null)
			return false;

		CacheStatus status = audioCacheService.getStatus(fromUri);
		return status == CacheStatus.DOWNLOADING;
	}

	/**
	 * True when the playlist's own current index is the shown track; the audio service is not
	 * consulted.
	 */
	private boolean isCurrentPlaylistTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * True when the service holds the same playlist, whichever item it is on.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Narrowest test: same playlist and the service's current index is the shown track. Pause and
	 * the seek-bar updates depend on it.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
	}

    /**
     * Exactly one of the play and pause buttons is visible. The surrounding buttons area gets the
     * listener for the opposite action, so a tap there pauses while playing and plays otherwise.
     */
    private void setPlayPauseVisible(boolean playing) {

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        View.OnClickListener listener = playing ? pauseListener : playListener;

        if (buttonsView != null)
            buttonsView.setOnClickListener(listener);

        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);

    }

	/**
	 * Looks the bar up lazily and hides it; the download progress receivers show it again.
	 */
	private void hideDownloadProgress() {

		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * The seek bar progress, in milliseconds, is used as the start position of the next play
	 * request. It is 0 when the bar is missing.
	 */
	private int getSeekPosition() {

		if (getSeekBar() != null)
			return seekBar.getProgress();

		return 0;
	}

	private void setCurrentTimeText(String time) {

		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);

		if (currentTimeText != null)
			currentTimeText.setText(time);
	}

	private void setTotalTimeText(String time) {

		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);

		if (totalTimeText != null)
			totalTimeText.setText(time);
	}

	/**
	 * STOPPED and READY clear the line instead of showing a label; every other status shows its
	 * own label.
	 */
	private void setStatusText(CacheStatus status) {

		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * Reports NONE while no cache service is bound, which getStatusOrDefault treats as unknown.
	 */
	private CacheStatus getCacheStatus(String fileName) {

        if (audioCacheService != null)
            return audioCacheService.getStatus(fileName);

        return CacheStatus.NONE;
    }

	/**
	 * Keeps a known cache status and substitutes the default only for NONE. For example, a
	 * STREAMING file stays STREAMING when playback starts, while an unknown file shows the default
	 * PLAYING.
	 */
	private CacheStatus getStatusOrDefault(String fileName, CacheStatus defaultStatus) {

		CacheStatus status = getCacheStatus(fileName);

		if (status == CacheStatus.NONE)
			status = defaultStatus;

		return status;
	}

    /**
     * Writes free text such as a byte count or an error. It stays until the next setStatusText or
     * setStatusMessage call.
     */
    private void setStatusMessage(String message) {

        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);

        if (statusText != null)
            statusText.setText(message);
    }

    /**
     * Does nothing without a cache service, so the previous status text remains.
     */
    private void updateCacheStatus(String fileName) {

        if (audioCacheService != null) {

            CacheStatus status = audioCacheService.getStatus(fileName);

            setStatusText(status);
        }
    }

	/**
	 * Fills the seek bar from one of two sources. If the service is prepared on this track, it
	 * uses the live duration and position; otherwise it uses the position the cache service saved
	 * for the episode. It then attaches the drag listener and sets the play/pause buttons.
	 */
	private void bindSeekBar() {

        boolean sameFile = false;

		// Looked up afresh on every call rather than through getSeekBar, so the bar bound here is
		// the one currently in the layout.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {

            boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

			// sameFile requires both the same playlist and the service's current index matching
			// the shown track.
			if (samePlaylist && audioService.currentIndex == trackIndex) {
				sameFile = true;
			}

			if (audioService.isPrepared() && sameFile) {
				// In this branch the bar's max is the service's duration in milliseconds.
				// loadTrack instead derives it from the item's duration.
				seekBar.setMax(audioService.getDuration());
				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(FormatUtils.formatMilliseconds(duration));
				} else {
					setTotalTimeText("0:00");
				}
				// Starts the one-second polling loop only while playing; progressUpdater keeps
				// rescheduling itself for as long as that holds.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			} else {
				// get cached playback position
				AudioItem item = null;
                // Not the playing track: show the saved position, so reopening an episode resumes
                // at its last place.
                if (playlist != null)
                    item = playlist.getItem(trackIndex);

                if (audioCacheService != null && item != null) {
					int position = audioCacheService.getPosition(item.uri);
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// The listener is replaced on each call, so only one listener is active per bar.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// fromUser skips the changes made by setProgress in this class, which would
					// otherwise seek the player and save positions in a loop.
					if (fromUser && audioService != null) {

                        boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

                        if (samePlaylist && audioService.currentIndex == trackIndex) {

							// The player seeks only when it is on this track. For any other track
							// the drag just records the new start position.
							audioService.seekTo(progress);
                        }
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        // always save position
						if (audioCacheService != null)
							audioCacheService.setPosition(getCurrentFileUri(), progress);
                    }
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

            // audioService is non-null here because of the enclosing check.
            boolean playing = audioService.isPlaying();

			// The pause button shows only when the service is playing this very track. Playback of
			// another item shows play.
			setPlayPauseVisible(playing && sameFile);
		}
	}

	/**
	 * Sets the bar to zero but keeps its max, so the total time stays as it was.
	 */
	private void resetSeekBar() {

		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Despite its name, this reads the saved playback position in milliseconds, not a byte count.
	 * The bar goes back to 0:00 when no position above 0 is saved.
	 */
	private void updateDownloadProgress(String fileName) {

        // Without a cache service nothing changes, not even a reset. A saved position updates the
        // bar and time text only when the seek bar can be found.
        if (audioCacheService != null) {

            int progress = audioCacheService.getPosition(fileName);
            if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);

					setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
				}
            } else {
                resetSeekBar();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Podcast_1604925797_bf2138a16a_activity_title);

		// The controls are inflated from a stub into the layout. If inflation yields nothing, the
		// stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID keeps the inflated layout's own root id instead of giving it the stub's id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            // Long-pressing play, pause or the buttons area opens the context menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

		// Resolved only once, because it starts at -1 and is set here.
		if (categoryId == -1)
			categoryId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a");

        // Restores the shown track index. onStart loads that index later if the playlist is set by
        // then.
        if (savedInstanceState != null) {

            trackIndex = savedInstanceState.getInt(SAVE_CURRENT_TRACK);

            if (playlist != null) {

                if (trackIndex != -1) {

                    loadTrack(trackIndex);
                }

            }
        }

        if (playlist != null) {

            if (trackIndex == -1) {

                Intent intent = getIntent();

                if (intent != null) {
                    // An intent without TRACK_INDEX yields -1, which loadTrack ignores because
                    // getItem finds no item for it.
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    playlist = Podcast_1604925797_bf2138a16a_PlaylistManager.getCurrentPlaylist();

                    loadTrack(index);
                }
            }
        }

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdLoader.loadBanner(this, layout);

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Passing -1 takes the tint from the toolbar theme.
        applyTint(-1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Chooses how to start the shown episode. Local files and assets play directly. A remote
	 * non-live item plays from cache if it is cached, streams if the player type is STREAM, and
	 * otherwise starts a download. Live streams and non-remote URIs fall through without starting
	 * anything.
	 */
	private void playEpisode(PlayerType playerType) {

		if (playlist != null && playlist.isValidIndex(trackIndex)) {

			// The playlist goes to the service before the play intent is sent, so the TRACK_INDEX
			// extra refers to this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}

			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {

				if (!item.isLocalFile() && !item.isAsset()) {

					if (!item.isLiveStream() && item.isRemote()) {

						if (audioCacheService != null) {

							// A cached copy wins over the player type, so a downloaded episode
							// plays locally even when streaming is preferred.
							if (audioCacheService.isCached(item.uri)) {
								// play the cached file
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								// Playback starts where the seek bar stands, and the same position
								// is saved in the cache. For example, a bar at 95000 sends SEEK_TO
								// 95000 and saves 95000 for the URI.
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// Shows STREAMING only if the service is already on this URI and
								// streaming it; otherwise it shows PLAYING.
								setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
										&& audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
								startAndBindAudio(intent);
								return;
							}
							if (playerType == PlayerType.STREAM) {
								Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.uri, seekPosition);
								// The mirror of the cached case: PLAYING only if the service is on
								// this URI and playing a local file, otherwise STREAMING.
								setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
										&& audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
								startAndBindAudio(intent);
								return;
							}
							// download first, then play
							if (canDownload(item.uri)) {
								String fromUri = item.uri;
								if (fromUri != null && fromUri.length() > 0) {
									// Saves the start position before the download starts. If
									// storage is unavailable, a toast explains that instead.
									if (StorageUtils.isStorageAvailable()) {
										audioCacheService.setPosition(item.uri, getSeekPosition());
										if (!audioCacheService.download(fromUri, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download,
													Toast.LENGTH_LONG).show();
										}
										return;
									}
									Toast.makeText(this, R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
								return;
							}
						} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Local files and assets need neither cache nor download; the service plays
					// them directly.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null)
						audioCacheService.setPosition(item.uri, seekPosition);
					setStatusText(CacheStatus.PLAYING);
					startAndBindAudio(intent);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {

                        // RequestCodes.next() supplies a fresh request code for each
                        // PendingIntent, so separate download-and-play requests do not share one
                        // PendingIntent.
                        PendingIntent pendingIntent = Podcast_1604925797_bf2138a16a.createPlayPendingIntent(this, playlist,
                                trackIndex, audioItem.title, RequestCodes.next());
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFileUri(), false, true, pendingIntent);
                        } else {
                            // Without a bound cache service, the same request goes to
                            // AudioCacheService as a started-service intent with the URI, autoplay
                            // flag and PendingIntent as extras.
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);

                            startService(intent);
                        }
                        getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
                    }
                }
                return true;

            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUri(), false);
                } else {
					// Plain download with AUTOPLAY false, sent as an intent when the cache service
					// is not bound.
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

					startService(intent);
				}
				return true;

			case 13:
				// Cancelling needs the bound service; without it the item does nothing.
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;

			case 14:
				// Forces streaming whatever the preferred player type.
				playEpisode(PlayerType.STREAM);
				getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
				return true;

			case 15:
				// Plays with the preferred player type, the same as the play button.
				playEpisode(playerType);
				getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
				return true;

			case 16:
				// Pauses only when the service is on this track, because pausePlayback checks that
				// too.
				if (isPlayingCurrentTrack())
					pausePlayback();
				return true;

			case 17:
				// STOP goes to the service only when it holds this playlist; it then stops
				// whatever item of it is playing.
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
							getApplicationContext(), AudioService.class);

					startService(intent);
				}
				return true;

			case 18:
				// Rewinds whichever item is current in the shared playlist. The seek bar is zeroed
				// only if that item is the shown track.
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null)
							audioCacheService.setPosition(audioItem.uri, 0);
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			case 19:
				// Deletes the cached copy of the shown episode, through the bound service or an
				// intent.
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFileUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());

					startService(intent);
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCacheService != null && playlist != null) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			// An uncached remote item takes the download branch. Cached or local items take the
			// play branch.
			boolean downloadFirst = audioItem != null && audioItem.isRemote();
			if (downloadFirst && !audioCacheService.isCached(getCurrentFileUri())) {
				// current file not cached
				if (downloadEnabled && canDownload(getCurrentFileUri())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUri()))
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                CacheStatus status;
                // Streaming is offered unless the file is already streaming, downloading,
                // downloaded, playing or paused according to the cache.
                boolean canStream = audioCacheService != null && (status = audioCacheService.getStatus(getCurrentFileUri())) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                if (canStream)
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);

				if (isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);

			} else {
				if (audioService == null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					// Play is offered unless the service is playing this very track; pause and
					// stop replace it in that case.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			// Rewind appears only when the seek bar shows a position above zero.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

			// Delete appears only when a cached copy exists.
			if (audioCacheService.isCached(getCurrentFileUri()))
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// The share item is pinned to the action bar with its share icon, or removed entirely when
		// sharing is disabled.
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

		// Finishing is left to the parent's createOptionsMenu, and its result is returned.
		return super.createOptionsMenu(inflater, menu);

	}

	@Override
	public void onDestroy() {
		// Stops the blink timer so that its runnable no longer touches the time text.
		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {

		if (intent != null) {

			setIntent(intent);

			Playlist currentPlaylist = Podcast_1604925797_bf2138a16a_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {

                playlist = currentPlaylist;
            }

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {

                loadTrack(index);
            }
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

    /**
     * Gives the URI of the shown item. The receivers compare broadcast URIs with it to decide
     * whether a broadcast concerns this screen.
     */
    private String getCurrentFileUri() {

        if (playlist != null) {

            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null)
                return currentItem.uri;
        }
        return "";
    }

	/**
	 * Null and zero-length names never match, so the comparison is false whenever a broadcast
	 * carries no file name.
	 */
	private boolean isCurrentFile(String fileName) {

        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFileUri());
    }

	/**
	 * Milliseconds that the "deleted" message stays before the regular status text is restored.
	 */
	private static final int DELETE_TIMEOUT = 4500;

	/**
	 * Reacts to cache-service broadcasts. Except for LOADED, which is matched on cache file name,
	 * an action is acted on only when its URI matches the shown track.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {

			    String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");

			    if (fileName != null) {

                    // A load of either the generic or this podcast's cache file may change what is
                    // cached, so the menu is refreshed.
                    if (fileName.equals("audio_cache.dat")
                            || fileName.equals("Podcast_1604925797_bf2138a16a_cache.dat")) {
                        updateOptionsMenu();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

                    updateOptionsMenu();
                }
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 &&
						fromUri.equals(getCurrentFileUri())) {

					hideDownloadProgress();
                    updateOptionsMenu();

					setStatusText(CacheStatus.DOWNLOADED);

					if (audioCacheService != null && playlist != null) {

						// -1 marks that no service is on this track. With one, the current playback
						// position is saved along with the DOWNLOADED status, so a download
						// finishing mid-listen keeps the place.
						int seekPosition = -1;
						if (isPlayingCurrentTrack()) {

							seekPosition = audioService.getPosition();
						}
						if (seekPosition != -1) {
							audioCacheService.setPositionAndStatus(fromUri, seekPosition, CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {

				final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

					setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // restore the regular status text after a while
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (audioService != null) {

                                    if (audioService.isPlaying()) {
                                        setStatusText(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {

                                        setStatusText(CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {

                                        setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
                                    }
                                } else if (audioCacheService != null) {

                                    setStatusText(audioCacheService.getStatus(getCurrentFileUri()));
                                }
                                updateOptionsMenu();
                            }
                        }, DELETE_TIMEOUT);
                    }
                    Toast.makeText(Podcast_1604925797_bf2138a16a_Episode.this, context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

                    // A cancelled download shows the CANCELLED label and updates the menu so that
                    // download is offered again.
                    setStatusText(CacheStatus.CANCELLED);
                    updateOptionsMenu();
                }
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                    // A service-supplied message is shown inside the error_message format;
                    // otherwise the generic ERROR label is used.
                    if (message != null && message.length() > 0) {

                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {

                        setStatusText(CacheStatus.ERROR);
                    }
                    updateOptionsMenu();
                }
			} else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                if (file != null && file.length() > 0 &&
                        file.equals(getCurrentFileUri())) {

                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");

                    if (statusString != null) {

                        // The status arrives as the enum constant's name and is converted back
                        // with valueOf.
                        CacheStatus status = CacheStatus.valueOf(statusString);
                        setStatusText(status);
                        updateOptionsMenu();
                    }
                }
			}
		}
	}

    /**
     * Reacts to downloader progress, cancellation and error for the shown URI. It drives the
     * status text, the download progress bar and the options menu.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                    // With a known size, the text shows both figures and the bar advances. For
                    // example, 5000000 of 20000000 bytes shows the bar a quarter full; once
                    // progress reaches the total, the bar is hidden.
                    if (totalBytes > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context,
                                progressBytes, totalBytes,
                                context.getString(R.string.downloading_x_of_y_bytesize)));

						int progress = FormatUtils.toIntExact(progressBytes);
						int total = FormatUtils.toIntExact(totalBytes);

						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(total);
							downloadProgress.setProgress(progress);
							// Visible while progress is below total, hidden once they are equal.
							downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
                    } else {
                        // An unknown total, reported as 0 or less, gets a text with the downloaded
                        // size only and leaves the bar untouched.
                        setStatusMessage(FormatUtils.formatByteSize(context,
                                progressBytes,
                                context.getString(R.string.downloading_x_bytesize)));
                    }

                    updateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

					setStatusText(CacheStatus.CANCELLED);
					hideDownloadProgress();
                    updateOptionsMenu();
                }
			} else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {

				String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentFileUri())) {

					String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

					if (message != null && message.length() > 0) {

						setStatusMessage(context.getString(R.string.error_message, message));
                    } else {

						setStatusText(CacheStatus.ERROR);
                    }
					hideDownloadProgress();
                    updateOptionsMenu();
                }
			}
		}
	}

	/**
	 * Shows the goto item only while the service holds this playlist and that playlist's current
	 * item is not the track shown. The menu is invalidated only when the visibility actually
	 * changes.
	 */
	private void updateGotoItem() {

		if (gotoCurrentTrackItem != null) {

			boolean visible = gotoCurrentTrackItem.isVisible();
			boolean doShow = audioService != null &&
                    trackIndex != -1 &&
                    isPlaylistActive() &&
                    !isCurrentPlaylistTrack();

			if (visible != doShow) {
				gotoCurrentTrackItem.setVisible(doShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes the download, cancel and delete items. The menu is invalidated only when at least
	 * one of them changed. Without a cache service or playlist, all three are hidden.
	 */
	private void updateOptionsMenu() {
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
			String fileName = getCurrentFileUri();
            AudioItem currentItem = playlist.getItem(trackIndex);
            // Only a remote item without a cached copy counts as downloadable.
            boolean isDownloadable = currentItem != null && currentItem.isRemote() &&
                    !audioCacheService.isCached(fileName);
            boolean visible;
			if (downloadItem != null) {
				visible = downloadItem.isVisible();
				boolean doShow = isDownloadable && canDownload(fileName);

				if (visible != doShow) {
					downloadItem.setVisible(doShow);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				visible = cancelDownloadItem.isVisible();
				boolean doShow = isDownloadable && isDownloading(fileName);

				if (visible != doShow) {
					cancelDownloadItem.setVisible(doShow);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				visible = deleteItem.isVisible();
				// Delete depends on a cached copy of a remote item, not on whether it is
				// downloadable.
				boolean doShow = currentItem != null && currentItem.isRemote() &&
                        audioCacheService.isCached(getCurrentFileUri());
				if (visible != doShow) {
					deleteItem.setVisible(doShow);
					invalidate = true;
				}
			}
		} else {
            if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
            if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate) {
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUri(), false);
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
					intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

					startService(intent);
				}
				return true;

			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUri());
				}
				return true;

			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.delete(getCurrentFileUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());

					startService(intent);
				}
				return true;

			// Jumps to the playlist's current item. A toast explains when there is no playlist or
			// no current item (index -1).
			case R.id.goto_current_track: {
				int resourceId = 0;
				if (playlist != null) {

                    int index = playlist.getCurrentIndex();

                    if (index != -1) {

                        loadTrack(index);
						return true;
                    }
					resourceId = R.string.no_current_track;

				} else {
					resourceId = R.string.error_no_playlist;
				}
				Toast toast = Toast.makeText(this, resourceId, Toast.LENGTH_LONG);
				toast.show();
			}
			return true;

			// Shares a plain-text message. With an item, the text is its title, optional details
			// in parentheses, then its URI; without a playlist, the activity title is shared.
			case R.id.share: {
				String messageText = "";
				String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem item0 = playlist.getItem(trackIndex);
                    if (item0 != null) {

                        String separator = " ";
                        String trackTitle = item0.title;
                        String artist = item0.artist;
                        String album = item0.album;
                        String date = item0.date;

                        boolean haveArtist = artist != null && artist.length() > 0;
                        boolean haveAlbum = album != null && album.length() > 0;
                        boolean haveDate = date != null && date.length() > 0;

                        // Details are built only when artist, album or date is present. For
                        // example, title "Ep 5", artist "Host" and album "Show" give "Ep 5 (Host,
                        // Show" plus ", date" when the date parses, followed by ")".
                        if (haveArtist || haveAlbum || haveDate) {
                            String details = trackTitle + " (";
                            if (haveArtist) {

                                details += artist;
                                if (haveAlbum)
                                    details += ", " + album;
                                if (haveDate) {
                                    // A date that DateParser cannot parse is left out rather than
                                    // shown raw.
                                    Date feedItemDate = DateParser.parse(date);
                                    if (feedItemDate != null)
                                        details += ", " + DateUtils.formatDateTime(this, feedItemDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (haveAlbum) {

                                details += album;
                                if (haveDate) {
                                    Date feedItemDate = DateParser.parse(date);
                                    if (feedItemDate != null)
                                        details += ", " + DateUtils.formatDateTime(this, feedItemDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (haveDate) {

                                Date feedItemDate = DateParser.parse(date);
                                if (feedItemDate != null)
                                    details += DateUtils.formatDateTime(this, feedItemDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            trackTitle = details + ")";
                        }
                        messageText = trackTitle + separator +
								item0.uri;
                    }

					title = messageText;
                }

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The composed text is wrapped in the listening_to string resource before sending.
				shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, title));
				startActivity(shareIntent);
				return true;
			}

			case R.id.rewind:
				// The same rewind as context item 18: seek to 0, save 0 for the playlist's current
				// item, and zero the bar only if the service is on the shown track.
				if (isPlaylistActive()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null)
							audioCacheService.setPosition(audioItem.uri, 0);
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				return true;

			case R.id.stop:
				if (isPlaylistActive()) {
					Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
							this.getApplicationContext(), AudioService.class);

					startService(intent);
				}
				return true;

			case R.id.preferences: {
				// Opens the podcast preferences. The player type chosen there is read again in the
				// next onStart.
				Intent intent = new Intent(this, PodcastPreferences.class);

				startActivity(intent);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (gotoCurrentTrackItem != null) {

			if (playlist != null && audioService != null) {

				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentPlaylistIndex = playlist.getCurrentIndex();
                // Goto is offered only when the service holds this playlist, that playlist has a
                // current item (index not -1), and that item is not the one shown.
                boolean canGotoCurrentTrack = samePlaylist && currentPlaylistIndex != -1 && currentPlaylistIndex != trackIndex;

				gotoCurrentTrackItem.setVisible(canGotoCurrentTrack);
			} else {

				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String fileName = getCurrentFileUri();

			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null && item.isRemote() &&
					!audioCacheService.isCached(fileName);

			if (downloadItem != null) {
				boolean canDownload = isDownloadable && canDownload(fileName);
				downloadItem.setVisible(canDownload);
			}

			if (cancelDownloadItem != null) {
				boolean canCancelDownload = isDownloadable && isQueuedOrDownloading(fileName);
				cancelDownloadItem.setVisible(canCancelDownload);
			}

			if (deleteItem != null) {
				boolean canDelete = item != null && item.isRemote() &&
                        audioCacheService.isCached(getCurrentFileUri());
				deleteItem.setVisible(canDelete);
			}
		} else {
			// no cache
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

    private void pausePlayback() {

        // Pauses only when the service is on the shown track of this playlist. The cache is marked
        // PAUSED before the PAUSE intent goes out.
        boolean samePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

        if (samePlaylist && audioService.currentIndex == trackIndex) {

            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentFileUri(), CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);

            startService(intent);

        }

    }

	/**
	 * The service is started first, so it keeps running independently of the binding. It is bound
	 * only when no connection exists yet; if already bound, the seek bar is refreshed instead.
	 */
	private void startAndBindAudio(Intent startIntent) {

        startService(startIntent);
        if (!serviceBound) {

            serviceBindRequested = true;

            bindService(startIntent, audioConnection, 1);
        } else {
            bindSeekBar();
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putInt(SAVE_CURRENT_TRACK, trackIndex);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();

        // A playlist adopted earlier is kept; only a missing one is taken from the playlist
        // manager.
        if (playlist == null) {
            playlist = Podcast_1604925797_bf2138a16a_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A known track index, from saved state or an earlier load, wins over the launch
            // intent's TRACK_INDEX.
            if (trackIndex != -1) {

                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();

                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);

                    if (index != -1) {

                        loadTrack(index);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound without being started. It is started only when playback is
		// requested through startAndBindAudio.
		if (!serviceBound && !serviceBindRequested) {

            serviceBindRequested = true;

            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    getApplicationContext(), AudioService.class);

            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            bindService(startIntent, audioConnection, 1);

        }

		if (!cacheBound && !cacheBindRequested) {

            cacheBindRequested = true;

			// The cache service is both started and bound, so it keeps running after this activity
			// unbinds.
			Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
					this.getApplicationContext(), AudioCacheService.class);
			this.startService(cacheIntent);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheBound) {

			if (audioCacheService != null) {

				audioCacheService.mergeAndDelete("audio_cache.dat");
				audioCacheService.setCurrentFile("Podcast_1604925797_bf2138a16a_cache.dat");
			}
		}

        // Each receiver is registered once and set to null in onStop, so a restart registers a
        // fresh receiver.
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

        // Runs with whatever services are bound at this point, which may be none; the connection
        // callbacks bind the bar again.
        bindSeekBar();

	}

	@Override
	public void onStop() {

		super.onStop();

        AudioCacheService.release(this, audioCacheService);

        // Unbinds even when only a bind was requested, because bindService was called in that
        // case.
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

        // These two views are looked up again on the next use.
        statusText = null;
        seekBar = null;
    }

    /**
     * Hands the blinking to BlinkTimer, whose runnable below toggles the time text.
     */
    private void startBlinking() {

        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Stops the timer and leaves the time text visible, so it is not stuck invisible halfway
     * through a blink.
     */
    private void stopBlinking() {

        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();

            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick shows or hides the current-time text and flips blinkVisible, which makes the
     * paused position blink.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {

            if (currentTimeText != null) {

                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Follows the audio service: play state, position, track changes and errors. State changes are
     * applied only to the shown item of this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {

            String action = i.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = i.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");

                int playerTypeIndex = i.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                AudioItem item = i.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // Requires player type 2, our playlist's current index equal to the shown track,
                // and the broadcast item being that same item. Any other state broadcast resets
                // the controls as if a different track were playing.
                if (playerTypeIndex == 2 &&
                        playlist != null && item != null && playlist.getCurrentIndex() == trackIndex &&
                        item.isSameAs(playlist.getCurrentItem())) {

                    // The broadcast carries the state as its enum name. Each state sets the same
                    // views as updatePlaybackState does.
                    PlaybackState state = PlaybackState.valueOf(stateString);
                    setPlayPauseVisible(state == PlaybackState.Playing);

                    if (state == PlaybackState.Playing) {

                        bindSeekBar();

                        stopBlinking();

                        // When playback starts, the cache status is shown if known; otherwise
                        // PLAYING is shown.
                        setStatusText(getStatusOrDefault(getCurrentFileUri(), CacheStatus.PLAYING));

                    } else if (state == PlaybackState.Paused) {

                        startBlinking();

                        setStatusText(CacheStatus.PAUSED);

                    } else if (state == PlaybackState.Stopped) {

                        resetSeekBar();

                        stopBlinking();

                        setStatusText(getStatusOrDefault(getCurrentFileUri(), CacheStatus.STOPPED));

                    } else if (state == PlaybackState.Preparing) {

                        stopBlinking();

                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);

                            boolean downloadFirst = currentItem != null &&
                                    currentItem.isRemote();

                            // a remote file that is not cached is buffering
                            if (downloadFirst) {

                                if (audioCacheService == null ||
                                        !audioCacheService.isCached(currentItem.uri))
                                    setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                    // The goto item is refreshed only when playback starts.
                    if (PlaybackState.valueOf(stateString) == PlaybackState.Playing)
                        updateGotoItem();
                } else {
                    // some track other than the current one
                    resetSeekBar();

                    setPlayPauseVisible(false);

                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {

                String file = i.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");

                // Positions count only for the shown file. Each one is mirrored into the seek bar
                // and saved in the cache, so the episode resumes there later.
                if (isCurrentFile(file)) {

                    int position = i.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(FormatUtils.formatMilliseconds(position));
					}
                    if (audioCacheService != null) {

                        audioCacheService.setPosition(file, position);
                    }

                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // no now-playing text is shown on this screen
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

                // A missing index arrives as -1, which loadTrack ignores because no item exists at
                // that index.
                int newTrackIndex = i.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);

                // Follows the service to its new track in this playlist. An index with no item
                // leaves the screen as it is.
                if (newTrackIndex != trackIndex && isPlaylistActive()) {

                    loadTrack(newTrackIndex);
                }
			} else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
				// Shown only while a service is bound, and not matched against the shown track.
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
	}

	/**
	 * Shows the item at index: title, "x of y" track number, relative date, description, cache
	 * status, duration and saved position. An index without an item leaves everything, including
	 * trackIndex, unchanged.
	 */
	private void loadTrack(int index) {

        if (playlist != null) {

            AudioItem item = playlist.getItem(index);

            if (item != null) {

                trackIndex = index;

                String trackTitle = item.title;
                String episodeDescription = item.description;

                String dateText = "";

                if (item.date != null && item.date.length() > 0) {
                    Date feedItemDate = DateParser.parse(item.date);
                    Date now = new Date();
                    if (feedItemDate != null) {

                        // Dates are shown relative to now, in minute resolution, with abbreviated
                        // units and months.
                        dateText = DateUtils.getRelativeTimeSpanString(feedItemDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {

                        // A date that cannot be parsed is shown as the raw string from the feed.
                        dateText = item.date;
                    }
                }

                TextView episodeText = (TextView) findViewById(R.id.title_text);

                if (episodeText != null)
                    episodeText.setText(trackTitle);

                TextView trackNumberText = (TextView) findViewById(R.id.track_text);

                if (trackIndex != -1 && playlist != null) {
                    int currentIndex = trackIndex;
                    // The track number is one-based. For example, trackIndex 0 in a 12-item
                    // playlist passes 1 and 12 to the x_of_y resource.
                    String trackNumberString = getString(R.string.x_of_y, currentIndex + 1, playlist.size());

                    if (trackNumberText != null) {
                        trackNumberText.setText(trackNumberString);
                        trackNumberText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackNumberText != null)
                        trackNumberText.setVisibility(View.GONE);
                }

                TextView dateTextText = (TextView) findViewById(R.id.date_text);

                if (dateText != null && dateText.length() > 0) {

                    if (dateTextText != null) {

                        dateTextText.setText(dateText);
                        dateTextText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateTextText != null)
                        dateTextText.setVisibility(View.GONE);
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);

                if (descriptionText != null) {
                    // A missing description shows the no_description text instead of an empty
                    // view.
                    descriptionText.setText(episodeDescription == null ?
                            getString(R.string.no_description) :
                            episodeDescription);
                }

                TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);

                TextView artistText = (TextView) findViewById(R.id.artist_text);

                // no artist text is shown for podcast episodes
                String artist = "";

                if (artist.length() > 0) {
                    if (artistHeadingText != null)
                        artistHeadingText.setVisibility(View.VISIBLE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingText != null)
                        artistHeadingText.setVisibility(View.GONE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                updateCacheStatus(item.uri);

                CacheStatus status = getCacheStatus(item.uri);

                // The download progress bar stays visible only while the cache reports
                // DOWNLOADING.
                if (status != CacheStatus.DOWNLOADING)
                    hideDownloadProgress();

                // The item duration is multiplied by 1000 to match the bar's millisecond progress.
                // For example, 1800 gives a max of 1800000. Items with duration 0 keep the
                // previous max and total text.
                if (item.duration > 0) {
                    setTotalTimeText(FormatUtils.formatDuration(item.duration));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                // The saved position is applied after the max is set, so a position within the new
                // range is not clamped by an old max.
                updateDownloadProgress(item.uri);

                // The menus and play state are refreshed last, once trackIndex and the views
                // reflect the new item.
                updateGotoItem();
                updateOptionsMenu();
                updatePlaybackState();

                String title = getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);

                title = "Podcast (" + ActivityUtils.getActivityTitle(this, categoryId) + ")";
            }
        }
    }

	/**
	 * Sets buttons, blinking, seek bar and status from the service's current state. Nothing
	 * changes without a bound service.
	 */
	private void updatePlaybackState() {

		if (audioService != null) {

			boolean isPlaying = audioService.isPlaying();

			setPlayPauseVisible(isPlaying);

			PlaybackState state = audioService.getState();

			String fileName = getCurrentFileUri();

			// While playing, the seek bar is bound again, which also restarts the one-second
			// progress polling.
			if (state == PlaybackState.Playing) {

				bindSeekBar();

				stopBlinking();

				setStatusText(getStatusOrDefault(fileName, CacheStatus.PLAYING));
			} else if (state == PlaybackState.Paused) {

				startBlinking();

				setStatusText(CacheStatus.PAUSED);

			} else if (state == PlaybackState.Stopped) {

				resetSeekBar();

				stopBlinking();

				setStatusText(getStatusOrDefault(fileName, CacheStatus.STOPPED));
			} else if (state == PlaybackState.Preparing) {

				stopBlinking();

				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);

					boolean downloadFirst = currentItem != null &&
							currentItem.isRemote();

					// a remote file that is not cached is buffering
					if (downloadFirst) {

						// A remote item counts as buffering unless a cached copy exists. The
						// buffering text appears only when no cache service is bound or the file
						// is not cached.
						if (audioCacheService == null ||
								!audioCacheService.isCached(currentItem.uri))
							setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Looks the bar up only once, until onStop clears the field.
	 */
	private SeekBar getSeekBar() {

		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Polls the service once a second. It updates the bar only when the service is on the shown
	 * track, and reschedules itself only while playing, so a pause causes one last update and then
	 * stops the loop.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {

			if (seekBar != null && audioService != null &&
					(audioService.isPlaying() || audioService.isPaused())) {

				boolean progressUpdated = false;

				boolean samePlaylist = playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist());

				if (samePlaylist && audioService.currentIndex == trackIndex)
					progressUpdated = true;
				if (progressUpdated) {
					int progress = audioService.getPosition();
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
    };

    /**
     * A tint of -1 means using the toolbar theme's text color. If the theme has no toolbar_theme
     * attribute (id 0), the previous tintColor is kept.
     */
    private void applyTint(int toTint) {

        if (toTint == -1) {

	        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toTint = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                tintColor = toTint;
            }
        } else {
            tintColor = toTint;
        }

	    // The icons take the tint through an SRC_IN color filter, which recolors their opaque
	    // pixels and keeps their shape.
	    ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

	    TextView textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(tintColor);

        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null)
            textView.setTextColor(tintColor);

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(tintColor);

        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null)
            textView.setTextColor(tintColor);

        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null)
            textView.setTextColor(tintColor);
    }

    }
