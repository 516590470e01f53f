/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stream, download or
 * delete it. The activity binds to AudioService and AudioCacheService, whose binders carry weak
 * references, and it registers three local broadcast receivers: one for playback state and
 * position, one for download progress and one for cache changes. All of them update the same
 * shared state, chiefly playlist, currentTrackIndex, audioService and cacheService, plus the seek
 * bar, status text, buttons and menu items. onStart binds and registers, onStop unbinds and
 * unregisters, and showTrack is the single place where a new track index is taken and the whole
 * screen refilled.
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

public class Podcast_1604906064_e4558ff3fe_Episode extends MivorioActivity {

    /**
     * Ids for the context menu items built in onCreateContextMenu and handled in
     * onContextItemSelected. They must stay distinct from each other, because addMenuItem skips
     * any id that is already present.
     */
    private static final int CONTEXTITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXTITEM_DOWNLOAD = 12;
    private static final int CONTEXTITEM_CANCEL = 13;
    private static final int CONTEXTITEM_STREAM = 14;
    private static final int CONTEXTITEM_PLAY = 15;
    private static final int CONTEXTITEM_PAUSE = 16;
    private static final int CONTEXTITEM_STOP = 17;
    private static final int CONTEXTITEM_REWIND = 18;
    private static final int CONTEXTITEM_DELETE = 19;

    /**
     * Gates the download entries in the context menu and all three cache items in
     * onPrepareOptionsMenu. It is static, so it is shared by every instance of this screen.
     */
    private static boolean allowCacheDownload = true;
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    private ProgressBar downloadProgress;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private Playlist playlist;

    /**
     * Position of this screen in the app's activity list. It stays -1 until onCreate looks it up.
     */
    int selectedIndex = -1;

    /**
     * Index of the episode on screen, or -1 when none is shown. Only showTrack assigns it, and
     * only for an index the playlist has an item for. It is saved under "Track" across recreation.
     */
    private int currentTrackIndex = -1;
    private boolean shareEnabled = true;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView statusText;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Replaced in onStart from the preferences. In startPlayback, STREAM makes an uncached remote
     * episode play from the network; any other value starts a cache download instead.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Runs the delayed status restore that follows a cache deletion.
     */
    private final Handler handler = new Handler();
    private int headerColor;
    private int textColor = 0xdfffffff;
    private View buttonsView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Phase flag for the blink runnable, flipped on every tick. When true the next tick shows the
     * current time; when false the next tick hides it.
     */
    private boolean cacheStarted;

    /**
     * Adds an item only if its id is not already in the menu. Several branches of
     * onCreateContextMenu may ask for the same id, such as PAUSE, and this keeps it to one entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resource) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resource);
        }
    }

    //region Play buttons
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Uses the player type loaded from the preferences, so a tap streams or downloads an
            // uncached episode according to that setting.
            startPlayback(playerType);
            getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // pausePlayback does nothing unless the service is on the track shown here.
            pausePlayback();
        }
    }

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Views are looked up lazily because onStop clears some view fields and the layout may lack
     * any of them. Exactly one of play and pause is visible.
     */
    private void updateButtons(boolean audioPlaying) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        // The whole button row acts as a toggle: while audio plays a tap anywhere on it pauses,
        // otherwise it plays.
        if (buttonsView != null)
            buttonsView.setOnClickListener(audioPlaying ? pauseClickListener : playClickListener);

