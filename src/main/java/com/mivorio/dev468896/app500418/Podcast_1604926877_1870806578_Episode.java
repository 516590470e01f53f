/*
 * Shows one podcast episode taken from the current playlist and controls its playback and offline
 * caching through two bound services, an audio player and an audio cache. onStart resolves the
 * playlist and track, binds both services and registers three local broadcast receivers, and
 * onStop undoes all of it. User actions on the buttons, the seek bar and the two menus become
 * intents or direct calls to the services. Broadcasts from the player, the file downloader and the
 * cache service come back through the receivers, which filter by the current track's uri before
 * refreshing the status text, seek bar, buttons and menu visibility. The shared state is playlist
 * plus trackIndex, from which getCurrentFile derives the uri that nearly every check compares
 * against.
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;

import java.util.Date;

/**
 * Playback itself lives in the audio service, so the screen never trusts its own flags for what is
 * playing. Before touching the controls, each refresh rechecks that the service holds the same
 * playlist and that its index equals trackIndex.
 */
public class Podcast_1604926877_1870806578_Episode extends MivorioActivity {
    /**
     * Reacts to cache-service broadcasts. Except for LOADED, every branch drops events whose uri
     * differs from getCurrentFile(), so downloads of other episodes running in the background
     * leave this screen alone. An empty current file never matches, because the length check fails
     * first.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;

            // LOADED names a data file, not an episode uri. Only this activity's two cache data
            // files matter, because loading them can change what isCached and getStatus report and
            // so which download, cancel and delete items are visible.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null && (filename.equals(INDEX_FILENAME) || filename.equals(CACHE_STATUS_FILENAME_FORMAT))) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus(CacheStatus.DOWNLOADED);
                    // The position is stored together with the DOWNLOADED status so the resume
                    // point is not lost when the status changes. -1 means the audio service is
                    // not on this track or knows no position, and then only the status is written.
                    if (cacheService != null && playlist != null) {
                        // Keep the playback position if the audio service knows it
                        int position = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
                        if (position != -1) {
                            cacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                        } else {
                            cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    showStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // The delayed runnable reads audioService and cacheService when it runs,
                        // not when it is posted. onStop may have nulled them by then, which is why
                        // every use is guarded.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Playing and paused take priority over the stored cache status,
                                // because the player may still hold the deleted episode. Only when
                                // the player is idle, or unbound, does the cache status decide the
                                // label.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        showCacheStatus(cacheService.getStatus(getCurrentFile()));
                                    }
                                } else {
                                    if (cacheService != null) {
                                        showCacheStatus(cacheService.getStatus(getCurrentFile()));
                                    }
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    // The toast is shown straight away, even when no handler exists to restore the
                    // status later.
                    Toast.makeText(Podcast_1604926877_1870806578_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    showCacheStatus(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMsg != null && errorMsg.length() > 0) {
                        showStatusText(context.getString(R.string.error_message, errorMsg));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename2 != null && filename2.length() > 0 && filename2.equals(getCurrentFile())) {
                    String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusText != null) {
                        CacheStatus status = CacheStatus.valueOf(statusText);
                        showCacheStatus(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }
    /**
     * A single shared instance is kept in pauseClickListener, so updatePlayButtons can swap it in
     * and out on the buttons container without allocating.
     */
    final class PauseClickListener implements View.OnClickListener {
        private PauseClickListener() {
        }

        @Override
        public final void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Starts playback in playerMode, which onStart reads from the podcast preferences. A tap
     * therefore streams or downloads first according to the user's setting.
     */
    final class PlayClickListener implements View.OnClickListener {
        private PlayClickListener() {
        }

        @Override
        public final void onClick(View view) {
            startPlayback(playerMode);
            getString(R.string.Podcast_1604926877_1870806578_activity_title);
        }
    }

