/*
 * Drives a single podcast episode screen. It shows one entry of the playlist held by the podcast
 * playlist manager, plays or pauses it through a bound AudioService, and downloads, cancels or
 * deletes its cached copy through a bound AudioCacheService. onStart loads the playlist, shows the
 * track, binds both services and registers three local broadcast receivers; onStop unbinds and
 * unregisters them, so the service fields are null outside that window and the helpers check for
 * that. Service callbacks and broadcasts all feed the same view helpers: status text, seek bar,
 * play/pause buttons and menu visibility. The shared state is the playlist plus currentTrack, the
 * index of the shown episode; most checks compare it with the player's current index to decide
 * whether live player data belongs to this episode.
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
 * Extends MivorioActivity, which defines the hooks overridden below (colors, ads, layout, title,
 * activity classes) and the createOptionsMenu call used when the options menu is built.
 */
public class Podcast_1604923813_ac7124366c_Episode extends MivorioActivity {
    /**
     * Mode used by the play button and the context menu's play entry; onStart overwrites it from
     * PodcastPreferences, so the STREAM default only holds before the first start.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Index of this screen among the app's activity classes; stays -1 until onCreate looks it up
     * by the podcast's class name.
     */
    int activityId = -1;
    /**
     * Index of the shown episode in playlist, -1 while none is shown. Only showTrack and the
     * saved-state restore in onCreate set it, and onSaveInstanceState stores it under "Track" for
     * recreation.
     */
    private int currentTrack = -1;
    /**
     * Static, so it applies to every instance; when false the context menu leaves out both
     * download entries and onPrepareOptionsMenu hides the download, cancel and delete items.
     */
    private static boolean canDownload = true;
    /**
     * Shared by all instances; isAdEnabled queries it with the key "none".
     */
    private static MivorioActivity.AdHelper adsHelper = new MivorioActivity.AdHelper();

    /**
     * The views below are looked up lazily by the helpers that use them and stay null when the
     * layout lacks them, so every use checks for null first.
     */
    private ProgressBar downloadProgress;
    private TextView statusText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Captured in onCreateOptionsMenu and null until the menu is first built, so the visibility
     * helpers skip them before that.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private MenuItem gotoCurrentItem;

    private Playlist playlist;
    /**
     * Main-thread handler, used only to bring the status line back a few seconds after a delete
     * broadcast.
     */
    private final android.os.Handler handler = new Handler();

    /**
     * playerBindRequested is set when bindService is called and playerBound once the connection
     * delivers the service; together they stop a second bind while one is pending, and onStop
     * unbinds when either is set.
     */
    private boolean playerBound, playerBindRequested;
    /**
     * Filled from the binder in playerConnection and cleared on disconnect or in onStop; null
     * whenever the player is not bound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Same pair of flags for the cache service, but onStop only unbinds once cacheBound is true.
     */
    private boolean cacheBound, cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * All three receivers are registered on this local manager in onStart and removed again in
     * onStop, so broadcasts only reach the screen while it is started.
     */
    private LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver fileDownloaderReceiver;

    /**
     * Started when the player pauses on this episode and stopped on play, stop, prepare and
     * destroy.
     */
    private BlinkTimer blinkTimer;
    /**
     * Visibility the next blink tick applies to the current time label; each tick flips it.
     */
    private boolean blinkVisible;
    private int backgroundColor;
    /**
     * Tint for the play and pause icons and the text labels; applyThemeColor replaces this initial
     * value when handed a color or when the toolbar theme resolves one.
     */
    private int themeColor = 0xDFFFFFFF;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of promoting it to the action
     * bar.
     */
    private boolean shareEnabled = true;

