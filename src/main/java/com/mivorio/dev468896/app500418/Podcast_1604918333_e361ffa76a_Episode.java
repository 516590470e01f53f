/*
 * Shows one podcast episode from a shared playlist and controls its playback and offline copy
 * through two bound services, an audio player service and an audio cache service. onCreate
 * inflates the control stub and wires the play and pause buttons. onStart takes the playlist from
 * the playlist manager, shows the episode from saved state or the TRACK_INDEX extra, binds both
 * services and registers three local broadcast receivers; onStop undoes all of that. When the
 * player connects, the activity either hands it this playlist with player type 2 or adopts the
 * player's playlist when it matches. Broadcasts from the player, the downloader and the cache are
 * filtered to the shown episode's URI and update the seek bar, status text, download bar and
 * menus, while positions are stored in the cache service so playback resumes from the seek bar.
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
 * Episode screen for this podcast section; all state lives in the fields below, and the services
 * and receivers it holds are attached in onStart and released in onStop.
 */
public class Podcast_1604918333_e361ffa76a_Episode extends MivorioActivity {
    /**
     * Position of this activity's class among the app's activity classes; it is looked up in
     * onCreate only while it is still -1, and showTrack uses it to build a tab title.
     */
    int activityId = -1;
    /**
     * Index into playlist of the episode on screen, -1 until showTrack accepts an index for which
     * the playlist returns an item; it is saved under "Track" and compared with the player's
     * currentIndex to decide whether the player is on this episode.
     */
    private int trackIndex = -1;
    /**
     * Episode list for this screen; it can be swapped for the player service's own instance in
     * onServiceConnected so both sides share one object, and it is reloaded from the playlist
     * manager in onStart and onNewIntent.
     */
    private Playlist playlist;
    /**
     * Static, so every instance of this screen asks the same helper in isAdEnabled.
     */
    private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper();
    /**
     * Static gate for the download entries of the context menu and for the download, cancel and
     * delete options; this class sets it to true and never changes it.
     */
    private static boolean allowCacheDownload = true;
    /**
     * Chooses in onCreateOptionsMenu between pinning the share action to the toolbar and removing
     * it.
     */
    private boolean showShareMenu = true;
    /**
     * True only after onServiceConnected got a non-null service from the binder; cleared on
     * disconnect and in onStop.
     */
    private boolean serviceBound;
    /**
     * Set as soon as bindService is called so onStart does not bind a second time while a
     * connection is pending; onStop unbinds when either this or serviceBound is set.
     */
    private boolean serviceBindRequested;
    /**
     * Preferred source for the play button and the Play context entry; STREAM until onStart reads
     * the user's preference.
     */
    private PlayerType playerSource = PlayerType.STREAM;