    /**
     * Reacts to audio-player broadcasts. A state change only drives the UI when it concerns this
     * playlist's track at trackIndex. Any other player state returns the controls to idle, so a
     * screen showing a different episode never looks as if it is playing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                // Defaults to 0 when the extra is missing, so such a broadcast can never pass the
                // player type 2 check below and falls into the idle branch.
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // All four conditions must hold: player type 2 (the value this activity sends in
                // every PLAY and START intent), a playlist loaded, the playlist's current index
                // equal to trackIndex, and the broadcast item matching that index. Example: the
                // player is on track 3 while this screen shows track 5, so the else branch resets
                // the bar and shows the play button.
                if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    updatePlayButtons(state == AudioService.PlaybackState.Playing);
                    if (state == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlinking();
                        // resolveCacheStatus lets a stored status such as DOWNLOADED or STREAMING
                        // win over the generic PLAYING label. PLAYING is shown only when the cache
                        // has nothing recorded for the file.
                        showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
                    } else if (state == AudioService.PlaybackState.Paused) {
                        startBlinking();
                        showCacheStatus(CacheStatus.PAUSED);
                    } else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
                    } else if (state == AudioService.PlaybackState.Preparing) {
                        stopBlinking();

                        // The buffering text appears only for downloadable episodes that are not
                        // yet cached. A cached file or a non-downloadable item starts without that
                        // message, and the earlier label stays.
                        if (playlist != null) {
                            AudioItem item0 = playlist.getItem(trackIndex);
                            if (item0 != null && item0.isDownloadable() && (cacheService == null || !cacheService.isCached(item0.uri))) {
                                showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                    // Parses the state name a second time, so the go-to-track item is refreshed
                    // only once playback has actually started.
                    if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
                        updateGoToTrackItem();
                    }
                } else {
                    // Idle branch for broadcasts about another track, playlist or player type: the
                    // bar goes to 0:00, play is shown and any pause blinking stops.
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates for this episode move the seek bar and the time label. They are
                // also written to the cache service, so reopening the episode later resumes near
                // the same point.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentFile(file)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null)
                        cacheService.setPosition(file, position);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for now playing text
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // -1 when the extra is absent. The screen follows the player to its new track only
                // when the player runs this same playlist; otherwise the displayed episode stays
                // put.
                int trackIndex0 = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex0 != trackIndex && isPlayingPlaylist()) {
                    loadTrack(trackIndex0);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An audio error is shown only while the service is bound, and without checking
                // which track it concerns.
                if (audioService != null) {
                    showCacheStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * -1 until onCreate looks up this activity's page index. It feeds
     * ActivityUtils.getActivityTitle in loadTrack.
     */
    int pageId = -1;
    /**
     * Current phase of the blink toggle. The blinker flips it on each tick, so the time text
     * alternates between visible and invisible.
     */
    private boolean blinkVisible;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop. It shows that
     * audioService may be used.
     */
    private boolean audioServiceBound;
    /**
     * Set as soon as a bind is issued, before the connection callback arrives, so onStart and
     * startAudioService do not bind a second time. onStop clears it.
     */
    private boolean audioBindRequested;
    /**
     * Set in onServiceConnected even when the weak reference yielded null. onStop unbinds only
     * when this is true.
     */
    private boolean cacheServiceBound;
    /**
     * Guards onStart against a second cache bind while the first is still pending. It is cleared
     * together with cacheServiceBound in onStop.
     */
    private boolean cacheBindRequested;
    /**
     * Data file that the cache service merges and deletes on every connect and on every onStart
     * while bound.
     */
    private static final String INDEX_FILENAME = "audio_cache.dat";
    /**
     * Data file that the cache service is told to use as its current status store. Its LOADED
     * broadcast triggers a menu refresh.
     */
    private static final String CACHE_STATUS_FILENAME_FORMAT = "Podcast_1604926877_1870806578_cache.dat";
    /**
     * Static, so it is shared by all instances. It gates the download context items and the
     * download/cancel/delete options menu items.
     */
    private static boolean cacheEnabled = true;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * -1 means no track is loaded. getCurrentFile then returns "" and every uri comparison fails.
     */
    private int trackIndex = -1;
    /**
     * When true, the share item is forced into the toolbar with an icon. When false, it is removed
     * from the options menu.
     */
    private boolean showShareOption = true;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView statusText;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ProgressBar downloadProgress;
    /**
     * Last non-white toolbar colour passed to applyColors, reused for the controls and header
     * backgrounds.
     */
    private int backgroundColor;
    /**
     * The four menu items are captured in onCreateOptionsMenu and stay null until the menu is
     * first built. updateMenuItems and onPrepareOptionsMenu therefore check each one.
     */
    private MenuItem goToTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Local (in-process) broadcast manager. All three receivers are registered with it, so they
     * only see broadcasts sent inside this app.
     */
    private LocalBroadcastManager lbm;
    /**
     * A non-null receiver field means it is currently registered. onStop unregisters it and nulls
     * it, and onStart registers a fresh one.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Stays STREAM only until onStart replaces it from the preferences.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Created on the thread that builds the activity, the main thread, so delayed runnables posted
     * here may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Colour for the play/pause icons and the labels. It is replaced by applyTintColor except when
     * the theme has no toolbar text colour, and then this initial value stays.
     */
    private int tintColor = 0xdfffffff;
    /**
     * Static helper consulted by isAdEnabled.
     */
    private static AdHelper featureGate = new AdHelper();

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Receives the audio service through a WeakBinder, then reconciles the service's playlist with
     * this screen's.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder only holds a weak reference. If the service has already been collected,
            // the connection is ignored and audioServiceBound stays false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null)
                return;
            audioServiceBound = true;