        if (playButton != null)
            playButton.setVisibility(audioPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(audioPlaying ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region Cache menu items
    private boolean canDownload(String uri) {
        // Returns false without a bound cache service. Otherwise any status except QUEUED,
        // DOWNLOADING, DOWNLOADED or PLAYING allows a new download, for example NONE, CANCELLED or
        // ERROR.
        if (cacheService == null) {
            return false;
        }
        final CacheStatus status = cacheService.getStatus(uri);
        return (status != CacheStatus.QUEUED &&
                status != CacheStatus.DOWNLOADING &&
                status != CacheStatus.DOWNLOADED &&
                status != CacheStatus.PLAYING);
    }

    /**
     * Narrower than isQueuedOrDownloading: a queued file does not count. updateCacheMenuItems uses
     * this one for the cancel item.
     */
    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        final CacheStatus status = cacheService.getStatus(uri);
        return (status == CacheStatus.DOWNLOADING);
    }

    /**
     * Used for the cancel entries in the context menu and in onPrepareOptionsMenu, so a download
     * still waiting in the queue can also be cancelled.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) {
            return false;
        }
        final CacheStatus status = cacheService.getStatus(uri);
        return (status == CacheStatus.QUEUED ||
                status == CacheStatus.DOWNLOADING);
    }
    //endregion

    //region Audio service
    private AudioService audioService;
    /**
     * Reconciles this screen's playlist with the one the audio service holds, as soon as the
     * binding is made.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds only a weak reference. If the service is already gone the method
            // returns without setting audioBound, so later calls still see no service.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;
            refreshSeekBar();

            // Check if the playlist shown is the one playing
            if (playlist != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        // Update playlist if we are already playing
                        playlist = svcPlaylist;
                    } else {
                        final AudioService.PlaybackState state = svcPlaylist.state;
                        if (state != AudioService.PlaybackState.Preparing &&
                            state != AudioService.PlaybackState.Playing &&
                            state != AudioService.PlaybackState.Paused) {
                            audioService.setPlaylist(playlist);
                            // Player type 2 is the value this activity writes whenever it hands a
                            // playlist to the service. It checks for the same value when adopting
                            // the service's playlist and when filtering STATE_CHANGED broadcasts.
                            audioService.playerType = 2;
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Rebuilds the options menu so the go-to-current item reflects the playlist just
                // reconciled.
                supportInvalidateOptionsMenu();
                // If the service is paused on the track shown, the blink timer is started so the
                // paused time flashes.
                if (audioService != null &&
                    playlist.getCurrentIndex() == currentTrackIndex &&
                    audioService.state == AudioService.PlaybackState.Paused) {
                    final AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem())) {
                        stopBlink();
                    }
                }
            } else {
                // If the service holds this podcast's playlist, show it
                final Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    final String thisType = getClass().getName();
                    if (thisType.equals(svcPlaylist.activityClassName) ||
                            thisType.contains(svcPlaylist.activityName)) {
                        playlist = svcPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
            audioService = null;
        }
    };

    private boolean audioBindRequested;
    private boolean audioBound;

    /**
     * The service is started as well as bound, so playback continues after onStop unbinds. If
     * already bound, onServiceConnected will not run again, so the seek bar is refreshed directly.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, 0x00000001);
        } else {
            refreshSeekBar();
        }
    }

    /**
     * True when the service holds this playlist and its index equals the shown index. It does not
     * check whether audio is actually playing; callers test isPlaying or isPaused separately.
     */
    private boolean isPlayingCurrentTrack() {
        if (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
            audioService.currentIndex == currentTrackIndex) {
            return true;
        }
        return false;
    }

    /**
     * Only compares playlists, ignoring which track the service is on.
     */
    private boolean isCurrentPlaylistPlaying() {
        if (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist())) {
            return true;
        }
        return false;
    }

    /**
     * Compares against the playlist's own current index, which follows the service once the two
     * share the same instance.
     */
    private boolean isCurrentIndex() {
        return playlist != null && (playlist.getCurrentIndex() == currentTrackIndex);
    }

