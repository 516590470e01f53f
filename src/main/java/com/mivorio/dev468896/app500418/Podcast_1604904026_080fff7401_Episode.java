/*
 * Shows one podcast episode from a playlist and drives its playback and offline caching. The
 * activity binds to an AudioService for playback and an AudioCacheService for downloads, saved
 * positions and per-track status; both hand back their instance through a WeakBinder. It also
 * listens to local broadcasts from those services and from a file downloader. showTrack picks the
 * track index and refreshes the text views, seek bar, status line and menu items, and the
 * connection callbacks and receivers keep them in sync afterwards. onStart binds and registers,
 * and onStop unbinds, unregisters and nulls the service references, so every method must tolerate
 * a null service.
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

@SuppressWarnings("deprecation")
public class Podcast_1604904026_080fff7401_Episode extends MivorioActivity
{
    /**
     * Static, so it is shared by every instance of this screen; here it is only consulted by
     * isAdEnabled.
     */
    private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper();

    /**
     * Stays -1 until onCreate looks up this activity's position through ActivityUtils; showTrack
     * later passes it to ActivityUtils.getActivityTitle.
     */
    int selectedIndex = -1;

    /**
     * Index of the episode shown, or -1 for none. Only showTrack changes it, and only after the
     * playlist returns an item for the new index. It is saved under "Track" across recreation.
     */
    private int trackIndex = -1;
    /**
     * The playlist this screen reads. When the audio service holds the same playlist as a
     * different object, the service's object replaces this one.
     */
    private Playlist playlist;
    /**
     * Read by onCreateOptionsMenu: true keeps the share item and forces it into the toolbar, false
     * removes it.
     */
    private boolean shareVisible = true;
    /**
     * Obtained in onCreate; onStart and onStop use it to register and unregister the three
     * receivers.
     */
    private LocalBroadcastManager localBroadcastManager;

    private AudioServiceReceiver audioReceiver;
    private AudioService audioService;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences in each onStart. The play button
     * and context item 15 pass it to playTrack, where it decides between streaming and downloading
     * an uncached remote item.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True only after a connection delivered a live service, whereas audioBindRequested is set as
     * soon as bindService is issued. onStart checks both so it never binds twice, and onStop
     * unbinds when either is set.
     */
    private boolean audioBound;
    private boolean audioBindRequested;
    /**
     * Static switch shared by all instances; when false, the download context items and all three
     * cache option items stay hidden.
     */
    private static boolean downloadEnabled = true;

    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * cacheBound marks a bind as issued and cacheConnected marks that the callback ran. onStop
     * unbinds only when cacheConnected is true, and it resets both flags together.
     */
    private boolean cacheBound, cacheConnected;

    private FileDownloaderReceiver downloadReceiver;

    /**
     * These menu references are captured in onCreateOptionsMenu and stay null until the menu
     * exists, which is why every updater checks them for null first.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * These views are looked up lazily on first use. onStop clears statusText and seekBar so they
     * are found again after a restart.
     */
    private TextView totalTimeView, currentTimeView;
    private SeekBar seekBar;
    private View buttonsView;
    private ImageButton playButton,pauseButton;
    private ProgressBar downloadProgress;
    private TextView statusText;

    /**
     * Created with the activity on the main thread; used only to delay restoring the status line
     * after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * These single instances are reused; updateControls switches which one the buttons container
     * uses, while the play and pause buttons keep their own listener from onCreate.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Receives the playback service. The work here has to wait for this callback because the seek
     * bar, controls and playlist reconciliation all need the live service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder holds only a weak reference. If the service is already gone, get() yields
            // null and the method returns without marking the service bound.
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            if (audioService == null)
                return;
            audioBound = true;

            // Runs before the playlist is reconciled, so it uses this screen's playlist and track
            // index as they stand; showTrack later refreshes again if the playlist is adopted.
            updateSeekBar();

            // This screen already has a playlist, so decide whether to hand it to the service or
            // leave the service's current playback alone.
            if (playlist != null) {
                Playlist current = audioService.getPlaylist();
                boolean startPlaying = false;
                // Worked cases: the service has no playlist or an empty one, so it takes ours. The
                // service holds the same playlist as another object, so we adopt its object and
                // nothing restarts. It holds a different playlist that is Stopped, so ours
                // replaces it. It holds a different playlist that is Playing, Paused or Preparing,
                // so nothing changes and that playback is not interrupted.
                if (current != null && current.size() != 0) {
                    if (playlist.isSamePlaylist(current)) {
                        // Same playlist, different instance
                        playlist = current;
                    } else if (current.state != AudioService.PlaybackState.Preparing
                            && current.state != AudioService.PlaybackState.Playing
                            && current.state != AudioService.PlaybackState.Paused) {
                        // Only a playlist that is not Preparing, Playing or Paused may be
                        // replaced; the check reads the playlist's own state field, not the
                        // service's state.
                        startPlaying = true;
                    }
                } else {
                    startPlaying = true;
                }
                if (startPlaying) {
                    audioService.setPlaylist(playlist);
                    // Player type 2 is the same value this screen puts in every PLAY intent and
                    // requires in STATE_CHANGED broadcasts, so it marks playback as belonging to
                    // this kind of screen.
                    audioService.playerType = 2;
                }
                // Rebuilds the options menu so onPrepareOptionsMenu recomputes the go-to-current,
                // download, cancel and delete items with the service now known.
                supportInvalidateOptionsMenu();
                // If the shown track is the playlist's current one and the service is paused on
                // that very item, blinking stops so the paused time stays steadily visible.
                if (audioService != null
                        && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem nowPlaying = playlist.getCurrentItem();
                    if (nowPlaying != null) {
                        AudioItem item = audioService.getCurrentItem();
                        if (nowPlaying.isSameAs(item)) {
                            stopBlink();
                        }
                    }
                }
            } else {
                // Check what we've got playing
                Playlist current = audioService.getPlaylist();
                if (current != null && current.size() > 0) {
                    // The service's playlist is adopted only for player type 2 and only if its
                    // recorded activity class name equals this class's full name, or the full name
                    // contains its recorded activityName; otherwise the screen stays empty.
                    if (audioService.getPlayerType() == 2) {
                        String name = getClass().getName();
                        if (name.equals(current.activityClassName) || name.contains(current.activityName)) {
                            playlist = current;
                            // Shows whichever track the adopted playlist marks as current.
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service goes away unexpectedly. Clearing the reference sends every
            // other method down its null-service path until the next bind.
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Receives the cache service, which stores per-uri status and saved playback positions.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            cacheService = (AudioCacheService) binder.reference.get();
            // Set even when the weak reference is already empty, so onStop still unbinds this
            // connection.
            cacheConnected = true;
            if (cacheService != null) {
                // The shared "audio_cache.dat" file is passed to mergeAndDelete before this
                // podcast's own cache file is selected. onStart repeats the same pair when the
                // service is already connected, and the cache receiver reacts to LOADED for either
                // name.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604904026_080fff7401_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // The status line needs the cache service, so this is the first point it
                        // can be filled for the shown item.
                        refreshCacheStatus(item.uri);
                        // Same test as isTrackActive: the service is on this playlist and this
                        // index.
                        boolean playing =
                                audioService != null
                                        && playlist.isSamePlaylist(audioService.getPlaylist())
                                        && audioService.currentIndex == trackIndex;

                        // While the service plays this track, its live position drives the seek
                        // bar, so the saved position is restored only otherwise.
                        if (!playing) {
                            restoreProgress(item.uri);
                        }
                    }
                    // Download, cancel and delete visibility all depend on cache state that was
                    // unknown before this connection.
                    updateCacheItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheConnected = false;
            cacheService = null;
        }
    };

    /**
     * Handles playback broadcasts from the audio service. It is registered in onStart and
     * unregistered in onStop, so it only runs while the activity is started.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                // A missing extra gives 0, which fails the player-type-2 test below, so such a
                // broadcast is treated as concerning another track.
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // Full handling applies only to type 2 broadcasts whose item is the playlist's
                // current item while that item is also the one shown. Any other state change
                // resets this screen to idle.
                if (playerType == 2 && playlist != null && item != null
                        && playlist.getCurrentIndex() == trackIndex
                        && item.isSameAs(playlist.getCurrentItem())) {
                    // valueOf needs the extra to be exactly one of the enum constant names; a null
                    // or unknown name throws.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    updateControls(playbackState == AudioService.PlaybackState.Playing);
                    CacheStatus status;
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        startBlink();
                        String uri = getCurrentUri();
                        // A real cache status takes precedence: a track the cache reports as
                        // DOWNLOADED shows that label while playing, and PLAYING is shown only
                        // when the cache reports NONE.
                        status = statusOr(uri, CacheStatus.PLAYING);
                    } else if (playbackState == AudioService.PlaybackState.Paused) {
                        stopBlink();
                        // Paused always shows PAUSED whatever the cache says, and blinking stops
                        // so the frozen time stays visible.
                        status = CacheStatus.PAUSED;
                    } else if (playbackState == AudioService.PlaybackState.Stopped) {
                        // Stopped puts the bar and time back to zero, and the time resumes
                        // blinking.
                        resetSeekBar();
                        startBlink();
                        String uri = getCurrentUri();
                        status = statusOr(uri, CacheStatus.STOPPED);
                    } else if (playbackState == AudioService.PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem cacheItem = playlist.getItem(trackIndex);
                            if (cacheItem != null) {
                                if (cacheItem.isRemote()) {
                                    if (cacheService == null
                                            || !cacheService.isCached(cacheItem.uri)) {
                                        showStatusText(getString(R.string.buffering));
                                    }
                                }
                            }
                        }
                        return;
                    } else {
                        // Other playback states are ignored here.
                        return;
                    }
                    showCacheStatus(status);

                    // The go-to-current menu item is re-evaluated only when playback has actually
                    // started.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing)
                        updateGotoItem();
                } else {
                    // The broadcast concerns another track or another player type, so this screen
                    // shows its own track as not playing.
                    resetSeekBar();
                    updateControls(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentUri(uri)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    // getSeekBar looks the view up if needed, which is why the field can be used
                    // directly inside this check.
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(uri, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // This local variable hides the field, so the outer-instance qualifier is needed
                // for the comparison.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // The screen follows the service to a new track only when the service is playing
                // this same playlist; this keeps the view in step with automatic advancing.
                if (trackIndex != Podcast_1604904026_080fff7401_Episode.this.trackIndex
                        && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors are shown only while bound, which avoids reporting an error from playback
                // this screen is not attached to.
                if (audioService != null) {
                    showCacheStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles broadcasts from the cache service about loading, downloading, deleting and status
     * changes. Every branch except LOADED acts only when the broadcast uri is the shown track's.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the two cache files this screen uses trigger a refresh, so loads of other
                // podcasts' files are ignored.
                if (filename != null
                    && (filename.equals("audio_cache.dat")
                        || filename.equals("Podcast_1604904026_080fff7401_cache.dat"))) {
                    updateCacheItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        updateCacheItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        // The download is complete, so the progress bar is hidden before the menu
                        // items are switched from download to delete.
                        hideDownloadProgress();
                        updateCacheItems();

                        showCacheStatus(CacheStatus.DOWNLOADED);

                        if (uri != null && cacheService != null && playlist != null) {
                            // -1 marks "no audio service on this track". In that case the status
                            // is stored without a position instead of overwriting the saved one.
                            int currentPosition = -1;
                            // isTrackActive guarantees audioService is non-null, so getPosition
                            // cannot be reached without a service.
                            if (isTrackActive()) {
                                currentPosition = audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                cacheService.setPositionAndStatus(uri, currentPosition, CacheStatus.DOWNLOADED);
                            } else {
                                cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        // The "deleted" text stays for 4500 ms; then the runnable replaces it with
                        // the current state and the toast appears straight away.
                        showStatusText(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Priority after the delay is playing, then paused, then
                                    // whatever the cache now reports for the shown track; it looks
                                    // up the current uri again because the shown track may have
                                    // changed during the delay.
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showCacheStatus(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            showCacheStatus(CacheStatus.PAUSED);
                                        } else if (cacheService != null) {
                                            showCacheStatus(cacheService.getStatus(getCurrentUri()));
                                        }
                                    } else if (cacheService != null) {
                                        showCacheStatus(cacheService.getStatus(getCurrentUri()));
                                    }
                                    // Runs even with no service, so the delete item disappears
                                    // once the file is gone.
                                    updateCacheItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604904026_080fff7401_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        showCacheStatus(CacheStatus.CANCELLED);
                        updateCacheItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            showCacheStatus(CacheStatus.ERROR);
                        }

                        updateCacheItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (status != null) {
                            // The status name must match a CacheStatus constant exactly; an
                            // unknown name throws.
                            CacheStatus cacheStatus = CacheStatus.valueOf(status);
                            showCacheStatus(cacheStatus);

                            updateCacheItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles byte-level progress from the file downloader. It updates the status text, the
     * download progress bar and the menu items for the shown track only.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        // Both extras default to 0, and a total of 0 means the size is unknown.
                        long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0),
                                total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);

                        // Worked example: progress 500 of total 2000 sets max 2000 and progress
                        // 500 and leaves the bar visible; when progress reaches 2000 the bar is
                        // hidden.
                        if (total > 0) {
                            showStatusText(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                            // ProgressBar takes int values, so the byte counts are converted
                            // through FormatUtils.toIntExact.
                            int currentProgress = FormatUtils.toIntExact(progress);
                            int maxProgress = FormatUtils.toIntExact(total);

                            if (Podcast_1604904026_080fff7401_Episode.this.downloadProgress == null) {
                                Podcast_1604904026_080fff7401_Episode.this.downloadProgress = (ProgressBar) Podcast_1604904026_080fff7401_Episode.this.findViewById(R.id.download_progress);
                            }
                            if (Podcast_1604904026_080fff7401_Episode.this.downloadProgress != null) {
                                downloadProgress.setMax(maxProgress);
                                downloadProgress.setProgress(currentProgress);

                                int visibility = (currentProgress < maxProgress) ? View.VISIBLE : View.GONE;
                                downloadProgress.setVisibility(visibility);
                            }
                        } else {
                            // With no known total, only the received byte count is shown and the
                            // progress bar is left as it is.
                            showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                        }

                        // Keeps download and cancel items consistent while bytes arrive.
                        updateCacheItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (url != null && url.length() > 0) {
                    if (url.equals(getCurrentUri())) {
                        showCacheStatus(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateCacheItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusText(context.getString(R.string.error_message, errorMessage));
                        } else {
                            showCacheStatus(CacheStatus.ERROR);
                        }

                        // A failed download no longer needs the progress bar, whichever way the
                        // error was shown.
                        hideDownloadProgress();
                        updateCacheItems();
                    }
                }
            }
        }
    }

    /**
     * Compares only the playlist's own current index with the shown track; the service is not
     * consulted.
     */
    private boolean isCurrentTrack()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * The strictest check: the service is bound, holds this same playlist and is positioned on the
     * shown track. Pause, seek and the position updates all depend on it.
     */
    private boolean isTrackActive()
    {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * True whenever the service holds this same playlist, on any track and in any playback state.
     */
    private boolean isPlaylistPlaying()
    {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            pause();
        }
    }

    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Uses the preference-selected player type; an uncached remote item may start a
            // download instead of playback.
            playTrack(playerType);
            String title = getString(R.string.Podcast_1604904026_080fff7401_activity_title);
        }
    }

    /**
     * Finds the status view on first use, and does nothing if the layout has no such view.
     */
    private void showStatusText(String status)
    {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * STOPPED and READY clear the line, and every other status shows its label from
     * CacheStatus.getLabel.
     */
    private void showCacheStatus(CacheStatus status)
    {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED
                    || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Falls back when the cache service is missing or reports NONE. For example, DOWNLOADING is
     * returned as is, while NONE becomes the given default such as PLAYING.
     */
    private CacheStatus statusOr(String uri, CacheStatus defaultValue) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        }
        if (status != CacheStatus.NONE) {
            return status;
        }
        return defaultValue;
    }

    /**
     * startService runs first so the service keeps running after this screen unbinds. Without a
     * binding, a bind is issued and its callback refreshes the seek bar; when already bound no
     * callback will follow, so the bar is refreshed here.
     */
    private void startAudio(Intent intent)
    {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Chooses how to start the shown track. A local file or live stream plays directly, a cached
     * remote file plays from the cache, an uncached remote file streams when the type is STREAM,
     * and otherwise it is downloaded if canDownload allows. An invalid index or missing item does
     * nothing.
     */
    private void playTrack(PlayerType type)
    {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        // When bound, the service is given this playlist with autoplay before any intent is sent,
        // so the PLAY intent's track index refers to this playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        Intent intent;
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }
        if (item.isLocalFile() || item.isLiveStream()) {
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            // Playback starts from the seek bar's current position, so a bar dragged or restored
            // to 90000 sends SEEK_TO 90000. The same value is saved in the cache.
            int currentPosition = getSeekProgress();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", currentPosition);
            if (cacheService != null) {
                cacheService.setPosition(item.uri, currentPosition);
            }

            showCacheStatus(CacheStatus.PLAYING);
            startAudio(intent);
        } else if (!item.isLiveStream() && item.isRemote()) {
            if (cacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                return;
            }
            if (cacheService.isCached(item.uri)) {
                // Play the cached file
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                int currentPosition = getSeekProgress();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", currentPosition);
                cacheService.setPosition(item.uri, currentPosition);

                // The label is STREAMING only if the service is already streaming this uri;
                // otherwise the cached file is reported as PLAYING.
                boolean playing = audioService != null
                        && isCurrentUri(audioService.getCurrentItem().uri)
                        && audioService.isStreaming();
                showCacheStatus(playing ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                startAudio(intent);
            } else {
                // An uncached remote item streams when the player type is STREAM, and the label is
                // PLAYING only if the service is already playing this uri from a local file.
                if (type == PlayerType.STREAM) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                    int currentPosition = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", currentPosition);
                    cacheService.setPosition(item.uri, currentPosition);

                    boolean playing = audioService != null
                            && isCurrentUri(audioService.getCurrentItem().uri)
                            && audioService.isPlayingLocalFile();
                    showCacheStatus(playing ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                    startAudio(intent);

                } else if (canDownload(item.uri)) {
                    // Start downloading

                    String uri = item.uri;
                    if (uri != null && uri.length() > 0) {
                        if (StorageUtils.isStorageAvailable()) {
                            // The current bar position is saved before the download so it is kept
                            // with this uri.
                            cacheService.setPosition(item.uri, getSeekProgress());

                            // A false return from download means it could not be started, so the
                            // user is told.
                            if (!cacheService.download(uri, true)) {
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

    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress()
    {
        int currentPosition = 0;
        if (getSeekBar() != null) {
            currentPosition = seekBar.getProgress();
        }
        return currentPosition;
    }

    /**
     * Without a cache service the status line is left unchanged.
     */
    private void refreshCacheStatus(String uri) {
        if (cacheService != null) {
            showCacheStatus(cacheService.getStatus(uri));
        }
    }

    /**
     * Only a positive saved position is applied. A position of 0 or no record puts the bar back to
     * the start.
     */
    private void restoreProgress(String uri) {
        // Without a cache service the bar is left unchanged, whether or not a position was saved.
        if (cacheService != null) {
            int savedProgress = cacheService.getPosition(uri);
            if (savedProgress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(savedProgress);
                    setCurrentTime(FormatUtils.formatMilliseconds(savedProgress));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Requires a non-empty uri equal to the shown track's uri, not to whatever the service is
     * playing.
     */
    private boolean isCurrentUri(String uri)
    {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
    }

    /**
     * Counts only an active download. isQueuedOrDownloading also counts QUEUED; updateCacheItems
     * uses this one for the cancel item while onPrepareOptionsMenu uses the wider one.
     */
    private boolean isDownloading(String uri) {

        if (cacheService == null) {
            return false;
        }
        return cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String uri)
    {
        if (cacheService == null) {
            return false;
        }
        CacheStatus status = cacheService.getStatus(uri);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING allows a download, so a
     * CANCELLED or ERROR track can be fetched again. Without a cache service it always returns
     * false.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) {
            return false;
        }
        CacheStatus status = cacheService.getStatus(uri);
        return status != CacheStatus.QUEUED
                && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED
                && status != CacheStatus.PLAYING;

    }

    /**
     * Returns the shown track's uri, not the service's current item, and an empty string when
     * there is no playlist or no item at trackIndex.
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
     * Looks the bar up on first use and hides it if the layout has one.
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
     * The item is visible when the service is on this playlist and the playlist's current index
     * differs from the shown track. The menu is rebuilt only when visibility actually flips.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean visible = gotoCurrentItem.isVisible();
            boolean hasCurrentTrack = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
            if (visible != hasCurrentTrack) {

                gotoCurrentItem.setVisible(hasCurrentTrack);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Keeps the download, cancel and delete items in step with the cache state of the shown track.
     * It records whether anything changed so the menu is rebuilt only when needed.
     */
    private void updateCacheItems() {
        boolean changed = false;
        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();

            AudioItem item = playlist.getItem(trackIndex);
            // Downloadable means a remote item that is not cached yet; a local file never offers
            // download or cancel.
            boolean isDownloadable = item != null && item.isRemote() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean visibleNew = isDownloadable && canDownload(uri);
                if (visible != visibleNew) {
                    downloadItem.setVisible(visibleNew);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean visibleNew = isDownloadable && isDownloading(uri);
                if (visible != visibleNew) {

                    cancelDownloadItem.setVisible(visibleNew);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete depends only on the item allowing downloads and the file being cached,
                // not on whether the item is remote.
                boolean visibleNew = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());
                if (visible != visibleNew) {
                    deleteItem.setVisible(visibleNew);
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
     * Sets controls, seek bar, blinking and status line from the service's current state,
     * mirroring the STATE_CHANGED handling; showTrack calls it so a newly shown track reflects
     * live playback. Without a service nothing changes.
     */
    private void updateCacheState() {
        if (audioService != null) {
            updateControls(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                startBlink();

                // The cache's own status wins over PLAYING unless it is NONE.
                CacheStatus status = statusOr(getCurrentUri(), CacheStatus.PLAYING);
                showCacheStatus(status);
            } else if (state == AudioService.PlaybackState.Paused) {
                stopBlink();
                showCacheStatus(CacheStatus.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                startBlink();

                CacheStatus status = statusOr(getCurrentUri(), CacheStatus.STOPPED);
                showCacheStatus(status);
            } else if (state == AudioService.PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(trackIndex);
                    if (cacheItem != null) {
                        if (cacheItem.isRemote()) {
                            if (cacheService == null
                                    || !cacheService.isCached(cacheItem.uri)) {
                                showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Finds the bar if needed, and the time text is set to 0:00 even when there is no bar.
     */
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
     * Polls the service position once per second while it is playing. It reposts itself on the
     * seek bar only while playing, so a pause ends the loop and updateSeekBar starts it again.
     */
    private final Runnable seekUpdater = new Runnable() {
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying()
                        || audioService.isPaused()) {
                    boolean canUpdate;
                    // The position is written only when the service is on this playlist and on the
                    // shown track; otherwise it keeps polling without touching the bar.
                    canUpdate = playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.currentIndex == trackIndex;
                    if (canUpdate) {
                        int current = audioService.getPosition();
                        // A position of 0 or less is shown as the start of the track.
                        if (current > 0) {
                            seekBar.setProgress(current);
                            setCurrentTime(FormatUtils.formatMilliseconds(current));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
            }
        }
    };

    // Toggles the current time view's visibility on each tick
    private BlinkTimer blinkHelper = new BlinkTimer(
            new Runnable() {
                public void run() {
                    // Each tick flips the time view. Starting from false, the first tick hides it
                    // and sets the flag true, and the next tick shows it again.
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                        blinkVisible = !blinkVisible;
                    }
                }
            }
    );
    /**
     * Holds which visibility the next blink tick applies.
     */
    private boolean blinkVisible;

    /**
     * While playing, the pause button is shown and a tap on the buttons container pauses.
     * Otherwise the play button is shown and the container starts playback.
     */
    private void updateControls(boolean playing)
    {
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
            if (playing) {
                buttonsView.setOnClickListener(pauseClickListener);
            } else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stops the timer only; the time view keeps whichever visibility the last tick gave it.
     */
    private void stopBlink()
    {
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
    }

    /**
     * Does nothing until the time view has been found. It then starts the timer and shows the view
     * at once, so blinking begins from the visible state.
     */
    private void startBlink()
    {
        if (blinkHelper != null) {
            if (currentTimeView != null) {
                blinkHelper.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only pauses when the service is playing the shown track. PAUSED is stored in the cache
     * before the PAUSE intent goes to the service.
     */
    private void pause() {
        if (!isTrackActive()) {
            return;
        }
        if (cacheService != null) {
            cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
        }
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
        startService(intent);
    }

    /**
     * Finds the bar on first use; it may still return null when the layout has none.
     */
    private SeekBar getSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Finds the current-time view on first use and skips the update if it is absent.
     */
    private void setCurrentTime(String value)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    private void setTotalTime(String value)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * The central refresh for a newly selected track. It sets the index, fills title, position,
     * date and description, then the status line, the progress bar, the seek bar range and
     * position, the menu items, and finally the live playback state. An index with no item leaves
     * everything unchanged.
     */
    private void showTrack(int value)
    {
        if (playlist == null)
            return;
        AudioItem item = playlist.getItem(value);
        if (item == null)
            return;

        trackIndex = value;

        String title = item.title;
        String description = item.description;
        String date = "";
        // A parsable date becomes a relative span measured in minutes and abbreviated, for example
        // roughly three hours ago for an episode published three hours earlier. An unparsable date
        // is shown as stored.
        if (item.date != null && item.date.length() > 0) {
            Date parsedDate = DateParser.parse(item.date);
            Date now = new Date();

            if (parsedDate != null) {
                date =
                        DateUtils.getRelativeTimeSpanString(
                                parsedDate.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                date = item.date;
            }
        }
        String artist = "";

        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null)
            titleView.setText(title);

        TextView trackView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The counter is 1-based; showing index 0 of a 12-item playlist passes 1 and 12 to the
            // x_of_y string.
            String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackView != null) {
                trackView.setText(trackText);
                trackView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackView != null)
                trackView.setVisibility(View.GONE);
        }

        TextView dateView = (TextView) findViewById(R.id.date_text);
        // The date row is hidden when there is no date text.
        if (date != null && date.length() > 0) {
            if (dateView != null) {
                dateView.setText(date);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null)
                dateView.setVisibility(View.GONE);
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null) {
            // A null description shows the no_description string instead of an empty view.
            if (description != null) {
                descriptionView.setText(description);
            } else {
                String noDescription = getString(R.string.no_description);
                descriptionView.setText(noDescription);
            }
        }

        TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
        View artistLineView = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) findViewById(R.id.artist_text);

        if (artist.length() > 0) {
            int visibility = View.VISIBLE;

            if (artistHeadingView != null)
                artistHeadingView.setVisibility(visibility);
            if (artistLineView != null)
                artistLineView.setVisibility(visibility);
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(visibility);
            }
        } else {
            int visibility = View.GONE;

            if (artistHeadingView != null)
                artistHeadingView.setVisibility(visibility);
            if (artistLineView != null)
                artistLineView.setVisibility(visibility);
            if (artistTextView != null)
                artistTextView.setVisibility(visibility);
        }

        // Needs the cache service and so shows nothing before it connects; the cache connection
        // callback repeats the step.
        refreshCacheStatus(item.uri);

        // The download progress bar stays only while this item is actively downloading, so
        // switching tracks does not leave another item's progress showing.
        if (cacheStatusOf(item.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // The duration is in seconds while the bar works in milliseconds; a duration of 90 gives a
        // maximum of 90000. With no positive duration the previous maximum and total text remain.
        if (item.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // Runs after the maximum is set because a progress bar clamps progress to its maximum, so
        // a saved position beyond an older, smaller maximum would otherwise be cut short.
        restoreProgress(item.uri);

        updateGotoItem();
        updateCacheItems();

        // Runs last so the live service state, such as PAUSED, overrides the cache status shown a
        // few steps earlier.
        updateCacheState();

        String playlistName = getString(R.string.Podcast_1604904026_080fff7401_activity_title);

        String activityName = "Podcast (" + ActivityUtils.getActivityTitle(this, selectedIndex) + ")";
    }

    /**
     * Reports NONE without a cache service, so showTrack then hides the download progress bar.
     */
    private CacheStatus cacheStatusOf(String uri) {
        if (cacheService != null) {
            return cacheService.getStatus(uri);
        }
        return CacheStatus.NONE;
    }

    /**
     * Always re-finds the bar and returns early without a service, in which case no drag listener
     * is installed. On the shown active track it uses the service's duration and position and
     * restarts polling if playing. Otherwise it shows the position saved in the cache.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;
        if (audioService == null) {
            return;
        }
        boolean playing =
                    playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.currentIndex == trackIndex;

        if (audioService.isPrepared() && playing) {
            // When this track is active the range comes from the service's duration, replacing the
            // duration-based maximum showTrack set.
            seekBar.setMax(audioService.getDuration());

            int current = audioService.getPosition();
            if (current > 0) {
                seekBar.setProgress(current);
                setCurrentTime(FormatUtils.formatMilliseconds(current));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            int totalDuration = audioService.getDuration();
            if (totalDuration > 0) {
                setTotalTime(FormatUtils.formatMilliseconds(totalDuration));
            } else {
                setTotalTime("0:00");
            }
            
            if (audioService.isPlaying()) {
                // Starts the once-per-second polling loop; seekUpdater reposts itself only while
                // playback continues.
                seekBar.postDelayed(seekUpdater, 1000);
            }
        } else {
            AudioItem item = null;
            if (playlist != null) {
                item = playlist.getItem(trackIndex);
            }
            if (cacheService != null && item != null) {
                int progress = cacheService.getPosition(item.uri);
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            } else {
                // With no cache or no item, only the bar is reset and the time text is left
                // unchanged.
                seekBar.setProgress(0);
            }
        }

        // Only user drags act. They seek the service when it is on the shown track, update the
        // time text, and always store the position in the cache, so a later play starts from the
        // dragged point.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    boolean canSeek =
                            playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.currentIndex == trackIndex;

                    if (canSeek) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));

                    if (cacheService != null) {
                        cacheService.setPosition(getCurrentUri(), progress);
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

        // The pause controls appear only when the service is playing and is on the shown track;
        // for example, the service playing another episode leaves the play button visible.
        boolean playButtonVisible = !audioService.isPlaying() || !playing;
        updateControls(!playButtonVisible);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604904026_080fff7401_activity_title);
    }

    /**
     * Builds the controls, hooks up the buttons and context menus, and picks the track from saved
     * state or the launching intent. Binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604904026_080fff7401_activity_title);

        // Inflate audio controls view stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);

            // Long-pressing play, pause or the buttons container opens the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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

        if (selectedIndex == -1) {
            selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604904026_080fff7401");
        }

        // onSaveInstanceState always writes "Track", so a restored bundle carries the last index.
        // The track is shown here only if a playlist already exists; otherwise onStart shows it,
        // since trackIndex is then no longer -1.
        if (bundle != null) {
            trackIndex = bundle.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // With no saved index, the index comes from the launching intent's TRACK_INDEX extra, and
        // the playlist is taken from the playlist manager.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604904026_080fff7401_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Passing -1 makes the text color come from the toolbar theme instead of a given value.
        applyColors(-1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reuses this screen for a new launch. The manager's playlist replaces the current one only
     * when it exists, and the track switches only when the intent names an index.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null) {
            setIntent(intent);

            Playlist newPlaylist = Podcast_1604904026_080fff7401_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;

            }

            int newIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newIndex != -1) {
                showTrack(newIndex);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish() runs before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * An accent of -1 leaves the current backgrounds alone; any other value colors the controls
     * and the episode header. The text color is applied in both cases.
     */
    @Override
    protected final void applyColors(int accentColor, int textColor)
    {
        if (accentColor != -1) {
            this.accentColor = accentColor;
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(this.accentColor);
            }
            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null) {
                episodeHeader.setBackgroundColor(this.accentColor);
            }
        }
        applyColors(textColor);
    }

    /**
     * The starting text and icon tint, used until a color is passed in or read from the toolbar
     * theme.
     */
    private int themeColor = -536870913;

    /**
     * A value other than -1 is used directly as the text color. With -1 the color is read from the
     * toolbar theme attribute, and if the theme does not define it, the previous color stays.
     */
    private void applyColors(int textColor)
    {
        if (textColor != -1) {
            themeColor = textColor;
        } else {
            // Use toolbar color if parent didn't set it
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        }

        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            // SRC_IN replaces the icon's colors with themeColor while keeping its alpha shape.
            playImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(themeColor);
        }

        TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            statusTextView.setTextColor(themeColor);
        }

        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(themeColor);
        }

        TextView trackTextView = (TextView) findViewById(R.id.track_text);
        if (trackTextView != null) {
            trackTextView.setTextColor(themeColor);
        }

        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (dateTextView != null) {
            dateTextView.setTextColor(themeColor);
        }
    }

    private int accentColor;

    /**
     * Builds the long-press menu with fixed ids 11 to 19. An uncached remote item offers download,
     * cancel, stream, pause and stop; a local or cached item offers play, pause and stop. Rewind
     * and delete are added in both cases when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu,view,menuInfo);

        if (menu == null)
            return;

        AudioItem item;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Without the cache service or a playlist, only the header is shown because every action
        // needs cache state.
        if (cacheService == null || playlist == null) {
            return;
        }
        item = playlist.getItem(trackIndex);

        boolean isDownloadable = item != null && item.isRemote()
                && !cacheService.isCached(getCurrentUri());

        if (isDownloadable) {
            // Both download actions require the static download switch and a status that
            // canDownload allows.
            if (downloadEnabled && canDownload(getCurrentUri())) {
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }
            String uri = getCurrentUri();
            // Stream is offered only when the cache status is none of STREAMING, DOWNLOADING,
            // DOWNLOADED, PLAYING or PAUSED; for example NONE or CANCELLED shows it.
            boolean canStream = (cacheService != null) && (cacheService.getStatus(uri) != CacheStatus.STREAMING && cacheService.getStatus(uri) != CacheStatus.DOWNLOADING && cacheService.getStatus(uri) != CacheStatus.DOWNLOADED && cacheService.getStatus(uri) != CacheStatus.PLAYING && cacheService.getStatus(uri) != CacheStatus.PAUSED);
            if (canStream) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            // Pause requires the service to be playing the shown track, and stop also allows it to
            // be paused there.
            if (isTrackActive() && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else {
            // Without a service, isTrackActive is false, so the play item is always added and the
            // service is never dereferenced.
            if (audioService == null) {
                if (!isTrackActive() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                if (!isTrackActive() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        }
        // Rewind is offered only once the bar is past the start.
        if (seekBar != null) {
            if (seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
        }
        // The early return above guarantees a cache service here, so delete is offered whenever
        // the shown file is cached.
        if (cacheService.isCached(getCurrentUri())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Skips ids already in the menu, so an item is never added twice.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId)
    {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resourceId);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent intent;
        switch (item.getItemId()) {
            // Download and play: the pending intent built for this track lets playback start once
            // the download completes. A fresh request code from RequestCodes keeps it from being
            // merged with an earlier pending intent.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem == null)
                        return true;
                    int requestCode = RequestCodes.next();
                    PendingIntent autoplayIntent = Podcast_1604904026_080fff7401.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                    if (cacheService != null) {
                        cacheService.download(getCurrentUri(), false, true, autoplayIntent);
                    } else {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                        startService(intent);
                    }
                }

                return true;
            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            // Stream and play fall through to the shared tail below, which returns true.
            case 14:
                playTrack(PlayerType.STREAM);
                break;
            case 15:
                playTrack(playerType);
                break;
            case 16:
                if (isTrackActive()) {
                    pause();
                }
                return true;
            case 17:
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            // Rewind seeks the service to 0 and clears the saved position of the playlist's
            // current item. The bar is reset only if that item is also the shown track.
            case 18:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        if (playlist != null) {
                            AudioItem nowPlayingItem = playlist.getCurrentItem();
                            if (nowPlayingItem != null) {
                                cacheService.setPosition(nowPlayingItem.uri, 0);
                            }
                        }
                    }
                    if (getSeekBar() != null && isTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        String playlistName = getString(R.string.Podcast_1604904026_080fff7401_activity_title);

        return true;
    }

    /**
     * Inflates the menu and keeps references to the four items that updateGotoItem,
     * updateCacheItems and onPrepareOptionsMenu toggle. Creation then finishes through the
     * parent's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // Make sure share item shows in the toolbar
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);

                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Recomputes the same visibility rules as updateGotoItem and updateCacheItems each time the
     * menu is prepared, but here the cancel item also covers queued downloads and the download
     * switch is checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (gotoCurrentItem != null) {
            boolean enabled = false;
            if (playlist != null && audioService != null) {
                enabled = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                // Visible only when the service holds this playlist, the playlist has a current
                // track, and that track is not the one shown.
                enabled = (enabled && (current != -1) && (current != trackIndex));
            }
            gotoCurrentItem.setVisible(enabled);
        }

        if (downloadEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentUri();

            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isRemote() && !cacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            // Builds the shared text from the shown item. Title "T" with artist "A", album "B" and
            // a parsable date gives "T (A, B, date) uri"; with only an album it gives "T (B) uri";
            // with none of the three it gives "T uri". Without a playlist the window title is
            // shared instead.
            case R.id.share:
                String appName = getTitle().toString();
                String filename = "";
                String contentUrl = appName;
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        String title = item2.title;
                        String artist = item2.artist;
                        String album = item2.album;
                        String date = item2.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;

                        if (hasArtist || hasAlbum || hasDate) {
                            filename = title;

                            filename += " (";
                            if (hasArtist) {
                                filename += artist;
                                if (hasAlbum) {
                                    filename += ", " + album;
                                }
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        filename += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                filename += album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        filename += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    filename += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            filename += ")";
                        } else {
                            filename = title;
                        }
                        filename += " ";
                        filename += item2.uri;
                        contentUrl = filename;
                    } else {
                        contentUrl = filename;
                    }
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");

                // The composed text is wrapped in the listening_to string and offered to any app
                // that accepts plain text.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, contentUrl));

                startActivity(intent);
                return true;
            // Jumps to the playlist's current track, and a toast explains when there is no
            // playlist or no current track.
            case R.id.goto_current_track:
                String stringId;

                if (playlist == null) {
                    stringId = getString(R.string.error_no_playlist);
                    Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
                    return true;
                }
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex == -1) {
                    stringId = getString(R.string.no_current_track);
                    Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
                    return true;
                }
                showTrack(currentIndex);
                return true;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            // Same steps as the rewind context item.
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) {
                            cacheService.setPosition(item2.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the shown track after recreation.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onDestroy()
    {
        // Stops the blink timer so it does not keep toggling the view of a destroyed screen.
        if (blinkHelper != null) {
            blinkHelper.stop();
        }

        super.onDestroy();
    }

    /**
     * Loads the playlist if needed and shows the track. It then binds both services and registers
     * the receivers, all undone in onStop, and ends by refreshing the seek bar.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1604904026_080fff7401_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A restored or previously shown index takes precedence over the launching intent's
            // TRACK_INDEX.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here, not started, so binding creates it and startAudio
        // starts it when playback is requested.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound; BIND_IMPORTANT raises its priority while
        // this screen is bound.
        if (!cacheConnected && !cacheBound) {
            cacheBound = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE|BIND_IMPORTANT);
        } else if (cacheConnected && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604904026_080fff7401_cache.dat");
        }
        // onStop nulls each receiver, so each start registers a fresh receiver exactly once.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (downloadReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();

            if (downloadReceiver != null) {
                localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }

        // Without a service this returns immediately; the audio connection callback calls it again
        // once bound.
        updateSeekBar();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Called before unbinding, and cacheService may already be null at this point.
        AudioCacheService.release(this, cacheService);

        // Unbinds whenever a bind was issued, even if the connection never arrived, and resets
        // both flags so the next onStart binds again.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        // The cache connection is unbound only after its callback ran; both flags are cleared
        // together.
        if (cacheConnected) {
            unbindService(cacheConnection);
            cacheConnected = false;
            cacheBound = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // These views are cleared so the next start looks them up again.
        statusText = null;
        seekBar = null;
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final boolean isAdEnabled() {
        // Asks the shared static helper, passing "none" along with this activity.
        return Podcast_1604904026_080fff7401_Episode.dialogHelper.isEnabled(this, "none");
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        // Loads the banner into contentAdLayout after the parent's ad loading; onCreate also loads
        // it directly.
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }
}