            setupSeekBar();
            // Three-way reconciliation when this screen already has a playlist. An empty service
            // gets our playlist. The same playlist means we adopt the service's instance, so the
            // current index and state are shared. A different playlist is replaced only while it
            // is not preparing, playing or paused, so running playback of another list is not
            // interrupted.
            if (playlist != null) {
                Playlist playlist0 = audioService.getPlaylist();
                if (playlist0 == null || playlist0.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (Podcast_1604926877_1870806578_Episode.this.playlist.isSamePlaylist(playlist0)) {
                    // From here on, playlist.getCurrentIndex() reflects the player's progress,
                    // which isCurrentTrack and onPrepareOptionsMenu rely on.
                    Podcast_1604926877_1870806578_Episode.this.playlist = playlist0;
                } else if (playlist0.state != AudioService.PlaybackState.Preparing &&
                    playlist0.state != AudioService.PlaybackState.Playing &&
                    playlist0.state != AudioService.PlaybackState.Paused) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // The go-to-track item depends on the service's playlist, which has only now
                // become available.
                supportInvalidateOptionsMenu();
                // Reopening the screen while this exact track is paused restores the blinking
                // time, as a Paused broadcast would have done.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item0 = playlist.getCurrentItem();
                        if (item0 != null && item0.isSameAs(audioService.getCurrentItem())) {
                            startBlinking();
                        }
                    }
                }
            } else {
                // With no playlist of its own, the screen adopts the service's playlist only when
                // it was started for this activity. That means player type 2 and a class name
                // equal to, or containing, the playlist's recorded activity names. It then shows
                // the track the player is on.
                Playlist playlist0 = audioService.getPlaylist();
                if (playlist0 != null && playlist0.size() > 0 && audioService.getPlayerType() == 2) {
                    String currentClassName = Podcast_1604926877_1870806578_Episode.this.getClass().getName();
                    if (currentClassName.equals(playlist0.activityClassName) || currentClassName.contains(playlist0.activityName)) {
                        playlist = playlist0;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * Receives the cache service and makes it load this activity's status file before the current
     * episode's status and position are shown.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (cacheService != null) {
                // The merge runs before the current file is set, and onStart repeats the same two
                // calls in the same order when the service is already bound.
                cacheService.mergeAndDelete(INDEX_FILENAME);
                cacheService.setCurrentFile(CACHE_STATUS_FILENAME_FORMAT);
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshStatus(item.uri);
                        // The stored position is loaded only when the player is not on this track.
                        // Otherwise setupSeekBar has already shown the live position from the
                        // audio service, and the stored one would overwrite it.
                        boolean samePlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!samePlaylist) {
                            refreshProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Reacts to the file downloader's broadcasts for the current episode: byte progress,
     * cancellation and errors.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    long bytesDownloaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                    // With a known total, the label shows both byte counts and the bar shows the
                    // ratio. Example: 5,000,000 of 20,000,000 bytes gives max 20,000,000 and
                    // progress 5,000,000, and the bar stays visible. When downloaded reaches
                    // total, the bar is hidden.
                    if (totalBytes > 0) {
                        // We know how many bytes in total so show byte range
                        String status = FormatUtils.formatByteRange(context, bytesDownloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                        showStatusText(status);

                        // Show the download progress
                        int downloaded = FormatUtils.toIntExact(bytesDownloaded);
                        int total = FormatUtils.toIntExact(totalBytes);
                        // The bar is looked up lazily, because a progress event can arrive before
                        // any other code has touched it.
                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(total);
                            downloadProgress.setProgress(downloaded);
                            downloadProgress.setVisibility(downloaded < total ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // We don't know how much there is in total, so just show the byte count and don't bother with the progress bar
                        String status = FormatUtils.formatByteSize(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize));
                        showStatusText(status);
                    }
                    // Runs on every progress event. updateMenuItems invalidates the menu only when
                    // a visibility actually changes, so a stream of progress events does not
                    // rebuild the menu each time.
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Unlike the cache service's CANCELLED, this path also hides the byte progress
                // bar.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    showCacheStatus(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                // Same message choice as the cache service's ERROR branch, plus hiding the
                // progress bar, since no further progress will arrive.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
                    String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMsg != null && errorMsg.length() > 0) {
                        showStatusText(context.getString(R.string.error_message, errorMsg));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Returns the cache service's stored status unless it is NONE or the service is unbound. In
     * those cases the caller's fallback is used. Example: a stored DOWNLOADED with fallback
     * PLAYING yields DOWNLOADED, while NONE with fallback STOPPED yields STOPPED.
     */
    private CacheStatus resolveCacheStatus(String filename, CacheStatus fallbackStatus) {
        CacheStatus status = CacheStatus.NONE;

        if (cacheService != null)
            status = cacheService.getStatus(filename);
        if (status != CacheStatus.NONE)
            return status;
        return fallbackStatus;
    }

    // Toggles the current time text to make it blink
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Does nothing until currentTimeText has been looked up by showCurrentTime or
            // stopBlinking.
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * The service is started before binding, so it keeps running after this activity unbinds in
     * onStop. It is bound only when not already bound; an existing binding just refreshes the seek
     * bar for the new playback.
     */
    private void startAudioService(Intent intent) {
        startService(intent);

        if (!audioServiceBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupSeekBar();
        }
    }

    /**
     * Skips an id that is already in the menu, so an item added by more than one branch of
     * onCreateContextMenu appears only once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
        if (menu.findItem(id) != null)
            return;

        menu.add(Menu.NONE, id, 0, titleResId);
    }

    /**
     * NONE when the cache service is unbound, so callers such as loadTrack treat the file as not
     * downloading.
     */
    private CacheStatus getCacheStatus(String file) {
        if (cacheService != null)
            return cacheService.getStatus(file);
        return CacheStatus.NONE;
    }

    /**
     * The view is found lazily, because onStop nulls statusText and the next call must find it
     * again.
     */
    private void showStatusText(String text) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(text);
    }

    /**
     * STOPPED and READY blank the status line, since an idle episode needs no label. Every other
     * status shows the label that CacheStatus provides.
     */
    private void showCacheStatus(CacheStatus status)
    {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                String status0 = status.getLabel(this);
                statusText.setText(status0);
            }
        }
    }

    /**
     * Does nothing while the cache service is unbound. cacheConnection calls it again once the
     * service arrives.
     */
    private void refreshStatus(String file)
    {
        if (cacheService != null) {
            showCacheStatus(cacheService.getStatus(file));
        }
    }

    /**
     * A stored position above 0 moves the bar and the time label. Example: 90000 puts the thumb at
     * 90000 of a max in milliseconds. A position of 0 or less resets to 0:00.
     */
    private void refreshProgress(String file)
    {
        if (cacheService != null) {
            int progress = cacheService.getPosition(file);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                showCurrentTime(FormatUtils.formatMilliseconds(progress));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Lazy lookup like showStatusText. totalTimeText is not cleared in onStop, so it is usually
     * found only once.
     */
    private void showTotalTime(String text)
    {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(text);
    }

    /**
     * The time view looked up here is also what the blinker and stopBlinking toggle. Blinking
     * cannot start until this has run once.
     */
    private void showCurrentTime(String text) {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(text);
    }

    /**
     * Hides the byte progress bar. The FileDownloaderReceiver shows it again on the next PROGRESS
     * event with a known total.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * The uri of the item at trackIndex is the key for every cache call and broadcast match. The
     * result is "" when there is no playlist or no item at that index.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Requires a non-empty name, so an empty current file can never count as a match.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * True for every status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. NONE, CANCELLED,
     * ERROR, STREAMING and PAUSED all allow a new download. An unbound cache service always yields
     * false.
     */
    private boolean canDownload(String file) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(file);
        return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
    }

    /**
     * Only the DOWNLOADING state counts. updateMenuItems uses this for the cancel item, while
     * onPrepareOptionsMenu and the context menu also count QUEUED.
     */
    private boolean isDownloading(String file) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(file);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * A queued file counts too, so a download that has not started yet can still be cancelled from
     * the menus.
     */
    private boolean isQueuedOrDownloading(String file) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(file);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Compares playlists only, not indexes. It is true while the service plays any track of this
     * list.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Uses the local playlist's current index. After onServiceConnected adopts the service's
     * playlist instance, this follows the player.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Requires both the same playlist and the service's own currentIndex to equal trackIndex, so
     * it is false whenever the service is unbound.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Chooses how to play the displayed item. Local files and assets play directly. Live streams
     * and non-downloadable items do nothing here. A downloadable item plays from cache when
     * cached, streams in STREAM mode, and otherwise starts a download. An invalid or missing index
     * returns early.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // The service gets this playlist and autoplay before the PLAY intent, so the TRACK_INDEX
        // extra is read against this list.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            if (item.isLocalFile() || item.isAsset()) {
                Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                // SEEK_TO comes from the seek bar, so a position dragged while stopped becomes the
                // starting point. It is also stored in the cache service for the next visit.
                int progress = getSeekPosition();
                svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", progress);
                if (cacheService != null)
                    cacheService.setPosition(item.uri, progress);
                showCacheStatus(CacheStatus.PLAYING);
                startAudioService(svc);
            } else if (item.isLiveStream() || !item.isDownloadable()) {
                // Nothing to do for streamed or non-downloadable items
            } else {
                if (cacheService != null) {
                    if (cacheService.isCached(item.uri)) {
                        Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int progress = getSeekPosition();
                        svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", progress);
                        cacheService.setPosition(item.uri, progress);
                        // STREAMING only when the service is already streaming this same file;
                        // every other case labels it PLAYING.
                        showCacheStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                        startAudioService(svc);
                    } else if (playerType == PlayerType.STREAM) {
                        Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        svc.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int progress = getSeekPosition();
                        svc.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", progress);
                        cacheService.setPosition(item.uri, progress);
                        // The reverse of the cached case: PLAYING only when the service already
                        // plays this file from local storage, otherwise STREAMING.
                        showCacheStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                        startAudioService(svc);
                    } else if (canDownload(item.uri)) {
                        String filename = item.uri;
                        if (filename != null && filename.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                // The seek position is stored before the download request, so it
                                // is already in the cache service when the download begins.
                                cacheService.setPosition(item.uri, getSeekPosition());
                                if (!cacheService.download(filename, true))
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    // Without the cache service, a downloadable item can neither be checked for a
                    // cached copy nor streamed through this path, so only a toast is shown.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Acts only when the service plays this playlist and sits on this track. A pause request from
     * a screen showing another episode is ignored.
     */
    private void pausePlayback()
    {
        if (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist())) return;
        if (audioService.currentIndex == trackIndex) {
            // PAUSED is stored before the PAUSE intent is sent, so cache status lookups already
            // report it before the service's STATE_CHANGED broadcast arrives.
            if (cacheService != null)
                cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
            Intent pause = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pause);
        }
    }

    /**
     * 0 when the seek bar cannot be found, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        int progress = 0;
        if (getSeekBar() != null)
            progress = seekBar.getProgress();
        return progress;
    }

    /**
     * 0xFFFFFFFF works as a sentinel meaning "take the text colour of the toolbar theme". If the
     * theme attribute is missing (id 0), tintColor keeps its previous value, 0xdfffffff at first.
     * Any other value is used as given.
     */
    private void applyTintColor(int newTintColor) {
        if (newTintColor == 0xFFFFFFFF) {
            // Use theme colours
            int toolbarThemeAttrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeAttrId != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this, toolbarThemeAttrId);
                newTintColor = ThemeUtils.getTextColor(themedContext);
                tintColor = newTintColor;
            }
        } else {
            tintColor = newTintColor;
        }
        // SRC_IN paints the icon's shape in tintColor and keeps its alpha, so the play and pause
        // icons take the toolbar text colour.
        ImageView button0 = (ImageView)findViewById(R.id.play);
        if (button0 != null)
            button0.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        button0 = (ImageView)findViewById(R.id.pause);
        if (button0 != null)
            button0.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        TextView label0 = (TextView)findViewById(R.id.time_current);
        if (label0 != null)
            label0.setTextColor(tintColor);
        label0 = (TextView)findViewById(R.id.status_text);
        if (label0 != null)
            label0.setTextColor(tintColor);
        label0 = (TextView)findViewById(R.id.time_total);
        if (label0 != null)
            label0.setTextColor(tintColor);
        label0 = (TextView)findViewById(R.id.track_text);
        if (label0 != null)
            label0.setTextColor(tintColor);
        label0 = (TextView)findViewById(R.id.date_text);
        if (label0 != null)
            label0.setTextColor(tintColor);
    }

    /**
     * Fills the seek bar from one of two sources. Live values from the audio service are used when
     * it is prepared and on this track. Otherwise the position stored in the cache service is
     * used. Nothing happens until both the view and the service exist.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;

            if (audioService.isPrepared() && sameTrack)
            {
                // Max and progress are both in milliseconds here, whereas loadTrack sets the max
                // from the item's duration in seconds times 1000.
                int durationMilliseconds = audioService.getDuration();
                seekBar.setMax(durationMilliseconds);

                int positionMilliseconds = audioService.getPosition();
                if (positionMilliseconds > 0) {
                    seekBar.setProgress(positionMilliseconds);
                    showCurrentTime(FormatUtils.formatMilliseconds(positionMilliseconds));
                } else {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }

                durationMilliseconds = audioService.getDuration();

                if (durationMilliseconds > 0) {
                    showTotalTime(FormatUtils.formatMilliseconds(durationMilliseconds));
                } else {
                    showTotalTime("0:00");
                }

                // Starts the one-second polling loop in progressUpdater. It is only kicked off
                // while playing, and the loop stops itself once playback stops.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            } else {
                AudioItem item = null;
                if (playlist != null)
                    item = playlist.getItem(trackIndex);
                // For a track the service is not playing, the stored resume point is shown, so the
                // user sees where play will start (getSeekPosition reads it back).
                if (cacheService != null && item != null) {
                    int progress = cacheService.getPosition(item.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        showCurrentTime(FormatUtils.formatMilliseconds(progress));
                    } else {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                } else {
                    // Without the cache service or an item, only the bar is zeroed and the time
                    // label keeps its text.
                    seekBar.setProgress(0);
                }
            }

            // The listener is replaced on each call. Only user drags act: they seek the service
            // when it is on this track, and always update the label and the stored position. While
            // stopped, a drag therefore just moves the future start point.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar0, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;

                        if (sameTrack)
                            audioService.seekTo(progress);

                        showCurrentTime(FormatUtils.formatMilliseconds(progress));

                        if (cacheService != null)
                            cacheService.setPosition(getCurrentFile(), progress);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar0) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar0) {

                }
            });

            // The pause button is shown only when the service is playing and on this track.
            updatePlayButtons(audioService.isPlaying() && sameTrack);
        }
    }

    /**
     * Exactly one of play and pause is visible. The buttons container swaps listeners at the same
     * time, so tapping anywhere on it does what the visible button shows.
     */
    private void updatePlayButtons(boolean playingCurrent) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(playingCurrent ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(playingCurrent ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playingCurrent ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors the STATE_CHANGED handling, but reads the state straight from the service and does
     * not first check which track it is on. loadTrack calls it after the views have been filled.
     */
    private void updateControls() {
        if (audioService != null) {
            updatePlayButtons(audioService.isPlaying());
            AudioService.PlaybackState status = audioService.getState();
            if (status == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                stopBlinking();
                showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
            } else if (status == AudioService.PlaybackState.Paused) {
                startBlinking();
                showCacheStatus(CacheStatus.PAUSED);
            } else if (status == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlinking();
                showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
            } else if (status == AudioService.PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem item0 = playlist.getItem(trackIndex);
                    if (item0 != null && item0.isDownloadable() && (cacheService == null || !cacheService.isCached(item0.uri))) {
                        showStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Zeroes the bar without changing its max, so the total time label stays valid.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        showCurrentTime("0:00");
    }

    /**
     * Recomputes download, cancel and delete visibility, and invalidates the options menu only
     * when at least one item flips. Example: a finished download turns download and cancel off and
     * delete on, which triggers one invalidation. With the cache service or playlist missing, all
     * three are hidden.
     */
    private void updateMenuItems() {
        boolean changed = false;

        if (cacheService != null && playlist != null) {
            String filename = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            // Download and cancel only apply to downloadable items that are not cached yet. Delete
            // below ignores the not-yet-cached part and needs a cached file.
            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(filename);

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean vis = downloadable && canDownload(filename);
                if (visible != vis) {
                    downloadItem.setVisible(vis);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean vis = downloadable && isDownloading(filename);
                if (visible != vis) {
                    cancelDownloadItem.setVisible(vis);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean vis = (item != null && item.isDownloadable()) && cacheService.isCached(getCurrentFile());
                if (visible != vis) {
                    deleteItem.setVisible(vis);
                    changed = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shown when the service plays this playlist but the playlist's current track is a different
     * one, so the user can jump to what is playing. The menu is invalidated only on a change.
     */
    private void updateGoToTrackItem() {
        if (goToTrackItem != null) {
            boolean visible = goToTrackItem.isVisible();
            boolean show = audioService != null && trackIndex != -1 && isPlayingPlaylist() && !isCurrentTrack();
            if (visible != show) {
                goToTrackItem.setVisible(show);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Polls the service position once a second. It updates the bar only when the service is on
     * this track, and reposts only while playing, so a pause or stop ends the loop until
     * setupSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;

                if (sameTrack) {
                    int progressMilliseconds = audioService.getPosition();

                    // A position of 0 or less shows as 0:00.
                    if (progressMilliseconds > 0) {
                        seekBar.setProgress(progressMilliseconds);
                        showCurrentTime(FormatUtils.formatMilliseconds(progressMilliseconds));
                    } else {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Switches the screen to the item at index: text fields first, then cache status, progress,
     * menus and controls. An index with no item leaves everything, trackIndex included, unchanged.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Set before anything else, because getCurrentFile, the menu checks and the
                // controls below all read trackIndex.
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                String dateText = "";
                String textTrackIndex = "";
                if (item.date != null && item.date.length() > 0)
                {
                    // A parseable date is shown as an abbreviated relative span, such as a few
                    // minutes or days ago. An unparseable one is shown as the raw string.
                    Date date = DateParser.parse(item.date);
                    Date now = new Date();
                    if (date != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = item.date;
                    }
                }

                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(title);

                TextView trackText = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The position is shown one-based. Example: index 0 in a 12-item playlist
                    // passes 1 and 12 to the x_of_y string.
                    textTrackIndex = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                if (trackText != null) {
                    trackText.setText(textTrackIndex);
                    trackText.setVisibility(View.VISIBLE);
                }
                } else if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }

                TextView dateTextText = (TextView)findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                if (dateTextText != null) {
                    dateTextText.setText(dateText);
                    dateTextText.setVisibility(View.VISIBLE);
                }
                } else if (dateTextText != null) {
                    dateTextText.setVisibility(View.GONE);
                }

                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null)
                    descriptionText.setText(description == null ? getString(R.string.no_description) : description);

                TextView artistTextHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                // The artist is always empty here, so the artist heading, line and text are always
                // hidden.
                String artist = "";

                if (artist.length() > 0) {
                    if (artistTextHeading != null)
                    artistTextHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                    artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                    artistText.setText(artist);
                    artistText.setVisibility(View.VISIBLE);
                }
                } else {
                    if (artistTextHeading != null)
                        artistTextHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                refreshStatus(item.uri);
                CacheStatus status = getCacheStatus(item.uri);
                // The byte progress bar stays only while this episode is downloading, since
                // another episode's progress must not show on this screen.
                if (status != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // The item duration is in seconds. Example: 1800 gives a seek bar max of 1,800,000
                // ms, in line with the millisecond positions from the player and the cache.
                if (item.duration > 0) {
                    showTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                // Runs after the max is set, so a stored position fits within the new range.
                refreshProgress(item.uri);

                updateGoToTrackItem();
                updateMenuItems();
                updateControls();

                getString(R.string.Podcast_1604926877_1870806578_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, pageId)).append(")");
            }
        }
    }

    /**
     * Fixed type string that the base activity receives for this screen.
     */
    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    public final String[] getActivityClasses() {
        // The list of activity classes comes from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Loads the base class's ads first, then a banner into this layout's content ad container.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled or not according to the static featureGate, asked under the key "none".
        return featureGate.isEnabled(this, "none");
    }

    /**
     * Reports this screen to the base activity as a home activity.
     */
    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926877_1870806578_activity_title);
    }

    /**
     * White (0xFFFFFFFF) means no explicit toolbar colour, so the backgrounds keep their theme
     * colours. The text colour is always forwarded, where white has its own theme meaning in
     * applyTintColor.
     */
    @Override
    protected final void applyColors(int newToolbarColor, int newToolbarTextColor) {
        if (newToolbarColor != 0xFFFFFFFF) {
            backgroundColor = newToolbarColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(backgroundColor);

            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null)
                header.setBackgroundColor(backgroundColor);
        }

        applyTintColor(newToolbarTextColor);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * finish() runs before the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the controls from a view stub, attaches click listeners and context menus, restores
     * or reads the track index, loads the banner and applies theme tinting. Binding and receivers
     * are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lbm = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926877_1870806578_activity_title);

        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            // setInflatedId(-1) (View.NO_ID) keeps the id that the inflated episode_controls root
            // has in its own layout, rather than replacing it with the stub's id.
            musicControlsStub.setLayoutResource(R.layout.episode_controls);
            musicControlsStub.setInflatedId(-1);
            View musicControlsInflated = musicControlsStub.inflate();
            if (musicControlsInflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // A long press on play, pause or the buttons container opens the episode context menu
            // built in onCreateContextMenu.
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

        // Looks up this page's index in the activity list once; later recreations keep any
        // non-negative value already set.
        if (pageId == -1)
            pageId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926877_1870806578");

        if (savedInstanceState != null) {
            // The "Track" key is the one onSaveInstanceState writes. A saved -1 means no track had
            // been loaded.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                // Load the trackIndex track
                loadTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int startAt = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604926877_1870806578_PlaylistManager.getCurrentPlaylist();
                loadTrack(startAt);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The white sentinel makes applyTintColor take the toolbar theme's text colour.
        applyTintColor(0xFFFFFFFF);
    }

    /**
     * Builds the long-press menu from cache and playback state. Items are added only while both
     * the cache service and a playlist are present. One branch covers downloadable episodes that
     * are not cached; the other covers cached or non-downloadable ones. Rewind and delete are
     * appended to either branch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentFile())) {
                // Download and download-and-play require caching to be enabled and a status that
                // allows a new download; cancel also covers a queued download.
                if (cacheEnabled && canDownload(getCurrentFile())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                if (cacheService != null) {
                    CacheStatus status = cacheService.getStatus(getCurrentFile());
                    // Streaming is offered unless the episode is already streaming, downloading,
                    // downloaded, playing or paused.
                    canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                            && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
                            && status != CacheStatus.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                // With the service unbound, isPlayingCurrentTrack() is false, so the condition
                // short-circuits and play is always added.
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind appears whenever the bar is past 0, even if the player is on another track.
            // Its handler only acts when the service plays this playlist.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            if (cacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Inflates the options menu and keeps references to the four items whose visibility changes at
     * runtime. The share item's placement depends on showShareOption.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (showShareOption) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Delegates to the base activity's createOptionsMenu with the same inflater, so its own
        // items are added as well.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Recomputes every dynamic item each time the menu is prepared; updateMenuItems triggers this
     * through supportInvalidateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                // Visible only when the service plays this playlist and its current index is a
                // real track other than the one shown.
                goToTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                goToTrackItem.setVisible(false);
            }
        }
        if (cacheEnabled && cacheService != null && playlist != null) {
            String filename = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);

            boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(filename);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(filename));
            }
            if (cancelDownloadItem != null) {
                // Unlike updateMenuItems, cancel is visible here for a queued download too.
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(filename));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((item != null && item.isDownloadable()) && cacheService.isCached(getCurrentFile()) ? true : false);
            }
        } else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches the options menu; ids not handled here go to the base activity.
        switch (item.getItemId()) {
        case R.id.share:
            // Builds "title (artist, album, date) uri" from whichever parts exist. Example: title
            // "Ep 5" with artist "A" and no album or date gives "Ep 5 (A)" followed by the uri.
            // Without a playlist, the activity title is shared instead.
            String shareText = "";
            String title = getTitle().toString();
            String artist = "";
            String album = "";
            String dateText = "";
            if (playlist != null) {
                AudioItem item0 = playlist.getItem(trackIndex);
                if (item0 != null) {
                    String itemTitle = item0.title;
                    artist = item0.artist;
                    album = item0.album;
                    dateText = item0.date;
                    boolean hasArtist = artist != null && artist.length() > 0;
                    boolean hasAlbum = album != null && album.length() > 0;
                    boolean hasDate = dateText != null && dateText.length() > 0;
                    Date date;

                    if (hasArtist || hasAlbum || hasDate) {
                        itemTitle = itemTitle + " (";
                        if (hasArtist) {
                            itemTitle = itemTitle + artist;
                            if (hasAlbum) {
                                itemTitle = itemTitle + ", " + album;
                            }
                            if (hasDate) {
                                date = DateParser.parse(dateText);
                                if (date != null) {
                                    // Dates are formatted as an abbreviated calendar date here,
                                    // unlike the relative span on screen.
                                    itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                        } else if (hasAlbum) {
                            itemTitle = itemTitle + album;
                            if (hasDate) {
                                date = DateParser.parse(dateText);
                                if (date != null) {
                                    itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                        } else if (hasDate) {
                            date = DateParser.parse(dateText);
                            if (date != null) {
                                itemTitle = itemTitle + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        }
                        itemTitle = itemTitle + ")";
                    }
                    shareText = itemTitle + " " + item0.uri;
                }
                title = shareText;
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The share text is wrapped in the listening_to template and sent as plain text
            // through the system chooser for ACTION_SEND.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
            startActivity(share);
            return true;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        case R.id.goto_current_track:
            int currentIndex = -1;
            if (playlist != null) {
                currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    // Jumps to the playlist's current index, the player's track once the service's
                    // playlist instance has been adopted.
                    loadTrack(currentIndex);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            return true;
        case R.id.rewind:
            if (isPlayingPlaylist()) {
                // Rewinds the player's current track, which may differ from the one shown. The
                // seek bar on screen is reset only when the player is on this track.
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem item0 = playlist.getCurrentItem();
                    if (item0 != null) {
                        cacheService.setPosition(item0.uri, 0);
                    }
                }
                if (getSeekBar() != null && isPlayingCurrentTrack()) {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
            return true;
        case R.id.stop:
            if (isPlayingPlaylist()) {
                // STOP goes to the service as an intent through startService, not as a direct
                // call.
                Intent stop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stop);
            }
            return true;
        case R.id.download:
            // When the cache service is not bound, the same request is sent as a DOWNLOAD intent
            // that starts the service, so the action still works before binding completes.
            if (cacheService != null) {
                cacheService.download(getCurrentFile(), false);
            } else {
                Intent downloadSvc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(downloadSvc);
            }
            return true;
        case R.id.cancel_download:
            if (cacheService != null)
                cacheService.cancelDownload(getCurrentFile());
            return true;
        case R.id.delete:
            // Falls back to a DELETE intent when the service is not bound. The DELETED broadcast
            // then updates this screen.
            if (cacheService != null) {
                cacheService.delete(getCurrentFile());
            } else {
                Intent deleteSvc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteSvc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                startService(deleteSvc);
            }
            return true;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Context menu ids 11 to 19 are the ones added in onCreateContextMenu. Cases that break
     * instead of returning reach the final return true.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 11:
                if (playlist != null) {
                    AudioItem item0 = playlist.getItem(trackIndex);
                    if (item0 != null) {
                        // Each download-and-play request gets a fresh request code, so its
                        // PendingIntent is not matched with, and overwritten by, one created for
                        // an earlier request.
                        int requestCode = RequestCodes.next();
                        PendingIntent pintent = Podcast_1604926877_1870806578.createPlayPendingIntent(this, playlist, trackIndex, item0.title, requestCode);
                        if (cacheService != null) {
                            cacheService.download(getCurrentFile(), false, true, pintent);
                        } else {
                            Intent downloadSvc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                            downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pintent);
                            startService(downloadSvc);
                        }
                        break;
                    }
                }
                return true;
            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false);
                } else {
                    Intent downloadSvc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    downloadSvc.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadSvc);
                }
                return true;
            case 13:
                if (cacheService != null)
                    cacheService.cancelDownload(getCurrentFile());
                return true;
            case 14:
                // Forces streaming regardless of the preferred player mode.
                startPlayback(PlayerType.STREAM);
                break;
            case 15:
                // Plays according to the preferred mode, which may start a download instead of
                // streaming.
                startPlayback(playerMode);
                break;
            case 16:
                // pausePlayback checks the same conditions again, so this outer check only skips
                // the call early.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case 17:
                if (isPlayingPlaylist()) {
                    Intent stop = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                return true;
            case 18:
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem item0 = playlist.getCurrentItem();
                        if (item0 != null) {
                            cacheService.setPosition(item0.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFile());
                } else {
                    Intent deleteSvc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteSvc.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(deleteSvc);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604926877_1870806578_activity_title);
        return true;
    }

    /**
     * Stops the blink timer so it stops toggling the time view after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinker != null)
        {
            blinker.stop();
        }
    }

    /**
     * A new launch intent replaces the playlist only when the manager has one, and loads its
     * TRACK_INDEX when present. Without that extra, the current track stays.
     */
    @Override
    public void onNewIntent(Intent intent) {
        int startAt = -1;

        if (intent != null) {
            setIntent(intent);

            Playlist newPlaylist = Podcast_1604926877_1870806578_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            startAt = intent.getIntExtra("TRACK_INDEX", -1);
            if (startAt != -1) {
                loadTrack(startAt);
            }
        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate. With no track loaded this stores -1.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs on every return to the foreground. It reloads the playlist and track first, then reads
     * the player mode, binds both services, registers the three receivers and finally fills the
     * seek bar. The seek bar is usually filled again once the audio service connects.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604926877_1870806578_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int startAt = -1;

            // A track already chosen, from the saved state or an earlier visit, wins over the
            // launch intent's TRACK_INDEX.
            if (trackIndex != -1) {
                startAt = trackIndex;

                // Reload the specified track
                loadTrack(startAt);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    startAt = intent.getIntExtra("TRACK_INDEX", -1);
                    if (startAt != -1) {
                        loadTrack(startAt);
                    }
                }
            }
        }

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;

            // The audio service is only bound here, not started. It is started later by
            // startAudioService when playback begins.
            Intent svc = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            svc.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;

            Intent svc = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while bound.
            startService(svc);
            bindService(svc, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && cacheService != null) {
            // Already bound: the status file setup is repeated in the same order as in
            // cacheConnection, so the service uses this activity's file again.
            cacheService.mergeAndDelete(INDEX_FILENAME);
            cacheService.setCurrentFile(CACHE_STATUS_FILENAME_FORMAT);
        }

        if (audioReceiver == null) {
            // Watch for notifications from the audio player service
            IntentFilter f1 = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            f1.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f1.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            f1.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            f1.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            f1.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                lbm.registerReceiver(audioReceiver, f1);
        }

        if (fileDownloadReceiver == null) {
            // Watch for notifications from the file downloader
            IntentFilter f1 = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            f1.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            f1.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            f1.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            f1.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloadReceiver = new FileDownloaderReceiver();
            if (fileDownloadReceiver != null)
                lbm.registerReceiver(fileDownloadReceiver, f1);
        }

        if (cacheReceiver == null) {
            // Watch for notifications from the cache service
            IntentFilter f1 = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            f1.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            f1.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                lbm.registerReceiver(cacheReceiver, f1);
        }

        // Fills the seek bar now if the audio service is already bound; otherwise audioConnection
        // does it on connect.
        setupSeekBar();

    }

    /**
     * Tears down everything onStart set up, so each visible period binds and registers exactly
     * once. The cache service is released first, then both connections are unbound, then the
     * receivers are removed.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, cacheService);
        // The flags are reset together with the field, so the next onStart binds again. The audio
        // service is unbound once its bind was requested, even before onServiceConnected.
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
            cacheService = null;
        }

        if (audioReceiver != null) {
            lbm.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (fileDownloadReceiver != null) {
            lbm.unregisterReceiver(fileDownloadReceiver);
            fileDownloadReceiver = null;
        }

        if (cacheReceiver != null) {
            lbm.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The cached status and seek bar views are cleared, so the lazy lookups find them again on
        // the next visible period.
        statusText = null;
        seekBar = null;
    }


    /**
     * Starts the blink timer, which toggles the time label while playback is paused.
     */
    private void startBlinking()
    {
        if (blinker != null)
            blinker.start();
    }

    /**
     * Also forces the time label visible, since the blinker may have stopped in its invisible
     * phase. Nothing happens while the label has never been looked up.
     */
    private void stopBlinking()
    {
        if (blinker != null && currentTimeText != null)
        {
            blinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

}