    /**
     * True only for a non-empty uri equal to the shown track's uri. It filters broadcasts and
     * service state down to the episode on screen.
     */
    private boolean isDifferentFromBad(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentFile());
    }

    /**
     * Stops the blink timer and forces the time visible, so the time ends up steady even if the
     * last tick had hidden it. It is used for playing, stopped and preparing states.
     */
    private void startBlink() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blink timer, which toggles the current time each tick. It is used for the paused
     * state.
     */
    private void stopBlink() {
        if (blinkHelper != null) {
            blinkHelper.start();
        }
    }

    private void setTotalTime(String timeString) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(timeString);
    }

    private void setCurrentTime(String timeString) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(timeString);
    }

    /**
     * Returns the empty string when there is no playlist or no item at the shown index. The
     * callers compare against it, and the non-empty checks in isDifferentFromBad and the receivers
     * then reject it.
     */
    private String getCurrentFile() {
        if (playlist != null) {
            final AudioItem currentItem = playlist.getItem(currentTrackIndex);
            if (currentItem != null) {
                return currentItem.uri;
            }
        }
        return "";
    }

    /**
     * The cache status is set to PAUSED before the PAUSE intent goes out. The pause itself is
     * requested through startService, and the service reports the result back through a
     * STATE_CHANGED broadcast.
     */
    private void pausePlayback() {
        if (audioService != null &&
            playlist != null &&
            isPlayingCurrentTrack()) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
            }
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Chooses how to play the shown episode. Local files and assets play at once. A remote episode
     * that is not a live stream plays from the cache if cached, streams when playerType is STREAM,
     * or else starts a download if canDownload allows it. A live stream that is neither local nor
     * an asset matches no branch and sends nothing.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(currentTrackIndex)) {
            return;
        }

        // The playlist is handed to the service before the PLAY intent, so TRACK_INDEX in that
        // intent refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        final AudioItem currentItem = playlist.getItem(currentTrackIndex);
        if (currentItem != null) {
            // Check where we want to stream from
            if (currentItem.isLocalFile() || currentItem.isAsset()) {
                final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                // Indicate that we want to play from where it left off
                int seekTo = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                if (cacheService != null) {
                    cacheService.setPosition(currentItem.uri, seekTo);
                }

                showCacheStatus(CacheStatus.PLAYING);
                startAudioIntent(intent);
            } else if (!currentItem.isLiveStream() && currentItem.isRemote()) {
                // Check if the episode is in the cache
                if (cacheService != null) {
                    if (cacheService.isCached(currentItem.uri)) {
                        final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                        // Indicate that we want to play from where it left off
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        cacheService.setPosition(currentItem.uri, seekTo);

                        // The label is STREAMING only when the service is already on this
                        // episode's uri and streaming it; in every other case it is PLAYING.
                        showCacheStatus(audioService != null && isDifferentFromBad(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                        startAudioIntent(intent);
                    } else if (playerType == PlayerType.STREAM) {
                        final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                        // Indicate that we want to play from where it left off
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        cacheService.setPosition(currentItem.uri, seekTo);

                        // The reverse of the cached branch: PLAYING only when the service is
                        // already on this uri and playing a local file, STREAMING otherwise.
                        showCacheStatus(audioService != null && isDifferentFromBad(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                        startAudioIntent(intent);
                    } else if (canDownload(currentItem.uri)) {
                        // Start a download
                        final String uri = currentItem.uri;
                        if (uri != null && uri.length() > 0) {
                            if (StorageUtils.isStorageAvailable()) {
                                cacheService.setPosition(currentItem.uri, getSeekPosition());
                                if (!cacheService.download(uri, true)) {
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
    }
    //endregion

    //region Audio cache service
    private AudioCacheService cacheService;
    /**
     * When the cache service connects, it selects this podcast's cache file and then refreshes
     * status, seek position and menus for the shown track.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            if (cacheService != null) {
                // The shared file is merged in and this podcast's file made current before the
                // status and position reads below. onStart repeats these two calls when the
                // service is already bound.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604906064_e4558ff3fe_cache.dat");
                if (playlist != null) {
                    final AudioItem currentItem = playlist.getItem(currentTrackIndex);
                    if (currentItem != null) {
                        refreshCacheStatus(currentItem.uri);

                        // If we're not currently playing this item, update the seek progress
                        boolean playing = false;
                        if (audioService != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrackIndex) {
                                playing = true;
                            }
                        }
                        if (!playing) {
                            updateProgressFromCache(currentItem.uri);
                        }
                    }

                    // Update menu items
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheService = null;
        }
    };

    private boolean cacheBindRequested;
    private boolean cacheBound;
    //endregion

    //region Seek bar
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (cacheStarted) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                cacheStarted = !cacheStarted;
            }
        }
    });

    /**
     * Reposts itself every 1000 ms only while the service is playing. A paused service gets one
     * update and no repost, and any other state returns at once. The bar moves only when the
     * service is on this playlist and track.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public final void run() {
            if (seekBar == null || audioService == null) {
                return;
            }
            if (!audioService.isPlaying() && !audioService.isPaused()) {
                return;
            }

            boolean updateData = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            updateData = updateData && audioService.currentIndex == currentTrackIndex;
            if (updateData) {
                // Update the seek bar position
                int currentPos = audioService.getPosition();
                if (currentPos > 0) {
                    seekBar.setProgress(currentPos);
                    setCurrentTime(FormatUtils.formatMilliseconds(currentPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(seekBarUpdater, 1000);
            }
        }
    };

    /**
     * STOPPED and READY clear the status line instead of showing a label.
     */
    private void showCacheStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    private void refreshCacheStatus(String uri) {
        if (cacheService != null) {
            showCacheStatus(cacheService.getStatus(uri));
        }
    }

    /**
     * A NONE status falls back to the given default. For example, while playing, a NONE entry
     * shows PLAYING, but a DOWNLOADED entry shows its own label.
     */
    private CacheStatus resolveCacheStatus(String uri, CacheStatus defaultStatus) {
        CacheStatus result = CacheStatus.NONE;
        if (cacheService != null) {
            result = cacheService.getStatus(uri);
        }
        if (result == CacheStatus.NONE) {
            return defaultStatus;
        } else {
            return result;
        }
    }

    /**
     * A positive saved position moves the bar there; a position of 0 or less puts the bar back to
     * the start.
     */
    private void updateProgressFromCache(String uri) {
        if (cacheService != null) {
            int offset = cacheService.getPosition(uri);
            if (offset > 0) {
                // getSeekBar also fills the seekBar field, which the next line reads.
                if (getSeekBar() != null) {
                    seekBar.setProgress(offset);
                    setCurrentTime(FormatUtils.formatMilliseconds(offset));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Lazily finds the seek bar, because onStop clears the field.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Shows go-to-current only when the service is on this playlist but the playlist's current
     * index is not the shown track. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean needsUpdate = gotoCurrentItem.isVisible();
            boolean visible = audioService != null &&
                              currentTrackIndex != -1 &&
                              isCurrentPlaylistPlaying() &&
                             !isCurrentIndex();
            if (needsUpdate != visible) {
                gotoCurrentItem.setVisible(visible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Brings the download, cancel and delete items in line with the cache. It invalidates the
     * options menu at most once, and only if some item changed.
     */
    private void updateCacheMenuItems() {
        boolean needsUpdate = false;

        // Check the state of the cache
        if (cacheService != null && playlist != null) {
            final String uri = getCurrentFile();
            final AudioItem currentItem = playlist.getItem(currentTrackIndex);
            // Downloadable means a remote item not yet in the cache. Local files and assets never
            // show download or cancel.
            final boolean isDownloadable = currentItem != null && currentItem.isRemote() && !cacheService.isCached(uri);

            if (downloadItem != null) {
                final boolean visible = downloadItem.isVisible();
                final boolean shouldBeVisible = isDownloadable && canDownload(uri);
                if (visible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    needsUpdate = true;
                }
            }
            if (cancelDownloadItem != null) {
                final boolean visible = cancelDownloadItem.isVisible();
                final boolean shouldBeVisible = isDownloadable && isDownloading(uri);
                if (visible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    needsUpdate = true;
                }
            }
            if (deleteItem != null) {
                final boolean visible = deleteItem.isVisible();
                // Delete needs an item that reports itself downloadable and a uri that is already
                // cached.
                final boolean shouldBeVisible = (currentItem != null) && currentItem.isDownloadable() && cacheService.isCached(getCurrentFile());
                if (visible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    needsUpdate = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                needsUpdate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                needsUpdate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                needsUpdate = true;
            }
        }

        // Update the menu if necessary
        if (needsUpdate) {
            supportInvalidateOptionsMenu();
        }
    }
    //endregion

    //region Audio broadcast receiver
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action. Each action here is listed in the filter built by
            // getAudioReceiver.
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                final AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // Check if we should refresh our current view
                boolean refresh = false;
                if (playerType == 2 && playlist != null && audioItem != null) {
                    if (playlist.getCurrentIndex() == currentTrackIndex) {
                        if (audioItem.isSameAs(playlist.getCurrentItem())) {
                            refresh = true;
                        }
                    }
                }

                if (refresh) {
                    // stateString must be the name of a PlaybackState constant; Enum.valueOf
                    // throws for an unknown or null name.
                    final AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateString);
                    updatePlaybackState(newState);
                    if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                } else {
                    resetSeekBar();
                    updateButtons(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions for other files are ignored. For the shown file, the bar and time
                // move, and the position is persisted, so the same spot comes back after leaving
                // the screen.
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isDifferentFromBad(uri)) {
                    final int currentPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(FormatUtils.formatMilliseconds(currentPos));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(uri, currentPos);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now playing text
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to its new track in this playlist. The index is
                // -1 when the extra is missing, and showTrack ignores any index for which the
                // playlist returns no item.
                final int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newIndex != currentTrackIndex && isCurrentPlaylistPlaying()) {
                    showTrack(newIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the audio service is bound.
                if (audioService != null) {
                    showCacheStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Creates and registers the receiver once. The field stays set until onStop unregisters it and
     * clears it, so repeated onStart calls do not register twice.
     */
    private AudioServiceReceiver getAudioReceiver() {
        if (audioReceiver == null) {
            // Make sure we are only receiving intents that are supported by the audio service
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        return audioReceiver;
    }
    //endregion

    //region Downloader receiver
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions are acted on only when FROM_URI is the shown episode's uri.
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Update download progress indicator
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long size = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, the status shows "x of y" and the progress bar is sized
                    // to it. With a total of 0, meaning unknown, only the byte count is shown and
                    // the bar is left as is.
                    if (size > 0) {
                        showStatusText(FormatUtils.formatByteRange(context, progress, size, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Byte counts are longs while the ProgressBar takes ints, so both values
                        // go through toIntExact.
                        updateDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(size));
                    } else {
                        showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Refresh menu items
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Cancellation clears the progress bar and re-evaluates the download, cancel and
                // delete items.
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Display cancelled status and remove progress indicator
                    showCacheStatus(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Display error and remove progress indicator
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty error text from the downloader is preferred over the generic
                    // ERROR label.
                    if (error != null && error.length() > 0) {
                        showStatusText(context.getString(R.string.error_message, error));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * Same lazy create-once pattern as getAudioReceiver; the reference is cleared in onStop.
     */
    private FileDownloaderReceiver getFileDownloaderReceiver() {
        if (fileDownloaderReceiver == null) {
            // Make sure we are only receiving intents that are supported by the file downloader
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        return fileDownloaderReceiver;
    }
    //endregion

    //region Cache receiver
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch except LOADED acts only when the uri extra matches the shown episode.
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED matters only for the shared cache file and this podcast's file, the two
                // names used in cacheConnection and onStart.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                                         filename.equals("Podcast_1604906064_e4558ff3fe_cache.dat"))) {
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Refresh menu items
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Display downloaded status and remove progress indicator
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    showCacheStatus(CacheStatus.DOWNLOADED);

                    // Update cache status value
                    updateCacheEntry(uri, CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // Shows a deleted message, then after 4500 ms replaces it with the live state.
                // PLAYING or PAUSED come from the service; otherwise the cache's status for the
                // shown file is used.
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Display deleted status, then restore the regular status after a delay
                    showStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        showCacheStatus(cacheService.getStatus(getCurrentFile()));
                                    }
                                } else if (cacheService != null) {
                                    showCacheStatus(cacheService.getStatus(getCurrentFile()));
                                }

                                // Refresh menu items
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604906064_e4558ff3fe_Episode.this, context.getString(R.string.downloaded_file_deleted),
                                   Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Display cancelled status
                    showCacheStatus(CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    // Display error
                    String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (error != null && error.length() > 0) {
                        showStatusText(context.getString(R.string.error_message, error));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Status changes carry the uri in the FILE extra rather than FROM_URI.
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentFile())) {
                    final String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // Display the new status
                        final CacheStatus status = CacheStatus.valueOf(statusString);
                        showCacheStatus(status);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Registers for the eight cache actions handled above, once per onStart/onStop cycle.
     */
    private AudioCacheServiceReceiver getCacheReceiver() {
        if (cacheReceiver == null) {
            // Make sure we are only receiving intents that are supported by the cache service
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }
        return cacheReceiver;
    }
    //endregion

    private void updateControls() {
        if (audioService != null) {
            updateButtons(audioService.isPlaying());

            final AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Playing) {
                refreshSeekBar();
                startBlink();
                showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
            } else if (state == AudioService.PlaybackState.Paused) {
                stopBlink();
                showCacheStatus(CacheStatus.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                startBlink();
                showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
            } else if (state == AudioService.PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    final AudioItem currentItem = playlist.getItem(currentTrackIndex);
                    // Buffering is shown only for a remote episode that is not cached, or when the
                    // cache cannot be asked.
                    if (currentItem != null && currentItem.isRemote() &&
                            (cacheService == null || !cacheService.isCached(currentItem.uri))) {
                        showStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Stores a status for a file. When the audio service is on the shown track, its current
     * position is stored with it; time stays -1 otherwise, and then only the status is written.
     */
    private void updateCacheEntry(String uri, CacheStatus status) {
        if (uri != null && cacheService != null && playlist != null) {
            int time = -1;
            // isPlayingCurrentTrack is true only with a bound audioService, so the getPosition
            // call that follows is guarded.
            if (isPlayingCurrentTrack()) {
                time = audioService.getPosition();
            }
            if (time != -1) {
                cacheService.setPositionAndStatus(uri, time, status);
            } else {
                cacheService.setStatus(uri, status);
            }
        }
    }

    /**
     * Maps a broadcast playback state onto the controls. Playing shows a steady time and starts
     * the seek updater through refreshSeekBar, Paused blinks the time, Stopped resets the bar, and
     * Preparing may show a buffering text.
     */
    private void updatePlaybackState(AudioService.PlaybackState newState) {
        updateButtons(newState == AudioService.PlaybackState.Playing);

        if (newState == AudioService.PlaybackState.Playing) {
            refreshSeekBar();
            startBlink();
            showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
        } else if (newState == AudioService.PlaybackState.Paused) {
            stopBlink();
            showCacheStatus(CacheStatus.PAUSED);
        } else if (newState == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlink();
            showCacheStatus(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
        } else if (newState == AudioService.PlaybackState.Preparing) {
            startBlink();
            if (playlist != null) {
                final AudioItem currentItem = playlist.getItem(currentTrackIndex);
                if (currentItem != null && currentItem.isRemote() &&
                        (cacheService == null || !cacheService.isCached(currentItem.uri))) {
                    showStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, where getAudioReceiver and the other receivers register
        // through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604906064_e4558ff3fe_activity_title);

        // The control bar comes from a ViewStub. Setting the inflated id to NO_ID lets the
        // inflated root keep the id from its own layout.
        final ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.episode_controls);
            playerStub.setInflatedId(View.NO_ID);

            final View playerView = playerStub.inflate();
            if (playerView == null) {
                playerStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // The lookup runs only while selectedIndex is still at its initial -1.
        if (selectedIndex == -1) {
            // Figure out which activity this is
            selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe");
        }

        // Restore state
        if (savedInstanceState != null) {
            // The restored index is what onStart later passes to showTrack, once it has fetched
            // the playlist.
            currentTrackIndex = savedInstanceState.getInt("Track");
            // Show the previous position
            if (playlist != null && currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        // Adopts the manager's current playlist and the TRACK_INDEX extra when a playlist is set
        // but no track is chosen yet.
        if (playlist != null && currentTrackIndex == -1) {
            // Get the passed track
            final Intent intent = getIntent();
            if (intent != null) {
                final int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604906064_e4558ff3fe_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adContainer);

        // Set audio stream to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set track info text color
        applyTextColor(0xffffffff);
    }

    //region Seek bar control
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        int currentPoint = 0;
        if (getSeekBar() != null) {
            currentPoint = seekBar.getProgress();
        }
        return currentPoint;
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The seek bar is always looked up again. When the service is prepared and on this track, the
     * bar takes the service's duration as max and its live position, and the once-per-second
     * updater starts if playing. Otherwise the bar shows the position saved in the cache. A new
     * change listener replaces the previous one on each call.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Update the seek bar progress, if it's attached to this episode
            boolean audioAttached = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            audioAttached = audioAttached && audioService.currentIndex == currentTrackIndex;
            if (audioService.isPrepared() && audioAttached) {
                // Update max size of the seekbar
                seekBar.setMax(audioService.getDuration());
                int currentPos = audioService.getPosition();
                if (currentPos > 0) {
                    seekBar.setProgress(currentPos);
                    setCurrentTime(FormatUtils.formatMilliseconds(currentPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                // Update total time text
                final int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTotalTime(FormatUtils.formatMilliseconds(totalTime));
                } else {
                    setTotalTime("0:00");
                }

                // Start updating once per second if playing
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            } else {
                // Otherwise restore the position saved in the cache
                AudioItem currentItem = null;
                if (playlist != null) {
                    currentItem = playlist.getItem(currentTrackIndex);
                }

                if (cacheService != null && currentItem != null) {
                    int time = cacheService.getPosition(currentItem.uri);
                    if (time > 0) {
                        seekBar.setProgress(time);
                        setCurrentTime(FormatUtils.formatMilliseconds(time));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // No cache service or no item: the bar goes to 0 but the time text is left
                    // unchanged.
                    seekBar.setProgress(0);
                }
            }

            // Add handler for moving the progress bar
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Update display if user is moving the progress bar
                    if (fromUser && audioService != null) {
                        // Check if we are playing this track
                        boolean autoplayUpdate = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        autoplayUpdate = autoplayUpdate && audioService.currentIndex == currentTrackIndex;

                        if (autoplayUpdate) {
                            // Service is playing this episode, update audio
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentFile(), progress);
                        }
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                    // Do nothing
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                    // Do nothing
                }
            });

            // The pause button shows only when the service plays this very track.
            updateButtons(audioService.isPlaying() && audioAttached);
        }
    }
    //endregion

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shown index is saved under the same key that onCreate reads.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the playlist, shows a track, binds both services and registers the receivers.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604906064_e4558ff3fe_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int index = -1;

            // Show the previous position, if no position show default in intent
            if (currentTrackIndex != -1) {
                index = currentTrackIndex;
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                }
            }

            if (index != -1) {
                showTrack(index);
            }
        }

        // Bind to the audio service
        playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, not started; startAudioIntent starts it once
        // playback is requested.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, 0x00000001);
        }

        // Bring up the cache service
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604906064_e4558ff3fe_cache.dat");
        }

        // Register audio broadcast receiver
        getAudioReceiver();

        // Register for file downloader events broadcast by the service
        getFileDownloaderReceiver();

        // Register for cache events
        getCacheReceiver();

        // Update UI as necessary
        refreshSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the cache service before the unbind below clears cacheService.
        AudioCacheService.release(this, cacheService);

        // Unbind from the audio service
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = audioBindRequested = false;
            audioService = null;
        }

        // Unbind from the cache service
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = cacheBindRequested = false;
            cacheService = null;
        }

        // Unregister audio broadcast receiver
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister downloader event receiver
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        // Unregister cache event receiver
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clear references to member views
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        // The blink timer is stopped so it no longer toggles the time view once the activity is
        // destroyed.
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Add menu items based on state of current track
        if (cacheService != null && playlist != null) {
            final AudioItem currentItem = playlist.getItem(currentTrackIndex);
            if (currentItem == null || !currentItem.isRemote() || cacheService.isCached(getCurrentFile())) {
                if (audioService != null) {
                    // Play is offered unless the service is playing this exact track. Pause needs
                    // it playing, and stop needs it playing or paused.
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXTITEM_PLAY, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXTITEM_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, CONTEXTITEM_STOP, R.string.audio_context_menu_stop);
                    }
                } else {
                    // With no audio service, isPlayingCurrentTrack is false, so the condition
                    // short-circuits and play is always offered.
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXTITEM_PLAY, R.string.audio_context_menu_play);
                    }
                }
            } else {
                // The episode is not cached
                if (allowCacheDownload && canDownload(getCurrentFile())) {
                    addMenuItem(menu, CONTEXTITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, CONTEXTITEM_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentFile())) {
                    addMenuItem(menu, CONTEXTITEM_CANCEL, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                if (cacheService != null) {
                    final CacheStatus status = cacheService.getStatus(getCurrentFile());
                    // Streaming is offered only while the file is not already streaming,
                    // downloading, downloaded, playing or paused.
                    canStream = status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING &&
                                status != CacheStatus.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, CONTEXTITEM_STREAM, R.string.audio_context_menu_stream);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, CONTEXTITEM_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, CONTEXTITEM_STOP, R.string.audio_context_menu_stop);
                }
            }
            // Rewind is offered only when the bar has moved off 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, CONTEXTITEM_REWIND, R.string.audio_context_menu_rewind);
            }
            if (cacheService.isCached(getCurrentFile())) {
                addMenuItem(menu, CONTEXTITEM_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Reuses this instance for a new launch. The playlist is replaced only if the manager has one,
     * and the track changes only for a TRACK_INDEX other than -1.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            // Since we are starting a new activity, check if there is a new playlist
            final Playlist newPlaylist = Podcast_1604906064_e4558ff3fe_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            final int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Keep references to the items we will be showing/hiding
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Show or remove the share action
        if (shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                // Visible when the service holds this playlist and its current index is set but
                // differs from the shown track.
                boolean visible = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentIndex = playlist.getCurrentIndex();
                visible = visible && currentIndex != -1;
                visible = visible && currentIndex != currentTrackIndex;
                gotoCurrentItem.setVisible(visible);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (allowCacheDownload && cacheService != null && playlist != null) {
            final String uri = getCurrentFile();
            final AudioItem currentItem = playlist.getItem(currentTrackIndex);
            final boolean isDownloadable = currentItem != null && currentItem.isRemote() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                // Unlike updateCacheMenuItems, this also shows cancel for a queued download.
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((currentItem != null) && currentItem.isDownloadable() && cacheService.isCached(getCurrentFile()));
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
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case CONTEXTITEM_PLAY:
                startPlayback(playerType);
                getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
                return true;
            case CONTEXTITEM_STOP:
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case CONTEXTITEM_PAUSE:
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case CONTEXTITEM_REWIND:
                // Rewind position in current track
                if (isCurrentPlaylistPlaying()) {
                    // isCurrentPlaylistPlaying is true only with a bound audioService. The cache
                    // position is reset for the playlist's current item, and the bar is reset only
                    // if that item is the one shown.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case CONTEXTITEM_DOWNLOAD:
                if (cacheService != null) {
                    // When the cache service is not bound, the same request is sent as a DOWNLOAD
                    // intent carrying FROM_URI and AUTOPLAY false.
                    cacheService.download(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case CONTEXTITEM_DOWNLOAD_AND_PLAY: {
                // Download the file and play it when the download is done.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrackIndex);
                    if (currentItem != null) {
                        // A fresh request code keeps this PendingIntent from being matched to, and
                        // overwriting, an earlier one with the same intent.
                        final int requestCode = RequestCodes.next();
                        PendingIntent intent2 = Podcast_1604906064_e4558ff3fe.createPlayPendingIntent(this, playlist, currentTrackIndex, currentItem.title, requestCode);
                        if (cacheService != null) {
                            // The PendingIntent is handed over with the download so that the
                            // finished download can start playback of this track.
                            cacheService.download(getCurrentFile(), false, true, intent2);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent2);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
                    }
                }
                return true;
            }
            case CONTEXTITEM_STREAM:
                // Forces streaming regardless of the player type preference.
                startPlayback(PlayerType.STREAM);
                getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
                return true;
            case CONTEXTITEM_CANCEL:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case CONTEXTITEM_DELETE:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            case R.id.rewind:
                // Rewind position in current track
                if (isCurrentPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentFile(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFile());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                return true;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.share:
                // Builds "title (artist, album, date) uri", leaving out any empty part. For
                // example, title "Ep 5", album "Show" and no artist or date give "Ep 5 (Show) "
                // followed by the uri. With no item at the shown index the text is empty, and with
                // no playlist it is the activity title.
                String title = getTitle().toString();
                if (playlist != null) {
                    final AudioItem currentItem = playlist.getItem(currentTrackIndex);
                    if (currentItem != null) {
                        title = currentItem.title;
                        final String artist = currentItem.artist;
                        final String albumArtist = currentItem.album;
                        final String releaseDate = currentItem.date;
                        final boolean hasArtist = artist != null && artist.length() > 0;
                        final boolean hasAlbumArtist = albumArtist != null && albumArtist.length() > 0;
                        final boolean hasReleaseDate = releaseDate != null && releaseDate.length() > 0;
                        if (hasArtist || hasAlbumArtist || hasReleaseDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbumArtist) {
                                    title += ", " + albumArtist;
                                }
                                if (hasReleaseDate) {
                                    final Date releaseDate2 = DateParser.parse(releaseDate);
                                    if (releaseDate2 != null) {
                                        title += ", " + DateUtils.formatDateTime(this, releaseDate2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbumArtist) {
                                title += albumArtist;
                                if (hasReleaseDate) {
                                    final Date releaseDate2 = DateParser.parse(releaseDate);
                                    if (releaseDate2 != null) {
                                        title += ", " + DateUtils.formatDateTime(this, releaseDate2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasReleaseDate) {
                                final Date releaseDate2 = DateParser.parse(releaseDate);
                                if (releaseDate2 != null) {
                                    title += DateUtils.formatDateTime(this, releaseDate2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }

                        title += " ";
                        title += currentItem.uri;
                    } else {
                        title = "";
                    }
                }
                // A plain-text send intent; the system chooser picks the receiving app.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                break;
            case R.id.preferences:
                intent = new Intent(Podcast_1604906064_e4558ff3fe_Episode.this, PodcastPreferences.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected final void applyColors(int toolbarTheme, int highlightColor) {
        if (toolbarTheme != 0xffffffff) {
            headerColor = toolbarTheme;

            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(headerColor);
            }

            final LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(headerColor);
            }
        }

        applyTextColor(highlightColor);
    }

    private void applyTextColor(int highlightColor) {
        // 0xffffffff means the color is taken from the toolbar theme's text color. If that
        // attribute is missing, textColor keeps its previous value. Any other value is used as
        // given.
        if (highlightColor == 0xffffffff) {
            int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                highlightColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
                textColor = highlightColor;
            }
        } else {
            textColor = highlightColor;
        }

        // The tint and text colors are applied to freshly looked-up views, so they work even after
        // onStop has cleared the fields.
        final ImageView playButtonView = (ImageView) findViewById(R.id.play);
        if (playButtonView != null) {
            playButtonView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseButtonView = (ImageView) findViewById(R.id.pause);
        if (pauseButtonView != null) {
            pauseButtonView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(textColor);
        }
        final TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(textColor);
        }
        final TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(textColor);
        }
        final TextView titleText = (TextView) findViewById(R.id.track_text);
        if (titleText != null) {
            titleText.setTextColor(textColor);
        }
        final TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(textColor);
        }
    }

    /**
     * The bar is visible only while progress is below size. For example, 512000 of 1024000 shows
     * it half full, and 1024000 of 1024000 hides it.
     */
    private void updateDownloadProgress(int progress, int size) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(size);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < size ? View.VISIBLE : View.GONE);
        }
    }

    private void showStatusText(String status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * Ignores a missing playlist or an index with no item, leaving currentTrackIndex unchanged.
     * Otherwise it takes the index and rebuilds text, cache status, seek bar, menus and controls
     * for that track.
     */
    private void showTrack(int index) {
        if (playlist == null)
            return;
        final AudioItem currentTrack = playlist.getItem(index);
        if (currentTrack == null)
            return;
        currentTrackIndex = index;

        final String title = currentTrack.title;
        final String album = currentTrack.description;
        final String releaseDate = currentTrack.date;
        String dateText = "";
        if (releaseDate != null && releaseDate.length() > 0) {
            // A parseable date becomes a relative span from now; an unparseable one is shown as
            // raw text.
            final Date releaseDateValue = DateParser.parse(releaseDate);
            final Date today = new Date();
            if (releaseDateValue != null) {
                dateText = DateUtils.getRelativeTimeSpanString(releaseDateValue.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateText = releaseDate;
            }
        }

        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (currentTrackIndex != -1 && playlist != null) {
            // The index is 0-based but displayed 1-based, so index 0 of a 12-item playlist reads
            // as 1 of 12.
            final String trackMessage = getString(R.string.x_of_y, (currentTrackIndex + 1), playlist.size());
            if (trackText != null) {
                trackText.setText(trackMessage);
                trackText.setVisibility(View.VISIBLE);
            }
        } else if (trackText != null) {
            trackText.setVisibility(View.GONE);
        }

        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(dateText);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else if (dateTextView != null) {
            dateTextView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
        if (descriptionTextView != null) {
            // The item's description fills the description view, with a fallback text when it is
            // null.
            if (album == null) {
                descriptionTextView.setText(getString(R.string.no_description));
            } else {
                descriptionTextView.setText(album);
            }
        }

        final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        final View artistLine = findViewById(R.id.artist_line);
        final TextView artistTextView = (TextView) findViewById(R.id.artist_text);
        // artist is the empty string here, so the heading, line and artist text are hidden.
        final String artist = "";
        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }

        refreshCacheStatus(currentTrack.uri);
        // The download bar stays only while this file is downloading; see getCacheStatus for the
        // case without a service.
        if (getCacheStatus(currentTrack.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // The duration is scaled by 1000 to match the millisecond positions the bar shows
        // elsewhere, so 1800 becomes a max of 1800000. A duration of 0 keeps the previous max and
        // total.
        if (currentTrack.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(currentTrack.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(currentTrack.duration * 1000);
            }
        }

        // Restore the seek position saved in the cache
        updateProgressFromCache(currentTrack.uri);

        updateGotoItem();
        updateCacheMenuItems();
        // Runs last, so the service's live state overrides the cached status and position set
        // above.
        updateControls();

        final String activityTitle = getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
        final StringBuilder contentDescription = new StringBuilder("Podcast").append(" (")
                    .append(ActivityUtils.getActivityTitle(this, selectedIndex)).append(")");
    }

    /**
     * Without a bound cache service it reports NONE, so showTrack hides the download bar.
     */
    private CacheStatus getCacheStatus(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        } else {
            return CacheStatus.NONE;
        }
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adContainer);
    }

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
        return getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Finishes the activity before the base handling, so it closes rather than staying in the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