    public Podcast_1604923813_ac7124366c_Episode() {
        // Toggles the current time label while playback is paused
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // Ticks before setCurrentTime has looked up the label do nothing, because the
                // label field is only filled lazily.
                if (Podcast_1604923813_ac7124366c_Episode.this.currentTimeText != null) {
                    // Applies the flag and then flips it, so successive runs alternate the label
                    // between shown and hidden.
                    if (Podcast_1604923813_ac7124366c_Episode.this.blinkVisible) {
                        Podcast_1604923813_ac7124366c_Episode.this.currentTimeText.setVisibility(View.VISIBLE);
                    } else {
                        Podcast_1604923813_ac7124366c_Episode.this.currentTimeText.setVisibility(View.INVISIBLE);
                    }
                    Podcast_1604923813_ac7124366c_Episode.this.blinkVisible = !Podcast_1604923813_ac7124366c_Episode.this.blinkVisible;
                }
            }
        });
    }

    /**
     * Prefers the cache's status for the file and falls back to defaultStatus when the cache
     * reports NONE or is not bound. Example: while playing, a file marked DOWNLOADED shows
     * DOWNLOADED, while a file the cache does not know shows PLAYING.
     */
    private CacheStatus getCacheStatusOrDefault(String file, CacheStatus defaultStatus) {
        CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(file) : CacheStatus.NONE;

        if (status != CacheStatus.NONE) return status;
        return defaultStatus;
    }

    /**
     * Only DOWNLOADING counts here, so a QUEUED file returns false, unlike isQueuedOrDownloading.
     * With no cache service bound the answer is false.
     */
    private boolean isDownloading(String file) {
        if (audioCacheService == null) {
            return false;
        }

        CacheStatus status = audioCacheService.getStatus(file);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * A file can be downloaded unless it is already queued, downloading, downloaded or playing;
     * any other status, NONE included, returns true. With the cache service unbound it returns
     * false, so no download entry appears before the service connects.
     */
    private boolean isDownloadable(String file) {
        if (audioCacheService == null) {
            return false;
        }

        CacheStatus oldStatus = audioCacheService.getStatus(file);
        return oldStatus != CacheStatus.QUEUED && oldStatus != CacheStatus.DOWNLOADING &&
                oldStatus != CacheStatus.DOWNLOADED && oldStatus != CacheStatus.PLAYING;
    }

    /**
     * Matches a broadcast's file against the shown track's uri. The length check keeps a missing
     * track, for which getCurrentFileUrl gives an empty string, from matching an empty file extra.
     */
    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFileUrl());
    }

    /**
     * True when the player holds this screen's playlist, whichever track of it the player is on.
     */
    private boolean isPlaylistActive() {
        if (audioService == null || playlist == null) return false;

        Playlist p = audioService.getPlaylist();
        return playlist.isSamePlaylist(p);
    }

    /**
     * Narrower than isPlaylistActive: the player must also sit on currentTrack. It says nothing
     * about whether audio is actually playing, so callers add isPlaying or isPaused checks.
     */
    private boolean isPlayingCurrentTrack() {
        if (audioService == null || playlist == null) return false;

        Playlist p = audioService.getPlaylist();
        if (!playlist.isSamePlaylist(p)) return false;
        return audioService.currentIndex == currentTrack;
    }

    /**
     * Acts only when the player is on this episode; for any other track the call does nothing, so
     * pausing here never pauses a different episode.
     */
    private void pausePlayback() {
        if (audioService == null || playlist == null) return;

        Playlist p = audioService.getPlaylist();
        if (playlist.isSamePlaylist(p) && audioService.currentIndex == currentTrack) {
            // The cache entry is marked PAUSED before the pause request goes out, so status
            // lookups for the file report the pause even before the player's state broadcast
            // arrives.
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentFileUrl(), CacheItem.CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE");
            pauseIntent.setClass(getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Chooses how to play the shown track. Local files and assets play at once; remote tracks with
     * a cached copy play from the cache; otherwise STREAM mode streams them and any other mode
     * downloads first. Live streams and other non-remote items are left alone, and a remote track
     * with no cache service bound only raises a toast.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(currentTrack)) {
            return;
        }
        // Handing the playlist to the bound player first makes the TRACK_INDEX extra below refer
        // to this playlist; when the player is not yet bound, startPlayerService binds it after
        // sending the request.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem track = playlist.getItem(currentTrack);
        if (track == null) {
            return;
        }
        if (track.isLocalFile() || track.isAsset()) {
            // Each play branch sends the seek bar's position as SEEK_TO and also stores it in the
            // cache, so playback resumes where the bar sits; a bar at 90000 ms starts playback at
            // 90000 and records 90000 for the uri.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY");
            intent.setClass(getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            if (audioCacheService != null) {
                audioCacheService.setPosition(track.uri, position);
            }
            // Local and asset tracks report PLAYING directly, since they never stream.
            setStatusText(CacheStatus.PLAYING);
            startPlayerService(intent);
            return;
        }
        // From here on the track must be remote, because the remaining branches all go through the
        // cache keyed by the uri.
        if (track.isLiveStream() || !track.isRemote()) {
            return;
        }
        if (audioCacheService == null) {
            // A remote track cannot be checked for a cached copy or downloaded without the cache
            // service, so nothing is started.
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }
        // A cached copy takes priority over the preferred mode, so a downloaded episode plays from
        // the cache even in STREAM mode.
        if (audioCacheService.isCached(track.uri)) {
            // Already downloaded: play the cached file
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY");
            intent.setClass(getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            audioCacheService.setPosition(track.uri, position);
            // Shows STREAMING only when the player is already streaming this very file; otherwise
            // the cached copy is reported as PLAYING.
            setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                    && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
            startPlayerService(intent);
            return;
        }
        // Streaming is only chosen for uncached remote tracks; any other mode falls through to the
        // download branch below.
        if (playerType == PlayerType.STREAM) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY");
            intent.setClass(getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            audioCacheService.setPosition(track.uri, position);
            // The reverse choice of the cached branch: STREAMING unless the player is already
            // playing this file from a local copy.
            setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                    && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
            startPlayerService(intent);
            return;
        }
        // Download mode: the download is started with its second argument true and playback is
        // left to follow once the file is cached. A file whose status rules out a download, or an
        // empty uri, gets no action at all.
        if (isDownloadable(track.uri)) {
            // Download first, playback starts once the file is cached
            String url = track.uri;
            if (url != null && url.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {
                    // The position is stored before the download starts so the later playback
                    // resumes from the bar's current spot.
                    audioCacheService.setPosition(track.uri, getSeekPosition());
                    // A false return means the cache service did not accept the download; the user
                    // gets a toast and no status changes.
                    if (!audioCacheService.download(url, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * startService keeps the service running on its own, while binding gives the screen a direct
     * handle to it. If already bound, the connection callback will not run again, so the UI is
     * refreshed here instead.
     */
    private void startPlayerService(Intent intent) {
        startService(intent);
        if (!this.playerBound) {
            this.playerBindRequested = true;
            // Flag value 1 is Context.BIND_AUTO_CREATE; playerConnection then delivers the service
            // and refreshes the UI.
            bindService(intent, this.playerConnection, 1);
        } else {
            refreshPlayerUi();
        }
    }

    /**
     * The play request a finished download-and-play sends, as the podcast's list screen builds
     * it; this section has no list screen, so its episode screen holds it.
     */
    private static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestId) {
        // PendingIntents whose intents differ only in extras count as the same one, and with flags
        // 0 an existing match is handed back with its older extras; the caller's request code and
        // RequestCodes.next() for the nested load intent keep each request separate.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923813_ac7124366c_PlaylistManager.getActionPrefix());
        // A null or empty title simply leaves the TITLE extra out.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // Packs a request to load this podcast's playlist JSON into the play request as a
        // PendingIntent extra, so it travels with the play intent.
        Intent loadIntent = Podcast_1604923813_ac7124366c_PlaylistManager.createLoadIntent(context, "Podcast_1604923813_ac7124366c_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return PendingIntent.getService(context, requestId, intent, 0);
    }

    /**
     * Raw cache status with no fallback: NONE while the cache service is unbound.
     */
    private CacheStatus getCacheStatus(String file) {
        return audioCacheService != null ? audioCacheService.getStatus(file) : CacheStatus.NONE;
    }

    /**
     * Used for the cancel entries; true for both waiting and active downloads, false while the
     * cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String file) {
        if (audioCacheService == null) {
            return false;
        }

        CacheStatus s = audioCacheService.getStatus(file);
        return s == CacheStatus.QUEUED || s == CacheStatus.DOWNLOADING;
    }

    /**
     * Also installed on the buttons container by updatePlayPauseButtons; plays in the mode read
     * from preferences at the last onStart.
     */
    private ImageButton.OnClickListener playClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View view) {
            startPlayback(playMode);
            getString(R.string.Podcast_1604923813_ac7124366c_activity_title);
        }
    };

    /**
     * Installed on the pause button and, while this episode plays, on the buttons container.
     */
    private ImageButton.OnClickListener pauseClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    };

    /**
     * b means the player is playing this episode: the pause button shows and a click anywhere on
     * the buttons container pauses; otherwise play shows and the container click plays. Views are
     * looked up on first use and skipped when absent.
     */
    private void updatePlayPauseButtons(boolean b) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            // Swapping the container's listener keeps a tap on the whole control area consistent
            // with the button currently visible.
            this.buttonsView.setOnClickListener(b ? pauseClickListener : playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(b ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps a cache status to the status line; the text view is looked up on first use.
     */
    private void setStatusText(CacheStatus cacheStatus) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            // STOPPED and READY clear the line instead of showing a label, so an idle or ready
            // episode shows no status; every other status shows the label CacheStatus gives for
            // this context.
            if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
                this.statusText.setText("");
            } else {
                this.statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Free text for cases with no matching status, such as buffering, byte progress or an error
     * message; it overwrites whatever setStatusText showed last.
     */
    private void setStatusMessage(String message) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(message);
        }
    }

    private void setTotalTime(String str) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(str);
        }
    }

    private void setCurrentTime(String str) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(str);
        }
    }

    /**
     * Does nothing while the cache service is unbound, leaving the previous text in place.
     */
    private void refreshCacheStatus(String file) {
        if (this.audioCacheService != null) {
            setStatusText(this.audioCacheService.getStatus(file));
        }
    }

    /**
     * A stored position of 0 or less puts the seek bar and time label back to 0.
     */
    private void restoreCacheProgress(String file) {
        // Fills the bar from the last position stored for the file, used when the player is not on
        // this episode. A missing seek bar also ends in resetSeekBar, which still sets the time
        // label to 0:00. Nothing changes while the cache service is unbound.
        if (this.audioCacheService != null) {
            int position = this.audioCacheService.getPosition(file);
            if (position > 0
                    && getSeekBar() != null) {
                this.seekBar.setProgress(position);
                this.setCurrentTime(FormatUtils.formatMilliseconds(position));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Called whenever a download for the shown file ends or the shown file is not downloading, so
     * the bar never lingers from an earlier episode.
     */
    private void hideDownloadProgress() {
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The go-to item is offered when the player holds this playlist but the playlist's current
     * index differs from the shown track.
     */
    private void updateGotoMenuItem() {
        if (this.gotoCurrentItem != null) {
            // currentTrack of -1 means no episode is shown yet, so there is nothing to jump away
            // from.
            boolean show = audioService != null && currentTrack != -1 && isPlaylistActive() && !isCurrentTrack();
            // The menu is only invalidated when visibility actually changes, so repeated state
            // broadcasts do not rebuild it each time.
            if (this.gotoCurrentItem.isVisible() != show) {
                this.gotoCurrentItem.setVisible(show);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Compares the playlist's own current index, not the player's, with the shown track.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    /**
     * Recomputes the download, cancel and delete items: download when the remote file is uncached
     * and its status allows one, cancel while it is DOWNLOADING, delete once it is cached. Without
     * a cache service or playlist all three are hidden. supportInvalidateOptionsMenu runs once at
     * the end and only if some item changed.
     */
    private void updateMenuItems() {
        boolean changed = false;
        if (audioCacheService == null || playlist == null) {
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
        } else {
            String currentFile = getCurrentFileUrl();
            // This local flag means "remote and not cached" and is distinct from the
            // isDownloadable method called further down.
            boolean isDownloadable = false;
            AudioItem audioItem = playlist.getItem(currentTrack);
            if (audioItem != null) {
                if (audioItem.isRemote() && !audioCacheService.isCached(currentFile)) {
                    isDownloadable = true;
                }
            }
            if (downloadItem != null) {
                // Both conditions are needed: a remote uncached file may still be queued or
                // downloading, and then the download item stays hidden.
                boolean show = isDownloadable && isDownloadable(currentFile);
                if (downloadItem.isVisible() != show) {
                    downloadItem.setVisible(show);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                // Cancel only appears for an active DOWNLOADING status here; onPrepareOptionsMenu
                // also counts QUEUED.
                boolean show = isDownloadable && isDownloading(currentFile);
                if (cancelDownloadItem.isVisible() != show) {
                    cancelDownloadItem.setVisible(show);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                // Delete is tied to a cached copy of a remote item; local files and assets never
                // offer it.
                boolean show = (audioItem != null) && audioItem.isRemote() && audioCacheService.isCached(getCurrentFileUrl());
                if (deleteItem.isVisible() != show) {
                    deleteItem.setVisible(show);
                    changed = true;
                }
            }
        }
        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Lazy lookup that may return null when the layout has no seek bar, so callers test it before
     * using the field.
     */
    private SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * Syncs buttons, blink and status from the bound player's current state, the same mapping the
     * state broadcast uses in AudioServiceReceiver. Nothing happens while the player is unbound.
     */
    private void updatePlaybackState() {
        if (audioService != null) {
            // Update play and pause buttons
            updatePlayPauseButtons(this.audioService.isPlaying());

            // Update status
            AudioService.PlaybackState playbackState = this.audioService.getState();
            // Playing hands the bar to refreshPlayerUi, which also starts the once-a-second
            // progress updates.
            if (playbackState == AudioService.PlaybackState.Playing) {
                this.refreshPlayerUi();
                stopBlink();
                // Cache status wins over PLAYING, so a file downloading while it plays still shows
                // its download state.
                setStatusText(getCacheStatusOrDefault(getCurrentFileUrl(), CacheStatus.PLAYING));
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                startBlink();
                setStatusText(CacheStatus.PAUSED);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                // A stopped player puts the bar back to 0 but the status may still show the cached
                // state, such as DOWNLOADED.
                resetSeekBar();
                stopBlink();
                setStatusText(getCacheStatusOrDefault(getCurrentFileUrl(), CacheStatus.STOPPED));
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                // The buffering text only appears for remote tracks without a cached copy; a
                // cached or local track keeps its current status while preparing.
                stopBlink();
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrack);
                    if (track != null && track.isRemote()
                            && (audioCacheService == null || !audioCacheService.isCached(track.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Uri of the shown track, or an empty string when there is no playlist or no item at
     * currentTrack; callers compare it with broadcast extras and use it as the cache key.
     */
    private String getCurrentFileUrl() {
        if (playlist != null) {
            AudioItem currentTrackData = playlist.getItem(currentTrack);
            if (currentTrackData != null) {
                return currentTrackData.uri;
            }
        }
        return "";
    }

    /**
     * Redraws the seek bar and times. When the player is prepared and on this episode, live
     * duration and position are used; otherwise the position stored in the cache is shown. The
     * seek listener and the play/pause buttons are reset on every call.
     */
    private void refreshPlayerUi() {
        // A fresh lookup on each call, so the field is valid again after onStop cleared it.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && audioService != null) {
            boolean forCurrentTrack = false;
            // Live player data only counts when the player holds this playlist and sits on the
            // shown index.
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                forCurrentTrack = audioService.currentIndex == currentTrack;
            }
            if (audioService.isPrepared() && forCurrentTrack) {
                // Bar units are the player's milliseconds; with a duration of 1800000 a position
                // of 600000 puts the bar a third of the way along.
                this.seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                // A position of 0 or less shows 0:00 rather than a formatted value.
                if (pos > 0) {
                    this.seekBar.setProgress(pos);
                    this.setCurrentTime(FormatUtils.formatMilliseconds(pos));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();
                this.setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                if (audioService.isPlaying()) {
                    // Starts the progressUpdater chain, which keeps rescheduling itself while the
                    // player plays.
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                // This local AudioItem shadows the currentTrack field inside the block, so the
                // field is reached through this.currentTrack.
                AudioItem currentTrack = null;
                if (playlist != null) {
                    currentTrack = playlist.getItem(this.currentTrack);
                }
                if (audioCacheService != null && currentTrack != null) {
                    int position = this.audioCacheService.getPosition(currentTrack.uri);
                    if (position > 0) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    // With no cache data the bar goes to 0 but the time label keeps its previous
                    // text.
                    this.seekBar.setProgress(0);
                }
            }
            SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The player is told to seek only when it is on this
                    // episode; the cache position is stored either way, so a drag on an idle
                    // episode sets where the next play starts via getSeekPosition.
                    if (fromUser && audioService != null) {
                        boolean forCurrentTrack = false;
                        if (playlist != null) {
                            Playlist p = audioService.getPlaylist();
                            if (playlist.isSamePlaylist(p)) {
                                forCurrentTrack = audioService.currentIndex == currentTrack;
                            }
                        }
                        if (forCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentFileUrl(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };
            // Replaces any earlier listener, so repeated refreshes leave a single one attached.
            this.seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

            // Pause only shows when the player is playing this episode; playing another track
            // leaves play visible here.
            updatePlayPauseButtons((audioService.isPlaying() && forCurrentTrack));
        }
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return this.seekBar.getProgress();
        }
        return 0;
    }

    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    private void startBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Requires the label to have been looked up; it is made visible again so stopping during the
     * hidden phase does not leave the time blank.
     */
    private void stopBlink() {
        if (this.blinkTimer != null && this.currentTimeText != null) {
            this.blinkTimer.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void applyColors(int backgroundColor, int textColor) {
        // -1 keeps the current background instead of applying a new color.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            
            LinearLayout v1 = (LinearLayout)findViewById(R.id.music_controls);
            if(v1 != null) {
                v1.setBackgroundColor(this.backgroundColor);
            }
            v1 = (LinearLayout)findViewById(R.id.episode_header);
            if(v1 != null) {
                v1.setBackgroundColor(this.backgroundColor);
            }
        }
        // textColor is passed on unchanged, so -1 there means the tint comes from the toolbar
        // theme.
        this.applyThemeColor(textColor);
    }

    private void applyThemeColor(int themeColor) {
        // With -1, the text color of the themed context for R.attr.toolbar_theme is used; if that
        // attribute resolves to 0, the previous themeColor stays, starting with the field's
        // initial value.
        if (themeColor == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                this.themeColor = themeColor;
            }
        } else {
            this.themeColor = themeColor;
        }
        
        // The tinted views are looked up by id each time, so any view missing from the layout is
        // simply skipped.
        ImageView iv = (ImageView)findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView)findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView)findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(this.themeColor);
        }
        tv = (TextView)findViewById(R.id.status_text);
        if (tv != null) {
            tv.setTextColor(this.themeColor);
        }
        tv = (TextView)findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(this.themeColor);
        }
        tv = (TextView)findViewById(R.id.track_text);
        if (tv != null) {
            tv.setTextColor(this.themeColor);
        }
        tv = (TextView)findViewById(R.id.date_text);
        if (tv != null) {
            tv.setTextColor(this.themeColor);
        }
    }

    /**
     * Keeps the bar in step with the player once per second while playback runs.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The update runs while the player is playing or paused, so the last position is still
            // drawn after a pause.
            if (seekBar != null && audioService != null
                    && (audioService.isPlaying() || audioService.isPaused())) {
                boolean forCurrentTrack = false;
                if (playlist != null) {
                    Playlist p = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(p)) {
                        forCurrentTrack = audioService.currentIndex == currentTrack;
                    }
                }
                // Position updates are applied only when the player is on this episode, so another
                // track's progress never moves this bar.
                if (forCurrentTrack) {
                    int pos = audioService.getPosition();
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMilliseconds(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    // Reschedules only while playing, so a pause or stop ends the chain and
                    // refreshPlayerUi starts it again on the next Playing state.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * findItem keeps the same id from being added twice to one menu.
     */
    private static void addMenuItem(ContextMenu contextMenu, int id, int titleRes) {
        if (contextMenu.findItem(id) == null) {
            contextMenu.add(Menu.NONE, id, 0, titleRes);
        }
    }

    /**
     * Switches the screen to the playlist entry at index and refreshes everything derived from it.
     * If the playlist or the item is missing nothing changes, not even currentTrack. The cache
     * status and stored progress are drawn first, then the menus, and updatePlaybackState runs
     * last so the live player state overrides cache data for the episode it plays.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                // currentTrack changes before anything is drawn, because getCurrentFileUrl and the
                // later helpers all read it.
                this.currentTrack = index;

                String title = track.title;
                String description = track.description;

                String dateText = "";
                // An unparsable date is shown as the raw string; a parsed one is shown relative to
                // now at minute resolution with abbreviated units and month names.
                if (track.date != null && track.date.length() > 0) {
                    Date pubDate = DateParser.parse(track.date);
                    Date today = new Date();
                    if (pubDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = track.date;
                    }
                }

                TextView tv = (TextView) findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(title);
                }
                tv = (TextView) findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null) {
                    // One-based position: index 0 in a playlist of 12 passes 1 and 12 to the
                    // x_of_y string.
                    String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                    if (tv != null) {
                        tv.setText(trackText);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                tv = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (tv != null) {
                        tv.setText(dateText);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                tv = (TextView) findViewById(R.id.description_text);
                if (tv != null) {
                    // A null description shows the no_description string; an empty one is shown as
                    // it is.
                    tv.setText(description == null ? getString(R.string.no_description) : description);
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String artist = "";
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // The track uri is the key for every cache lookup that follows.
                String file = track.uri;
                refreshCacheStatus(file);
                CacheStatus status = getCacheStatus(file);
                // The download bar stays only while this episode's file is downloading;
                // FileDownloaderReceiver shows and updates it from progress broadcasts.
                if (status != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The item's duration is treated as seconds and scaled to milliseconds for the
                // bar: 1800 gives a max of 1800000 and a total time from formatDuration(1800). A
                // duration of 0 or less leaves both untouched.
                if (track.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(track.duration));
                    if (getSeekBar() != null) {
                        this.seekBar.setMax(track.duration * 1000);
                    }
                }
                // Stored progress is drawn before the player state, so a player on this episode
                // can then overwrite it with live data.
                restoreCacheProgress(file);
                updateGotoMenuItem();
                updateMenuItems();
                // Runs last so live player state wins over the cache data drawn above.
                updatePlaybackState();
                getString(R.string.Podcast_1604923813_ac7124366c_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adsHelper.isEnabled(this, "none");
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923813_ac7124366c_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up views and controls only; playlist loading, track display and service binding
        // happen in onStart.
        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Podcast_1604923813_ac7124366c_activity_title);

        // The controls are a ViewStub swapped for the episode_controls layout here.
        // setInflatedId(-1) passes View.NO_ID, so the inflated root keeps the id its own layout
        // gives it. If inflation yields no view the stub is hidden.
        ViewStub vsk = (ViewStub) findViewById(R.id.music_controls);
        if (vsk != null) {
            vsk.setLayoutResource(R.layout.episode_controls);
            vsk.setInflatedId(-1);
            View vw = vsk.inflate();
            if (vw == null) {
                vsk.setVisibility(View.GONE);
            }
        }

        // Clicks play or pause, and long presses on the play, pause or buttons views open the menu
        // built in onCreateContextMenu.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        // Resolves this screen's index among the app's activity classes by the podcast's class
        // name.
        if (this.activityId == -1) {
            activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923813_ac7124366c");
        }
        // currentTrack comes back from the "Track" key written by onSaveInstanceState; onStart
        // then shows it once the playlist has been loaded.
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }
        if (playlist != null && currentTrack == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604923813_ac7124366c_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        AdLoader.loadBanner(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 lets the toolbar theme pick the icon and text tint.
        applyThemeColor(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the blink timer together with the activity so its ticks stop touching the views.
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
    }

    
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        if (contextMenu == null) return;

        contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

        // Without a cache service or playlist the menu keeps only its header title.
        if (audioCacheService != null && playlist != null) {
            AudioItem track = playlist.getItem(currentTrack);
            if (track != null && track.isRemote() && !audioCacheService.isCached(getCurrentFileUrl())) {
                // Download and download-and-play require canDownload and a status that allows a
                // download.
                if (canDownload && isDownloadable(getCurrentFileUrl())) {
                    addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
                }
                // Cancel covers both waiting and running downloads.
                if (isQueuedOrDownloading(getCurrentFileUrl())) {
                    addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
                }
                CacheStatus currentStatus = getCacheStatus(getCurrentFileUrl());
                // Streaming is offered unless the file is already streaming, downloading,
                // downloaded, playing or paused; a QUEUED file still offers it.
                boolean showStream = currentStatus != CacheStatus.STREAMING && currentStatus != CacheStatus.DOWNLOADING
                        && currentStatus != CacheStatus.DOWNLOADED && currentStatus != CacheStatus.PLAYING && currentStatus != CacheStatus.PAUSED;
                if (showStream) {
                    addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
                }
                // isPlayingCurrentTrack is true only with a bound player, so audioService is set
                // whenever the second test runs.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService == null) {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // Show play
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind needs a seek bar that has moved past 0.
            if (seekBar != null
                    && seekBar.getProgress() > 0) {
                addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached copy, whichever branch above ran.
            if (audioCacheService.isCached(getCurrentFileUrl())) {
                addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrack);
                    if (track != null) {
                        // A fresh request code per click keeps earlier autoplay PendingIntents
                        // from being reused; the cache service receives it either as the
                        // AUTOPLAY_INTENT extra or as a direct download argument.
                        int autoplayCode = RequestCodes.next();
                        PendingIntent autoplayIntent = createPlayPendingIntent(this, playlist, currentTrack, track.title, autoplayCode);
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD");
                            intent.setClass(getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentFileUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(intent);
                        } else {
                            audioCacheService.download(this.getCurrentFileUrl(), false, true, autoplayIntent);
                        }
                        // break leads to the shared return true after the switch; without a
                        // playlist or track the case returns true with nothing done.
                        break;
                    }
                }
                return true;
            case 12:
                // Plain download: the AUTOPLAY extra is false and no autoplay intent is attached.
                if (audioCacheService == null) {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                } else {
                    audioCacheService.download(this.getCurrentFileUrl(), false);
                }
                return true;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(this.getCurrentFileUrl());
                }
                return true;
            case 14:
                // Forces streaming regardless of the preference, while entry 15 uses the preferred
                // mode.
                startPlayback(PlayerType.STREAM);
                break;
            case 15:
                startPlayback(playMode);
                break;
            case 16:
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case 17:
                // Stop reaches the player only when it holds this playlist, even if it is on
                // another track of it.
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP");
                    intent.setClass(getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                // Seeks the player to 0 and stores 0 for the playlist's current item, which may be
                // a different episode from the shown one.
                if (isPlaylistActive()) {
                    this.audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.audioCacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    // The bar is reset only when the player is on the shown episode; otherwise it
                    // keeps showing this episode's own position.
                    if (getSeekBar() != null
                            && isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (audioCacheService == null) {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentFileUrl());
                    startService(intent);
                } else {
                    this.audioCacheService.delete(this.getCurrentFileUrl());
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        
        getString(R.string.Podcast_1604923813_ac7124366c_activity_title);
        return true;
    }

    
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate as currentTrack.
        bundle.putInt("Track", this.currentTrack);
    }

    
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);

            // The manager's current playlist replaces the held one only when it is non-null.
            Playlist currentPlaylist = Podcast_1604923813_ac7124366c_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }
            // -1, a missing extra, leaves the shown track as it is.
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604923813_ac7124366c_PlaylistManager.getCurrentPlaylist();
        }
        // A saved or previously shown track takes priority over the intent's TRACK_INDEX.
        if (playlist != null) {
            int index = currentTrack != -1 ? currentTrack : -1;
            if (index != -1) {
                showTrack(index);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        // Read on every start, so a mode changed in the preferences screen applies on return.
        this.playMode = PodcastPreferences.getPlayerType(this);
        // The player is only bound here; startPlayerService starts it once playback is requested,
        // and playerConnection reconciles the playlists.
        if (!playerBound && !playerBindRequested) {
            playerBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START");
            intent.setClass(getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, 1);
        }

        // The cache service is both started and bound.
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START");
            intent.setClass(getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // playerConnection's counterpart: cacheConnection fills audioCacheService and draws
            // the episode's cache state once the bind completes.
            this.bindService(intent, this.cacheConnection, 65);

        } else if (this.cacheBound) {
            if (this.audioCacheService != null) {
                // When already bound, the same two calls the connection callback makes are
                // repeated, so mergeAndDelete and setCurrentFile run on every start whichever path
                // applies.
                this.audioCacheService.mergeAndDelete("audio_cache.dat");
                this.audioCacheService.setCurrentFile("Podcast_1604923813_ac7124366c_cache.dat");
            }
        }
        // Each receiver is created only after onStop has cleared it, so repeated starts never
        // register a second copy.
        if (this.audioServiceReceiver == null) {
            // Player broadcasts: state, position and track changes plus errors; the now-playing
            // text action is registered but ignored by the receiver.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.fileDownloaderReceiver == null) {
            // Raw download progress, completion, cancel and error broadcasts for the progress bar
            // and byte counts.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new FileDownloaderReceiver();
            if (this.fileDownloaderReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.fileDownloaderReceiver, intentFilter);
            }
        }
        if (this.audioCacheReceiver == null) {
            // Cache service broadcasts covering loading, downloads, deletes, cancels, errors and
            // status changes.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");

            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        // While the player is still connecting audioService is null and this does nothing;
        // playerConnection refreshes once the service arrives.
        refreshPlayerUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, audioCacheService);
        // A pending bind is unbound too, since bindService was already called; the flags and field
        // are reset so onStart binds afresh.
        if (this.playerBound || this.playerBindRequested) {
            this.unbindService(this.playerConnection);
            this.playerBound = false;
            this.playerBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.audioCacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        // Cleared so the lazy lookups find the views again after the next start.
        this.statusText = null;
        this.seekBar = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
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
        // The base class finishes building the menu and its return value decides whether the menu
        // is shown.
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoCurrentItem != null) {
            if (playlist == null || audioService == null) {
                this.gotoCurrentItem.setVisible(false);
            } else {
                Playlist p = audioService.getPlaylist();
                boolean activePlaylist = playlist.isSamePlaylist(p);
                int currentTrack = playlist.getCurrentIndex();
                // Go-to is offered when the player holds this playlist and the playlist's current
                // index is set and differs from the shown track.
                this.gotoCurrentItem.setVisible(activePlaylist && currentTrack != -1 && currentTrack != this.currentTrack);
            }
        }
        // All three cache items are hidden when canDownload is false, the cache service is unbound
        // or no playlist is held.
        if (canDownload && audioCacheService != null && playlist != null) {
            String currentFile = getCurrentFileUrl();
            boolean isDownloadable = false;
            AudioItem audioItem = playlist.getItem(currentTrack);
            if (audioItem != null) {
                if (audioItem.isRemote() && !audioCacheService.isCached(currentFile)) {
                    isDownloadable = true;
                }
            }
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(isDownloadable && isDownloadable(currentFile));
            }
            if (this.cancelDownloadItem != null) {
                // Unlike updateMenuItems, cancel shows for QUEUED as well as DOWNLOADING here.
                this.cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(currentFile));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible((audioItem != null) && audioItem.isRemote() && audioCacheService.isCached(getCurrentFileUrl()));
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent = null;
        switch (menuItem.getItemId()) {
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            case R.id.delete:
                if (audioCacheService == null) {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentFileUrl());
                    startService(intent);
                } else {
                    audioCacheService.delete(getCurrentFileUrl());
                }
                return true;
            case R.id.download:
                if (audioCacheService == null) {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", this.getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                } else {
                    audioCacheService.download(this.getCurrentFileUrl(), false);
                }
                return true;
            case R.id.goto_current_track:
                // Jumps to the playlist's current entry; with no current entry, or with no
                // playlist, a toast explains why instead.
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        return true;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.rewind:
                // Same steps as the context menu's rewind entry: the player and the playlist's
                // current item go to 0, the bar only when the player is on this episode.
                if (isPlaylistActive()) {
                    this.audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.audioCacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null
                            && isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.share: {
                // The share text falls back to the screen title without a playlist; with one it
                // becomes the track line, or empty when there is no item at currentTrack.
                String appTitle = getTitle().toString();
                if (playlist != null) {
                    String shareText = "";
                    AudioItem currentTrackData = playlist.getItem(currentTrack);
                    if (currentTrackData != null) {
                        String title = currentTrackData.title;
                        String artist = currentTrackData.artist;
                        String album = currentTrackData.album;
                        String date = currentTrackData.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Builds "title (artist, album, date) uri", leaving out missing parts.
                        // Example: title "Episode 5", artist "Host", no album or date gives
                        // "Episode 5 (Host) " followed by the uri. A date that fails to parse is
                        // left out.
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasDate) {
                                    Date dateObject = DateParser.parse(date);
                                    if (dateObject != null) {
                                        title += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date dateObject = DateParser.parse(date);
                                    if (dateObject != null) {
                                        title += ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date dateObject = DateParser.parse(date);
                                if (dateObject != null) {
                                    title += DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        shareText = title + currentTrackData.uri;
                    }
                    appTitle = shareText;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The text is wrapped in the listening_to string and sent as a plain-text
                // ACTION_SEND.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, appTitle));
                Intent shareChooser = sendIntent;
                startActivity(shareChooser);
                return true;
            }
            case R.id.stop:
                // Stop reaches the player only when it holds this playlist.
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP");
                    intent.setClass(getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.preferences:
                // Only sets the intent; the startActivity after the switch opens the preferences
                // screen.
                intent = new Intent(this, PodcastPreferences.class);
        }
        if (intent != null) {
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Listens for the player's local broadcasts. State changes only update the screen when they
     * concern this episode; any other state change puts the controls back to idle.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The player type must be 2, the value this screen sends with its play requests,
                // and the broadcast needs an item and a playlist to compare with.
                if (playerType == 2
                        && playlist != null && item != null) {
                    boolean forCurrentTrack = false;
                    // The broadcast counts for this episode only when the playlist's current index
                    // is the shown track and its current item matches the broadcast's item.
                    if (playlist.getCurrentIndex() == currentTrack) {
                        forCurrentTrack = item.isSameAs(playlist.getCurrentItem());
                    }
                    if (forCurrentTrack) {
                        // The STATE extra must name a PlaybackState constant; Enum.valueOf throws
                        // for null or any other text.
                        AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                        updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);
                        if (playbackState == AudioService.PlaybackState.Playing) {
                            refreshPlayerUi();
                            stopBlink();
                            setStatusText(getCacheStatusOrDefault(getCurrentFileUrl(), CacheStatus.PLAYING));
                        } else if (playbackState == AudioService.PlaybackState.Paused) {
                            startBlink();
                            setStatusText(CacheStatus.PAUSED);
                        } else if (playbackState == AudioService.PlaybackState.Stopped) {
                            resetSeekBar();
                            stopBlink();
                            setStatusText(getCacheStatusOrDefault(getCurrentFileUrl(), CacheStatus.STOPPED));
                        } else if (playbackState == AudioService.PlaybackState.Preparing) {
                            stopBlink();
                            if (playlist != null) {
                                AudioItem track = playlist.getItem(currentTrack);
                                if (track != null && track.isRemote()
                                        && (audioCacheService == null || !audioCacheService.isCached(track.uri))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                        // Only a Playing state rechecks the go-to item.
                        if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                            updateGotoMenuItem();
                        }
                        // Returning here skips the idle reset below, which runs for broadcasts
                        // about other tracks, other player types or a missing playlist.
                        return;
                    }
                }
                // Another episode's state change leaves this one idle: bar at 0, play button
                // shown, blink stopped.
                resetSeekBar();
                updatePlayPauseButtons(false);
                stopBlink();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates for the shown file move the bar and are stored in the cache, so
                // a later restore or play starts from the latest reported spot.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentFile(file)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(file, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignore
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the player to a new track only when it plays this playlist; the same
                // index is ignored to avoid redrawing.
                if (trackIndex != currentTrack && isPlaylistActive()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error status is only shown while the player is bound.
                if (audioService != null) {
                    setStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Receives the player after bindService. The binder is a WeakBinder whose reference yields the
     * service; a null reference leaves the screen unbound and playerBound false.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
            if (audioService == null) return;

            playerBound = true;
            refreshPlayerUi();
            if (playlist != null) {
                Playlist p = audioService.getPlaylist();
                // Reconciliation: an empty player gets this playlist; the same playlist is taken
                // over from the player so both share one instance; a different playlist is
                // replaced only when the player is not preparing, playing or paused, so a busy
                // player keeps its own.
                if (p == null || p.size() == 0) {
                    // Set new playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(p)) {
                    // Update playlist
                    playlist = p;
                } else if (p.state != AudioService.PlaybackState.Preparing
                        && p.state != AudioService.PlaybackState.Playing
                        && p.state != AudioService.PlaybackState.Paused) {
                    // Set new playlist
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // The menu is rebuilt because the go-to and pause-related items depend on the
                // player now being available.
                supportInvalidateOptionsMenu();
                // If the player is paused on the shown episode when the screen connects, the blink
                // starts at once instead of waiting for a state broadcast.
                if (audioService != null && playlist.getCurrentIndex() == currentTrack) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                }
            } else {
                // With no playlist of its own, the screen takes the player's when the player type
                // is 2 and the playlist names this activity class.
                Playlist p = audioService.getPlaylist();
                if (p != null && p.size() > 0) {
                    if ((audioService.getPlayerType() == 2)) {
                        String playerName = Podcast_1604923813_ac7124366c_Episode.this.getClass().getName();
                        // Either an exact class name match or a class name containing the
                        // playlist's activity name is accepted, then the playlist's current entry
                        // is shown.
                        if (playerName.equals(p.activityClassName) || playerName.contains(p.activityName)) {
                            playlist = p;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            playerBound = false;
            audioService = null;
        }
    };
    /**
     * Tracks the cache service for the shown file: each action is ignored unless its uri or file
     * matches getCurrentFileUrl, except LOADED, which reacts to either of the two cache file names
     * this screen uses.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Both the shared cache file and this podcast's own file count, matching the two
                // names passed to mergeAndDelete and setCurrentFile.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604923813_ac7124366c_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // A download starting for the shown file swaps the download item for the cancel
                // item.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // ALREADY_IN_CACHE is treated like a finished download, so the screen ends up in
                // the same DOWNLOADED state either way.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    setStatusText(CacheStatus.DOWNLOADED);
                    // The player's current position is stored with the DOWNLOADED status. Without
                    // a player on this track only the status is set.
                    if (fromUri != null && audioCacheService != null && playlist != null) {
                        // -1 marks "no live position"; a download that finishes while the player
                        // is 120000 ms into this episode stores 120000 along with DOWNLOADED.
                        int position = -1;
                        if (isPlayingCurrentTrack()) {
                            position = audioService.getPosition();
                        }
                        if (position != -1) {
                            audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                        } else {
                            audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    // The deleted message stays for 4500 ms, then the status is rebuilt from the
                    // player if it is playing or paused, otherwise from the cache, and the menus
                    // are refreshed.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed task reads the service fields when it runs, so it
                                // uses whatever is bound 4500 ms later and leaves the text alone
                                // when neither service is bound.
                                CacheStatus status = null;
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        status = CacheStatus.PLAYING;
                                        setStatusText(status);
                                    } else if (audioService.isPaused()) {
                                        status = CacheStatus.PAUSED;
                                        setStatusText(status);
                                    } else if (audioCacheService != null) {
                                        status = audioCacheService.getStatus(getCurrentFileUrl());
                                        setStatusText(status);
                                    }
                                } else if (audioCacheService != null) {
                                    status = audioCacheService.getStatus(getCurrentFileUrl());
                                    setStatusText(status);
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604923813_ac7124366c_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    // A cancelled cache download shows CANCELLED and brings the download item back
                    // if the status allows one.
                    setStatusText(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        // A non-empty error message is shown through the error_message string;
                        // otherwise the generic ERROR label is used.
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        setStatusText(CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl())) {
                    String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    // STATUS must name a CacheStatus constant; a missing extra is ignored, while
                    // unknown text makes valueOf throw.
                    CacheStatus status = statusText != null ? CacheStatus.valueOf(statusText) : null;
                    if (status != null) {
                        setStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }
    /**
     * On connection the cache service is pointed at this podcast's cache file, the shown episode's
     * status is drawn and the menus are refreshed.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            // cacheBound is set even when the reference is null, so onStop still unbinds.
            cacheBound = true;

            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604923813_ac7124366c_cache.dat");
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrack);
                    if (track != null) {
                        String file = track.uri;
                        refreshCacheStatus(file);
                        // Stored progress is restored only when the player is not on this episode,
                        // because refreshPlayerUi already shows the live position in that case.
                        if (audioService == null
                                || !playlist.isSamePlaylist(audioService.getPlaylist())
                                || audioService.currentIndex != currentTrack) {
                            restoreCacheProgress(file);
                        }
                    }
                    updateMenuItems();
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
     * Follows raw download progress for the shown file only, updating the status line and the
     * download progress bar.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total the line shows "x of y" and the bar is sized in bytes;
                    // 512000 of 1024000 sets max 1024000 and progress 512000 and keeps it visible,
                    // and the bar hides once progress reaches the total. An unknown total of 0
                    // shows only the bytes received so far.
                    if (total > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int intProgress = FormatUtils.toIntExact(progress);
                        int intTotal = FormatUtils.toIntExact(total);

                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(intTotal);
                            downloadProgress.setProgress(intProgress);
                            downloadProgress.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Menus are refreshed on every progress tick, but updateMenuItems only
                    // invalidates the menu when a visibility actually changes.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    // A cancelled transfer hides the bar and refreshes the menus, as the error
                    // branch below does too.
                    setStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        setStatusText(CacheStatus.ERROR);
                    }
                    // The bar is hidden after an error as well, so no half-filled progress remains
                    // on screen.
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }
}
