/*
 * Shows one podcast episode from a playlist and controls its playback and offline caching through
 * two bound services, AudioService and AudioCacheService. onStart takes the playlist from
 * Podcast_1604923279_9dff33cc4f_PlaylistManager, picks the track index from saved state or the
 * launching intent, binds both services and registers three local broadcast receivers, and onStop
 * undoes each of these steps. Play and pause buttons, the long-press context menu and the options
 * menu become direct service calls or service intents. The receivers send service events back into
 * the status text, seek bar, play/pause buttons and menu item visibility, mostly after matching
 * the event's URI against the track at trackIndex. The services and the playlist can be null at
 * any moment, so nearly every method checks them before use.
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

public class Podcast_1604923279_9dff33cc4f_Episode extends MivorioActivity {

    /**
     * One instance shared by every copy of this activity, since it is static; isAdEnabled is its
     * only user here.
     */
    private static AdHelper adController = new AdHelper();
    /**
     * Stays -1 until onCreate finds this activity's index with ActivityUtils.indexOfActivityClass;
     * loadTrack passes it to ActivityUtils.getActivityTitle.
     */
    int contentId = -1;
    /**
     * Index into playlist of the episode on screen, with -1 meaning none is selected yet.
     * onSaveInstanceState stores it under STATE_TRACK_INDEX. It is compared with the playlist's
     * and the service's current index to decide whether an event concerns this screen.
     */
    private int trackIndex = -1;
    /**
     * Flipped on every blink tick, so the current-time text is alternately shown and hidden while
     * playback is paused.
     */
    private boolean blinkVisible;
    /**
     * When false, onCreateOptionsMenu removes the share item rather than pinning it to the action
     * bar.
     */
    private boolean isShareEnabled = true;
    /**
     * Starts as STREAM and is replaced in onStart by the preference from
     * PodcastPreferences.getPlayerType; the play button and the PLAY_CACHED context item both pass
     * it to playTrack.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Runs the delayed status restore that the cache DELETED event schedules.
     */
    private final Handler handler = new Handler();
    /**
     * Only written by applyColors, and only when the chrome colour is not -1.
     */
    private int backgroundColor;
    /**
     * Tint for the play/pause icons and the text views; applyThemeColor replaces it with either
     * the toolbar theme's text colour or an explicit colour.
     */
    private int textColor = 0xdfffffff;
    /**
     * Episode list shown by this screen. It can be swapped for the service's own playlist object
     * in onServiceConnected, so later index reads follow the service.
     */
    private Playlist playlist;
    /**
     * Static gate for the download entries in both menus; with false, neither the context menu nor
     * onPrepareOptionsMenu offers downloading.
     */
    private static boolean downloadsAllowed = true;
    /**
     * Set in onCreate; onStart and onStop register and unregister every receiver through it, so
     * onCreate must run before them.
     */
    private LocalBroadcastManager localBroadcastManager;

    // Handles subscription to Audio Service events
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Follows AudioService broadcasts: playback state, position, track changes and errors. State
     * updates are applied only when the broadcast is for this screen's track.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string selects one branch; an action not listed here is ignored.
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Player type 2 is the value this activity puts into its own PLAY and START
                // intents. The UI follows the state only when the broadcast uses that type, the
                // playlist's current index is the shown track, and the broadcast item is the same
                // as the playlist's current item; any other broadcast takes the reset branch
                // below.
                if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == trackIndex && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // The state extra has to be the exact name of a PlaybackState constant,
                    // because Enum.valueOf throws on any other string or on null.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    // Set before the switch so that all four states share the same button update:
                    // pause is visible only while Playing.
                    updatePlayPauseButtons(playbackState == PlaybackState.Playing);
                    switch (playbackState) {
                        // Preparing shows the buffering message only for a downloadable item that
                        // has not been cached. A cached or local file gets no message, and an
                        // unbound cache service counts as not cached.
                        case Preparing:
                            stopTimeBlink();
                            if (playlist == null) return;
                            AudioItem current = playlist.getItem(trackIndex);
                            if (current != null && current.isDownloadable()) {
                                if (audioCacheService == null || !audioCacheService.isCached(current.uri)) {
                                    // Any other status text is left as it was in this case; the
                                    // Playing broadcast that follows will replace it.
                                    setStatusMessage(getString(R.string.buffering));
                                }

                            }
                            break;

                        // refreshSeekBar reloads the duration and position from the service and
                        // starts the once-a-second progressUpdater. The status prefers the cache's
                        // own status over PLAYING: a cache status of DOWNLOADED is shown as
                        // DOWNLOADED, and a cache status of NONE is shown as PLAYING.
                        case Playing:
                            refreshSeekBar();
                            stopTimeBlink();
                            setStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
                            break;

                        // While paused, the current time blinks and the status is fixed to PAUSED
                        // whatever the cache says.
                        case Paused:
                            startTimeBlink();
                            setStatusText(CacheStatus.PAUSED);
                            break;

                        // Stopping puts the seek bar back to 0 and the time text back to 0:00.
                        // STOPPED as a fallback is shown as empty text by setStatusText.
                        case Stopped:
                            resetProgress();
                            stopTimeBlink();
                            setStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
                            break;
                    }
                    // Show the "go to current track" item once playback starts
                    if (playbackState == PlaybackState.Playing)
                        updateGoToTrackItem();
                } else {
                    // The broadcast concerns another track, playlist or player type, so this
                    // screen shows the idle look: no progress, play button, steady time.
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopTimeBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // A position update counts only if its FILE extra equals the shown track's URI; an
                // empty or missing extra never matches.
                String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (matchesCurrentUri(currentUri)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    // getSeekBar looks the view up again after onStop has cleared the cached
                    // reference.
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    // The position is stored in the cache as well, so updateCachedProgress can
                    // restore it when this track is shown again.
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(currentUri, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for now-playing text changes
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The service is followed to its new track only when it is playing this same
                // playlist. A missing extra gives -1, and loadTrack changes nothing when the index
                // has no item.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isPlaylistPlaying())
                    loadTrack(newTrackIndex);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error status is shown without any URI check, but only while the audio
                // service is bound.
                if (audioService != null)
                    setStatusText(CacheStatus.ERROR);
            }
        }
    }

    // Handles subscription to File Downloader events
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Follows FileDownloader broadcasts for progress, cancellation and errors. Each branch acts
     * only when the broadcast's FROM_URI is the shown track's URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Refresh progress
                String onFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // getCurrentUri returns an empty string when no track is loaded. The length check
                // stops an empty extra from matching that empty string.
                if (onFile != null && onFile.length() > 0 && onFile.equals(getCurrentUri())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // A total of 0 means the size is unknown, so the else branch shows only the
                    // bytes received so far and leaves the progress bar alone.
                    if (totalBytes > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Set progress bar
                        int progressBytes = FormatUtils.toIntExact(progress);
                        int totalBytesInt = FormatUtils.toIntExact(totalBytes);
                        // The bar is looked up lazily and then kept, the same as in
                        // hideDownloadProgress.
                        if (downloadProgressBar == null) {
                            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgressBar != null) {
                            downloadProgressBar.setMax(totalBytesInt);
                            downloadProgressBar.setProgress(progressBytes);
                            // The bar stays visible until progress reaches the total. For example,
                            // 500 of 1000 bytes keeps it visible, and 1000 of 1000 hides it.
                            downloadProgressBar.setVisibility(progressBytes < totalBytesInt ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Each progress tick can change whether Download or Cancel should be offered,
                    // so the menu is re-checked here.
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String onFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (onFile != null && onFile.length() > 0 && onFile.equals(getCurrentUri())) {
                    // The status shows CANCELLED and the bar is hidden, since no more progress
                    // will arrive for this file.
                    setStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                }

            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through the error_message format; a
                    // missing or empty message falls back to the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                }
            }
        }
    }

    // Handles subscription to AudioCache events
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Follows AudioCacheService broadcasts. Each branch filters by the shown track's URI, except
     * LOADED, which filters by cache file name.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A fresh download and a file that was already cached end in the same state: no
            // progress bar, DOWNLOADED status and updated menu items.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateDownloadMenuItems();
                    setStatusText(CacheStatus.DOWNLOADED);
                    if (audioCacheService != null && playlist != null) {
                        // -1 stands for no audio service on this track. When a position exists, it
                        // is stored together with DOWNLOADED so the listening point is kept with
                        // the new status.
                        int position = -1;
                        // A live position exists only when the service is on this playlist and at
                        // this track index. isSelectedTrackPlaying checks audioService for null
                        // first, so the next line can call it directly.
                        if (isSelectedTrackPlaying()) {
                            position = audioService.getPosition();
                        }
                        if (position != -1) {
                            // Keep the playback position along with the status
                            audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                        } else {
                            // No playback position available
                            audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }

                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // After a delete, the deleted message stays for 4.5 seconds before the normal
                // status is rebuilt.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // The runnable reads the service and cache state again when it runs, not
                        // when it was posted. Either service may have been unbound by onStop in
                        // the meantime, so both are checked again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Priority order: a playing service shows PLAYING, then a paused
                                // service shows PAUSED, and only after that is the cache's stored
                                // status used.
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        setStatusText(CacheStatus.PLAYING);
                                    else if (audioService.isPaused())
                                        setStatusText(CacheStatus.PAUSED);
                                    else if (audioCacheService != null)
                                        setStatusText(audioCacheService.getStatus(getCurrentUri()));
                                } else if (audioCacheService != null) {
                                    setStatusText(audioCacheService.getStatus(getCurrentUri()));
                                }
                                updateDownloadMenuItems();
                            }
                        }, 4500);
                    }
                    // The toast comes up at once, while the status text waits for the delayed
                    // restore.
                    Toast.makeText(Podcast_1604923279_9dff33cc4f_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // Only the menu changes here; the progress text comes from the FileDownloader
                    // receiver.
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    // The text shows CANCELLED; the progress bar is not touched in this branch.
                    setStatusText(CacheStatus.CANCELLED);
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setStatusText(CacheStatus.ERROR);
                    }
                    updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast names the file in its FILE extra instead of FROM_URI, but the
                // match rule is the same.
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri())) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // The status string has to be an exact CacheStatus constant name, because
                        // valueOf throws on anything else.
                        CacheStatus cacheStatus = CacheStatus.valueOf(status);
                        setStatusText(cacheStatus);
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED concerns a whole cache file, not one URI. Only the two file names this
                // activity passes to mergeAndDelete and setCurrentFile cause a menu refresh.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604923279_9dff33cc4f_cache.dat"))) {
                    updateDownloadMenuItems();
                }
            }
        }
    }

    /**
     * Returns the cache's status for the URI unless it is NONE, and falls back to the given value
     * when it is NONE or the cache service is unbound. Example: with the cache at DOWNLOADED and
     * fallback PLAYING, the result is DOWNLOADED.
     */
    private CacheStatus resolveCacheStatus(String uri, CacheStatus fallback) {
        CacheStatus cacheStatus = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
        return cacheStatus != CacheStatus.NONE ? cacheStatus : fallback;
    }

    /**
     * The intent always goes through startService. When not yet bound, the same intent is also
     * bound and refreshSeekBar waits for onServiceConnected; when already bound, the seek bar is
     * refreshed at once. The binding flag keeps onStart from starting a second bind.
     */
    private void startPlaybackService(Intent intent) {
        startService(intent);
        if (!isAudioServiceBound) {
            isAudioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshSeekBar();
        }
    }

    /**
     * Adds an entry only when its id is not in the menu already, so items added by the superclass
     * or by more than one branch appear once.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int menuId, int labelRes) {
        if (menu.findItem(menuId) == null) {
            menu.add(Menu.NONE, menuId, Menu.NONE, labelRes);
        }
    }

    /**
     * Kept between calls and set to null in onStop, so it is looked up again after a restart.
     */
    private TextView statusText;

    /**
     * STOPPED and READY clear the text, and every other status shows its own label; an idle track
     * therefore shows no status.
     */
    private void setStatusText(CacheStatus status) {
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

    /**
     * Chooses how to start the shown track. Local files and assets play at once. A downloadable
     * item that is not a live stream plays from the cache if it is cached. If it is not cached, it
     * is downloaded and played when playerType is not STREAM, or streamed otherwise. Every PLAY
     * intent carries the track index, player type 2 and the seek bar's position as the start
     * point.
     */
    private void playTrack(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;

        // The service gets this playlist before the PLAY intent goes out, since the intent carries
        // only an index into it.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        AudioItem playItem = playlist.getItem(trackIndex);
        if (playItem == null) return;
        if (playItem.isLocalFile() || playItem.isAsset()) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            // The start point comes from the seek bar, and it is also written to the cache as the
            // track's saved position.
            int seekPosition = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
            if (audioCacheService != null) {
                audioCacheService.setPosition(playItem.uri, seekPosition);
            }
            setStatusText(CacheStatus.PLAYING);
            startPlaybackService(intent);
        } else if (!playItem.isLiveStream() && playItem.isDownloadable()) {
            if (audioCacheService != null) {
                if (audioCacheService.isCached(playItem.uri)) {
                    // Cached
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    audioCacheService.setPosition(playItem.uri, seekPosition);
                    // If the service is already streaming this same URI, the status stays
                    // STREAMING; otherwise PLAYING is shown.
                    setStatusText(audioService != null && matchesCurrentUri(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                    startPlaybackService(intent);
                } else {
                    // Not cached
                    if (playerType != PlayerType.STREAM) {
                        // Download and play
                        if (!canStartDownload(playItem.uri)) return;
                        String cacheUri = playItem.uri;
                        if (cacheUri != null && cacheUri.length() > 0) {
                            // The saved position is stored before the download starts, so playback
                            // after the download can begin from it.
                            if (StorageUtils.isStorageAvailable()) {
                                audioCacheService.setPosition(playItem.uri, getSeekPosition());
                                // This call passes true as the second argument, while the plain
                                // Download menu actions pass false.
                                boolean success = audioCacheService.download(cacheUri, true);
                                if (!success) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Stream
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekPosition();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                        audioCacheService.setPosition(playItem.uri, seekPosition);
                        // The status shows PLAYING when the service is already playing a local
                        // copy of this URI; otherwise it shows STREAMING.
                        setStatusText(audioService != null && matchesCurrentUri(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                        startPlaybackService(intent);
                    }
                }
            } else {
                // Without the cache service, cached and uncached downloadable items cannot be
                // resolved, so the user sees an error toast.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    private ImageButton playButton, pauseButton;
    private View buttonsView;

    /**
     * Shows exactly one of play and pause, and points the surrounding buttons container at the
     * opposite action. With isPlaying true, pause is visible and a tap on the container pauses;
     * with false, play is visible and a tap plays.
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
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * False when the cache service is unbound. Otherwise true unless the URI is already queued,
     * downloading, downloaded or playing.
     */
    private boolean canStartDownload(String uri) {
        if (audioCacheService == null) return false;
        CacheStatus status = audioCacheService.getStatus(uri);
        return status != CacheStatus.QUEUED
            && status != CacheStatus.DOWNLOADING
            && status != CacheStatus.DOWNLOADED
            && status != CacheStatus.PLAYING;
    }

    /**
     * Matches DOWNLOADING only, not QUEUED. updateDownloadMenuItems uses it, while
     * onPrepareOptionsMenu uses isQueuedOrDownloading.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null) return false;
        return audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
    }

    /**
     * Opaque white, as passed by onCreate, asks for the toolbar theme's text colour. When the
     * theme has no toolbar_theme attribute, textColor keeps its earlier value. Any other colour is
     * used directly, so an explicit opaque white is read as this fallback request.
     */
    private void applyThemeColor(int themeColor) {
        if (themeColor == 0xffffffff) {
            // Fallback to toolbar theme color
            int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
                textColor = themeColor;
            }
        } else {
            textColor = themeColor;
        }
        // These locals shadow the button fields; the views are looked up afresh so the tint
        // reaches whatever the layout currently holds.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(textColor);
        }
        TextView statusMessage = (TextView)findViewById(R.id.status_text);
        if (statusMessage != null) {
            statusMessage.setTextColor(textColor);
        }
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(textColor);
        }
        TextView titleText = (TextView)findViewById(R.id.track_text);
        if (titleText != null) {
            titleText.setTextColor(textColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(textColor);
        }
    }

    /**
     * Both QUEUED and DOWNLOADING count as in progress here, which decides whether a Cancel entry
     * is offered.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) return false;
        CacheStatus status = audioCacheService.getStatus(uri);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Shows the playlist item at newIndex. It returns with nothing changed when there is no
     * playlist or no item at that index, and trackIndex is updated only after that check. It fills
     * the title, position, date and description, then the cache status, duration and saved
     * position, the menu items, and finally the live service state.
     */
    private void loadTrack(int newIndex) {
        if (playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(newIndex);
        if (item == null) {
            return;
        }
        trackIndex = newIndex;
        String titleText = item.title;
        String descriptionText = item.description;
        String dateText = "";
        // A parseable date becomes a relative span such as an abbreviated number of days ago, with
        // one-minute resolution. A date that cannot be parsed is shown exactly as stored.
        if (item.date != null && item.date.length() > 0) {
            Date parsed = DateParser.parse(item.date);
            Date now = new Date();
            if (parsed != null) {
                dateText = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            } else {
                dateText = item.date;
            }
        }
        TextView episodeTitle = (TextView)findViewById(R.id.title_text);
        if (episodeTitle != null) {
            episodeTitle.setText(titleText);
        }
        String progress = "";
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The position is 1-based. For example, index 0 of a 12-item playlist fills x_of_y
            // with 1 and 12.
            progress = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackText != null) {
                trackText.setText(progress);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) trackText.setVisibility(View.GONE);
        }
        TextView dateTextView = (TextView)findViewById(R.id.date_text);
        // An empty date hides the date view, so no blank row is left behind.
        if (dateText != null && dateText.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(dateText);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateTextView != null) dateTextView.setVisibility(View.GONE);
        }
        TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
        if (descriptionTextView != null) {
            // A null description shows the no_description text; an empty one is shown as it is.
            if (descriptionText != null) {
                descriptionTextView.setText(descriptionText);
            } else {
                descriptionTextView.setText(getString(R.string.no_description));
            }
        }
        String artist = "";
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) findViewById(R.id.artist_text);
        if (artist.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistTextView != null) artistTextView.setVisibility(View.GONE);
        }
        // The download bar is hidden unless this track is downloading, so a bar left over from the
        // previous track does not stay on screen.
        refreshCacheStatus(item.uri);
        if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }
        // The item's duration is in seconds and the seek bar works in milliseconds. For example,
        // 1800 gives a maximum of 1,800,000. A duration of 0 or less leaves the old maximum and
        // total time in place.
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // Restores the position saved in the cache, or resets to 0:00 when there is none.
        updateCachedProgress(item.uri);
        updateGoToTrackItem();
        updateDownloadMenuItems();
        // Runs last, so the service's live state takes over from the cache-based status and
        // progress set above.
        syncStateWithService();

        String defaultTitle = getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
        String title = "Podcast (" + ActivityUtils.getActivityTitle(this, contentId) + ")";
    }

    /**
     * An empty or null URI never matches, even though getCurrentUri returns an empty string when
     * no track is loaded.
     */
    private boolean matchesCurrentUri(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * NONE when the cache service is unbound, which loadTrack reads as not downloading.
     */
    private CacheStatus getCacheStatus(String uri) {
        return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
    }

    /**
     * Shares the statusText reference with setStatusText, so free text and status labels write to
     * the same view.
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
     * Does nothing while the cache service is unbound; onServiceConnected for the cache calls it
     * again.
     */
    private void refreshCacheStatus(String uri) {
        if (audioCacheService != null) {
            setStatusText(audioCacheService.getStatus(uri));
        }
    }

    /**
     * A saved position above 0 is shown on the seek bar and as time text. For example, 95000
     * becomes the time produced by formatMilliseconds. A position of 0 or less, or no seek bar,
     * resets the display to 0:00.
     */
    private void updateCachedProgress(String uri) {
        if (audioCacheService == null) return;
        int progress = audioCacheService.getPosition(uri);
        if (progress > 0 && getSeekBar() != null) {
            seekBar.setProgress(progress);
            setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
        } else {
            resetProgress();
        }
    }

    private TextView totalTimeText;

    private void setTotalTimeText(String timeText) {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(timeText);
    }

    private TextView currentTimeText;

    private void setCurrentTimeText(String timeText) {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(timeText);
    }

    /**
     * Set to null in onStop, and progressUpdater stops when it finds it null.
     */
    private SeekBar seekBar;

    /**
     * Looks the view up only when the cached reference is null.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Binding is set when bindService is called, and Bound is set in onServiceConnected. onStart
     * checks both so it never binds twice, and onStop clears them.
     */
    private boolean isAudioServiceBinding;
    private boolean isCacheServiceBinding;
    private boolean isAudioServiceBound;
    private boolean isCacheServiceBound;
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * True when the service holds the same playlist, whatever its current index or play state.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's current index with the shown track, without asking the service.
     */
    private boolean isSelectedTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True when the service holds this playlist and its index is the shown track, even if it is
     * paused or stopped; callers that need playing check isPlaying separately.
     */
    private boolean isSelectedTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    /**
     * Does nothing unless the service is on the shown track. The cache status is set to PAUSED
     * before the PAUSE intent is sent, so the status is already correct when the service's
     * broadcast arrives.
     */
    private void pausePlayback() {
        if (audioService == null || playlist == null) return;
        boolean isSelectedTrackPlaying = isSelectedTrackPlaying();
        if (isSelectedTrackPlaying) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        return 0;
    }

    /**
     * Returns the empty string when there is no playlist or no item at trackIndex; receivers and
     * matchesCurrentUri treat that as matching nothing.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Uses the same lazily found bar as the progress receiver.
     */
    private void hideDownloadProgress() {
        if (downloadProgressBar == null) {
            downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    private ProgressBar downloadProgressBar;

    /**
     * The go-to-current-track item is shown when the service is playing this playlist but the
     * playlist's current track is not the one on screen. The menu is rebuilt only when the
     * visibility actually changes.
     */
    private void updateGoToTrackItem() {
        if (goToCurrentTrackItem != null) {
            boolean showButton = goToCurrentTrackItem.isVisible();
            boolean shouldShowButton = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isSelectedTrack();
            if (showButton != shouldShowButton) {
                goToCurrentTrackItem.setVisible(shouldShowButton);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Without the cache service or a playlist, all three download items are hidden. Otherwise
     * Download needs an uncached downloadable item that may start, Cancel needs it to be
     * downloading, and Delete needs a downloadable item that is cached.
     * supportInvalidateOptionsMenu runs only if at least one item changed.
     */
    private void updateDownloadMenuItems() {
        boolean codeChanged = false;
        if (audioCacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                codeChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                codeChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                codeChanged = true;
            }
        } else {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                boolean showButton = downloadItem.isVisible();
                boolean shouldShowButton = downloadable && canStartDownload(uri);
                if (showButton != shouldShowButton) {
                    downloadItem.setVisible(shouldShowButton);
                    codeChanged = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean showButton = cancelDownloadItem.isVisible();
                boolean shouldShowButton = downloadable && isDownloading(uri);
                if (showButton != shouldShowButton) {
                    cancelDownloadItem.setVisible(shouldShowButton);
                    codeChanged = true;
                }
            }
            if (deleteItem != null) {
                boolean showButton = deleteItem.isVisible();
                boolean shouldShowButton = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
                if (showButton != shouldShowButton) {
                    deleteItem.setVisible(shouldShowButton);
                    codeChanged = true;
                }
            }
        }
        if (codeChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Applies the same state handling as the STATE_CHANGED receiver, but reads the state from the
     * service directly. This covers the time before the next broadcast arrives, such as right
     * after loadTrack.
     */
    private void syncStateWithService() {
        if (audioService == null)
            return;

        boolean isPlaying = audioService.isPlaying();
        updatePlayPauseButtons(isPlaying);
        PlaybackState state = audioService.getState();
        if (state == PlaybackState.Playing) {
            refreshSeekBar();
            stopTimeBlink();
            setStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            startTimeBlink();
            setStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetProgress();
            stopTimeBlink();
            setStatusText(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopTimeBlink();
            // Returns before the buffering message when there is no playlist, matching the
            // receiver's Preparing case.
            if (playlist == null) return;
            AudioItem current = playlist.getItem(trackIndex);
            if (current != null && current.isDownloadable()) {
                if (audioCacheService == null || !audioCacheService.isCached(current.uri)) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Clears progress and time text but leaves the seek bar's maximum and the total time as they
     * are.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Does nothing while the audio service is unbound. When the service is prepared and on this
     * track, the seek bar shows its duration and position and the progress updater starts if it is
     * playing. Otherwise the cached saved position is shown. A new change listener is installed
     * each time, and the play/pause buttons are set from the service.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isSelectedTrack = isThisPlaylist && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && isSelectedTrack) {
                seekBar.setMax(audioService.getDuration());
                int currentPosition = audioService.getPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int totalDuration = audioService.getDuration();
                // A duration of 0 or less is shown as 0:00 rather than a formatted time.
                setTotalTimeText(totalDuration > 0 ? FormatUtils.formatMilliseconds(totalDuration) : "0:00");
                if (audioService.isPlaying()) {
                    // Starts the once-a-second updater; progressUpdater keeps posting itself for
                    // as long as the service is playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem current = null;
                if (playlist != null) {
                    current = playlist.getItem(trackIndex);
                }
                // Without the cache service or an item, the bar goes to 0 and the time text is
                // left as it was.
                if (audioCacheService != null && current != null) {
                    int offset = audioCacheService.getPosition(current.uri);
                    if (offset > 0) {
                        seekBar.setProgress(offset);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(offset));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // Only drags by the user count. The service seeks only when it is on this track, but
            // the time text and the cached position always follow the drag, so a later play starts
            // from there through getSeekPosition.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean isThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSelectedTrack = isThisPlaylist && audioService.currentIndex == trackIndex;
                        if (isSelectedTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentUri(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            // The buttons show playing only when the service is playing this exact track.
            boolean isPlaying = audioService.isPlaying() && isSelectedTrack;
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Updates the seek bar once a second. The return test reads as seekBar null, or service null,
     * or neither playing nor paused, because && binds before ||. A paused service gets one update
     * but is not posted again, and onStop ends the loop by clearing seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar == null || audioService == null || !audioService.isPlaying() && !audioService.isPaused())
                return;

            boolean isThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isSelectedTrack = isThisPlaylist && audioService.currentIndex == trackIndex;
            // The position is applied only while the service is on this track; the loop still
            // reposts while the service plays another track.
            if (isSelectedTrack) {
                int currentPosition = audioService.getPosition();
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

    /**
     * Each tick flips the current time between visible and invisible. Nothing happens until
     * currentTimeText has been looked up by setCurrentTimeText.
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
     * Called for the Paused state only, by both the receiver and syncStateWithService.
     */
    private void startTimeBlink() {
        if (blinkTimer != null) blinkTimer.start();
    }

    /**
     * Stops the blinking and forces the time to stay visible. Both steps are skipped until
     * currentTimeText has been looked up.
     */
    private void stopTimeBlink() {
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A chrome colour of -1 leaves the control and header backgrounds alone. The text colour is
     * always passed to applyThemeColor, with the same opaque-white fallback rule.
     */
    @Override
    protected final void applyColors(int mChromeColor, int mChromeTextColor) {
        if (mChromeColor != -1) {
            backgroundColor = mChromeColor;
            LinearLayout upperLine = (LinearLayout)findViewById(R.id.music_controls);
            if (upperLine != null)
                upperLine.setBackgroundColor(backgroundColor);
            LinearLayout lowerLine = (LinearLayout)findViewById(R.id.episode_header);
            if (lowerLine != null)
                lowerLine.setBackgroundColor(backgroundColor);
        }
        applyThemeColor(mChromeTextColor);
    }

    @Override
    protected final boolean isHomeActivity() { return true; }

    @Override
    public final String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected final String getActivityType() { return "Podcast Episode"; }

    @Override
    protected final String getActivityTitle() { return getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title); }

    /**
     * Asks the shared AdHelper with the placement name none.
     */
    @Override
    protected final boolean isAdEnabled() { return adController.isEnabled(this, "none"); }

    @Override
    protected final void setContentLayout() { setContentView(R.layout.audio_episode_main); }

    /**
     * Loads the superclass ads, then puts a banner into contentAdLayout; onCreate loads the same
     * banner directly as well.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Filled in onCreateOptionsMenu and null until then, which is why every menu update checks
     * these for null.
     */
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem, cancelDownloadItem, deleteItem;

    /**
     * Finishes the activity and then runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // When user selects an option from the context (pop up) menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The action cases return true at once. Only the two play cases break out of the switch
        // and reach the final return.
        int itemId = item.getItemId();
        switch (itemId) {
            case MENU_CONTEXT_PLAY_STREAMING:
                // Always streams, whatever the preference.
                playTrack(PlayerType.STREAM);
                break;
            case MENU_CONTEXT_PLAY_CACHED:
                // Uses the player type from the preferences, which may download first when the
                // item is not cached.
                playTrack(playbackMode);
                break;
            case MENU_CONTEXT_DOWNLOAD:
                // With the cache service bound, the download starts by a direct call. Otherwise a
                // DOWNLOAD intent starts the service with AUTOPLAY false.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            case MENU_CONTEXT_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem triggerItem = playlist.getItem(trackIndex);
                    if (triggerItem != null) {
                        // A fresh request code from RequestCodes.next keeps this PendingIntent
                        // from being matched to an earlier one. The intent is built by
                        // Podcast_1604923279_9dff33cc4f.buildPlayPendingIntent from the playlist,
                        // index and title.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = Podcast_1604923279_9dff33cc4f.buildPlayPendingIntent(this, playlist, trackIndex, triggerItem.title, requestCode);
                        if (audioCacheService != null) {
                            // The direct call gets the same PendingIntent that the fallback puts
                            // into AUTOPLAY_INTENT with AUTOPLAY true.
                            audioCacheService.download(getCurrentUri(), false, true, pendingIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(downloadIntent);
                        }
                        // Leaving the switch here still returns true at the end; a missing
                        // playlist or item returns true without doing anything.
                        break;
                    }
                }
                return true;
            case MENU_CONTEXT_CANCEL_DOWNLOAD:
                if (audioCacheService != null) {
                    // Cancel needs the bound cache service; no intent fallback is sent.
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case MENU_CONTEXT_PAUSE:
                // pausePlayback checks the same condition again, so this guard only avoids a
                // needless call.
                if (isSelectedTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            case MENU_CONTEXT_STOP:
                // STOP is sent only while the service holds this playlist; another playlist's
                // playback is left alone.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case MENU_CONTEXT_REWIND:
                if (isPlaylistPlaying()) {
                    // Rewinding seeks the service to 0 and clears the saved position of the
                    // playlist's current item, which may not be the shown track. The seek bar
                    // resets only when the shown track is the one in the service.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isSelectedTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case MENU_CONTEXT_DELETE:
                // Deletes by direct call when the cache service is bound; otherwise a DELETE
                // intent starts the service with the URI.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        String defaultTitle = getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
        String title = defaultTitle;

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onStart registers the receivers.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set the activity title
        setActivityTitle(R.string.Podcast_1604923279_9dff33cc4f_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids defined in episode_controls.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        // Play, pause and their container all open the same context menu on a long press.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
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
        if (contentId == -1) {
            contentId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604923279_9dff33cc4f");
        }
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent.
            trackIndex = savedInstanceState.getInt(STATE_TRACK_INDEX);
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        // Only runs when a playlist is already present and no index was restored; here TRACK_INDEX
        // from the intent decides the track.
        if (playlist != null && trackIndex == -1) {
            Intent passedIntent = getIntent();
            if (passedIntent != null) {
                int selectedIndex = passedIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604923279_9dff33cc4f_PlaylistManager.getCurrentPlaylist();
                loadTrack(selectedIndex);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Opaque white asks applyThemeColor to use the toolbar theme's text colour.
        applyThemeColor(0xffffffff);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService == null || playlist == null) {
            return;
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentUri())) {
            // Download and download-and-play appear only when downloads are allowed and the item
            // is not queued, downloading, downloaded or playing.
            if (downloadsAllowed && canStartDownload(getCurrentUri())) {
                addMenuItemIfMissing(menu, MENU_CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                addMenuItemIfMissing(menu, MENU_CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri())) {
                addMenuItemIfMissing(menu, MENU_CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
            }
            CacheStatus status = audioCacheService.getStatus(getCurrentUri());
            // Stream is offered only when the cache status shows no streaming, downloading,
            // downloaded, playing or paused state for this URI.
            if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                    && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED) {
                addMenuItemIfMissing(menu, MENU_CONTEXT_PLAY_STREAMING, R.string.audio_context_menu_stream);
            }
            if (isSelectedTrackPlaying() && audioService.isPlaying()) {
                addMenuItemIfMissing(menu, MENU_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
            }
            if (isSelectedTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfMissing(menu, MENU_CONTEXT_STOP, R.string.audio_context_menu_stop);
            }
        } else {
            if (audioService == null) {
                // With no audio service, isSelectedTrackPlaying is false, so the first operand is
                // true, the condition stops there, and Play is always added.
                if (!isSelectedTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, MENU_CONTEXT_PLAY_CACHED, R.string.audio_context_menu_play);
                }
            } else {
                if (!isSelectedTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, MENU_CONTEXT_PLAY_CACHED, R.string.audio_context_menu_play);
                }
                if (isSelectedTrackPlaying() && audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, MENU_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
                }
                if (isSelectedTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfMissing(menu, MENU_CONTEXT_STOP, R.string.audio_context_menu_stop);
                }
            }
        }
        // Uses the seek bar field as it is, so Rewind is missing until the bar has been looked up
        // and has moved past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItemIfMissing(menu, MENU_CONTEXT_REWIND, R.string.audio_context_menu_rewind);
        }
        // Delete is offered for any cached URI, whichever branch above ran.
        if (audioCacheService.isCached(getCurrentUri())) {
            addMenuItemIfMissing(menu, MENU_CONTEXT_DELETE, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Item ids for the context menu entries, from 11 to 19. onContextItemSelected switches on
     * them, and anything else goes to the superclass.
     */
    private static final int MENU_CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_CONTEXT_DOWNLOAD = 12;
    private static final int MENU_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int MENU_CONTEXT_PLAY_STREAMING = 14;
    private static final int MENU_CONTEXT_PLAY_CACHED = 15;
    private static final int MENU_CONTEXT_PAUSE = 16;
    private static final int MENU_CONTEXT_STOP = 17;
    private static final int MENU_CONTEXT_REWIND = 18;
    private static final int MENU_CONTEXT_DELETE = 19;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (isShareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() { super.onDestroy();
        if (blinkTimer != null) blinkTimer.stop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1604923279_9dff33cc4f_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
                playlist = currentPlaylist;
            int selectedIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (selectedIndex != -1) {
                loadTrack(selectedIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        loadTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.share:
                // Builds the share text as title, then an optional bracket, then a space and the
                // URI. With artist A, album B and a parseable date, it becomes "T (A, B, <date>) "
                // followed by the URI. With only an album it becomes "T (B) ". A date that cannot
                // be parsed is left out.
                String uri = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        title = item2.title;
                        String artistName = item2.artist;
                        String albumName = item2.album;
                        String pubDate = item2.date;
                        boolean hasArtist = artistName != null && artistName.length() > 0;
                        boolean hasAlbum = albumName != null && albumName.length() > 0;
                        boolean hasPubDate = pubDate != null && pubDate.length() > 0;
                        if (hasArtist || hasAlbum || hasPubDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artistName;
                                if (hasAlbum) {
                                    title += ", " + albumName;
                                }
                                if (hasPubDate) {
                                    Date dateValue = DateParser.parse(pubDate);
                                    if (dateValue != null) {
                                        title += ", "
                                                + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += albumName;
                                if (hasPubDate) {
                                    Date dateValue = DateParser.parse(pubDate);
                                    if (dateValue != null) {
                                        title += ", "
                                                + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date dateValue = DateParser.parse(pubDate);
                                if (dateValue != null) {
                                    title += DateUtils.formatDateTime(this, dateValue.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        uri = item2.uri;

                    } else {
                        // An index with no item gives an empty title and an empty URI, so only the
                        // listening_to text is shared.
                        title = "";
                    }
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text is the listening_to string filled with title and URI together.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title + uri));
                startActivity(intent);
                break;
            case R.id.rewind:
                // Same behaviour as the Rewind context entry.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isSelectedTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;
            case R.id.stop:
                // Same rule as the Stop context entry: only the service holding this playlist is
                // stopped.
                if (isPlaylistPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                return true;
            // Like the context entry, cancelling needs the bound cache service and has no intent
            // fallback.
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean matchesPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                goToCurrentTrackItem.setVisible(matchesPlaylist && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }
        if (downloadsAllowed && audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canStartDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) { downloadItem.setVisible(false); }
            if (cancelDownloadItem != null) { cancelDownloadItem.setVisible(false); }
            if (deleteItem != null) { deleteItem.setVisible(false); }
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

    /**
     * Bundle key for trackIndex, written in onSaveInstanceState and read in onCreate.
     */
    private static final String STATE_TRACK_INDEX = "Track";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The index is saved after the superclass state, and -1 is saved as it is when no track is
        // shown.
        savedInstanceState.putInt(STATE_TRACK_INDEX, trackIndex);
    }

    /**
     * Created when the object is built, before onCreate attaches them. updatePlayPauseButtons
     * later swaps which one the buttons container uses.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    @Override
    public void onStart() {
        super.onStart();
        int selectedIndex = -1;
        // Gets the current playlist
        if (playlist == null) {
            playlist = Podcast_1604923279_9dff33cc4f_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // Selects the saved track, or else the track requested by the intent
            if (trackIndex != -1) {
                // A track chosen earlier, or restored from saved state, wins over the intent's
                // TRACK_INDEX.
                selectedIndex = trackIndex;
                loadTrack(selectedIndex);
            } else {
                Intent passedIntent = getIntent();
                if (passedIntent != null) {
                    selectedIndex = passedIntent.getIntExtra("TRACK_INDEX", -1);
                    if (selectedIndex != -1) {
                        loadTrack(selectedIndex);
                    }
                }
            }
        }
        // Gets the current preference for playback type
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!isAudioServiceBound && !isAudioServiceBinding) {
            isAudioServiceBinding = true;
            // The audio service is only bound here, not started; playTrack starts it with
            // startService when playback begins.
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!isCacheServiceBound && !isCacheServiceBinding) {
            isCacheServiceBinding = true;
            // The cache service is started and then bound, with BIND_IMPORTANT added.
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (isCacheServiceBound && audioCacheService != null) {
            // When already bound, the same two cache calls that onServiceConnected makes run
            // again, in the same order.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923279_9dff33cc4f_cache.dat");
        }
        // Subscribe to Audio Service
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }
        // Subscribe to File Downloader service
        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }
        // Subscribe to Audio Cache service
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        // Does nothing until the audio service is connected; onServiceConnected calls it again
        // then.
        refreshSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Release hold on cache
        AudioCacheService.release(this, audioCacheService);
        // Release audio service
        if (isAudioServiceBound || isAudioServiceBinding) {
            unbindService(audioServiceConnection);
            isAudioServiceBound = false;
            isAudioServiceBinding = false;
            audioService = null;
        }
        // Release cache service
        if (isCacheServiceBound) {
            unbindService(audioCacheServiceConnection);
            isCacheServiceBound = false;
            isCacheServiceBinding = false;
            audioCacheService = null;
        }
        // Unregister audio service event subscription
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // Unregister file downloader event subscription
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        // Unregister cache event subscription
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Cleared so the next onStart looks both views up again.
        statusText = null;
        seekBar = null;
    }

    // Allows audio service events to bubble up to this activity
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Cast the IBinder and get the service instance
            WeakBinder wb = (WeakBinder) binder;
            audioService = (AudioService) wb.reference.get();
            if (audioService == null) {
                return;
            }
            isAudioServiceBound = true;
            refreshSeekBar();
            // Hand our playlist to the service unless it is busy with another one
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // From here on, the playlist's current index and state are the service's own.
                    playlist = servicePlaylist;
                } else {
                    PlaybackState playerState = servicePlaylist.state;
                    if (playerState != PlaybackState.Preparing &&
                        playerState != PlaybackState.Playing &&
                        playerState != PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // The playlist relation may have changed, so the menu's go-to-current-track item
                // is recomputed.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    // Blink the time if it's this track and it's paused
                    if (playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            startTimeBlink();
                        }
                    }
                }
            } else {
                // If service is already playing another playlist, switch the current playlist over
                // to it and change to matching track
                Playlist servicePlaylist = audioService.getPlaylist();
                // With no playlist of its own, the screen adopts the service's playlist when the
                // player type is 2 and that playlist belongs to this activity, by full class name
                // or by containing its activityName. Then it loads the service's current track.
                if (servicePlaylist != null && servicePlaylist.size() > 0 &&
                    audioService.getPlayerType() == 2) {
                    String currentActivityClassName = getClass().getName();
                    if (currentActivityClassName.equals(servicePlaylist.activityClassName) ||
                        currentActivityClassName.contains(servicePlaylist.activityName)) {
                        playlist = servicePlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service connection is lost; the binding flag stays as it is until
            // onStop.
            isAudioServiceBound = false;
            audioService = null;
        }
    };

    // Allows audio cache events to bubble up to this activity
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Cast the IBinder and get the service instance
            WeakBinder wb = (WeakBinder) binder;
            audioCacheService = (AudioCacheService) wb.reference.get();
            isCacheServiceBound = true;
            if (audioCacheService == null)
                return;
            // These two calls must run before any status lookup, so the lookups below read this
            // activity's cache file.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923279_9dff33cc4f_cache.dat");
            if (playlist == null)
                return;
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                refreshCacheStatus(item.uri);
                // The saved position is restored only when the service is not on this track;
                // otherwise it would overwrite the live position that refreshSeekBar shows.
                boolean isPlayingThis = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                if (!isPlayingThis) {
                    updateCachedProgress(item.uri);
                }
            }
            updateDownloadMenuItems();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isCacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Play on a button or container uses the preference's player type, like PLAY_CACHED in the
     * context menu.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playTrack(playbackMode);
            String defaultTitle = getString(R.string.Podcast_1604923279_9dff33cc4f_activity_title);
            String title = defaultTitle;

        }
    }

    /**
     * Pause does nothing unless the service is on the shown track, as pausePlayback checks.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }
}
