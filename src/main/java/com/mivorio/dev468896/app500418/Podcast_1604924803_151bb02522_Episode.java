/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stream,
 * download, cancel, delete, rewind and share it. In onStart the activity binds to an audio
 * playback service and an audio cache service, then registers three local broadcast receivers;
 * onStop undoes all of this. The receivers refresh the seek bar, the play and pause buttons, the
 * status text, the download progress and the menu items. The field trackIndex names the episode on
 * screen. Most checks compare it with the service's playlist and current index to decide whether
 * the live playback position or a position saved in the cache applies. Each start of playback goes
 * through startPlayback, which picks direct play, cached play, streaming, or download-then-play.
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
 * Hooks such as applyColors, setContentLayout, getActivityTitle and isAdEnabled are overridden for
 * the base activity, which decides when to call them.
 */
public class Podcast_1604924803_151bb02522_Episode extends MivorioActivity {
    // Player type passed to the audio service for podcasts
    private static final int PLAYER_TYPE_PODCAST = 2;

    // Context menu item ids
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    /**
     * The context menu ids are added in onCreateContextMenu and matched in onContextItemSelected,
     * so each value must stay distinct from the others and from the ids the base class handles.
     */
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * Gates the download entries in both the context menu and onPrepareOptionsMenu. When it is
     * false, neither menu offers download, cancel or delete.
     */
    private static boolean downloadsEnabled = true;
    /**
     * The feature check in isAdEnabled is made against this shared helper.
     */
    private static MivorioActivity.AdHelper featureGate = new MivorioActivity.AdHelper();
    /**
     * Stays -1 until onCreate looks up the index of the podcast activity class. showTrack then
     * passes it to ActivityUtils.getActivityTitle.
     */
    int episodeCode = -1;
    /**
     * serviceBound becomes true only once onServiceConnected gets a live service.
     * serviceBindPending is set as soon as bindService is issued, so onStart does not bind twice,
     * and onStop still unbinds a connection that never completed.
     */
    private boolean serviceBound;
    private boolean serviceBindPending;
    /**
     * Index into playlist of the episode on screen, or -1 when none is shown. It is saved under
     * the "Track" key and compared with the service's currentIndex to tell whether the service is
     * on this episode.
     */
    private int trackIndex = -1;
    /**
     * Can be replaced by the service's own playlist instance when both describe the same list.
     * After that, index changes made by the service show up here directly, because both references
     * point to one object.
     */
    private Playlist playlist;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Same pattern as the audio flags: cacheBindPending blocks a second bind in onStart, and
     * cacheServiceBound marks that a connection exists even if its service reference came back
     * null.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindPending;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * The options menu items are captured in onCreateOptionsMenu and stay null until the menu is
     * first built. Every method that changes their visibility checks for null first.
     */
    private MenuItem gotoCurrentTrackItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private View buttonsView;
    private ProgressBar downloadProgressBar;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareAvailable = true;
    /**
     * Refreshed from PodcastPreferences in each onStart. It decides whether the play button
     * streams or downloads an uncached episode.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Used only to post the delayed status restore after a cached file has been deleted.
     */
    private final Handler handler = new Handler();
    private int tintColor = 0xDFFFFFFF;
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Connects this screen to the playback service and settles which playlist instance both sides
     * use, before any seek bar or button update relies on it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder exposes the service through a reference that can yield null. In that case
            // serviceBound stays false and nothing else runs.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null)
                return;

            serviceBound = true;

            // Runs before the playlist is reconciled, so it reflects the service's state as it
            // stands at connection time.
            setupSeekBar();