    /**
     * The four option menu items are captured in onCreateOptionsMenu and stay null until the menu
     * exists, so every update checks them for null first.
     */
    private MenuItem gotoCurrentMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * The three receivers are non-null only while registered, between onStart and onStop; onStart
     * creates one only when its field is null, so none is registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Mirrors serviceBound for the cache service connection.
     */
    private boolean cacheBound;
    /**
     * Mirrors serviceBindRequested for the cache service; onStop resets it only together with
     * cacheBound.
     */
    private boolean cacheBindRequested;
    /**
     * The view fields below are looked up lazily by the helpers that use them; onStop clears
     * statusText and seekBar so the next start finds them again.
     */
    private TextView statusText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Obtained in onCreate; onStart and onStop use it, so onCreate must run first.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Shows byte progress of a download of the shown episode; updateProgress sets it and
     * hideDownloadProgress hides it.
     */
    private ProgressBar downloadProgress;
    private AudioCacheServiceReceiver cacheReceiver;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Runs the delayed status restore after a cached file of the shown episode is deleted.
     */
    private final Handler handler = new Handler();
    /**
     * Tint for the controls and texts; applyThemeColor keeps this starting value when it is called
     * with -1 and no toolbar theme attribute is found.
     */
    private int themeColor = 0xdfffffff;
    /**
     * Background of the controls and header, set by applyColors when its first argument is not -1.
     */
    private int backgroundColor;
    /**
     * updateControls points the whole button area at this listener while not playing and at
     * pauseListener while playing, so a tap anywhere on it toggles playback.
     */
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    /**
     * Live player service instance while bound; null before the connection arrives and after
     * onStop, so every use is guarded.
     */
    private AudioService audioService;
    /**
     * Connection to the player service; its callback decides which playlist instance both the
     * activity and the player use.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder boundService) {
            // The binder carries a reference to the service; if it yields null, the callback
            // returns before marking the service bound.
            audioService = (AudioService) ((WeakBinder) boundService).reference.get();
            if (audioService == null) return;
            serviceBound = true;
            // Shows live or stored progress at once, before any playlist reconciliation.
            updateProgressDisplay();
            // The activity already has a playlist: three cases follow, depending on whether the
            // player has no list, the same list or another list.
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Player has no list or an empty one, so this screen's list becomes the player's
                // list.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Replace player with this activity's playlist to ensure that the var in the player points to the correct collection
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)){
                    // The service player has the same channel playlist -- set the playlist in the activity to the service playlist
                    playlist = servicePlaylist;
                } else {
                    // When the service is not preparing, playing or paused,
                    // replace the player's playlist with this activity's playlist
                    // to ensure that the playlist variable in the player points to the correct collection.
                    AudioService.PlaybackState state = servicePlaylist.state;
                    // Another list is loaded; it is replaced only when the player is not
                    // preparing, playing or paused, so playback of other content is not cut off
                    // just by opening this screen.
                    if (state != AudioService.PlaybackState.Preparing &&
                        state != AudioService.PlaybackState.Playing &&
                        state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;  // Podcast
                    }
                }

                // Update the menu in case the playlist was replaced
                supportInvalidateOptionsMenu();

                // Starts the blink only when the player is paused and the playlist's current item
                // is the service's current item and the one on screen; e.g. paused on index 3
                // while index 3 is shown starts it, while index 4 shown does not.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == AudioService.PlaybackState.Paused) {
                    // Playback is paused -- if audio is paused for this item, blink the time
                    AudioItem serviceItem = playlist.getCurrentItem();
                    if (serviceItem != null && serviceItem.isSameAs(audioService.getCurrentItem())) {
                        startBlinking();
                    }
                }
            } else {
                // The activity opened without a playlist: it takes the player's list only when the
                // player holds a non-empty list with player type 2.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    // The player is playing a podcast -- take its playlist if it belongs to this activity
                    String activityType = Podcast_1604918333_e361ffa76a_Episode.this.getClass().getName();
                    // The list must belong to this screen: either its activityClassName equals
                    // this class name, or its activityName occurs inside this class name;
                    // otherwise the player's list is left alone.
                    if (!activityType.equals(servicePlaylist.activityClassName) && !activityType.contains(servicePlaylist.activityName)) {
                        return; // Player is playing something other than this channel
                    }
                    playlist = servicePlaylist;
                    // Shows the episode the player is on, so reopening the screen lands on the
                    // playing episode.
                    showTrack(playlist.getCurrentIndex());
                }
            }
        }
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Marks the service gone so every guarded use of audioService skips it.
            serviceBound = false;
            audioService = null;
        }
    };
    private AudioCacheService audioCacheService;
    /**
     * Connection to the cache service, which stores download state, saved positions and status per
     * episode URI.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder boundService) {
            audioCacheService = (AudioCacheService) ((WeakBinder) boundService).reference.get();
            // Marked bound even when the reference yields null; the work below needs the instance
            // and is skipped without it.
            cacheBound = true;
            if (audioCacheService != null) {
                // Calls mergeAndDelete with the shared cache file name, then selects this
                // podcast's cache file; onStart repeats the same pair when the service is already
                // bound, so each start points the service at this file.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604918333_e361ffa76a_cache.dat");
                if (playlist != null) {
                    boolean trackIsPlaying = false;
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // Shows the stored status of the episode on screen now that the cache can
                        // be asked.
                        refreshCacheStatus(item.uri);
                        // Detect whether audio is playing
                        trackIsPlaying = audioService != null
                                && playlist.isSamePlaylist(audioService.getPlaylist())
                                && (audioService.currentIndex == trackIndex);
                        if (!trackIsPlaying) {
                            restoreCachedProgress(item.uri);
                        }
                    }
                    // Menu visibility depends on cache state, which only became readable now.
                    updateMenuItems();
                }
            }
        }
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Called on each tick of the blink timer; it flips the current time text between visible and
     * invisible, using timeVisible to remember the next state.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                if (timeVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Next visibility for the blink; flipped after each tick.
     */
    private boolean timeVisible;
    /**
     * Polls the player once a second while it plays; it reposts itself only while isPlaying is
     * true, so pausing or stopping ends the chain and a later updateProgressDisplay starts it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Nothing to show without a seek bar, without a service, or while the player is
            // neither playing nor paused.
            if (seekBar == null || audioService == null || (!audioService.isPlaying() && !audioService.isPaused())) return;
            // Updates the bar only when the player holds this playlist and is on the shown index;
            // otherwise the loop keeps running while the player plays but leaves the bar alone.
            boolean trackIsPlaying = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && (audioService.currentIndex == trackIndex);
            if (trackIsPlaying) {
                int currentPosition = audioService.getPosition();
                // A position of zero or below shows the bar empty and 0:00.
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    protected final void applyColors(int action, int newThemeColor) {
        if (action != -1) {
            backgroundColor = action;

            // Re-customize the music controls
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(backgroundColor);
            }
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(backgroundColor);
            }
        }
        // Always runs, so text and icon tints follow newThemeColor whether or not the background
        // changed.
        applyThemeColor(newThemeColor);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    /**
     * Prefers the cache service's status for the URI and falls back to defaultStatus when the
     * service is not bound or reports NONE; e.g. while playing with no cache service bound the
     * result is PLAYING.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String itemUri, CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.NONE;
        if (audioCacheService != null) {
            cacheStatus = audioCacheService.getStatus(itemUri);
        }
        if (cacheStatus == CacheItem.CacheStatus.NONE) {
            cacheStatus = defaultStatus;
        }
        return cacheStatus;
    }

    @Override
    protected final boolean isAdEnabled() {
        final String theme = "none";
        // Passes the literal theme name "none" to the shared static helper.
        return dialogHelper.isEnabled(this, theme);
    }

    @Override
    protected final void setContentLayout() {
        // Initialize the view
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Add ad to the moving view
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * startService delivers the intent's command every time; binding is requested only when not
     * bound yet, and when already bound the display is refreshed here because onServiceConnected
     * will not run again.
     */
    private void startAndBindAudio(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgressDisplay();
        }
    }

    /**
     * Adds the entry only when no item with that id is in the menu, so no entry is shown twice.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleResId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleResId);
        }
    }

    /**
     * STOPPED and READY blank the status line; any other status shows its own label, e.g.
     * DOWNLOADED shows the DOWNLOADED label.
     */
    private void setStatusIndicator(CacheItem.CacheStatus status) {
        if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            // Status is dereferenced for every other value, so callers must pass a non-null
            // status.
            String message = status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY ? "" : status.getLabel(this);
            statusText.setText(message);
        }
    }

    /**
     * Maps a player state from a STATE_CHANGED broadcast to the controls, seek bar, blink and
     * status line; syncPlayerState performs the same mapping from a direct query of the service.
     */
    private void updatePlaybackState(AudioService.PlaybackState serviceStatus) {
        // Pause button only while Playing; every other state shows the play button.
        updateControls(serviceStatus == AudioService.PlaybackState.Playing);

        CacheItem.CacheStatus displayStatus;
        if (serviceStatus == AudioService.PlaybackState.Playing) {
            // Update position indicator if needed
            updateProgressDisplay();

            // Stop the time indicator from blinking
            stopBlinking();

            // Set the status
            displayStatus = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING);

        } else if (serviceStatus == AudioService.PlaybackState.Paused) {
            // Blink the time indicator
            startBlinking();

            // Paused ignores cache state so the line always says paused while the time blinks.
            displayStatus = CacheItem.CacheStatus.PAUSED;

        } else if (serviceStatus == AudioService.PlaybackState.Stopped) {
            // Clear the played time indicator
            resetProgress();

            // Stop the time indicator from blinking
            stopBlinking();

            // Set the status
            displayStatus = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED);

        } else {
            // Preparing changes the line only for a downloadable episode with no cached copy,
            // where the player has to buffer; cached or local episodes keep their current line.
            if (serviceStatus == AudioService.PlaybackState.Preparing) {
                // Stop the time indicator from blinking
                stopBlinking();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    // Only update the display if this is a non-cached podcast that is buffering
                    if (item != null && item.isDownloadable()
                            && (audioCacheService == null || !audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
            // Preparing and any unknown state end here without setting a status, so the last
            // status stays on screen.
            return;
        }

        setStatusIndicator(displayStatus);
    }

    /**
     * The current player position is saved together with the status when it is known. A position
     * of -1 means the service is not on this track, and then only the status is written.
     */
    private void saveCacheStatus(String trackUri, CacheItem.CacheStatus status) {
        // Needs a URI, a bound cache service and a playlist; otherwise nothing is recorded.
        if (trackUri != null && audioCacheService != null && playlist != null) {
            int position;
            // The live position is taken only when the player holds this playlist and sits on the
            // shown index.
            if (isPlayingThisTrack()) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                audioCacheService.setPositionAndStatus(trackUri, position, status);
                return;
            }
            audioCacheService.setStatus(trackUri, status);
        }
    }

    /**
     * Plays the current track, streaming or downloading it depending on the
     * preferred source and on the state of the cache.
     */
    private void playCurrentTrack(PlayerType playbackTypePreferred) {
        // Returns when there is no playlist or the shown index is outside it.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;

        // The player gets this screen's list before any PLAY intent goes out, so the TRACK_INDEX
        // extra indexes into this list, and autoplay makes it start once the command arrives.
        if (audioService != null) {
            // Replace player with this activity's playlist
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true); // Play the track when the play command is issued
        }

        AudioItem trackItem = playlist.getItem(trackIndex);

        // With no item at the shown index there is nothing to play.
        if (trackItem == null) return;

        // Local files and assets skip the cache and play at once.
        if (trackItem.isLocalFile() || trackItem.isAsset()) {
            // Play the track directly
            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The seek bar holds milliseconds, so an episode dragged to 90000 starts at 1:30; that
            // start point is also stored in the cache when the cache service is bound.
            int seekTo = getSeekPosition();
            i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            if (audioCacheService != null) {
                audioCacheService.setPosition(trackItem.uri, seekTo);
            }
            // Shows PLAYING before the service confirms; a later STATE_CHANGED broadcast replaces
            // it.
            setStatusIndicator(CacheItem.CacheStatus.PLAYING);
            startAndBindAudio(i);
        } else if (trackItem.isLiveStream() || !trackItem.isDownloadable()) {
            // Nothing to play
        } else {
            // The remaining paths read or write the cache, so without the service only an error
            // toast appears.
            if (audioCacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            } else {
                String cachedTrackName = trackItem.uri;

                Intent startIntent;
                // A cached copy is played whatever the preferred source.
                if (audioCacheService.isCached(cachedTrackName)) {
                    // The track is already cached -- play it
                    startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekPosition();
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                    audioCacheService.setPosition(trackItem.uri, seekTo);
                    CacheItem.CacheStatus status = CacheItem.CacheStatus.PLAYING;
                    // If the player is already on this episode and streaming it, the line says
                    // STREAMING instead.
                    if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()) {
                        status = CacheItem.CacheStatus.STREAMING;
                    }
                    setStatusIndicator(status);
                    startAndBindAudio(startIntent);
                } else {
                    // No cached copy and streaming preferred: the PLAY intent streams it and the
                    // seek position is stored first.
                    if (playbackTypePreferred == PlayerType.STREAM) {
                        // Stream the track
                        startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekPosition();
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        audioCacheService.setPosition(trackItem.uri, seekTo);
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.STREAMING;
                        // Mirror of the check above: if the player is on this episode from a local
                        // file, the line says PLAYING.
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()) {
                            status = CacheItem.CacheStatus.PLAYING;
                        }
                        setStatusIndicator(status);
                        startAndBindAudio(startIntent);
                    } else if (isDownloadable(trackItem.uri)) {
                        // Download the track instead of streaming it
                        if (cachedTrackName != null && cachedTrackName.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                // Stores the seek bar position before the download, so that
                                // position is already saved for this URI when the downloaded copy
                                // is played.
                                audioCacheService.setPosition(trackItem.uri, getSeekPosition());
                                // A false return from the cache service means the download did not
                                // start, and a toast reports it.
                                if (!audioCacheService.download(cachedTrackName, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The play request a finished download-and-play sends, as the podcast's list screen builds
     * it; this section has no list screen, so its episode screen holds it.
     */
    private static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestId) {
        // Same action, track index and player type as the play paths in playCurrentTrack, plus
        // playlist id, manager prefix and an optional title.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604918333_e361ffa76a_PlaylistManager.getActionPrefix());
        // Null or empty titles are not attached.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // A separate service PendingIntent built from the playlist manager's load intent for this
        // podcast's playlist JSON goes in as an extra, with its own fresh request code so it
        // cannot collide with requestId.
        Intent loadIntent = Podcast_1604918333_e361ffa76a_PlaylistManager.createLoadIntent(context, "Podcast_1604918333_e361ffa76a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        // Flags 0, with the caller's requestId telling this PendingIntent apart from others.
        return PendingIntent.getService(context, requestId, intent, 0);
    }

    /**
     * True for any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, e.g. NONE,
     * CANCELLED or ERROR; false whenever the cache service is not bound.
     */
    private boolean isDownloadable(String trackUri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(trackUri);
        return status != CacheItem.CacheStatus.QUEUED
                && status != CacheItem.CacheStatus.DOWNLOADING
                && status != CacheItem.CacheStatus.DOWNLOADED
                && status != CacheItem.CacheStatus.PLAYING;
    }

    /**
     * Only DOWNLOADING counts here; isQueued also counts QUEUED.
     */
    private boolean isDownloading(String trackUri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(trackUri);
        return status == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * Shows exactly one of the play and pause buttons and points the shared button area at the
     * matching listener; views are looked up on first use and missing ones are skipped.
     */
    private void updateControls(boolean isPlaying) {
        if (playButton == null) playButton = (ImageButton) Podcast_1604918333_e361ffa76a_Episode.this.findViewById(R.id.play);
        if (pauseButton == null) pauseButton = (ImageButton) Podcast_1604918333_e361ffa76a_Episode.this.findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = Podcast_1604918333_e361ffa76a_Episode.this.findViewById(R.id.buttons);
        if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
        if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * An argument of -1 derives the colour from the toolbar theme's text colour; if that theme
     * attribute resolves to 0, the previous themeColor stays.
     */
    private void applyThemeColor(int newThemeColor) {
        if (newThemeColor == -1) {
            int theme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                newThemeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                themeColor = newThemeColor;
            }
        } else {
            themeColor = newThemeColor;
        }

        // Apply the color to the controls
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            // SRC_IN keeps the icon shapes and replaces their colour with themeColor.
            view.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
    }

    /**
     * True for QUEUED or DOWNLOADING; the context menu and onPrepareOptionsMenu use it for the
     * cancel entry, while updateMenuItems uses isDownloading.
     */
    private boolean isQueued(String trackUri) {
        if (audioCacheService == null) return false;
        CacheItem.CacheStatus status = audioCacheService.getStatus(trackUri);
        return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    public final String[] getActivityClasses() {
        // Class names of the app's activities, read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604918333_e361ffa76a_activity_title);
    }

    /**
     * Shows the episode at index and makes it current for this screen; an index with no item, such
     * as -1, changes nothing and leaves trackIndex as it was.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                String pubDate = "";
                if (item.date != null && item.date.length() > 0) {
                    // A parsable date becomes a relative phrase measured against now at minute
                    // resolution with abbreviated units; an unparsable one is shown as the raw
                    // string.
                    Date date = DateParser.parse(item.date);
                    Date now = new Date();
                    if (date != null) {
                        pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        pubDate = item.date;
                    }
                }

                // Display the specified track
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) titleText.setText(title);

                // Display track 1 of n
                titleText = (TextView) findViewById(R.id.track_text);
                if (trackIndex == -1 || playlist == null) {
                    if (titleText != null) titleText.setVisibility(View.GONE);
                } else {
                    // Label is one-based, e.g. index 0 of a 12-episode list is formatted with 1
                    // and 12.
                    String pageNumberText = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
                    if (titleText != null) {
                        titleText.setText(pageNumberText);
                        titleText.setVisibility(View.VISIBLE);
                    }
                }

                // Display date
                titleText = (TextView) findViewById(R.id.date_text);
                // The date row is hidden when the item has no date.
                if (pubDate != null && pubDate.length() > 0) {
                    if (titleText != null) {
                        titleText.setText(pubDate);
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (titleText != null) titleText.setVisibility(View.GONE);
                }

                // Display episode description
                titleText = (TextView) findViewById(R.id.description_text);
                if (titleText != null) {
                    // Only null falls back to the placeholder text; an empty description is shown
                    // as empty.
                    if (description == null) {
                        titleText.setText(getString(R.string.no_description));
                    } else {
                        titleText.setText(description);
                    }
                }

                // Display artist
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View v = findViewById(R.id.artist_line);
                titleText = (TextView) findViewById(R.id.artist_text);
                // With artist an empty literal, the else branch runs and the artist heading, line
                // and text are hidden.
                String artist = "";
                if (artist != null && artist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (v != null) v.setVisibility(View.VISIBLE);
                    if (titleText != null) {
                        titleText.setText(artist);
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (v != null) v.setVisibility(View.GONE);
                    if (titleText != null) titleText.setVisibility(View.GONE);
                }
                // Status first, then the download bar, duration and stored position;
                // syncPlayerState at the end replaces these with the live player state when the
                // service is bound.
                refreshCacheStatus(item.uri);

                // If not in the process of downloading, don't show a progress bar
                CacheItem.CacheStatus cacheStatus = getCacheStatus(item.uri);
                // The download bar stays only while this episode is DOWNLOADING.
                if (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) hideDownloadProgress();

                // Show duration
                if (item.duration > 0) {
                    setTotalTimeText(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }

                restoreCachedProgress(item.uri);

                // Both menu updates change visibility only when it differs and then invalidate the
                // menu.
                updateGotoMenuItem();
                updateMenuItems();

                syncPlayerState();

                String channelTitle = getString(R.string.Podcast_1604918333_e361ffa76a_activity_title);
                String tabTitle = "Podcast" + " (" + ActivityUtils.getActivityTitle(this, activityId) + ")";
            }
        }
    }

    /**
     * Null or empty values never match, so broadcasts without a file are ignored even when no
     * episode is shown and getCurrentUri returns an empty string.
     */
    private boolean isCurrentTrack(String currentItem) {
        return currentItem != null && currentItem.length() > 0 && currentItem.equals(getCurrentUri());
    }

    /**
     * NONE whenever the cache service is not bound.
     */
    private CacheItem.CacheStatus getCacheStatus(String item) {
        CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
        if (audioCacheService != null) status = audioCacheService.getStatus(item);
        return status;
    }

    @Override
    public void onBackPressed() {
        // Leave this activity after going back
        Podcast_1604918333_e361ffa76a_Episode.this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only trackIndex is kept; onCreate reads it back under the same "Track" key.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Writes raw text, unlike setStatusIndicator which maps a status to its label.
     */
    private void setStatusMessage(String status) {
        if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * Does nothing until the cache service is bound.
     */
    private void refreshCacheStatus(String currentTrack) {
        if (audioCacheService != null) {
            CacheItem.CacheStatus status = audioCacheService.getStatus(currentTrack);
            setStatusIndicator(status);
        }
    }

    /**
     * Shows the stored position of the URI, or 0:00 when none is stored; without a bound cache
     * service it leaves the bar and text as they are.
     */
    private void restoreCachedProgress(String currentTrack) {
        if (audioCacheService != null) {
            int progressMilliseconds = audioCacheService.getPosition(currentTrack);
            if (progressMilliseconds > 0 && getSeekBar() != null) {
                seekBar.setProgress(progressMilliseconds);
                setCurrentTimeText(FormatUtils.formatMilliseconds(progressMilliseconds));
            } else {
                resetProgress();
            }
        }
    }

    /**
     * Looks the view up once and caches it; a missing view leaves the call without effect.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    /**
     * Cached lookup; onStop clears the field so the view is found again after a restart.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * True when the player holds this playlist, whatever episode it is on.
     */
    private boolean isPlaylistPlaying() {
        boolean playlistIsPlaying = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
        return playlistIsPlaying;
    }

    /**
     * True when the playlist's own current index is the shown one; it does not ask the service.
     */
    private boolean isOnCurrentTrack() {
        boolean onCurrentTrack = playlist != null && playlist.getCurrentIndex() == trackIndex;
        return onCurrentTrack;
    }

    /**
     * Strictest check: the player holds this playlist and its currentIndex equals the shown index.
     */
    private boolean isPlayingThisTrack() {
        boolean trackIsPlaying = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && (audioService.currentIndex == trackIndex);
        return trackIsPlaying;
    }

    /**
     * Marks the episode PAUSED in the cache first, then sends PAUSE to the player; if the player
     * is on another episode or list, nothing happens.
     */
    private void pausePlayback() {
        // Pause the track if it is the one being played
        if (audioService != null && playlist != null) {
            boolean trackIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                    && (audioService.currentIndex == trackIndex);
            if (trackIsPlaying) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Milliseconds from the seek bar, 0 when the bar is not found; used as SEEK_TO and as the
     * saved start point.
     */
    private int getSeekPosition() {
        int seekPosition = 0;
        if (getSeekBar() != null) {
            seekPosition = seekBar.getProgress();
        }
        return seekPosition;
    }

    /**
     * Returns the shown item's URI or an empty string, never null; callers pass that empty string
     * on to the cache service and compare it with broadcast URIs.
     */
    private String getCurrentUri() {
        String currentItem = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentItem = item.uri;
            }
        }
        return currentItem;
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
     * The goto entry is shown when the player holds this playlist and its current index is not the
     * shown one; the menu is rebuilt only when visibility actually changes.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentMenuItem != null) {
            boolean showItem = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isOnCurrentTrack();
            if (gotoCurrentMenuItem.isVisible() != showItem) {
                gotoCurrentMenuItem.setVisible(showItem);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Download, cancel and delete follow cache state for the shown episode; without a cache
     * service or playlist all three are hidden, and the menu is rebuilt once at the end only if
     * any changed.
     */
    private void updateMenuItems() {
        boolean shouldRefreshMenu = false;
        if (audioCacheService != null
                && playlist != null) {
            // Update the download menu
            String currentItem = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            // Example: an uncached downloadable episode with status NONE shows Download and hides
            // Cancel and Delete; once cached, Delete shows and both others hide.
            boolean canUseCache = item != null && item.isDownloadable() && !audioCacheService.isCached(currentItem);
            if (downloadMenuItem != null) {
                boolean showDownload = canUseCache && isDownloadable(currentItem);
                if (downloadMenuItem.isVisible() != showDownload) {
                    downloadMenuItem.setVisible(showDownload);
                    shouldRefreshMenu = true;
                }
            }
            if (cancelDownloadMenuItem != null) {
                boolean showCancel = canUseCache && isDownloading(currentItem);
                if (cancelDownloadMenuItem.isVisible() != showCancel) {
                    cancelDownloadMenuItem.setVisible(showCancel);
                    shouldRefreshMenu = true;
                }
            }
            if (deleteMenuItem != null) {
                boolean showDelete = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
                if (deleteMenuItem.isVisible() != showDelete) {
                    deleteMenuItem.setVisible(showDelete);
                    shouldRefreshMenu = true;
                }
            }
        } else {
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                shouldRefreshMenu = true;
            }
            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                shouldRefreshMenu = true;
            }
            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                shouldRefreshMenu = true;
            }
        }
        if (shouldRefreshMenu) supportInvalidateOptionsMenu();
    }

    /**
     * Reads the state from the bound service and applies the same mapping as updatePlaybackState;
     * does nothing when the service is not bound.
     */
    private void syncPlayerState() {
        if (audioService != null) {
            // Unlike updatePlaybackState, the controls follow isPlaying for whatever the player is
            // doing, not only for this episode.
            updateControls(audioService.isPlaying());

            AudioService.PlaybackState serviceStatus = audioService.getState();

            CacheItem.CacheStatus displayStatus;
            if (serviceStatus == AudioService.PlaybackState.Playing) {
                // Update position indicator if needed
                updateProgressDisplay();

                // Stop the time indicator from blinking
                stopBlinking();

                // Set the status
                displayStatus = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING);

            } else if (serviceStatus == AudioService.PlaybackState.Paused) {
                // Blink the time indicator
                startBlinking();

                displayStatus = CacheItem.CacheStatus.PAUSED;

            } else if (serviceStatus == AudioService.PlaybackState.Stopped) {
                // Clear the played time indicator
                resetProgress();

                // Stop the time indicator from blinking
                stopBlinking();

                // Set the status
                displayStatus = resolveCacheStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED);

            } else if (serviceStatus == AudioService.PlaybackState.Preparing) {
                // Stop the time indicator from blinking
                stopBlinking();

                // Show buffering message
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable()) {
                        // Only update the display if this is a non-cached item that is buffering
                        if (audioCacheService == null || !audioCacheService.isCached(item.uri)) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
                // Preparing and unknown states return without touching the status line.
                return;
            } else {
                return;
            }

            setStatusIndicator(displayStatus);
        }
    }

    /**
     * Empties the bar and shows 0:00; the bar is looked up if the cache was cleared.
     */
    private void resetProgress() {
        // Clear the played time indicator
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Looks the bar up again on every call, shows live values when the player is prepared on this
     * episode and stored values otherwise, then installs a new seek listener and resets the
     * buttons.
     */
    private void updateProgressDisplay() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) return;
        boolean trackIsPlaying = playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && (audioService.currentIndex == trackIndex);
        String timeText;
        // Live branch: max and total come from the player's duration in milliseconds, and the
        // one-second poll is posted only while playing.
        if (audioService.isPrepared() && trackIsPlaying) {
            seekBar.setMax(audioService.getDuration());
            int currentPosition = audioService.getPosition();
            if (currentPosition > 0) {
                seekBar.setProgress(currentPosition);
                timeText = FormatUtils.formatMilliseconds(currentPosition);
            } else {
                seekBar.setProgress(0);
                timeText = "0:00";
            }
            setCurrentTimeText(timeText);
            int totalDuration = audioService.getDuration();
            if (totalDuration > 0) {
                timeText = FormatUtils.formatMilliseconds(totalDuration);
            } else {
                timeText = "0:00";
            }
            setTotalTimeText(timeText);
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Stored branch: the position saved for the shown URI, or an empty bar when nothing is
            // saved.
            AudioItem currentTrack = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCacheService != null && currentTrack != null) {
                int progressMilliseconds = audioCacheService.getPosition(currentTrack.uri);
                if (progressMilliseconds > 0) {
                    seekBar.setProgress(progressMilliseconds);
                    timeText = FormatUtils.formatMilliseconds(progressMilliseconds);
                } else {
                    seekBar.setProgress(0);
                    timeText = "0:00";
                }
                setCurrentTimeText(timeText);
            } else {
                // Without a cache service or item only the bar is cleared; the time text keeps its
                // last value.
                seekBar.setProgress(0);
            }
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Set the position to the current progress
                if (fromUser && audioService != null) {
                    boolean trackIsPlaying = playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && (audioService.currentIndex == trackIndex);
                    if (trackIsPlaying) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));

                    // Save progress
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(getCurrentUri(), progress);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The pause button appears only while the player plays this very episode.
        boolean isPlaying = audioService != null
                && audioService.isPlaying()
                && trackIsPlaying;
        updateControls(isPlaying);
    }

    /**
     * Starts the blink timer that drives the time visibility toggle.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stops only once the time text has been found, and forces it visible so it is not left hidden
     * halfway through a blink.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // Runs on first start and on every return to the screen.
        super.onStart();

        // Handle manually starting or restarting activity
        if (playlist == null) {
            // A playlist already held is kept; otherwise the manager's current list is used.
            playlist = Podcast_1604918333_e361ffa76a_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A known index, restored or from an earlier start, wins over the launch extra.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                // Show the specified track
                Intent intent = this.getIntent();
                if (intent != null) {
                    // The launch extra uses the plain key "TRACK_INDEX", not the prefixed key used
                    // in the player intents.
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Read the preferred playback source
        playerSource = PodcastPreferences.getPlayerType(this);

        // Bind to the player service
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Start the cache service and bind to it
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            startService(i);
            bindService(i, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918333_e361ffa76a_cache.dat");
        }

        // Connect to the player broadcaster
        if (audioReceiver == null) {
            // Player broadcasts handled by AudioServiceReceiver: state, now-playing text,
            // position, track change and error.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }

        // Connect to the download broadcaster
        if (downloaderReceiver == null) {
            // Downloader broadcasts; the receiver acts on progress, cancellation and error for the
            // shown URI.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) broadcastManager.registerReceiver(downloaderReceiver, filter);
        }

        // Connect to the cache broadcaster
        if (cacheReceiver == null) {
            // Cache broadcasts covering download, status change, already cached, deletion,
            // cancellation, error, load and downloading.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Shows stored progress at once, before either service has connected.
        updateProgressDisplay();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Release the cache service
        AudioCacheService.release(this, this.audioCacheService);

        // Disconnect from the player service
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }

        // The cache connection is unbound only once it has connected.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        // Disconnect from the broadcasters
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

        // Clear views
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // Replaces the stored intent so later getIntent calls see the new extras.
            this.setIntent(intent);

            Playlist freshPlaylist = Podcast_1604918333_e361ffa76a_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager keeps the current playlist.
            if (freshPlaylist != null) playlist = freshPlaylist;

            // Show the track passed in the intent
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            // Only an index of -1 is ignored; any other index goes to showTrack, which checks it
            // against the playlist.
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Initialize the action bar
        setActivityTitle(R.string.Podcast_1604918333_e361ffa76a_activity_title);

        // Add music buttons to the view
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // An inflated id of -1 lets the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Now that view is loaded, wire up onClick and onLongClick handlers
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            // Long presses on play, pause or the button area open the context menu built in
            // onCreateContextMenu.
            this.registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            this.registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            this.registerForContextMenu(buttonsView);
        }

        // Get the index within this type of activity (this activity)
        if (activityId == -1) {
            activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918333_e361ffa76a");
        }

        // Restore the saved track
        if (savedInstanceState != null) {
            // A missing key reads as 0; a fresh instance has no playlist yet, so onStart's
            // trackIndex branch is what shows the restored episode.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        // Runs only with a playlist and no restored index; the playlist is then reloaded from the
        // manager before the launch index is shown.
        if (playlist != null && trackIndex == -1) {
            // Show the specified track
            Intent intent = this.getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604918333_e361ffa76a_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }
        // Add ad to moving view
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        // Set stream type so the volume buttons work
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 derives the tint from the toolbar theme.
        applyThemeColor(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // First branch: downloadable and not cached, so download, cancel and stream entries
            // can appear besides playback ones.
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUri())) {
                // Add download-related menu items if not already present
                if (allowCacheDownload && isDownloadable(getCurrentUri())) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_DOWNLOAD_START_PLAYING, R.string.audio_context_menu_download_and_play);
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_DOWNLOAD_KEEP_PLAYING, R.string.audio_context_menu_download);
                }
                if (isQueued(getCurrentUri())) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                // Only show Stream if not already streaming, downloading or playing
                String currentItem = getCurrentUri();
                boolean showStream = false;
                if (audioCacheService != null) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(currentItem);
                    // Stream is offered only when the status is none of STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING or PAUSED.
                    showStream = status != CacheItem.CacheStatus.STREAMING
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING
                            && status != CacheItem.CacheStatus.PAUSED;
                }
                if (showStream) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
                }

                // Only show pause if playing
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_PAUSE_ALL, R.string.audio_context_menu_pause);
                }

                // Only show stop if playing
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_STOP_ALL, R.string.audio_context_menu_stop);
                }
            } else {
                // Item is not cachable or is already cached -- if service is playing, don't add a play entry
                if (audioService == null || !isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_PLAY, R.string.audio_context_menu_play);
                }

                // Only show pause if playing
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_PAUSE_ALL, R.string.audio_context_menu_pause);
                }

                // Only show stop if playing
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_STOP_ALL, R.string.audio_context_menu_stop);
                }
            }

            // If the item is not at the beginning, show rewind
            int seekPosition = 0;
            // Rewind appears whenever the bar shows a position past zero, whether or not the
            // player is on this episode.
            if (seekBar != null) seekPosition = seekBar.getProgress();
            if (seekPosition > 0) {
                addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
            }

            // Add delete menu option if needed
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItemIfMissing(menu, CONTEXT_MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }
    /**
     * Context menu ids 11 to 19, each distinct so onContextItemSelected can tell the entries
     * apart.
     */
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_START_PLAYING = 11;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_KEEP_PLAYING = 12;
    private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_ITEM_DELETE = 19;
    private static final int CONTEXT_MENU_ITEM_STREAM = 14;
    private static final int CONTEXT_MENU_ITEM_PLAY = 15;
    private static final int CONTEXT_MENU_ITEM_PAUSE_ALL = 16;
    private static final int CONTEXT_MENU_ITEM_STOP_ALL = 17;
    private static final int CONTEXT_MENU_ITEM_REWIND = 18;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case CONTEXT_MENU_ITEM_DOWNLOAD_START_PLAYING:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        // A fresh request code gives this download's play PendingIntent its own
                        // identity.
                        int requestPlayCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = createPlayPendingIntent(
                                this, playlist, trackIndex, trackItem.title, requestPlayCode);
                        if (audioCacheService != null) {
                            // The bound service is called directly; otherwise a DOWNLOAD intent
                            // with autoplay and the same PendingIntent starts the cache service.
                            audioCacheService.download(getCurrentUri(), false, true, autoPlayIntent);
                        } else {
                            // Download and play the current track
                            i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, Podcast_1604918333_e361ffa76a_Episode.this.getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(i);
                        }
                        // Reached only with a track; with no playlist or item the case falls to
                        // return true without doing anything.
                        break;
                    }
                }
                return true;

            case CONTEXT_MENU_ITEM_DOWNLOAD_KEEP_PLAYING:
                // Download the current track
                if (audioCacheService != null) {
                    // Same download without autoplay, directly or through a DOWNLOAD intent when
                    // the service is not bound.
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, Podcast_1604918333_e361ffa76a_Episode.this.getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(i);
                }
                return true;

            case CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD:
                // Cancel the download of the current track
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case CONTEXT_MENU_ITEM_PLAY:
                // Play using the preferred source
                playCurrentTrack(playerSource);
                break;

            case CONTEXT_MENU_ITEM_STREAM:
                // Force streaming playback
                playCurrentTrack(PlayerType.STREAM);
                break;

            case CONTEXT_MENU_ITEM_PAUSE_ALL:
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;

            case CONTEXT_MENU_ITEM_STOP_ALL:
                // STOP is sent only when the player holds this playlist.
                if (isPlaylistPlaying()) {
                    i = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(i);
                }
                return true;

            case CONTEXT_MENU_ITEM_REWIND:
                // Rewind the playing track to the beginning
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingThisTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }

                return true;

            case CONTEXT_MENU_ITEM_DELETE:
                // Delete the cached file from the device
                if (audioCacheService != null) {
                    // The cache service deletes the copy directly when bound; otherwise a DELETE
                    // intent is sent; either way the DELETED broadcast updates the screen.
                    audioCacheService.delete(getCurrentUri());
                } else {
                    i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, Podcast_1604918333_e361ffa76a_Episode.this.getApplicationContext(), AudioCacheService.class);
                    i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(i);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
        String channelTitle = getString(R.string.Podcast_1604918333_e361ffa76a_activity_title);
        return true;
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
    public void onDestroy() {
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Keep a reference to the menu for later use
        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

        // Share is either pinned to the toolbar with the share icon or removed from the menu.
        if (showShareMenu) {
            // Show the share action in the toolbar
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

        // The inflater and menu are passed to the base class, whose result is returned.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handles downloader broadcasts; each one is acted on only when its FROM_URI equals the shown
     * episode's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        long transferred = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // A known total shows "x of y" and fills the bar, e.g. 5000000 of 20000000
                        // bytes shows a quarter-full bar; an unknown total of 0 shows only the
                        // byte count and leaves the bar alone.
                        if (total > 0) {
                            String message = FormatUtils.formatByteRange(
                                    context,
                                    transferred,
                                    total,
                                    context.getString(R.string.downloading_x_of_y_bytesize));
                            setStatusMessage(message);
                            // Both byte counts are converted to int for the ProgressBar before
                            // use.
                            updateProgress(FormatUtils.toIntExact(transferred), FormatUtils.toIntExact(total));
                        } else {
                            String message = FormatUtils.formatByteSize(
                                    context,
                                    transferred,
                                    context.getString(R.string.downloading_x_bytesize));
                            setStatusMessage(message);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        setStatusIndicator(CacheItem.CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        // A message from the downloader is shown verbatim inside the error format;
                        // otherwise the generic ERROR label.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusIndicator(CacheItem.CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Hides the bar once current reaches total, e.g. 100 of 100 gives GONE, and shows it for
     * anything below.
     */
    private void updateProgress(int currentPosition, int totalDuration) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(totalDuration);
            downloadProgress.setProgress(currentPosition);
            downloadProgress.setVisibility(currentPosition < totalDuration ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles cache broadcasts; except for LOADED, each is acted on only when its URI extra
     * matches the shown episode.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Update the menu when a file is loaded
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED matters for either the shared cache file or this podcast's file.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604918333_e361ffa76a_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        // Current track should now show progress and cancel download
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        // Current track is now downloaded
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatusIndicator(CacheItem.CacheStatus.DOWNLOADED);
                        saveCacheStatus(desiredTrack, CacheItem.CacheStatus.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        // Current track is now cachable
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (audioService != null) {
                                        // The player's state is checked without asking whether it
                                        // is on this episode, so PLAYING or PAUSED is shown
                                        // whenever the player plays or pauses anything.
                                        if (audioService.isPlaying()) {
                                            setStatusIndicator(CacheItem.CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatusIndicator(CacheItem.CacheStatus.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentUri());
                                                setStatusIndicator(status);
                                            }
                                        }
                                    } else {
                                        if (audioCacheService != null) {
                                            CacheItem.CacheStatus status = audioCacheService.getStatus(getCurrentUri());
                                            setStatusIndicator(status);
                                        }
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604918333_e361ffa76a_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        // Current track is now cachable
                        setStatusIndicator(CacheItem.CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusIndicator(CacheItem.CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries its URI under FILE, not FROM_URI.
                String desiredTrack = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (desiredTrack != null && desiredTrack.length() > 0) {
                    String currentTrack = getCurrentUri();
                    if (desiredTrack.equals(currentTrack)) {
                        String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusName != null) {
                            // The STATUS extra must be an exact CacheStatus constant name; valueOf
                            // throws IllegalArgumentException for any other string.
                            CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusName);
                            setStatusIndicator(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Uses the preferred source read in onStart.
            playCurrentTrack(playerSource);

            String channelTitle = getString(R.string.Podcast_1604918333_e361ffa76a_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Pauses only when the player is on this episode.
            pausePlayback();
        }
    }

    /**
     * Handles player broadcasts: state changes, positions, track changes and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Applies a state only for player type 2, with the playlist's current index equal
                // to the shown index and the broadcast item equal to the playlist's current item;
                // every other state resets this screen to idle.
                boolean currentPlaylistIsPlaying = playerType == 2
                        && playlist != null
                        && currentItem != null
                        && (playlist.getCurrentIndex() == trackIndex)
                        && currentItem.isSameAs(playlist.getCurrentItem());
                if (currentPlaylistIsPlaying) {
                    // The player is playing the track shown in this activity
                    updatePlaybackState(AudioService.PlaybackState.valueOf(status));
                    if (AudioService.PlaybackState.valueOf(status) == AudioService.PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                } else {
                    // The player is not playing this track
                    resetProgress();
                    updateControls(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String currentItem = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other files are ignored; for this one the bar and text move and
                // the position is saved in the cache.
                if (isCurrentTrack(currentItem)) {
                    // Update position indicator if needed
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        // Update progress bar
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    }

                    // Save progress
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(currentItem, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now-playing text is not shown on this screen
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Update UI with current item
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // When the player moves to another episode of this playlist, the screen follows
                // it.
                if (newTrackIndex != trackIndex && isPlaylistPlaying()) {
                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the player service is bound.
                if (audioService != null) {
                    setStatusIndicator(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentMenuItem != null) {
            if (playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int playlistIndex = playlist.getCurrentIndex();
                // Goto shows when the player holds this list and the list's current index is set
                // and differs from the shown one, e.g. shown 2 and current 5.
                gotoCurrentMenuItem.setVisible(playlistIsPlaying && playlistIndex != -1 && playlistIndex != trackIndex);
            } else {
                gotoCurrentMenuItem.setVisible(false);
            }
        }
        // The three cache entries need the static gate, a bound cache service and a playlist;
        // otherwise all are hidden.
        if (allowCacheDownload && audioCacheService != null && playlist != null) {
            // Update the download menu
            String currentItem = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canUseCache = item != null && item.isDownloadable() && !audioCacheService.isCached(currentItem);
            if (downloadMenuItem != null) {
                boolean showDownload = canUseCache && isDownloadable(currentItem);
                downloadMenuItem.setVisible(showDownload);
            }
            if (cancelDownloadMenuItem != null) {
                // Cancel uses isQueued here, so it also shows while a download is only queued.
                boolean showCancel = canUseCache && isQueued(currentItem);
                cancelDownloadMenuItem.setVisible(showCancel);
            }
            if (deleteMenuItem != null) {
                boolean showDelete = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
                deleteMenuItem.setVisible(showDelete);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int selected = item.getItemId();
        Intent intent;
        switch (selected) {
            case R.id.share:
                // Share text is "title (author, album, date) uri", with parts left out when empty,
                // then wrapped in the listening_to string; e.g. a title with only a date gives
                // "title (date) uri".
                String text = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        String trackTitle = track.title;
                        String trackAuthor = track.artist;
                        String trackComposer = track.album;
                        String trackPubDate = track.date;
                        boolean hasAuthor = trackAuthor != null && trackAuthor.length() > 0;
                        boolean hasComposer = trackComposer != null && trackComposer.length() > 0;
                        boolean hasPubDate = trackPubDate != null && trackPubDate.length() > 0;
                        if (hasAuthor || hasComposer || hasPubDate) {
                            trackTitle += " (";
                            if (hasAuthor) {
                                trackTitle += trackAuthor;
                                if (hasComposer) trackTitle += ", " + trackComposer;
                                if (hasPubDate) {
                                    Date published = DateParser.parse(trackPubDate);
                                    if (published != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, published.getTime(), DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasComposer) {
                                trackTitle += trackComposer;
                                if (hasPubDate) {
                                    Date published = DateParser.parse(trackPubDate);
                                    if (published != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, published.getTime(), DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date published = DateParser.parse(trackPubDate);
                                if (published != null) {
                                    trackTitle += DateUtils.formatDateTime(this, published.getTime(), DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackTitle += ")";
                        }
                        trackTitle += " ";
                        trackTitle += track.uri;
                        text = trackTitle;
                    }
                    // With a playlist but no item at the shown index, text stays empty and the
                    // shared title is empty.
                    title = text;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                this.startActivity(intent);
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    int playlistIndex = playlist.getCurrentIndex();
                    // An index of -1 means the playlist has no current episode, shown as a toast.
                    if (playlistIndex != -1) {
                        showTrack(playlistIndex);
                    } else {
                        Toast.makeText(
                                    this,
                                    R.string.no_current_track,
                                    Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rewind:
                // Rewind the playing track to the beginning
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingThisTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }

                break;

            case R.id.download:
                // Download the current track
                if (audioCacheService != null) {
                    // Download without autoplay, directly or through a DOWNLOAD intent to the
                    // cache service.
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, Podcast_1604918333_e361ffa76a_Episode.this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            case R.id.cancel_download:
                // Cancel the download of the current track
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;

            case R.id.delete:
                // Delete the cached file from the device
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, Podcast_1604918333_e361ffa76a_Episode.this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;

            case R.id.stop:
                // Stop the player
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;

            case R.id.preferences:
                // Opens the podcast preferences screen, where the preferred source read in onStart
                // is chosen.
                intent = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Every handled option reports true; unhandled ones returned the base result above.
        return true;
    }
}
