/*
 * Runs one podcast episode screen. It shows the selected item of a Playlist and lets the user
 * play, pause, stop, rewind, stream, download, cancel and delete it, while mirroring the state of
 * two bound services. onStart binds AudioService and AudioCacheService through ServiceConnection
 * callbacks and registers three local broadcast receivers; onStop releases both, so the service
 * fields are null while the screen is stopped. User actions call a bound service directly, or send
 * an Intent through startService when that service is not bound. Broadcasts from the player, the
 * cache and the downloader are matched against the current episode URL, then update the seek bar,
 * status text, play/pause buttons and menu items. trackIndex picks the shown item, and every
 * helper reads the episode through it.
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
 * The screen's state is split across the playlist and trackIndex (what is shown), the two service
 * references (what is playing and cached), and lazily found views. Each helper re-checks for null
 * because the services connect asynchronously and are cleared in onStop.
 */
public class Podcast_1604903864_2dbaf0ff0d_Episode extends MivorioActivity {
    /**
     * Static gate shared by every instance. When false, the download entries are left out of the
     * context menu, and onPrepareOptionsMenu hides the download, cancel and delete items.
     */
    private static boolean downloadActionsEnabled = true;
    private static final int ACTIVITY_TITLE_RESOURCE_ID = R.string.Podcast_1604903864_2dbaf0ff0d_activity_title;
    private final String className = "com.mivorio.dev468896.app500418.Podcast_1604903864_2dbaf0ff0d";
    private final int menuResourceId = R.menu.podcast_episode_options_menu;
    private final int buttonsResourceId = R.layout.episode_controls;
    private final int layoutResourceId = R.layout.audio_episode_main;
    /**
     * Index of this screen in the activity class list, resolved in onCreate from className and
     * later used to build a title string in showTrack; -1 means not yet resolved.
     */
    int playlistId = -1;
    private Playlist playlist;
    /**
     * The requested flags are set as soon as bindService is called, before onServiceConnected
     * fires, so onStart does not issue a second bind while the first is still pending.
     */
    private boolean audioBindRequested;
    private boolean audioBound;
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Index of the shown episode in playlist; -1 means no episode has been chosen yet, and
     * getCurrentUrl then yields an empty string.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    private int headerColor;
    private int tintColor = -536870913;
    private LocalBroadcastManager broadcastManager;
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    /**
     * The blinker runs this on each tick. It shows or hides the current-time text and flips
     * titleBlinkOn, so the time flashes while stopped or preparing; startBlink forces the text
     * visible when blinking begins.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility((titleBlinkOn ? View.VISIBLE : View.INVISIBLE));
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });
    private View buttonsView;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private boolean titleBlinkOn;
    /**
     * How the play button starts an uncached downloadable episode: STREAM plays it straight away,
     * and any other value downloads it first. onStart reloads it from the preferences.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Static, so one helper decides ad visibility for every instance of this screen.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();

    /**
     * True when the service holds this same playlist, whatever the playback state or track; false
     * while either side is missing.
     */
    private boolean isPlaylistPlaying() {
        if (audioService == null || playlist == null) return false;

        return (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Compares the playlist's own current index with the shown track and needs no service, so it
     * can be true even when nothing is playing.
     */
    private boolean isCurrentTrack() {
        if (playlist == null) return false;

        return playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Stricter than isPlaylistPlaying: the service must hold this playlist and its currentIndex
     * must be the shown track. Example: service on index 3 of the same playlist with trackIndex 5
     * gives false.
     */
    private boolean isPlayingCurrentTrack() {
        if (audioService == null || playlist == null) return false;

        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex)  {
            return true;
        }

        return false;
    }

    @Override
    public String[] getActivityClasses() {
        String[] result = getResources().getStringArray(R.array.activity_000_classes);
        return result;
    }

    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected boolean isAdEnabled() {
        // The "none" argument is handed to the shared AdHelper, whose answer decides whether the
        // base class shows ads on this screen.
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(ACTIVITY_TITLE_RESOURCE_ID);
    }

    @Override
    protected void setContentLayout() {
        setContentView(layoutResourceId);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        // Puts a banner into the content ad container when the base class asks for ads; onCreate
        // also loads one into the same container.
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    /**
     * Builds the long-press menu for the play, pause and buttons views. The items depend on
     * whether the episode is downloadable and not yet cached (download branch) or otherwise
     * (playback branch). Rewind and delete are judged separately afterwards. Item ids match those
     * handled in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu,
                                     View v,
                                     ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The header is set before the service check, so even a menu with no items keeps its
        // title.
        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        AudioItem audioItem;

        // Without the cache service or a playlist the episode's cache state cannot be judged, so
        // only the header title is shown.
        if (cacheService == null || playlist == null) {
            return;
        }

        audioItem = playlist.getItem(trackIndex);
        // Download branch: the item can be downloaded and is not in the cache yet. Cached or
        // non-downloadable items fall to the playback branch.
        if (audioItem != null && (audioItem.isDownloadable() &&
                !cacheService.isCached(getCurrentUrl())))   {
            // download options

            if (downloadActionsEnabled && isDownloadable(getCurrentUrl())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            if (isQueued(getCurrentUrl())) {
                // currently queued or downloading
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            String fileName = getCurrentUrl();
            CacheItem.CacheStatus status;
            boolean canStream = false;
            // Streaming is offered only when the cache reports no active or finished work for the
            // file. Example: status DOWNLOADING sets canStream false, while a status outside the
            // listed cases sets it true and adds the Stream item.
            if (cacheService != null) {
                status = cacheService.getStatus(fileName);
                switch (status) {
                    case DOWNLOADING:
                    case STREAMING:
                    case DOWNLOADED:
                    case PLAYING:
                    case PAUSED:
                        canStream = false;
                        break;
                    default:
                        canStream = true;
                }
            }

            if (canStream) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            // Pause and stop are still offered in the download branch when the service is on this
            // track, so an episode being streamed can be controlled without being cached.
            if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            if (isPlayingCurrentTrack() && (audioService.isPlaying() ||
                    audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }

        }   else {
            // playback options
            if (audioService == null) {
                // With no service, isPlayingCurrentTrack returns false, so the negation is true
                // and the right-hand call is never evaluated; Play is always added here.
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            }
            else {
                // Play shows unless this exact track is already playing; a paused track gets both
                // Play and Stop.
                if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }

                if (isPlayingCurrentTrack() && (audioService.isPlaying() ||
                        audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        }

        // Rewind needs a position past zero on the bar; a bar at 0 has nothing to rewind.
        if (seekBar != null &&
                seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }

        // cacheService is known non-null here because of the early return above, so Delete is
        // offered whenever the file is cached, in either branch.
        if (cacheService.isCached(getCurrentUrl())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /*
    Context menu IDs
        11 = Download and play
        12 = Download
        13 = Cancel Download
        14 = Stream
        15 = Play
        16 = Pause
        17 = Stop
        18 = Rewind
        19 = Delete
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the ids added in onCreateContextMenu. Most cases return true themselves; Stream
        // and Play break out of the switch and reach the final return.
        PlayerType playerType;
        switch (item.getItemId()) {
            case 11: // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A request code from RequestCodes.next() gives each playback
                        // PendingIntent its own code, since PendingIntents with equal intents and
                        // the same code would be merged by the platform.
                        int key = RequestCodes.next();
                        PendingIntent playIntent = Podcast_1604903864_2dbaf0ff0d.getPlaybackPendingIntent(this,
                                playlist,
                                trackIndex,
                                audioItem.title,
                                key);

                        // With the cache bound, the download is queued directly with the autoplay
                        // intent. Otherwise the same request goes to AudioCacheService as a start
                        // command carrying the URL, the autoplay flag and the PendingIntent.
                        if (cacheService != null) {
                            cacheService.download(getCurrentUrl(), false, true, playIntent);
                        } else {
                            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);

                            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                            startService(startIntent);
                        }
                    }
                }
                return true;
            case 12: // download
                // Plain download with no autoplay; the false argument matches the AUTOPLAY false
                // extra sent on the Intent path below.
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                    return true;
                }

                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);

                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(startIntent);
                return true;

            case 13: // cancel download
                // Cancel needs the bound service; with none bound the selection is consumed
                // silently.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;

            case 14: // stream
                // Stream forces the STREAM path in startPlayback for this call only, while Play
                // uses the preferred playerMode.
                playerType = PlayerType.STREAM;
                startPlayback(playerType);
                break;
            case 15: // play
                playerType = playerMode;
                startPlayback(playerType);
                break;
            case 16: // pause
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case 17: // stop
                // Stop goes to AudioService as a start command, and only when the service holds
                // this playlist, so another playlist's playback is never stopped from here.
                if (isPlaylistPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);

                    startService(stopIntent);
                }
                return true;
            case 18: // rewind
                if (isPlaylistPlaying()) {
                    // Rewind seeks the service, then stores position 0 for the playlist's current
                    // item so a later resume starts at the beginning. The bar is reset only if the
                    // shown track is the one playing.
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                return true;

            case 19: // delete downloaded file
                // Delete works through the bound cache service when there is one, or as a DELETE
                // start command otherwise; the DELETED broadcast later updates the status text.
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                    return true;
                }

                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);

                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                startService(deleteIntent);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
        getString(ACTIVITY_TITLE_RESOURCE_ID);
        return true;
    }

    /**
     * Decides how to start the shown episode. Local files and assets play at once. Live streams
     * and non-downloadable items do nothing. Cached files play from the cache, STREAM mode plays
     * over the network, and any other mode downloads with autoplay. Each play path saves the seek
     * bar position to the cache first and passes it as SEEK_TO, so playback resumes where the bar
     * stands.
     */
    private void startPlayback(PlayerType playerType) {
        // A null playlist or an index outside it makes this a no-op, which guards against
        // trackIndex -1.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // The playlist is handed to a bound service before the item checks below, so the service's
        // playlist changes even when this method returns without playing.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        AudioItem audioItem = playlist.getItem(trackIndex);
        if (audioItem == null) {
            return;
        }

        if (audioItem.isLocalFile() || audioItem.isAsset()) {
            // local items are played directly
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The bar position is the resume point. Example: bar at 90000 sends SEEK_TO 90000 and
            // records 90000 for the URI.
            int position = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            if (cacheService != null) {
                cacheService.setPosition(audioItem.uri, position);
            }
            showStatus(CacheItem.CacheStatus.PLAYING);
            // startPlaybackService both starts and, if needed, binds the player, so playback
            // outlives this screen's binding.
            startPlaybackService(playIntent);
            return;
        }

        if (audioItem.isLiveStream() || !audioItem.isDownloadable()) {
            return;
        }

        // Every remaining path needs the cache to check for or fetch the file, so the user is told
        // and nothing starts.
        if (cacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        if (cacheService.isCached(audioItem.uri)) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            cacheService.setPosition(audioItem.uri, position);
            // A cached file normally shows PLAYING, but shows STREAMING when the service is
            // already streaming this same file.
            showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                    && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
            startPlaybackService(playIntent);
            return;
        }

        // STREAM mode plays without caching. The status shows PLAYING only when the service
        // already plays this file from local storage, otherwise STREAMING.
        if (playerType == PlayerType.STREAM) {
            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                    getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int position = getSeekPosition();
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            cacheService.setPosition(audioItem.uri, position);
            showStatus(audioService != null && isCurrentFile(audioService.getCurrentItem().uri)
                    && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
            startPlaybackService(playIntent);
            return;
        }

        // Download-then-play path: it needs cache status that still allows downloading, a
        // non-empty URL and available storage. Each failure shows its own toast, except a status
        // that blocks downloading, which is silently ignored.
        if (isDownloadable(audioItem.uri)) {
            String url = audioItem.uri;
            if (url != null && url.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {
                    cacheService.setPosition(audioItem.uri, getSeekPosition());
                    // The true argument asks the cache to start playback once the download
                    // finishes; a false return means the download could not start.
                    if (!cacheService.download(url, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pauses only when the service is on this exact track. The cache status is set to PAUSED
     * before the PAUSE command goes out, so the stored status already reads paused when the player
     * reports back.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex) {
            // pause item
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                    null,
                    getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Keeps exactly one of play and pause visible and points the container's click at the matching
     * listener, so a tap anywhere on the controls toggles playback. Views are looked up lazily
     * because they may not be cached yet.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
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
            buttonsView.setOnClickListener((isPlaying ? pauseListener : playListener));
        }

        if (playButton != null) {
            playButton.setVisibility((isPlaying ? View.GONE : View.VISIBLE));
        }

        if (pauseButton != null) {
            pauseButton.setVisibility((isPlaying ? View.VISIBLE : View.GONE ));
        }
    }

    /**
     * Handles player broadcasts. State changes are applied only when they concern the shown track;
     * position, track and error events are handled as described in each branch.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                AudioItem audioItem;
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                boolean isSameItem = false;

                // Only player type 2 broadcasts count. The broadcast item must equal the
                // playlist's current item, and that current item must be the shown track. Example:
                // the service playing index 2 while index 4 is shown fails the index test.
                if (playerType == 2 && playlist != null && audioItem != null &&
                        playlist.getCurrentIndex() ==  trackIndex &&
                        audioItem.isSameAs(playlist.getCurrentItem()))   {
                    isSameItem = true;
                }

                if (isSameItem) {
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    CacheItem.CacheStatus status;
                    // The pause button shows only in Playing; Paused, Stopped and Preparing all
                    // show play.
                    updatePlayPauseButtons((state == AudioService.PlaybackState.Playing));
                    if (state == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        startBlink();
                        // resolveStatus keeps a cache-specific status such as STREAMING when the
                        // cache has one, and uses PLAYING only when the cache reports NONE.
                        status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
                        showStatus(status);
                    }
                    else if (state == AudioService.PlaybackState.Paused) {
                        // Blinking stops on pause so the frozen time stays steady, while Stopped
                        // and Preparing keep it flashing.
                        stopBlink();
                        status = CacheItem.CacheStatus.PAUSED;
                        showStatus(status);
                    }
                    else if (state == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlink();
                        status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
                        showStatus(status);
                    }
                    else if (state == AudioService.PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isDownloadable()) {
                                // only show the "buffering" status if it is not a cached file
                                if (cacheService == null || !cacheService.isCached(item.uri)) {
                                    showStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }

                    if (state == AudioService.PlaybackState.Playing) {
                        updateGotoTrackItem();
                    }

                    return;
                }

                // Any state change for another track or playlist means this episode is not
                // playing, so the controls return to their idle look.
                resetSeekBar();
                updatePlayPauseButtons(false);
                startBlink();

                return;
            }   else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for other files are dropped; a match moves the bar and also stores the
                // position so it is restored after the screen is recreated.
                if (isCurrentFile(filename)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(filename, position);
                    }
                }
                return;
            }   else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update for now-playing text changes
                return;
            }   else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The local trackIndex shadows the field, hence the qualified field reference. The
                // screen follows the service to a new track only when it plays this playlist.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1604903864_2dbaf0ff0d_Episode.this.trackIndex
                        && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
                return;
            }   else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error status is shown only while the player is bound.
                if (audioService != null) {
                    CacheItem.CacheStatus status = CacheItem.CacheStatus.ERROR;
                    showStatus(status);
                }
            }
        }
    }

    /**
     * Handles cache broadcasts. Except for LOADED, each event is ignored unless its URL equals the
     * shown episode's URL, then updates the status text and menu items.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                boolean show = false;
                if (filename == null) return;

                // LOADED is acted on only for the two cache data files named in cacheConnection
                // and onStart, which then rebuild the download menu items.
                if (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604903864_2dbaf0ff0d_cache.dat")) {
                    show = true;
                }

                if (show) {
                    updateDownloadMenu();
                }

                return;
            }   else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                updateDownloadMenu();
                return;
            }   else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                // DOWNLOADED and ALREADY_IN_CACHE are treated alike: the progress bar hides,
                // delete becomes available, and the status is stored with the playback position
                // when one is known.
                hideDownloadProgress();
                updateDownloadMenu();
                showStatus(CacheItem.CacheStatus.DOWNLOADED);
                saveDownloadStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                return;
            }   else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                showStatusText(context.getString(R.string.status_deleted));

                if (handler != null) {
                    // The "deleted" text stays for 4500 ms before the runnable replaces it with
                    // the current player or cache status and refreshes the menu.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // replace the "deleted" notice with the current status
                            if (audioService != null) {
                                if (audioService.isPlaying()) {
                                    showStatus(CacheItem.CacheStatus.PLAYING);
                                }
                                else if (audioService.isPaused()) {
                                    showStatus(CacheItem.CacheStatus.PAUSED);
                                }   else {
                                    if (cacheService != null) {
                                        showStatus(cacheService.getStatus(getCurrentUrl()));
                                    }
                                }
                            }   else {
                                if (cacheService != null) {
                                    showStatus(cacheService.getStatus(getCurrentUrl()));
                                }
                            }

                            updateDownloadMenu();
                        }
                    }, 4500);
                }

                Toast.makeText(Podcast_1604903864_2dbaf0ff0d_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();

                return;
            }   else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                showStatus(CacheItem.CacheStatus.CANCELLED);
                updateDownloadMenu();
                return;
            }   else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A non-empty message is shown through the error_message format; otherwise the
                // generic ERROR label is shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    String status = context.getString(R.string.error_message, errorMessage);
                    showStatusText(status);
                }   else {
                    showStatus(CacheItem.CacheStatus.ERROR);
                }

                updateDownloadMenu();
                return;
            }   else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file == null || file.length() <= 0 || !file.equals(getCurrentUrl())) {
                    return;
                }

                String nameStatus = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                if (nameStatus != null) {
                    // The status text is converted with valueOf, so it must be an exact
                    // CacheStatus constant name.
                    CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(nameStatus);
                    showStatus(status);
                    updateDownloadMenu();
                }

                return;
            }
        }
    }

    /**
     * Handles downloader broadcasts for the shown episode: byte progress, cancellation and errors.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                String status;

                // With a known total, the text shows bytes of total and the bar tracks progress.
                // Example: 500000 of 2000000 bytes sets max 2000000 and progress 500000 and shows
                // the bar; it hides once progress reaches total. With an unknown total only the
                // byte count is shown.
                if (totalBytes > 0) {
                    status = FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));

                    showStatusText(status);
                    // The bar API takes int values, so the long byte counts go through toIntExact
                    // before setMax and setProgress.
                    int progress = FormatUtils.toIntExact(progressBytes);
                    int total = FormatUtils.toIntExact(totalBytes);

                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setMax(total);
                        downloadProgress.setProgress(progress);
                        downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                    }
                } else {
                    status = FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));

                    showStatusText(status);
                }

                updateDownloadMenu();
                return;
            }   else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                showStatus(CacheItem.CacheStatus.CANCELLED);
                hideDownloadProgress();
                updateDownloadMenu();
                return;
            }   else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(getCurrentUrl())) {
                    return;
                }

                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    String status = context.getString(R.string.error_message, errorMessage);
                    showStatusText(status);
                }   else {
                    showStatus(CacheItem.CacheStatus.ERROR);
                }

                // Cancel and error both hide the progress bar, so a stale partial bar does not
                // stay on screen.
                hideDownloadProgress();
                updateDownloadMenu();
                return;
            }
        }
    }

    /**
     * Returns the cache's status for the file, or defaultStatus when the cache reports NONE or is
     * not bound. Example: unbound cache with PLAYING passed gives PLAYING.
     */
    private CacheItem.CacheStatus resolveStatus(String fileName, CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus status;
        if (cacheService != null) {
            status = cacheService.getStatus(fileName);
        }   else {
            status = CacheItem.CacheStatus.NONE;
        }

        if (status == CacheItem.CacheStatus.NONE) {
            status = defaultStatus;
        }

        return status;
    }

    /**
     * A position of -1 stands for no service playing or paused on this track; the status is then
     * stored without a position.
     */
    private void saveDownloadStatus(String url, CacheItem.CacheStatus status) {
        // Storing a status needs the URL, the cache and a playlist; any of them missing makes this
        // a no-op.
        if (url == null || cacheService == null || playlist == null) {
            return;
        }

        int position;
        // Only the service's live position on this exact track is stored alongside the status;
        // otherwise the stored position is left alone.
        if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
            position = audioService.getPosition();
        }   else {
            position = -1;
        }

        if (position != -1) {
            cacheService.setPositionAndStatus(url, position, status);
            return;
        }

        cacheService.setStatus(url, status);
    }

    /**
     * startService runs first so the player keeps going after unbinding. The bind is made only
     * when not already bound; a bound service just refreshes the seek bar.
     */
    private void startPlaybackService(Intent startIntent) {
        startService(startIntent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }   else {
            updateSeekBar();
        }
    }

    private TextView getStatusText() {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        return statusText;
    }

    /**
     * Skips ids already present, so branches that can add the same item, such as Pause in both
     * menu branches, never duplicate it.
     */
    private static void addMenuItem(ContextMenu menu, int id, int labelResourceId) {
        MenuItem item = menu.findItem(id);
        if (item != null) return;

        menu.add(0, id, 0, labelResourceId);
    }

    /**
     * STOPPED and READY show an empty status line; every other status shows its own label.
     */
    private void showStatus(CacheItem.CacheStatus status) {
        if (getStatusText() != null) {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    private void showStatusText(String status) {
        if (getStatusText() != null) {
            statusText.setText(status);
        }
    }

    /**
     * Shows the cache's stored status for the URL; with no cache bound the text is left unchanged.
     */
    private void refreshStatus(String url) {
        if (cacheService != null) {
            showStatus(cacheService.getStatus(url));
        }
    }

    /**
     * Positive saved progress moves the seek bar; 0 puts the bar and time text back to the start.
     */
    private void updateProgress(String url) {
        if (cacheService != null) {
            int progress = cacheService.getPosition(url);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                showCurrentTime(FormatUtils.formatMilliseconds(progress));
            } else {
                resetSeekBar();
            }
        }
    }

    private void showTotalTime(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    private void showCurrentTime(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Lazily finds the seek bar and keeps it in the field that onStop clears, so the next lookup
     * refinds it after a restart.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Resets both the bar and the time text together so they never disagree.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        showCurrentTime("0:00");
    }

    /**
     * Syncs the seek bar with the player when the service is prepared on this track. Otherwise it
     * shows the position saved in the cache for the shown item. It also installs the drag listener
     * and sets the play/pause buttons. It returns early without a bar or a bound player.
     */
    private void updateSeekBar() {
        boolean isSameItem = false;
        int progress;
        AudioItem item;
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)  {
            return;
        }

        if ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                audioService.currentIndex == trackIndex) {
            isSameItem = true;
        }
        // Live case: max is the service duration and progress its position. The progressUpdater is
        // scheduled only while playing.
        if (audioService.isPrepared() && isSameItem) {
            seekBar.setMax(audioService.getDuration());
            progress = audioService.getPosition();
            if (progress > 0) {
                seekBar.setProgress(progress);
                showCurrentTime(FormatUtils.formatMilliseconds(progress));
            }   else {
                seekBar.setProgress(0);
                showCurrentTime("0:00");
            }
            int duration = audioService.getDuration();
            // Example: duration 185000 ms is shown through formatMilliseconds; a non-positive
            // duration shows "0:00".
            showTotalTime((duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00"));
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }   else {
            if (playlist != null)   {
                item = playlist.getItem(trackIndex);
            }   else {
                item = null;
            }

            // Without a stored position the time text keeps its old value here, unlike the other
            // zero cases, which also reset it to "0:00".
            if (cacheService == null || item == null) {
                seekBar.setProgress(0);
            }   else {
                progress = cacheService.getPosition(item.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    showCurrentTime(FormatUtils.formatMilliseconds(progress));
                }   else {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act. A drag seeks the player only when it is on this track, but
                // the position is always saved to the cache, so the user can choose a start point
                // before pressing play and startPlayback reads it back from the bar.
                if (fromUser) {
                    if (audioService == null) return;

                    if ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                            audioService.currentIndex == trackIndex) {
                        audioService.seekTo(progress);
                    }
                    showCurrentTime(FormatUtils.formatMilliseconds(progress));
                    if (cacheService != null) {
                        cacheService.setPosition(getCurrentUrl(), progress);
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

        boolean isPlaying = false;
        if (audioService != null && audioService.isPlaying() && isSameItem) {
            isPlaying = true;
        }
        updatePlayPauseButtons(isPlaying);
    }

    /**
     * Current bar progress in milliseconds, or 0 without a bar; used as the SEEK_TO value when
     * playback starts.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }   else {
            return 0;
        }
    }

    /**
     * Empty string when there is no playlist or no item at trackIndex; isCurrentFile rejects empty
     * names, so broadcasts never match in that case.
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

    private boolean isCurrentFile(String fileName) {
        if (fileName == null || fileName.length() <= 0) return false;

        return fileName.equals(getCurrentUrl());
    }

    /**
     * True for QUEUED or DOWNLOADING, which are the states that can be cancelled.
     */
    private boolean isQueued(String fileName) {
        if (cacheService == null) return false;

        CacheItem.CacheStatus status = cacheService.getStatus(fileName);

        if (status == CacheItem.CacheStatus.QUEUED ||
                status == CacheItem.CacheStatus.DOWNLOADING) {
            return true;
        }

        return false;
    }

    /**
     * Reports whether a new download may start: false while queued, downloading, downloaded or
     * playing, and false when no cache is bound.
     */
    private boolean isDownloadable(String fileName) {
        if (cacheService == null) return false;

        CacheItem.CacheStatus status = cacheService.getStatus(fileName);

        if (status == CacheItem.CacheStatus.QUEUED ||
            status == CacheItem.CacheStatus.DOWNLOADING ||
            status == CacheItem.CacheStatus.DOWNLOADED ||
            status == CacheItem.CacheStatus.PLAYING) {
            return false;
        }

        return true;
    }

    private boolean isDownloading(String fileName) {
        if (cacheService == null) return false;

        CacheItem.CacheStatus status = cacheService.getStatus(fileName);

        if (status == CacheItem.CacheStatus.DOWNLOADING) {
            return true;
        }

        return false;
    }

    /**
     * Like resolveStatus without a fallback: an unbound cache yields NONE.
     */
    private CacheItem.CacheStatus getStatus(String fileName) {
        CacheItem.CacheStatus status;
        if (cacheService != null) {
            status = cacheService.getStatus(fileName);
        }   else {
            status = CacheItem.CacheStatus.NONE;
        }

        return status;
    }

    private void stopBlink() {
        if (blinker != null) {
            blinker.stop();
        }
    }

    /**
     * Blinking starts only once the time text has been found, and the text is forced visible so it
     * does not begin hidden.
     */
    private void startBlink() {
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "go to current track" item shows when the service plays this playlist on a track other
     * than the shown one. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoTrackItem() {
        if (gotoCurrentItem != null) {
            boolean visible = gotoCurrentItem.isVisible();
            boolean newVisible = (audioService != null && trackIndex != -1 &&
                    isPlaylistPlaying() && !isCurrentTrack());

            if (visible != newVisible) {
                gotoCurrentItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete item visibility from the cache and rebuilds the
     * menu once, only if any item changed. Without a cache or playlist all three are hidden.
     */
    private void updateDownloadMenu() {
        boolean invalidate = false;

        if (cacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean canDownload = audioItem != null && audioItem.isDownloadable() &&
                    !cacheService.isCached(url);

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                // Download shows for a downloadable, uncached item whose status does not block a
                // new download.
                boolean newVisible = canDownload && isDownloadable(url);

                if (visible != newVisible) {
                    invalidate = true;
                    downloadItem.setVisible(newVisible);
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // This check uses isDownloading (DOWNLOADING only), while onPrepareOptionsMenu
                // uses isQueued, which also counts QUEUED.
                boolean newVisible = canDownload && isDownloading(url);
                if (visible != newVisible) {
                    invalidate = true;
                    cancelDownloadItem.setVisible(newVisible);
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean newVisible = audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentUrl());
                if (visible != newVisible) {
                    invalidate = true;
                    deleteItem.setVisible(newVisible);
                }
            }
        }   else {
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidate = true;
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                invalidate = true;
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                invalidate = true;
                deleteItem.setVisible(false);
            }
        }

        if (invalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Applies the bound service's current state to the controls, in the same way the STATE_CHANGED
     * handler applies a broadcast state. It is called from showTrack so a newly shown track
     * reflects playback at once.
     */
    private void updatePlaybackState() {
        if (audioService == null) return;

        boolean isPlaying = audioService.isPlaying();
        CacheItem.CacheStatus status;
        updatePlayPauseButtons(isPlaying);

        AudioService.PlaybackState state = audioService.getState();
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            startBlink();
            status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
            showStatus(status);
        }
        else if (state == AudioService.PlaybackState.Paused) {
            stopBlink();
            status = CacheItem.CacheStatus.PAUSED;
            showStatus(status);
        }
        else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            status = resolveStatus(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
            showStatus(status);
        }
        else if (state == AudioService.PlaybackState.Preparing) {
            startBlink();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isDownloadable()) {
                        // only show the "buffering" status if it is not a cached file
                        if (cacheService == null || !cacheService.isCached(item.uri)) {
                            showStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the screen to the item at index and fills the title, position, date, description,
     * status, progress and menu state. trackIndex is set first because every helper called below
     * reads the episode through it. An index with no item leaves everything unchanged.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                Date pubDate;
                String publishDate = "";
                if (item.date != null && item.date.length() > 0) {
                    // A parsable date becomes a relative span at minute resolution with
                    // abbreviated units; an unparsable date is shown as the raw text.
                    pubDate = DateParser.parse(item.date);
                    Date today = new Date();
                    if (pubDate != null) {
                        CharSequence timeSpan = DateUtils.getRelativeTimeSpanString(pubDate.getTime(),
                                today.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        publishDate = timeSpan.toString();
                    }   else {
                        publishDate = item.date;
                    }
                }

                TextView headingText = (TextView)findViewById(R.id.title_text);
                if (headingText != null) {
                    headingText.setText(title);
                }

                TextView trackText = (TextView)findViewById(R.id.track_text);

                if (trackIndex != -1 && playlist != null) {
                    // The position is one-based for display. Example: index 0 in a 12-item
                    // playlist gives x_of_y formatted with 1 and 12.
                    String track = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
                    if (trackText != null) {
                        trackText.setText(track);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }   else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView pubDateText = (TextView)findViewById(R.id.date_text);
                if (publishDate != null && publishDate.length() > 0) {
                    if (pubDateText != null) {
                        pubDateText.setText(publishDate);
                        pubDateText.setVisibility(View.VISIBLE);
                    }
                }   else {
                    if (pubDateText != null) {
                        pubDateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    }
                    else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                String artistName = "";
                if (artistName.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artistName);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }   else {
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

                refreshStatus(item.uri);
                CacheItem.CacheStatus status = getStatus(item.uri);
                // The download progress bar stays only while this item is actually downloading.
                if (status != CacheItem.CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                if (item.duration > 0) {
                    showTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        // Example: a duration of 125 gives a bar max of 125000, matching the
                        // millisecond positions the player reports.
                        seekBar.setMax(item.duration * 1000);   // duration is in seconds
                                                                // API wants milliseconds
                    }
                }
                // updateProgress runs after the max is set so a restored position fits within the
                // new range.
                updateProgress(item.uri);

                updateGotoTrackItem();
                updateDownloadMenu();
                updatePlaybackState();

                getString(Podcast_1604903864_2dbaf0ff0d_Episode.ACTIVITY_TITLE_RESOURCE_ID);
                title = "Podcast (" + ActivityUtils.getActivityTitle(this, playlistId) + ")";
            }
        }
    }

    /**
     * Tapping play starts the shown episode with the preferred player mode.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            startPlayback(playerMode);

            getString(Podcast_1604903864_2dbaf0ff0d_Episode.ACTIVITY_TITLE_RESOURCE_ID);
        }
    }

    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Reconciles this screen's playlist with the player's once bound. The service reference comes
     * from a WeakBinder and may already be gone, in which case the screen stays unbound.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((WeakBinder)service).reference.get();
            if (audioService == null) return;
            audioBound = true;
            updateSeekBar();
            if (playlist != null) {
                boolean playing = false;
                Playlist servicePlaylist = audioService.getPlaylist();
                // Four cases: an empty service playlist receives this one; the same playlist
                // adopts the service's instance so both share one current index; a different
                // playlist that is preparing, playing or paused is left alone; an idle different
                // playlist is replaced.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                }
                else if (servicePlaylist.state == AudioService.PlaybackState.Preparing ||
                        servicePlaylist.state == AudioService.PlaybackState.Playing ||
                        servicePlaylist.state == AudioService.PlaybackState.Paused) {
                    // leave the active playlist of the service alone
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                supportInvalidateOptionsMenu();

                // When the service is paused on the shown track, blinking stops so the paused time
                // shows steadily.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                        playing = true;
                    }
                }

                if (playing) {
                    stopBlink();
                }
            }
            else {
                // With no playlist of its own, the screen adopts the service's playlist only for
                // player type 2 when the playlist names this activity class, then shows its
                // current track.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String name = Podcast_1604903864_2dbaf0ff0d_Episode.this.getClass().getName();
                        if (name.equals(servicePlaylist.activityClassName) || name.contains(servicePlaylist.activityName)) {
                            playlist = servicePlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Once the cache binds, the shared cache file is merged into this podcast's file, which then
     * becomes the current one. The shown item's status is refreshed.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder)service).reference.get();
            cacheBound = true;
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604903864_2dbaf0ff0d_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    boolean restoreProgress = false;
                    if (item != null) {
                        refreshStatus(item.uri);
                        // A saved position is restored only when the player is not on this track;
                        // otherwise updateSeekBar already shows the live position.
                        restoreProgress = audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.currentIndex != trackIndex;
                    }

                    if (restoreProgress) {
                        updateProgress(item.uri);
                    }

                    updateDownloadMenu();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * A back color of -1 leaves the header colors unchanged; the text color always goes to
     * applyTheme.
     */
    @Override
    protected void applyColors(int backColor, int textColor) {
        if (backColor != -1) {
            headerColor = backColor;
            LinearLayout leftHeaderLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (leftHeaderLayout != null)  leftHeaderLayout.setBackgroundColor(headerColor);
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null)  headerLayout.setBackgroundColor(headerColor);
        }
        applyTheme(textColor);
    }

    private void applyTheme(int buttonColor) {
        // A button color of -1 asks for the toolbar theme's text color. If the theme attribute is
        // missing, tintColor keeps its previous value.
        if (buttonColor == -1) {
            int attrId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (attrId != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this, attrId);
                buttonColor = ThemeUtils.getTextColor(themedContext);

                tintColor = buttonColor;
            }
        }   else {
            tintColor = buttonColor;
        }

        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN tints only the icon's opaque pixels, so the shapes keep their outline in the
            // new color.
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(tintColor);
        }

        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }

        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(tintColor);
        }

        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(tintColor);
        }

        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
    }

    /**
     * Tears down everything onStart set up: both bindings, all three receivers and the cached
     * status and seek bar views. The next start rebinds, re-registers and looks the views up
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, cacheService);
        // Unbinding also covers a bind still pending, since audioBindRequested is set before the
        // connection arrives.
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
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        statusText = null;
        seekBar = null;
    }

    /**
     * Loads the playlist and shows the requested track, reads the player mode, binds the player,
     * starts and binds the cache, then registers the receivers. updateSeekBar runs last so it sees
     * whatever is already bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A known trackIndex, for example restored from saved state, wins over the intent's
            // TRACK_INDEX.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }   else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        playerMode = PodcastPreferences.getPlayerType(this);

        // The player is only bound here, not started; startPlaybackService starts it when playback
        // is requested.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    getApplicationContext(), AudioService.class);

            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is started before binding so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises its priority while bound.
            startService(startIntent);
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
            bindService(startIntent, cacheConnection, flags);
        }   else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604903864_2dbaf0ff0d_cache.dat");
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

        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                broadcastManager.registerReceiver(downloadReceiver, filter);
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

        updateSeekBar();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under "Track" and read back in onCreate.
        savedInstanceState.putInt("Track", trackIndex);
    }

    /**
     * Moves the bar to the player's position about once a second while this track plays. It
     * reschedules itself only while playing, so pausing ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null || audioService == null) return;
            // Both playing and paused let one update through, so the bar catches the final paused
            // position before the loop stops.
            if (!audioService.isPlaying() && !audioService.isPaused()) return;

            boolean isSameItem = false;
            if ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                    audioService.currentIndex == trackIndex) {
                isSameItem = true;
            }

            if (isSameItem) {
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    showCurrentTime(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts the delayed status restore after a cache DELETED broadcast.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Reuses this screen for a new request: the intent is replaced so later getIntent calls see
     * it, the playlist is refreshed from the manager when one exists, and the requested track is
     * shown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist currentPlaylist = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    /**
     * The blinker is stopped so its ticks stop touching the time view after destruction.
     */
    @Override
    public void onDestroy() {
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }


    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Inflates the control buttons into the stub, wires the play, pause and container views to
     * their click listeners and context menus, and resolves playlistId. It then restores or reads
     * the track index and loads the banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(Podcast_1604903864_2dbaf0ff0d_Episode.ACTIVITY_TITLE_RESOURCE_ID);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(buttonsResourceId);
            // An inflated id of -1 equals View.NO_ID, so the inflated root keeps the id from its
            // own layout.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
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
        if (playlistId == -1) {
            playlistId = ActivityUtils.indexOfActivityClass(this, className);
        }

        // A saved "Track" index takes the place of the field's -1 default.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604903864_2dbaf0ff0d_PlaylistManager.getCurrentPlaylist();

                showTrack(index);
            }
        }

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyTheme(-1);
    }

    /**
     * Keeps the go-to, download, cancel and delete items in fields so later code can toggle their
     * visibility without refinding them. Share is shown as an icon action or removed entirely.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuResourceId, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }   else {
            menu.removeItem(R.id.share);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Sets item visibility each time the menu is shown. Go-to appears when the service holds this
     * playlist and its current index is set and differs from the shown track. The download items
     * follow the same rules as updateDownloadMenu, but cancel uses isQueued.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean canGoto = (playlist.isSamePlaylist(audioService.getPlaylist()));
                int current = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(canGoto && current != -1 && current != trackIndex);
            }   else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (downloadActionsEnabled && cacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean canDownload = (audioItem != null && audioItem.isDownloadable()) &&
                    !cacheService.isCached(url);

            if (downloadItem != null) {

                downloadItem.setVisible(canDownload && isDownloadable(url));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueued(url));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && cacheService.isCached(getCurrentUrl()));
            }
        }   else {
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

    /**
     * Options menu counterpart of the context menu, plus preferences, go-to-current-track and
     * share. Stop, rewind, download, cancel and delete behave as their context menu equivalents.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);

                    startService(intent);
                }
                return true;
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setPosition(audioItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.preferences:
                Intent prefIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefIntent);
                return true;
            case R.id.goto_current_track:
                int current;
                // Go-to shows the playlist's current track. A current index of -1 or a missing
                // playlist shows a toast instead.
                if (playlist != null) {
                    current = playlist.getCurrentIndex();
                    if (current != -1) {
                        showTrack(current);
                    }   else {
                        Toast.makeText(this,
                                R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                }   else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                    return true;
                }

                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);

                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                }   else {
                    Intent intentNew = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);

                    intentNew.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intentNew);
                }
                return true;

            case R.id.share:
                // The share text falls back to the screen title when there is no playlist.
                // Otherwise it is the item title followed by artist, album and date in
                // parentheses, then the URI.
                String title = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        title = audioItem.title;

                        String album = audioItem.artist;
                        String albumName = audioItem.album;
                        String pubDate = audioItem.date;
                        Date pubDateValue;
                        boolean haveAlbum = (album != null && album.length() > 0);
                        boolean haveAlbumName = (albumName != null && albumName.length() > 0);
                        boolean havePubDate = (pubDate != null && pubDate.length() > 0);

                        // Example: title "Ep 5", artist "Host", album "Show" and a parsable date
                        // give "Ep 5 (Host, Show, <date>) <uri>". With no metadata the result is
                        // "Ep 5 <uri>".
                        if (haveAlbum || haveAlbumName || havePubDate) {
                            title += " (";
                            if (haveAlbum) {
                                title += album;

                                if (haveAlbumName) {
                                    title += ", " + albumName;
                                }

                                if (havePubDate) {
                                    pubDateValue = DateParser.parse(pubDate);
                                    if (pubDateValue != null) {
                                        title += ", " + DateUtils.formatDateTime(this, pubDateValue.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }   else if (haveAlbumName) {
                                title += albumName;

                                if (havePubDate) {
                                    pubDateValue = DateParser.parse(pubDate);
                                    if (pubDateValue != null) {
                                        title += ", " + DateUtils.formatDateTime(this, pubDateValue.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }   else if (havePubDate) {
                                pubDateValue = DateParser.parse(pubDate);
                                if (pubDateValue != null) {
                                    title += DateUtils.formatDateTime(this, pubDateValue.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            title += ")";
                        }

                        title += " ";
                        title += audioItem.uri;
                    }
                    shareText = title;
                }

                Intent intentNew = new Intent(Intent.ACTION_SEND);
                intentNew.setType("text/plain");
                // The composed text is placed into the listening_to string and sent as plain text
                // through ACTION_SEND.
                String text = getString(R.string.listening_to, shareText);
                intentNew.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intentNew);

                return true;


        }

        return super.onOptionsItemSelected(item);
    }

}