            // There are three cases: an idle service with no playlist receives ours, a matching
            // playlist is adopted from the service, and a different playlist replaces the
            // service's only when that service is not preparing, playing or paused.
            if (playlist != null) {
                // Take over the service playlist if it is the same, otherwise hand ours to an idle service
                final Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or absent service playlist counts as idle, so ours is handed over and
                // tagged with the podcast player type.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE_PODCAST;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {  // Same playlist or similar
                    // Adopting the service's instance keeps our current index and state identical
                    // to the service's, instead of a separate copy drifting apart.
                    playlist = servicePlaylist;
                } else if (servicePlaylist.state != AudioService.PlaybackState.Preparing && servicePlaylist.state != AudioService.PlaybackState.Playing && servicePlaylist.state != AudioService.PlaybackState.Paused) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE_PODCAST;
                }

                // The goto-current-track item depends on whether the service now holds our
                // playlist, so the menu is rebuilt.
                supportInvalidateOptionsMenu();

                // Blinking starts only when the service is paused on exactly this episode: the
                // same playlist index and the same item.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                    // If the service is paused on this track then blink the time
                    final AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(audioService.getCurrentItem()))
                        startTimeBlink();
                }
            } else {
                // Check the existing playlist and switch to it if possible
                final Playlist servicePlaylist = audioService.getPlaylist();
                // With no playlist of our own, the service's playlist is taken only if it is
                // non-empty, belongs to the podcast player type, and was created by this activity
                // class.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == PLAYER_TYPE_PODCAST) {
                    final String activityClass = getClass().getName();
                    // Matches when our full class name equals the stored class name, or when our
                    // class name contains the stored activity name.
                    if (activityClass.equals(servicePlaylist.activityClassName) || activityClass.contains(servicePlaylist.activityName)) {
                        // We have a match
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called only when the service connection drops unexpectedly. Clearing the reference
            // makes every later check treat playback as unavailable until the next bind.
            serviceBound = false;
            audioService = null;
        }
    };
    /**
     * Connects the cache service and, once a playlist exists, restores the status text, the seek
     * position and the cache menu items for the episode on screen.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            if (cacheService != null) {
                // The same two calls are repeated in onStart when the cache service is already
                // bound, so the cache file selection is renewed on every start.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604924803_151bb02522_cache.dat");

                if (playlist != null) {
                    // Check for restoring saved position
                    final AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        refreshCacheStatus(currentItem.uri);

                        // While the service is on this playlist and track, its live position wins
                        // and the saved one is ignored. Otherwise the position stored in the cache
                        // is shown.
                        final boolean playing = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!playing) {
                            // Restore the seek bar
                            restoreSavedProgress(currentItem.uri);
                        }
                    }

                    // Download, cancel and delete depend on the cache service, so their visibility
                    // can only be decided now that it is connected.
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };
    /**
     * Visibility flag toggled on each run of the blink runnable.
     */
    private boolean timeBlinkOn;
    /**
     * Each run of the runnable flips the current time text between visible and invisible, giving
     * the paused-time blink. stopTimeBlink always leaves the text visible again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (currentTimeText != null) {
                    currentTimeText.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                    timeBlinkOn = !timeBlinkOn;
                }
            }
    });
    private int backgroundColor;
    /**
     * Keeps the seek bar and time text in step with the service while it plays on this episode. It
     * reposts itself every 1000 ms only while the service reports playing, so pausing or stopping
     * ends the loop after one last update.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A missing seek bar, no service, or a service that is neither playing nor paused ends
            // the loop without rescheduling.
            if (seekBar == null || audioService == null || !(audioService.isPlaying() || audioService.isPaused()))
                return; // Not playing something so get lost

            // Positions from the service are shown only when the service holds this playlist and
            // is on this track. Otherwise a different episode's time would appear here.
            final boolean serviceSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            final boolean serviceMatchingTrack = serviceSamePlaylist && audioService.currentIndex == trackIndex;
            if (serviceMatchingTrack) {
                final int position = audioService.getPosition();
                // Positions are in milliseconds. A zero or negative value is shown as the start,
                // with the fixed text "0:00".
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            // When paused, one update has just run and no further one is queued. setupSeekBar
            // restarts the loop when playback resumes.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000L);
        }
    };
    /**
     * Checks if the media file is the current media file. If the file is empty
     * then it returns false.
     *
     * @param fileUrl The URL of the media file
     * @return True if the file is the same as the current file. False if it is different.
     */
    private boolean isCurrentFile(final String fileUrl) {
        if (fileUrl == null || fileUrl.length() == 0)
            return false;
        // getCurrentFileUrl returns an empty string when no item is at trackIndex. The empty check
        // above therefore keeps an empty incoming URL from ever counting as the current file.
        return fileUrl.equals(getCurrentFileUrl());
    }

    /**
     * Starts the audio service by sending a start intent. Then binds to the service
     * for updates and control.
     *
     * @param startIntent The intent used to start the service.
     */
    private void startAudioService(final Intent startIntent) {
        // The service is started before binding, so it keeps running on its own after this
        // activity unbinds in onStop.
        startService(startIntent);

        // Get the status of the service
        if (!serviceBound) {
            // The flag is set before bindService, so an onStop that arrives before the connection
            // still unbinds.
            serviceBindPending = true;
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            // An already bound service gets no new connection callback, so the seek bar is
            // refreshed here instead.
            setupSeekBar();
        }
    }

    /**
     * Gets the path to the current file that should be played.
     *
     * @return The current file path or an empty string if not available.
     */
    private String getCurrentFileUrl() {
        // Reads the item at trackIndex, not the playlist's current item. It is empty when there is
        // no playlist or trackIndex is out of range.
        if (playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }
        return "";
    }

    /**
     * Does nothing until the cache service is connected, so the status text keeps its previous
     * value.
     */
    private void refreshCacheStatus(final String fileUrl) {
        if (cacheService != null) {
            final CacheStatus status = cacheService.getStatus(fileUrl);
            setCacheStatusText(status);
        }
    }

    /**
     * Checks if the download of the file associated with the track can be started.
     * This means it is not queued, downloading, downloaded or playing.
     *
     * @param fileUrl The path to the file
     * @return True if file can be downloaded, false if it cannot.
     */
    private boolean canStartDownload(final String fileUrl) {
        // Without a cache service, a download is never offered.
        if (cacheService == null)
            return false;

        final CacheStatus status = cacheService.getStatus(fileUrl);
        // Any status not listed, such as NONE, CANCELLED or ERROR, allows a new download to start.
        return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }

    /**
     * Checks if the file is currently being downloaded.
     *
     * @param fileUrl The path to the file
     * @return True if file is downloading, false if it is not.
     */
    private boolean isDownloading(final String fileUrl) {
        if (cacheService == null)
            return false;
        // Only an active download counts. A queued file returns false here; isQueuedOrDownloading
        // covers that case.
        return cacheService.getStatus(fileUrl) == CacheStatus.DOWNLOADING;
    }

    /**
     * Checks if the file is in the queue or is downloading.
     *
     * @param fileUrl The path to the file
     * @return True if file is in queue or is downloading, false if it is not.
     */
    private boolean isQueuedOrDownloading(final String fileUrl) {
        if (cacheService == null)
            return false;
        final CacheStatus status = cacheService.getStatus(fileUrl);
        // The context menu uses this broader check to decide when cancel is offered.
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    private void restoreSavedProgress(final String fileUrl) {
        if (cacheService != null) {
            final int savedProgress = cacheService.getPosition(fileUrl);
            // Only positive saved progress is applied. A zero or missing value puts the seek bar
            // and time text back to the start.
            if (savedProgress > 0) {
                // getSeekBar looks the view up on demand, because onStop clears the cached
                // reference.
                final SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(savedProgress);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(savedProgress));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Updates the cache menu items based on if the file has been cached,
     * is in the queue or is downloading.
     */
    private void updateCacheMenuItems() {
        // Visibility is recomputed from the cache service and the episode on screen. The options
        // menu is invalidated only when at least one item actually changed.
        boolean update = false;
        // With no cache service or playlist, all three cache items are hidden, since their actions
        // would have no file or service to act on.
        if (cacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                update = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                update = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                update = true;
            }
        } else {
            final String fileUrl = getCurrentFileUrl();
            final AudioItem item = playlist.getItem(trackIndex);
            // Download and cancel both require an item that is downloadable and not yet cached.
            final boolean isCachable = item != null && item.isDownloadable() && !cacheService.isCached(fileUrl);

            if (downloadItem != null) {
                final boolean itemVisible = downloadItem.isVisible();
                // Download needs a status that allows a new start. A queued, downloading,
                // downloaded or playing file hides it.
                final boolean showItem = isCachable && canStartDownload(fileUrl);
                if (itemVisible != showItem) {
                    downloadItem.setVisible(showItem);
                    update = true;
                }
            }
            if (cancelDownloadItem != null) {
                final boolean itemVisible = cancelDownloadItem.isVisible();
                // Cancel here appears only while the file is actively downloading.
                // onPrepareOptionsMenu also shows it for queued files, so the two can briefly
                // differ until the menu is prepared again.
                final boolean showItem = isCachable && isDownloading(fileUrl);
                if (itemVisible != showItem) {
                    cancelDownloadItem.setVisible(showItem);
                    update = true;
                }
            }
            if (deleteItem != null) {
                final boolean itemVisible = deleteItem.isVisible();
                // Delete appears only for a downloadable item that is already in the cache.
                final boolean showItem = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFileUrl());
                if (itemVisible != showItem) {
                    deleteItem.setVisible(showItem);
                    update = true;
                }
            }
        }
        // The rebuild is skipped when nothing changed, so frequent progress broadcasts do not keep
        // rebuilding the menu.
        if (update)
            supportInvalidateOptionsMenu();
    }

    /**
     * The context menu can be built again for the same menu object, and the lookup by id keeps
     * each entry from being added twice.
     */
    private static void addMenuItem(final ContextMenu menu, final int itemId, final int stringResId) {
        final MenuItem item = menu.findItem(itemId);
        if (item == null)
            menu.add(Menu.NONE, itemId, Menu.NONE, stringResId);
    }

    /**
     * The bar is shown while progress is below max and hidden once it reaches it. For example, 500
     * of 1000 shows the bar, 1000 of 1000 hides it, and 0 of 0 also hides it.
     */
    private void showDownloadProgress(final int progress, final int max) {
        if (downloadProgressBar == null)
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgressBar != null) {
            downloadProgressBar.setMax(max);
            downloadProgressBar.setProgress(progress);
            downloadProgressBar.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps a playback state broadcast onto the buttons, the seek bar, the time blink and the
     * status text. Stopped resets the seek bar to 0, and Paused blinks the time.
     */
    private void updatePlaybackState(final AudioService.PlaybackState state) {
        updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
        CacheStatus status;
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            stopTimeBlink();
            // The cache status, such as DOWNLOADED or STREAMING, is preferred. PLAYING is shown
            // only when the cache reports NONE for the file.
            status = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
            setCacheStatusText(status);
        } else if (state == AudioService.PlaybackState.Paused) {
            startTimeBlink();
            status = CacheStatus.PAUSED;
            setCacheStatusText(status);
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopTimeBlink();
            status = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
            setCacheStatusText(status);
        } else if (state == AudioService.PlaybackState.Preparing) {
            // Buffering is announced only for a downloadable episode not yet in the cache. Local,
            // cached and live items keep their current text while preparing.
            stopTimeBlink();
            // Indicate that the stream is buffering
            if (playlist != null) {
                final AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null && currentItem.isDownloadable() && (cacheService == null || !cacheService.isCached(currentItem.uri)))
                    setStatusMessage(getString(R.string.buffering));
            }
        }
    }

    /**
     * Without a URL, cache service or playlist, nothing is saved. The playback position is stored
     * with the status only when the service is on this track.
     */
    private void saveCacheStatus(final String fileUrl, final CacheStatus newStatus) {
        if (fileUrl != null && cacheService != null && playlist != null) {
            // -1 means no audio service on this track. In that case only the status is stored, and
            // any saved position is left alone.
            final int position = isPlayingThisTrack() ? audioService.getPosition() : -1;
            // Example: the service on this track at 42000 ms stores DOWNLOADED with 42000. The
            // service elsewhere stores DOWNLOADED and keeps the old position.
            if (position != -1)
                cacheService.setPositionAndStatus(fileUrl, position, newStatus);
            else
                cacheService.setStatus(fileUrl, newStatus);
        }
    }

    /**
     * Branches in order: local or asset files play directly; live or non-downloadable items stop
     * here; a missing cache service shows an error; cached files play; stream mode streams;
     * otherwise the file is downloaded first. An invalid trackIndex or missing playlist does
     * nothing.
     */
    private void startPlayback(final PlayerType mode) {
        if (playlist == null || !playlist.isValidIndex(trackIndex))
            return;

        // The service is given this playlist and set to autoplay before the PLAY intent, so the
        // TRACK_INDEX extra refers to our list.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE_PODCAST;
            audioService.setAutoPlay(true);
        }

        final AudioItem item = playlist.getItem(trackIndex);
        if (item == null)
            return;

        if (item.isLocalFile() || item.isAsset()) {
            // Local media is played directly
            final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
            // The seek bar position is also written to the cache, so the stored position matches
            // where playback starts. Without a seek bar it is 0.
            final int seekTo = getSeekProgress();
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            if (cacheService != null)
                cacheService.setPosition(item.uri, seekTo);
            setCacheStatusText(CacheStatus.PLAYING);
            startAudioService(startIntent);
            return;
        }

        // Only downloadable, non-live items go on to the cache branches below.
        if (item.isLiveStream() || !item.isDownloadable())
            return;

        if (cacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }

        // A cached file plays without downloading again, starting from the seek bar position.
        if (cacheService.isCached(item.uri)) {
            final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
            final int seekTo = getSeekProgress();
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            cacheService.setPosition(item.uri, seekTo);
            // The label is STREAMING only when the service is already streaming this same file.
            // Otherwise it is PLAYING.
            setCacheStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
            startAudioService(startIntent);
            return;
        }

        // Stream mode plays the remote file without caching it first.
        if (mode == PlayerType.STREAM) {
            final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
            final int seekTo = getSeekProgress();
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            cacheService.setPosition(item.uri, seekTo);
            // The reverse of the cached case: PLAYING only when the service is already playing
            // this file from local storage. Otherwise it is STREAMING.
            setCacheStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
            startAudioService(startIntent);
            return;
        }

        // Download the file first and play it when it is ready
        if (canStartDownload(item.uri)) {
            // In download-first mode, the seek bar position is saved before the download request.
            // A false result from download, or missing storage, is reported in a toast.
            final String fileUrl = item.uri;
            if (fileUrl != null && fileUrl.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {
                    cacheService.setPosition(item.uri, getSeekProgress());
                    if (!cacheService.download(fileUrl, true))
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fills every view for the episode at the given index and then brings the buttons and status
     * into line with the service. An index with no item leaves the screen and trackIndex as they
     * were.
     */
    private void showTrack(final int trackIndex) {
        // Update the current track index variable before it gets used
        if (playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            if (item == null)
                return;

            // trackIndex is updated before any helper runs, because getCurrentFileUrl and the
            // cache checks all read it.
            this.trackIndex = trackIndex;

            final String title = item.title;
            final String description = item.description;
            // artist is fixed to empty here, so the artist heading, line and text are always
            // hidden by the branch below.
            final String artist = "";
            final String dateString;

            if (item.date != null && item.date.length() > 0) {
                // A date that parses is shown relative to now, for example a few hours ago, with
                // months abbreviated. A date that does not parse is shown as the raw string.
                final Date pubDate = DateParser.parse(item.date);
                final Date now = new Date();
                if (pubDate != null)
                    dateString = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                else
                    dateString = item.date;
            } else {
                dateString = "";
            }

            // Main title
            final TextView extendedTextView = (TextView) findViewById(R.id.title_text);
            if (extendedTextView != null)
                extendedTextView.setText(title);

            final TextView trackTextView = (TextView) findViewById(R.id.track_text);
            if (this.trackIndex != -1 && playlist != null) {
                // The count is 1-based. For example, index 0 in a five-item playlist formats
                // x_of_y with 1 and 5.
                final String trackCountText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());

                if (trackTextView != null) {
                    trackTextView.setText(trackCountText);
                    trackTextView.setVisibility(View.VISIBLE);
                }
            } else if (trackTextView != null) {
                trackTextView.setVisibility(View.GONE);
            }

            // Show date
            final TextView dateTextView = (TextView) findViewById(R.id.date_text);
            // An empty date hides the date view instead of showing a blank line.
            if (dateString == null || dateString.length() <= 0) {
                if (dateTextView != null)
                    dateTextView.setVisibility(View.GONE);
            } else {
                if (dateTextView != null) {
                    dateTextView.setText(dateString);
                    dateTextView.setVisibility(View.VISIBLE);
                }
            }

            // Description
            final TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
                // A missing description shows the no_description text.
                descriptionText.setText(description == null ? getString(R.string.no_description) : description);
            }

            // Show artist info
            final TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
            final View artistLine = findViewById(R.id.artist_line);
            final TextView artistText = (TextView) findViewById(R.id.artist_text);

            if (artist.length() > 0) {
                if (artistHeadingText != null)
                    artistHeadingText.setVisibility(View.VISIBLE);
                if (artistLine != null)
                    artistLine.setVisibility(View.VISIBLE);
                if (artistText != null) {
                    artistText.setText(artist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingText != null)
                    artistHeadingText.setVisibility(View.GONE);
                if (artistLine != null)
                    artistLine.setVisibility(View.GONE);
                if (artistText != null)
                    artistText.setVisibility(View.GONE);
            }

            // Check on status
            refreshCacheStatus(item.uri);

            // Hide any download progress bars
            if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
                hideDownloadProgress();

            // The item duration is scaled by 1000 into the seek bar's millisecond range. For
            // example, 90 gives a max of 90000. A zero duration leaves the previous max and total
            // text.
            if (item.duration > 0) {
                setTotalTimeText(FormatUtils.formatDuration(item.duration));
                if (getSeekBar() != null)
                    seekBar.setMax(item.duration * 1000);
            }

            // Set the progress bar and the current position
            restoreSavedProgress(item.uri);

            // The goto item may need to appear now that a different track than the service's is on
            // screen.
            updateGotoMenuItem();

            // Update the option menu items
            updateCacheMenuItems();

            // Update the UI based on audio service state
            syncPlayerState();

            getString(R.string.Podcast_1604924803_151bb02522_activity_title);
            new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, episodeCode)).append(")");
        }
    }

    /**
     * The item is shown only when the service holds this playlist and its current track differs
     * from the one on screen. The menu is invalidated only on a change.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentTrackItem != null) {
            final boolean itemVisible = gotoCurrentTrackItem.isVisible();
            final boolean showMenu = audioService != null && trackIndex != -1 && isPlaylistLoadedInService() && !isCurrentTrackSelected();
            if (itemVisible != showMenu) {
                gotoCurrentTrackItem.setVisible(showMenu);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Compares content through isSamePlaylist, not references, so a copy of the same list still
     * counts as loaded.
     */
    private boolean isPlaylistLoadedInService() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True when the playlist's current index equals the track on screen. Once the playlist
     * instance is shared with the service, that index is the service's.
     */
    private boolean isCurrentTrackSelected() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Uses the cached progress bar reference when set, or looks it up.
     */
    private void hideDownloadProgress() {
        if (downloadProgressBar == null)
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgressBar != null)
            downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * NONE stands in while the cache service is unbound, which never equals DOWNLOADING, so
     * callers then hide the progress bar.
     */
    private CacheStatus getCacheStatus(final String fileUrl) {
        if (cacheService != null)
            return cacheService.getStatus(fileUrl);
        return CacheStatus.NONE;
    }

    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Supplies the start position for every PLAY intent. Without a seek bar, playback starts from
     * 0.
     */
    private int getSeekProgress() {
        final SeekBar seekBar = getSeekBar();
        if (seekBar != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * Pauses only when the service holds this playlist and is on this track, so pressing pause for
     * one episode never pauses another.
     */
    private void pausePlayback() {
        final boolean serviceSamePlaylist = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        final boolean serviceMatchingTrack = serviceSamePlaylist && audioService.currentIndex == trackIndex;

        // Check if the service does not have the current playlist
        if (!serviceSamePlaylist || !serviceMatchingTrack)
            return;

        // PAUSED is written to the cache before the PAUSE intent is sent.
        if (cacheService != null)
            cacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);

        final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);

        startService(startIntent);
    }

    /**
     * Looks the view up once and keeps it. setCurrentTimeText, setTotalTimeText, getSeekBar and
     * the button fields all follow this lazy lookup.
     */
    private void setCurrentTimeText(final String timeInfo) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null)
            currentTimeText.setText(timeInfo);
    }

    private void setTotalTimeText(final String timeInfo) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null)
            totalTimeText.setText(timeInfo);
    }

    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Exactly one of play and pause is visible. The clickable buttons container gets the matching
     * listener, so tapping it toggles playback.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the status text based on the caching status of the current media file.
     *
     * @param status The cache status of the current media file.
     */
    private void setCacheStatusText(final CacheStatus status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the text instead of showing a label. Every other status
            // shows its label.
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    private CacheStatus resolveCacheStatus(final String fileUrl, final CacheStatus defaultStatus) {
        CacheStatus status;
        // Example: the cache reports DOWNLOADED, so DOWNLOADED is returned. The cache reports
        // NONE, or there is no cache service, so defaultStatus is returned.
        status = cacheService != null ? cacheService.getStatus(fileUrl) : CacheStatus.NONE;
        if (status == CacheStatus.NONE)
            status = defaultStatus;
        return status;
    }

    /**
     * Does the same state mapping as updatePlaybackState, but reads the state from the bound
     * service instead of a broadcast. It does nothing while unbound.
     */
    private void syncPlayerState() {
        if (audioService != null) {
            final boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);

            final AudioService.PlaybackState state = audioService.getState();

            if (state == AudioService.PlaybackState.Playing) {
                CacheStatus status;
                setupSeekBar();
                stopTimeBlink();
                status = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.PLAYING);
                setCacheStatusText(status);
            } else if (state == AudioService.PlaybackState.Paused) {
                startTimeBlink();
                CacheStatus status;
                status = CacheStatus.PAUSED;
                setCacheStatusText(status);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopTimeBlink();
                CacheStatus status;
                status = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.STOPPED);
                setCacheStatusText(status);
            } else if (state == AudioService.PlaybackState.Preparing) {
                stopTimeBlink();
                // Indicate that the stream is buffering
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.uri)))
                        setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Sets the status message in the TextView widget.
     *
     * @param status The message to set.
     */
    private void setStatusMessage(final String status) {
        // Sets free text, such as buffering or download progress, where setCacheStatusText would
        // show a status label.
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(status);
    }

    /**
     * Puts the seek bar and the time text back to the start.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Always looks the seek bar up again rather than using the cached field, since onStop clears
     * it. It does nothing until the audio service is bound.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            final boolean serviceSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            final boolean serviceMatchingTrack = serviceSamePlaylist && audioService.currentIndex == trackIndex;
            // Service values are used only when the service is prepared and on this playlist and
            // track. Otherwise the position saved in the cache is shown.
            if (audioService.isPrepared() && serviceMatchingTrack) {
                seekBar.setMax(audioService.getDuration());   // From Service
                final int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                // The total time is shown from the service's duration in milliseconds, or "0:00"
                // when that is not positive.
                int duration = audioService.getDuration();
                setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                // Starts the once-per-second progress loop while playing.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            } else {
                final AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && item != null) {
                    final int savedProgress = cacheService.getPosition(item.uri);
                    if (savedProgress > 0) {
                        seekBar.setProgress(savedProgress);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(savedProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // With no cache service or item, only the bar is reset and the time text keeps
                    // its previous value.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Only user drags act. Programmatic setProgress calls also trigger this
                    // callback and are ignored.
                    if (fromUser && audioService != null) {
                        final boolean serviceSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        final boolean serviceMatchingTrack = serviceSamePlaylist && audioService.currentIndex == trackIndex;
                        // The service seeks only when it is on this playlist and track. The new
                        // position is still shown and saved in the cache, so a later play starts
                        // there.
                        if (serviceSamePlaylist && serviceMatchingTrack)
                            audioService.seekTo(progress);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null)
                            cacheService.setPosition(getCurrentFileUrl(), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });

            // Pause is shown only when the service is playing this very track, not merely playing
            // something.
            updatePlayPauseButtons(audioService.isPlaying() && serviceSamePlaylist && serviceMatchingTrack);
        }
    }

    private void startTimeBlink() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    private void stopTimeBlink() {
        // Nothing happens when the time view has not been looked up yet. When it has, the text is
        // left visible, so stopping mid-blink never leaves it hidden.
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void applyColors(final int mainColor, final int textColor) {
        // A mainColor of -1 leaves the backgrounds untouched and only applies the text tint.
        boolean fullColor = mainColor != -1;

        if (fullColor) {
            backgroundColor = mainColor;
            // Color the seek bar area
            final LinearLayout musicControlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsView != null)
                musicControlsView.setBackgroundColor(backgroundColor);
            // Color the header
            final LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(backgroundColor);
        }

        // Color the various components
        applyThemeColor(textColor);
    }

    private void applyThemeColor(int color) {
        // With -1, the text color of the toolbar theme is used. If that theme attribute is not
        // found, tintColor keeps its previous value.
        if (color == -1) {
            // Use the color of the toolbar theme
            final int resource = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resource != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resource));
                tintColor = color;
            }
        } else {
            tintColor = color;
        }

        // The play and pause icons are tinted with SRC_IN, so only their shapes take the tint
        // color.
        final ImageView playTint = (ImageView) findViewById(R.id.play);
        if (playTint != null) {
            playTint.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseTint = (ImageView) findViewById(R.id.pause);
        if (pauseTint != null) {
            pauseTint.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView currentTimeTint = (TextView) findViewById(R.id.time_current);
        if (currentTimeTint != null) {
            currentTimeTint.setTextColor(tintColor);
        }
        final TextView statusTextTint = (TextView) findViewById(R.id.status_text);
        if (statusTextTint != null) {
            statusTextTint.setTextColor(tintColor);
        }
        final TextView totalTimeTint = (TextView) findViewById(R.id.time_total);
        if (totalTimeTint != null) {
            totalTimeTint.setTextColor(tintColor);
        }
        TextView text = (TextView) findViewById(R.id.track_text);
        if (text != null)
            text.setTextColor(tintColor);
        text = (TextView) findViewById(R.id.date_text);
        if (text != null)
            text.setTextColor(tintColor);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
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
        return getString(R.string.Podcast_1604924803_151bb02522_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // The ad check asks the shared helper with the key "none".
        return featureGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        // The banner goes into contentAdLayout after the base class has loaded its ads.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, so the activity always closes.
        finish();
        super.onBackPressed();
    }

    /**
     * Most cases return true directly. Streaming, playing, and a download-and-play with an item
     * found leave the switch and return true at the end.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // Each download-and-play gets a new request code for its pending intent,
                        // so pending intents for earlier downloads are not reused.
                        final int requestCode = RequestCodes.next();
                        final PendingIntent autoPlay = Podcast_1604924803_151bb02522.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);

                        // When the cache service is bound, it is called directly. Otherwise a
                        // DOWNLOAD intent starts the service with the URL, the autoplay flag and
                        // the pending intent.
                        if (cacheService != null) {
                            cacheService.download(getCurrentFileUrl(), false, true, autoPlay);
                            break;
                        }
                        final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlay);

                        startService(startIntent);
                        break;
                    }
                }
                return true;
            // A plain download uses the same two routes with autoplay off.
            case MENU_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false);
                } else {
                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                    startService(startIntent);
                }
                return true;
            case MENU_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            case MENU_STREAM:
                startPlayback(PlayerType.STREAM);
                break;
            case MENU_PLAY:
                startPlayback(playbackMode);
                break;
            // Pause applies only when the service is on this track.
            case MENU_PAUSE:
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;
            // Stop is sent only when the service holds this playlist.
            case MENU_STOP:
                if (isPlaylistLoadedInService()) {
                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(startIntent);
                }
                return true;
            // Seeks the service to 0 and saves 0 for the playlist's current item. The visible seek
            // bar is reset only when the service is on the track shown.
            case MENU_REWIND:
                if (isPlaylistLoadedInService()) {
                    audioService.seekTo(0);

                    // Make sure the cache service knows about the position
                    if (cacheService != null && playlist != null) {
                        final AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null)
                            cacheService.setPosition(audioItem.uri, 0);
                    }

                    // Update if it is visible
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            // Deletes through the bound service, or through a DELETE intent to start one.
            case MENU_DELETE:
                if (cacheService != null) {
                    cacheService.delete(getCurrentFileUrl());
                } else {
                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());

                    startService(startIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }

        // Reached only by cases that break out of the switch.
        getString(R.string.Podcast_1604924803_151bb02522_activity_title);
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every receiver is registered on this local manager, which only delivers broadcasts sent
        // inside this app.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924803_151bb02522_activity_title);

        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            // The controls layout is inflated into the stub. With NO_ID, the inflated layout keeps
            // its own root id rather than taking the stub's.
            musicControls.setLayoutResource(R.layout.episode_controls);
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            if (inflated == null)
                musicControls.setVisibility(View.GONE);
        }
        // Play, pause and the buttons container all open the playback context menu on a long
        // press.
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

        // Determine the current activity class if possible
        if (episodeCode == -1)
            episodeCode = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924803_151bb02522");

        // Restore from a previous instance if possible
        if (savedInstanceState != null) {
            // The index saved in onSaveInstanceState is restored.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }

        // Restore from the intent (for call from another activity)
        if (playlist != null && trackIndex == -1) {
            // When a playlist is set and no track was restored, the TRACK_INDEX extra picks the
            // episode and the playlist manager supplies the playlist.
            final Intent intent = getIntent();
            if (intent != null) {
                final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604924803_151bb02522_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 selects the toolbar theme's text color for the initial tint.
        applyThemeColor(-1);
    }

    /**
     * The menu is built only when both the cache service and a playlist are present. Downloadable
     * uncached episodes get download, cancel, stream, pause and stop entries; other episodes get
     * play, pause and stop. Rewind and delete are added in either case when they apply.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null)
            return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            final AudioItem item = playlist.getItem(trackIndex);
            // This branch covers downloadable episodes not yet cached. The else branches cover
            // cached, local and non-downloadable episodes.
            if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentFileUrl())) {
                if (downloadsEnabled && canStartDownload(getCurrentFileUrl())) {
                    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentFileUrl()))
                    addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);

                // NONE is passed as the default, so an unknown status keeps stream available.
                final CacheStatus status = resolveCacheStatus(getCurrentFileUrl(), CacheStatus.NONE);
                // Stream is withheld while the file is streaming, downloading, downloaded, playing
                // or paused.
                if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING || status == CacheStatus.PAUSED) {
                    // In these status conditions we do not want to show the stream option
                } else {
                    addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                }

                if (isPlayingThisTrack() && audioService.isPlaying())
                    addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);

            } else if (audioService == null) {
                // With no service bound, isPlayingThisTrack is false, so Play is always added
                // here.
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                }
            } else {
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                }
                if (isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }
            }
            // Rewind is offered only when the seek bar is past the start.
            if (seekBar != null) {
                if (seekBar.getProgress() > 0)
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            }
            // Delete appears for any cached file, even in the download branch above.
            if (cacheService.isCached(getCurrentFileUrl()))
                addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The references are kept so later updates can change visibility without rebuilding the
        // menu.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // Share is pinned to the action bar with its icon when sharing is available, and removed
        // otherwise.
        if (shareAvailable) {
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

        // The base class's createOptionsMenu decides the final return value.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // The blink timer is stopped so it does not keep running after the activity is gone.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    /**
     * A new intent replaces the stored one. The playlist manager's playlist is used when present,
     * and a TRACK_INDEX extra moves the screen to that episode.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        if (intent == null)
            return;
        setIntent(intent);
        final Playlist playlist = Podcast_1604924803_151bb02522_PlaylistManager.getCurrentPlaylist();
        if (playlist != null)
            this.playlist = playlist;
        final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        if (trackIndex != -1)
            showTrack(trackIndex);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.preferences: {
                final Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                return true;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    // A current index of -1 means no track is current, which is reported in a
                    // toast.
                    final int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex == -1)
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    else
                        showTrack(currentIndex);
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.download: {
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false);
                } else {
                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                    startService(startIntent);
                }
                return true;
            }
            case R.id.cancel_download: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                return true;
            }
            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.delete(getCurrentFileUrl());
                } else {
                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUrl());

                    startService(startIntent);
                }
                return true;
            }
            // Same rewind sequence as the context menu entry.
            case R.id.rewind: {
                if (isPlaylistLoadedInService()) {
                    audioService.seekTo(0);

                    // Make sure the cache service knows about the position
                    if (cacheService != null && playlist != null) {
                        final AudioItem item = playlist.getCurrentItem();
                        if (item != null)
                            cacheService.setPosition(item.uri, 0);
                    }

                    // Update if it is visible
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            }
            case R.id.stop: {
                if (isPlaylistLoadedInService()) {
                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(startIntent);
                }
                return true;
            }
            // The share text combines the title with whichever of artist, album and date exist,
            // then the URI. For example, title T, artist A, album B gives "T (A, B) " followed by
            // the URI. Without a playlist the window title is used; without an item the text is
            // empty.
            case R.id.share: {
                String shareBody;

                final String defaultTitle = getTitle().toString();
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        final String title = item.title;
                        final String artist;
                        final String album;
                        final String pubDate;
                        final boolean hasArtist;
                        final boolean hasAlbum;
                        final boolean hasDate;

                        artist = item.artist;
                        album = item.album;
                        pubDate = item.date;

                        hasArtist = artist != null && artist.length() > 0;
                        hasAlbum = album != null && album.length() > 0;
                        hasDate = pubDate != null && pubDate.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            StringBuilder builder = new StringBuilder(title).append(" (");
                            if (hasArtist) {
                                builder.append(artist);
                                if (hasAlbum)
                                    builder.append(", ").append(album);
                                // The date is appended only if it parses. An unparseable date adds
                                // nothing.
                                if (hasDate) {
                                    final Date date = DateParser.parse(pubDate);
                                    if (date != null)
                                        builder.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                }
                            } else if (hasAlbum) {
                                builder.append(album);
                                if (hasDate) {
                                    final Date date = DateParser.parse(pubDate);
                                    if (date != null)
                                        builder.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                }
                            } else if (hasDate) {
                                final Date date = DateParser.parse(pubDate);
                                if (date != null)
                                    builder.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                            }
                            builder.append(")");
                            shareBody = builder.toString();
                        } else {
                            shareBody = title;
                        }
                        shareBody += " ";
                        shareBody += item.uri;
                    } else {
                        shareBody = "";
                    }
                } else {
                    shareBody = defaultTitle;
                }

                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The combined text is wrapped in the listening_to string and sent as plain text.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareBody));
                startActivity(sharingIntent);
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Visibility is recomputed on every prepare. Goto shows when the service holds this playlist,
     * has a current track, and that track differs from the one on screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (gotoCurrentTrackItem != null) {
            if (playlist == null || audioService == null) {
                gotoCurrentTrackItem.setVisible(false);
            } else {
                final boolean serviceSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentIndex = playlist.getCurrentIndex();
                final boolean showMenu;
                showMenu = serviceSamePlaylist && currentIndex != -1 && currentIndex != trackIndex;
                gotoCurrentTrackItem.setVisible(showMenu);
            }
        }

        if (downloadsEnabled) {
            if (cacheService != null && playlist != null) {
                final String fileUrl = getCurrentFileUrl();
                final AudioItem item = playlist.getItem(trackIndex);
                final boolean isCachable = item != null && item.isDownloadable() && !cacheService.isCached(fileUrl);
                if (downloadItem != null)
                    downloadItem.setVisible(isCachable && canStartDownload(fileUrl));
                // Unlike updateCacheMenuItems, cancel here also shows while the file is only
                // queued.
                if (cancelDownloadItem != null)
                    cancelDownloadItem.setVisible(isCachable && isQueuedOrDownloading(fileUrl));
                if (deleteItem != null)
                    deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentFileUrl()));
            } else {
                if (downloadItem != null)
                    downloadItem.setVisible(false);
                if (cancelDownloadItem != null)
                    cancelDownloadItem.setVisible(false);
                if (deleteItem != null)
                    deleteItem.setVisible(false);
            }
        } else {
            if (downloadItem != null)
                downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(false);
            if (deleteItem != null)
                deleteItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        // After a stop, the playlist is recovered from the playlist manager.
        if (playlist == null) {
            // Try to recover the current playlist
            playlist = Podcast_1604924803_151bb02522_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A restored trackIndex wins. Otherwise the intent's TRACK_INDEX extra selects the
            // episode.
            if (trackIndex != -1) {
                // Load up the last track
                showTrack(trackIndex);
            } else {
                final Intent intent = getIntent();
                if (intent != null) {
                    final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                        showTrack(trackIndex);
                }
            }
        }

        // Reread on every start so a preferences change applies when returning from that screen.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // Get the status of the service
        if (!serviceBound && !serviceBindPending) {
            // The audio service is only bound here, not started. Playback later starts it through
            // startAudioService.
            serviceBindPending = true;
            final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", PLAYER_TYPE_PODCAST);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheBindPending) {
            cacheBindPending = true;
            final Intent cacheStartIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            startService(cacheStartIntent);
            // The cache service is both started and bound, and BIND_IMPORTANT raises its priority
            // while this screen is bound.
            bindService(cacheStartIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924803_151bb02522_cache.dat");
        }

        // Register to receive updates
        if (audioReceiver == null) {
            // Each receiver is registered only when its field is null. onStop unregisters and
            // clears the field, so every start registers exactly once.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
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
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Runs last, so the playlist and track restored above are in place.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Release the cache service
        AudioCacheService.release(this, cacheService);

        // Unbinds even when only pending, matching the bindService issued in onStart.
        if (serviceBound || serviceBindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The cached views are dropped so the next lookups find the current views.
        statusText = null;
        seekBar = null;
    }

    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Plays using the mode read from preferences.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            startPlayback(playbackMode);
            getString(R.string.Podcast_1604924803_151bb02522_activity_title);
        }
    }

    /**
     * Reacts to playback broadcasts from the audio service. State changes apply only to this
     * screen's episode; position updates and track changes follow the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String savedState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // A broadcast for another player type, a missing item, or a current track that is
                // not this screen's resets the controls to stopped instead of mirroring the
                // service.
                if (playerType != PLAYER_TYPE_PODCAST || playlist == null || item == null || playlist.getCurrentIndex() != trackIndex || !item.isSameAs(playlist.getCurrentItem())) {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopTimeBlink();
                    return;
                }

                // valueOf requires the STATE extra to be an exact PlaybackState name. Any other
                // string throws.
                updatePlaybackState(AudioService.PlaybackState.valueOf(savedState));
                if (AudioService.PlaybackState.valueOf(savedState) == AudioService.PlaybackState.Playing)
                    updateGotoMenuItem();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                final String intentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions are applied only for the file on screen, and are also saved in the
                // cache.
                if (isCurrentFile(intentFile)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }

                    // Make sure the cache service knows about the position
                    if (cacheService != null) {
                        cacheService.setPosition(intentFile, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Do nothing for podcast episodes
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Follows the service to its new track only while the service holds this playlist
                // and the index differs from the one shown.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (trackIndex != Podcast_1604924803_151bb02522_Episode.this.trackIndex
                        && isPlaylistLoadedInService())
                    showTrack(trackIndex);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action) && audioService != null) {
                // The error status is shown only while the audio service is bound.
                setCacheStatusText(CacheStatus.ERROR);
            }
        }
    }

    /**
     * Reports file downloads for the episode on screen: progress text and bar, cancellation and
     * errors.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                    // With a known total, the byte range and bar are shown, for example 2048 of
                    // 4096 fills half the bar. An unknown total shows only the bytes so far.
                    if (totalBytes > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        showDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    setCacheStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    // A non-empty error message is shown. Otherwise the generic ERROR label is
                    // used.
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setCacheStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * Follows cache service events for the episode on screen and keeps the status text and cache
     * menu items in step.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only loads of the shared file or this podcast's own cache file refresh the menu.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924803_151bb02522_cache.dat")))
                    updateCacheMenuItems();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl()))
                    updateCacheMenuItems();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // A finished or already cached download hides the bar and records DOWNLOADED,
                // together with the playback position when the service is on this track.
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    setCacheStatusText(CacheStatus.DOWNLOADED);
                    saveCacheStatus(fromUrl, CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    // The deleted message stays for 4500 ms. The status is then restored from the
                    // playing or paused state, or from the cache, and the menu is refreshed.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        setCacheStatusText(CacheStatus.PLAYING);
                                    else if (audioService.isPaused())
                                        setCacheStatusText(CacheStatus.PAUSED);
                                    else if (cacheService != null)
                                        setCacheStatusText(cacheService.getStatus(getCurrentFileUrl()));
                                } else if (cacheService != null)
                                    setCacheStatusText(cacheService.getStatus(getCurrentFileUrl()));
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604924803_151bb02522_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    setCacheStatusText(CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setCacheStatusText(CacheStatus.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast names the file in the FILE extra rather than FROM_URI.
                final String fromUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fromUrl != null && fromUrl.length() > 0 && fromUrl.equals(getCurrentFileUrl())) {
                    final String savedState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (savedState != null) {
                        // valueOf requires the STATUS extra to be an exact CacheStatus name. Any
                        // other string throws.
                        final CacheStatus state = CacheStatus.valueOf(savedState);
                        setCacheStatusText(state);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }
}
