/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, seek, stream,
 * download, cancel and delete it. onStart binds a playback service and a cache service and
 * registers three local broadcast receivers, and onStop undoes all of that, so every path must
 * allow either service to be null. The receivers check each event against the URL of the shown
 * track (getCurrentUrl) before they update the status text, seek bar, download bar or menus. The
 * shared state is playlist plus trackIndex. showTrack is the only place that sets trackIndex and
 * then refreshes every view. audioConnection can swap in the playback service's own Playlist
 * instance, so both sides then share one current index.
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

public class Podcast_1604905893_fedecf6042_Episode extends MivorioActivity {

    /**
     * Handles broadcasts from the playback service. It refreshes the controls only when the event
     * is about the track this screen shows, and otherwise resets them to a not-playing look.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // player type 2 is the episode player used by this screen
                if (playerType != 2
                    || playlist == null
                    || currentItem == null
                    || (playlist.getCurrentIndex() != trackIndex
                             || !currentItem.isSameAs(playlist.getCurrentItem()))) {
                    // This fallback runs for another player type, a missing playlist or item, or
                    // when the service's current entry is not this screen's track. For example,
                    // trackIndex 3 while the playlist's current index is 5 resets the bar to 0:00,
                    // shows the play icon and stops the paused blink, so no stale state is left on
                    // screen.
                    resetSeekBar();
                    showPlayState(false);
                    stopBlink();
                } else {
                    // The STATE extra must hold the exact name of a PlaybackState constant,
                    // because Enum.valueOf throws for any other string and for null.
                    showPlaybackState(AudioService.PlaybackState.valueOf(state));
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        // The service may just have moved on to a track other than the one shown,
                        // so the goto-current menu item is recomputed whenever playback starts.
                        updateGotoItem();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // isCurrentTrack rejects null, empty and other tracks' files, so position ticks
                // for another episode neither move this bar nor overwrite this episode's saved
                // position.
                if (isCurrentTrack(filename)) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(seekPos);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
                    }
                    // The position is stored in the cache service as well as shown on screen, so a
                    // later play or reopen can resume from it (see getSeekProgress and
                    // restoreProgress).
                    if (cacheService != null) {
                        cacheService.setPosition(filename, seekPos);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing TRACK_INDEX extra reads as -1. That value never equals a shown index
                // because trackIndex is only set for a valid item.
                int current = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // The screen follows the service to the new track only when the service is playing
                // this same playlist. A track change in some other playlist leaves the shown
                // episode alone.
                if (current != trackIndex && isServicePlayingPlaylist()) {
                    showTrack(current);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A playback error shows the ERROR label only while the playback service is bound.
                // After onStop has cleared audioService the broadcast is ignored.
                if (audioService != null) {
                    showCacheStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles broadcasts from the cache service. LOADED is filtered by cache file name,
     * STATUS_CHANGE by the FILE extra, and every other action by the FROM_URI extra, which must
     * match the shown track's URL.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the two cache files this screen uses matter here: the one that
                // cacheConnection and onStart merge and delete, and the one they set as current.
                // Loading either can change isCached, so the download, cancel and delete items are
                // recomputed.
                if (filename != null
                    && (filename.equals("audio_cache.dat")
                         || filename.equals("Podcast_1604905893_fedecf6042_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The null and length checks come first so that an absent URI can never be taken
                // as the current track. DOWNLOADING changes only the menu; progress text comes
                // from FileDownloaderReceiver.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus(CacheItem.CacheStatus.DOWNLOADED);
                    // fromUri is already known to be non-null here. What this guard adds is the
                    // check on cacheService and playlist, which are null before binding and after
                    // onStop.
                    if (fromUri != null
                            && cacheService != null
                            && playlist != null) {
                        // -1 means this track is not the one the service is on. If the service is
                        // playing this track at 125000 ms, that position is saved together with
                        // DOWNLOADED in one call; otherwise only the status changes.
                        int position = -1;
                        if (isPlayingCurrentTrack()) {
                            position = audioService.getPosition();
                        }
                        if (position != -1) {
                            cacheService.setPositionAndStatus(fromUri, position, CacheItem.CacheStatus.DOWNLOADED);
                        } else {
                            cacheService.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    // The "deleted" text stays visible for 4500 ms (4.5 s). After that the posted
                    // runnable replaces it with the live state: PLAYING or PAUSED from the service
                    // if it is bound, otherwise the status stored in the cache for the current
                    // URL.
                    setStatusText(context.getString(R.string.status_deleted));
                    if (uiHandler != null) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both services are checked again when the runnable runs, not when
                                // it is posted, because onStop may unbind and clear them during
                                // the 4.5 s delay.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        showCacheStatus(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        showCacheStatus(CacheItem.CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        showCacheStatus(cacheService.getStatus(getCurrentUrl()));
                                    }
                                } else if (cacheService != null) {
                                    showCacheStatus(cacheService.getStatus(getCurrentUrl()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(
                            Podcast_1604905893_fedecf6042_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty message from the service is wrapped in the error_message format
                    // string. An empty or missing message falls back to the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // As with the playback state, the STATUS extra must name a CacheStatus
                        // constant exactly, or valueOf throws.
                        final CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
                        showCacheStatus(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Handles broadcasts from the file downloader for the shown track's URL: progress,
     * cancellation and errors. Each one updates the status text, hides or updates the download bar
     * and refreshes the menu.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // A positive total means the size is known, so "x of y" text and the bar are
                    // shown. For example, 2,000,000 of 10,000,000 bytes gives a bar with max
                    // 10,000,000 and progress 2,000,000. With the default total of 0, only the
                    // bytes received so far are shown and the bar is left untouched.
                    if (totalBytes > 0) {
                        String progressText = FormatUtils.formatByteRange(
                                context,
                                progressBytes,
                                totalBytes,
                                context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusText(progressText);
                        // ProgressBar takes int values, so both byte counts are narrowed through
                        // FormatUtils.toIntExact before they are set.
                        setDownloadProgress(
                                FormatUtils.toIntExact(progressBytes),
                                FormatUtils.toIntExact(totalBytes));
                    } else {
                        String progressText = FormatUtils.formatByteSize(
                                context,
                                progressBytes,
                                context.getString(R.string.downloading_x_bytesize));
                        setStatusText(progressText);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // Cancellation and errors both hide the download bar, since no more PROGRESS
                // events will come for this URL.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    showCacheStatus(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        showCacheStatus(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Its single instance, pauseClickListener, is set on the pause button in onCreate and, by
     * showPlayState, on the buttons container while playing. A tap then pauses only if the service
     * is on this track.
     */
    final class PauseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            pausePlayback();
        }
    }

    /**
     * Starts the shown track in the player mode that onStart reads from preferences. Until then it
     * plays in the STREAM mode set at construction.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            playTrack(playerMode);
            getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
        }
    }

    /**
     * Shared by every instance of this class. When false, onPrepareOptionsMenu hides the download,
     * cancel and delete items, and the context menu leaves out both download entries.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Shared by every instance of this class and asked in isAdEnabled with the fixed key "none".
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
    private AudioService audioService;
    /**
     * bindRequested is set as soon as bindService is called, so onStart and startAudioService do
     * not bind twice before onServiceConnected sets serviceBound. onStop unbinds if either flag is
     * set and then clears both.
     */
    private boolean bindRequested;
    private boolean serviceBound;
    private AudioCacheService cacheService;
    /**
     * Same pair of flags as for the playback service. onStop, however, unbinds the cache
     * connection only once cacheServiceBound has been set.
     */
    private boolean cacheBindRequested;
    private boolean cacheServiceBound;
    /**
     * Can be replaced by the playback service's own instance in audioConnection. After that,
     * getCurrentIndex on this object reflects the service's position in the list.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private int headerColor;
    private BlinkTimer blinkTimer;
    private LocalBroadcastManager broadcastManager;
    private TextView currentTimeText;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;

    private MenuItem deleteItem;
    private MenuItem gotoCurrentItem;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Read and flipped by the blink runnable on every tick, so its value at any moment decides
     * whether the next tick shows or hides the current time.
     */
    private boolean blinkVisible;
    /**
     * Created when the activity object is constructed, so it posts to the thread that built the
     * activity. The delayed DELETED refresh runs there.
     */
    private final Handler uiHandler = new Handler();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * -1 means no track is shown yet. Only showTrack changes it, and only for an index that
     * resolves to an item. It is saved under "Track" in onSaveInstanceState.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Colour used for the icons and texts until applyColorTint finds a theme colour or is given an
     * explicit one.
     */
    private int tintColor = 0xDFFFFFFF;
    /**
     * Resolved once in onCreate from the activity class list when still -1.
     */
    int activityId = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * A single instance of each listener, so showPlayState can swap them on the buttons container
     * without allocating new ones each time.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    public Podcast_1604905893_fedecf6042_Episode() {
        // toggles the current time text while playback is paused
        blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                // Starting with blinkVisible false, the first tick hides the time and sets the
                // flag. The next tick shows the time and clears it, so the text alternates for as
                // long as BlinkTimer keeps calling this. The null check covers ticks that come
                // before the view has been looked up.
                if ((Podcast_1604905893_fedecf6042_Episode.this.currentTimeText != null)) {
                    Podcast_1604905893_fedecf6042_Episode.this.currentTimeText.setVisibility(((Podcast_1604905893_fedecf6042_Episode.this.blinkVisible)) ? View.VISIBLE : View.INVISIBLE);
                    Podcast_1604905893_fedecf6042_Episode.this.blinkVisible = (!Podcast_1604905893_fedecf6042_Episode.this.blinkVisible);
                }
            }
        });
    }

    /**
     * Returns defaultValue when the cache service is unbound or reports NONE. Otherwise the stored
     * status wins: with a DOWNLOADED episode and default PLAYING, the result is DOWNLOADED.
     */
    private CacheItem.CacheStatus statusOrDefault(String uri, CacheItem.CacheStatus defaultValue) {
        CacheItem.CacheStatus status = (cacheService != null) ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
        return status != CacheItem.CacheStatus.NONE ? status : defaultValue;
    }

    /**
     * startService runs first, so the service keeps running on its own after this screen unbinds.
     * If a binding already exists no new connection callback will arrive, so the seek bar is
     * refreshed directly instead.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Adds an entry only if no item with that id exists yet, so calling it twice for the same id
     * leaves one entry. Each entry goes in group 0 with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        MenuItem item = menu.findItem(id);
        if (item == null) {
            menu.add(0, id, 0, resId);
        }
    }

    /**
     * A colour of -1 asks for the text colour of the toolbar_theme attribute. If that attribute
     * does not resolve, tintColor keeps its previous value. SRC_IN keeps each icon's shape but
     * replaces its colour with the tint.
     */
    private void applyColorTint(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                tintColor = color;
            }
        } else {
            tintColor = color;
        }

        final ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(tintColor);
        }
        final TextView statusTextView = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null) {
            statusTextView.setTextColor(tintColor);
        }
        final TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(tintColor);
        }
        final TextView trackTextView = (TextView) findViewById(R.id.track_text);
        if (trackTextView != null) {
            trackTextView.setTextColor(tintColor);
        }
        final TextView dateView = (TextView) findViewById(R.id.date_text);
        if (dateView != null) {
            dateView.setTextColor(tintColor);
        }
    }

    /**
     * Returns false while the cache is unbound. Otherwise a download is allowed for every status
     * except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED and ERROR all allow a
     * new download.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) {
            return false;
        } else {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            return status != CacheItem.CacheStatus.QUEUED
                    && status != CacheItem.CacheStatus.DOWNLOADING
                    && status != CacheItem.CacheStatus.DOWNLOADED
                    && status != CacheItem.CacheStatus.PLAYING;
        }
    }

    private boolean isDownloading(String uri) {
        if (cacheService == null) {
            return false;
        } else {
            return cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
        }
    }

    /**
     * DOWNLOADING counts as queued here, so the cancel entry is offered both while a download
     * waits and while it runs.
     */
    private boolean isQueued(String uri) {
        if (cacheService == null) {
            return false;
        } else {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            return status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING;
        }
    }

    /**
     * Null or empty URIs never match. Anything else must equal the shown track's URL exactly.
     */
    private boolean isCurrentTrack(String uri) {
        return !(uri == null || uri.length() <= 0) && uri.equals(getCurrentUrl());
    }

    /**
     * NONE stands in for "unknown" while the cache service is unbound.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        return cacheService != null ? cacheService.getStatus(uri) : CacheItem.CacheStatus.NONE;
    }

    /**
     * The bar is found lazily and kept in a field. Every caller goes through this or
     * setDownloadProgress, so the lookup happens only once.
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
     * The bar's position in milliseconds is what playTrack sends as SEEK_TO and saves to the
     * cache. It is 0 when the bar cannot be found.
     */
    private int getSeekProgress() {
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * The URL of the item at trackIndex, or an empty string when no playlist or item exists. Every
     * cache call and every receiver URI check goes through this value.
     */
    private String getCurrentUrl() {
        String url = "";
        if (playlist != null) {
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                url = trackItem.uri;
            }
        }
        return url;
    }

    /**
     * Does nothing while the cache is unbound. cacheConnection calls it again once the binding
     * exists.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            showCacheStatus(status);
        }
    }

    /**
     * Only positive stored positions (milliseconds) are applied. Zero puts the bar back to 0.
     */
    private void restoreProgress(String filename) {
        // Does nothing while the cache service is unbound. cacheConnection calls it again for
        // tracks the playback service is not currently on.
        if (cacheService != null) {
            int pos = cacheService.getPosition(filename);
            if (pos > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(pos);
                    setCurrentTime(FormatUtils.formatMilliseconds(pos));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Also resets the current time to "0:00", so callers do not need a separate setCurrentTime.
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

    private void setCurrentTime(String timeText) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    private void setStatusText(String statusTextString) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(statusTextString);
        }
    }

    /**
     * STOPPED and READY clear the text instead of showing a label. Every other status shows its
     * own label from getLabel.
     */
    private void showCacheStatus(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheItem.CacheStatus.STOPPED || status == CacheItem.CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Lazily finds the total time view and keeps it, in the same way as the other view fields.
     */
    private void setTotalTime(String timeText) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeText);
        }
    }

    /**
     * The bar is visible only while progress is below total. For example, 999 of 1000 shows it and
     * 1000 of 1000 hides it, so a finished transfer clears the bar without a separate call.
     */
    private void setDownloadProgress(int progressBytes, int totalBytes) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(totalBytes);
            downloadProgress.setProgress(progressBytes);
            downloadProgress.setVisibility((progressBytes < totalBytes) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Compares the two lists with isSamePlaylist, so a separate instance of the same playlist also
     * counts.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Asks the playlist for its current index, not the service. That index follows the service
     * only after audioConnection has adopted the service's instance.
     */
    private boolean isOnCurrentTrack() {
        return playlist != null
                && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True when the service is on this screen's track in this playlist, whether playing, paused or
     * stopped. Callers that need actual playback also check isPlaying or isPaused.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * Shown when the service plays this playlist but the playlist's current entry is not the one
     * on screen. The menu is invalidated only when visibility really changes, which avoids
     * needless menu rebuilds on every broadcast.
     */
    private void updateGotoItem() {
        if (gotoCurrentItem != null) {
            boolean visible = gotoCurrentItem.isVisible();
            boolean show = audioService != null
                    && trackIndex != -1
                    && isServicePlayingPlaylist()
                    && !isOnCurrentTrack();

            if (visible != show) {
                gotoCurrentItem.setVisible(show);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void updateMenuItems() {
        // Without the cache service or a playlist, no cache action can run, so all three items are
        // hidden.
        if (cacheService == null || playlist == null) {
            boolean invalidate = false;
            if (downloadItem != null
                    && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidate = true;
            }
            if (cancelDownloadItem != null
                    && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }
            if (deleteItem != null
                    && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidate = true;
            }
            if (invalidate) {
                supportInvalidateOptionsMenu();
            }
        } else {
            String uri = getCurrentUrl();
            AudioItem trackItem = playlist.getItem(trackIndex);
            // download is true for a downloadable item that is not cached yet. A cached item
            // instead turns on delete and turns off download and cancel.
            boolean download = trackItem != null
                    && trackItem.isDownloadable()
                    && !cacheService.isCached(uri);
            // invalidate collects whether any of the three items changed, so the menu is rebuilt
            // at most once per call.
            boolean invalidate = false;
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean show = download && canDownload(uri);
                if (visible != show) {
                    downloadItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean show = download && isDownloading(uri);
                if (visible != show) {
                    cancelDownloadItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean show = trackItem != null && trackItem.isDownloadable() && cacheService.isCached(getCurrentUrl());
                if (visible != show) {
                    deleteItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (invalidate) {
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Pauses only when the service is on this screen's track. Otherwise it does nothing, which
     * leaves another episode playing. PAUSED is written to the cache first, then the PAUSE action
     * is sent to the service by intent.
     */
    private void pausePlayback() {
        if (audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            startService(intent);
        }
    }

    /**
     * Does nothing for an invalid index. Local files and assets are played directly. Downloadable
     * remote items need the cache service: a cached copy is played first, then STREAM mode
     * streams, and otherwise the item is downloaded with autoplay. Each PLAY intent carries the
     * track index, player type 2 and the bar position as the resume point.
     */
    private void playTrack(PlayerType mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // A bound service is handed this playlist and autoplay before the PLAY intent is
                // sent, so the TRACK_INDEX extra refers to this list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                if (!trackItem.isLocalFile() && !trackItem.isAsset()) {
                    if (!trackItem.isLiveStream() && trackItem.isDownloadable()) {
                        if (cacheService != null) {
                            if (cacheService.isCached(trackItem.uri)) {
                                // play the downloaded copy
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                        null,
                                        getApplicationContext(),
                                        AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                // The resume point is saved to the cache as well, so it survives
                                // even if playback does not start.
                                int seekTo = getSeekProgress();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                                cacheService.setPosition(trackItem.uri, seekTo);
                                // Shows STREAMING only when the service is already on this track
                                // and reports that it is streaming. Otherwise it shows PLAYING,
                                // since the cached copy is what will play.
                                showCacheStatus(audioService != null
                                        && isCurrentTrack(audioService.getCurrentItem().uri)
                                        && audioService.isStreaming()
                                        ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                startAudioService(intent);
                                return;
                            }
                            if (mode == PlayerType.STREAM) {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                        null,
                                        getApplicationContext(),
                                        AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekProgress();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                                cacheService.setPosition(trackItem.uri, seekTo);
                                // Shows PLAYING only when the service is already on this track
                                // from a local file. Otherwise it shows STREAMING.
                                showCacheStatus(audioService != null
                                        && isCurrentTrack(audioService.getCurrentItem().uri)
                                        && audioService.isPlayingLocalFile()
                                        ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                                startAudioService(intent);
                                return;
                            }
                            if (canDownload(trackItem.uri)) {
                                // download first, the cache service starts playback afterwards
                                String url = trackItem.uri;
                                if (url != null && url.length() > 0) {
                                    // The position is stored before the download starts, so the
                                    // playback that follows the download can resume from the bar's
                                    // position. If download returns false, the user is told the
                                    // download could not start.
                                    if (StorageUtils.isStorageAvailable()) {
                                        cacheService.setPosition(trackItem.uri, getSeekProgress());
                                        if (!cacheService.download(url, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    // Reached only when storage is not available. Nothing is saved
                                    // or downloaded in that case.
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
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                    if (cacheService != null) {
                        cacheService.setPosition(trackItem.uri, seekTo);
                    }
                    showCacheStatus(CacheItem.CacheStatus.PLAYING);
                    startAudioService(intent);
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. The container's click listener is swapped to
     * match, so tapping anywhere in the button area does what the visible icon shows.
     */
    private void showPlayState(boolean bPlaying) {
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
            buttonsView.setOnClickListener(bPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(bPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(bPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Always looks the bar up again because onStop sets the field to null. Nothing happens until
     * the playback service is bound, and audioConnection calls this again once it is.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean servicePlayingPlaylist = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean onCurrentTrack = servicePlayingPlaylist
                    && audioService.currentIndex == trackIndex;
                // When the service is prepared on this track, the bar's range and position come
                // from the live player in milliseconds. Otherwise the position saved in the cache
                // for this URL is shown.
                if (audioService.isPrepared() && onCurrentTrack) {
                    seekBar.setMax(audioService.getDuration());
                    int pos = audioService.getPosition();
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMilliseconds(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur > 0) {
                        setTotalTime(FormatUtils.formatMilliseconds(dur));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the one-second refresh loop in progressUpdater, which keeps posting
                    // itself for as long as playback continues.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    AudioItem trackItem = playlist != null
                        ? playlist.getItem(trackIndex)
                        : null;
                    if (cacheService != null && trackItem != null) {
                        int pos = cacheService.getPosition(trackItem.uri);
                        if (pos > 0) {
                            seekBar.setProgress(pos);
                            setCurrentTime(FormatUtils.formatMilliseconds(pos));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are handled. They seek the service only if it is on this
                        // track, but the new position is always saved to the cache, so a later
                        // play starts from the dragged point.
                        if (fromUser && audioService != null) {
                            boolean servicePlayingPlaylist = playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean onCurrentTrack = servicePlayingPlaylist
                                && audioService.currentIndex == trackIndex;
                            if (onCurrentTrack) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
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
                // onCurrentTrack is computed in this method's outer scope, so the icon shows pause
                // only while this exact track is playing.
                showPlayState(audioService.isPlaying() && onCurrentTrack);
            }
        }
    }

    /**
     * Maps a broadcast state onto the controls. Playing refreshes the bar and stops blinking,
     * Paused starts blinking, and Stopped resets to 0:00. Preparing only shows "buffering" for a
     * downloadable item that is not cached, and states other than Playing, Paused and Stopped
     * return before any status label is set.
     */
    private void showPlaybackState(AudioService.PlaybackState state) {
        showPlayState(state == AudioService.PlaybackState.Playing);
        CacheItem.CacheStatus cacheStatus;
        if (state == AudioService.PlaybackState.Playing) {
            updateSeekBar();
            stopBlink();
            cacheStatus = statusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlink();
            cacheStatus = CacheItem.CacheStatus.PAUSED;
        } else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            stopBlink();
            cacheStatus = statusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
        } else {
            if (state == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        if (trackItem.isDownloadable()) {
                            if (cacheService == null || !cacheService.isCached(trackItem.uri)) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
            }
            return;
        }
        showCacheStatus(cacheStatus);
    }

    /**
     * Uses the same mapping as showPlaybackState, but reads the state from the bound service
     * itself. That lets showTrack bring a newly shown track into line without waiting for a
     * broadcast.
     */
    private void syncPlaybackState() {
        if (audioService != null) {
            // The icon follows isPlaying alone, without checking that the service is on this
            // track.
            showPlayState(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();
            CacheItem.CacheStatus cacheStatus;
            if (state == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                stopBlink();
                cacheStatus = statusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.PLAYING);
            } else if (state == AudioService.PlaybackState.Paused) {
                startBlink();
                cacheStatus = CacheItem.CacheStatus.PAUSED;
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlink();
                cacheStatus = statusOrDefault(getCurrentUrl(), CacheItem.CacheStatus.STOPPED);
            } else {
                if (state == AudioService.PlaybackState.Preparing) {
                    stopBlink();
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (trackItem.isDownloadable()) {
                                if (cacheService == null || !cacheService.isCached(trackItem.uri)) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                return;
            }
            showCacheStatus(cacheStatus);
        }
    }

    /**
     * Places a banner in contentAdLayout after the base class has loaded its ads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the entries added in onCreateContextMenu. 11 is download and play, 12 download, 13
     * cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind and 19
     * delete. When the cache is unbound, download and delete are sent to the cache service as
     * intents carrying the URL.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11: {
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        // RequestCodes.next gives each PendingIntent its own request code, so the
                        // autoplay intent made for one download is not mixed up with one made for
                        // another.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = Podcast_1604905893_fedecf6042.createPlayPendingIntent(
                                this,
                                playlist,
                                trackIndex,
                                trackItem.title,
                                requestCode);
                        if (cacheService != null) {
                            cacheService.download(getCurrentUrl(), false, true, playIntent);
                        } else {
                            Intent intent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;
            }

            // Downloads without autoplay. Through the intent path, AUTOPLAY is set to false
            // explicitly.
            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                } else {
                    Intent intent = new Intent(
                            "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;

            // Streams no matter which player mode is set in preferences, whereas entry 15 uses
            // that mode.
            case 14:
                playTrack(PlayerType.STREAM);
                break;

            case 15:
                playTrack(playerMode);
                break;

            case 16:
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;

            case 17: {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(
                            "com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;
            }

            // Seeks the service to 0 and clears the saved position of the playlist's current item.
            // The bar and time are reset only if that item is the one shown here.
            case 18:
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem trackItem = playlist.getCurrentItem();
                        if (trackItem != null) {
                            cacheService.setPosition(trackItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;

            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
        return true;
    }

    /**
     * The broadcast manager is fetched here because onStart registers the receivers with it. The
     * ViewStub gets the episode controls layout, and setInflatedId(-1) (View.NO_ID) lets the
     * inflated root keep the id from that layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604905893_fedecf6042_activity_title);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play, pause and container views are all registered for the context menu, so a long
        // press on any of them opens the menu built in onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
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
        if (activityId == -1) {
            activityId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905893_fedecf6042");
        }
        // Restores the track index saved under "Track" by onSaveInstanceState. onStart shows that
        // track once the playlist is loaded.
        if (bundle != null) {
            trackIndex = bundle.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int tracknum = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604905893_fedecf6042_PlaylistManager.getCurrentPlaylist();
                showTrack(tracknum);
            }
        }
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
        
        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 asks applyColorTint to use the toolbar theme's text colour.
        applyColorTint(-1);
    }

    /**
     * Entries are added only when the cache service is bound and a playlist exists. The first
     * branch covers downloadable episodes that are not cached. The others offer play, pause and
     * stop from the playback state. Rewind and delete are added after the branches for every case.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null && playlist != null) {
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null && trackItem.isDownloadable() && !cacheService.isCached(getCurrentUrl())) {
                if (downloadsEnabled && canDownload(getCurrentUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueued(getCurrentUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String uri = getCurrentUrl();
                boolean canPlay = false;
                if (cacheService != null) {
                    CacheItem.CacheStatus cacheStatus = cacheService.getStatus(uri);
                    // The stream entry is offered only when the status is none of STREAMING,
                    // DOWNLOADING, DOWNLOADED, PLAYING and PAUSED.
                    canPlay = (cacheStatus != CacheItem.CacheStatus.STREAMING)
                        && (cacheStatus != CacheItem.CacheStatus.DOWNLOADING)
                        && (cacheStatus != CacheItem.CacheStatus.DOWNLOADED)
                        && (cacheStatus != CacheItem.CacheStatus.PLAYING)
                        && (cacheStatus != CacheItem.CacheStatus.PAUSED);
                }
                if (canPlay) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                // isPlayingCurrentTrack is only true with a non-null service, so the short-circuit
                // means isPlaying is never called on null.
                boolean bPlayingTrack = isPlayingCurrentTrack() && (audioService.isPlaying());
                if (bPlayingTrack) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack()
                    && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else if (audioService == null) {
                if (!isPlayingCurrentTrack()
                    || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                if (!isPlayingCurrentTrack()
                    || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isPlayingCurrentTrack()
                    && (audioService.isPlaying())) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack()
                    && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            if (seekBar != null) {
                if (seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
            }
            if (cacheService.isCached(getCurrentUrl())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * The four items are kept in fields so that updateMenuItems, updateGotoItem and
     * onPrepareOptionsMenu can toggle them later. When sharing is off, the share item is removed
     * from the menu entirely.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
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

    /**
     * Stops the blink timer so its runnable no longer touches the time view.
     */
    @Override
    public void onDestroy() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls, such as the one in onStart, see the new TRACK_INDEX.
     * The playlist is replaced only if the manager has one, and the shown track changes only for
     * an index other than -1.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = Podcast_1604905893_fedecf6042_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            int tracknum = intent.getIntExtra("TRACK_INDEX", -1);
            if (tracknum != -1) {
                showTrack(tracknum);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Same rewind as context entry 18: the service and the saved position go to 0, and the
            // bar is reset only if the service is on this track.
            case R.id.rewind:
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem trackItem = playlist.getCurrentItem();
                        if (trackItem != null) {
                            cacheService.setPosition(trackItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isPlayingCurrentTrack()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;

            case R.id.stop:
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;

            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;

            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;

            // Builds the "listening to" text for the send intent. The activity title is used only
            // when there is no playlist.
            case R.id.share: {
                String file = "";
                String activityTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        String trackName = trackItem.title;
                        String artistName = trackItem.artist;
                        String albumName = trackItem.album;
                        String dateText = trackItem.date;
                        boolean hasArtist = artistName != null && artistName.length() > 0;
                        boolean hasAlbum = albumName != null && albumName.length() > 0;
                        boolean hasDate = dateText != null && dateText.length() > 0;
                        // The extras go in parentheses. With artist A, album B and a parseable
                        // date, the text is "T (A, B, <date>) <uri>". With only album B it is "T
                        // (B, <date>)", and with only a date it is "T (<date>)". A date that
                        // cannot be parsed is left out.
                        if (hasArtist || hasAlbum || hasDate) {
                            trackName = trackName + " (";
                            if (hasArtist) {
                                trackName += artistName;
                                if (hasAlbum) {
                                    trackName += ", " + albumName;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(dateText);
                                    if (date != null) {
                                        trackName += ", " + DateUtils.formatDateTime(
                                            this,
                                            date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                trackName = trackName + albumName;
                                if (hasDate) {
                                    Date date = DateParser.parse(dateText);
                                    if (date != null) {
                                        trackName += ", " + DateUtils.formatDateTime(
                                            this,
                                            date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(dateText);
                                if (date != null) {
                                    trackName += DateUtils.formatDateTime(
                                        this,
                                        date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackName += ")";
                        }
                        trackName += " ";
                        file = trackName + trackItem.uri;
                    }
                    activityTitle = file;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, activityTitle));
                startActivity(intent);
                return true;
            }
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            }
            // Jumps to the playlist's current entry, or shows a toast when there is no current
            // entry or no playlist.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs every time the menu is shown, so visibility comes from the current state rather than
     * from the last updateMenuItems call. Goto is shown only when the service plays this playlist,
     * its current index is set and it differs from the track on screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean servicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                boolean show = servicePlayingPlaylist
                        && (currentTrack != -1)
                        && (trackIndex != currentTrack);
                gotoCurrentItem.setVisible(show);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (!downloadsEnabled || cacheService == null || playlist == null) {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        } else {
            String uri = getCurrentUrl();
            AudioItem trackItem = playlist.getItem(trackIndex);
            boolean download = trackItem != null
                    && trackItem.isDownloadable()
                    && !cacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(download && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                // The cancel item here uses isQueued, so it also shows while the download only
                // waits in the queue.
                cancelDownloadItem.setVisible(download && isQueued(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(trackItem != null && trackItem.isDownloadable() && cacheService.isCached(getCurrentUrl()));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bnd) {
        super.onSaveInstanceState(bnd);
        // Read back under the same key in onCreate, so a recreated activity shows the same track.
        bnd.putInt("Track", trackIndex);
    }

    /**
     * Runs in order: load the playlist and show the saved or requested track, read the player
     * mode, bind the playback service, start and bind the cache service, register the three
     * receivers, and finally sync the seek bar. Each step is guarded by its own flag or null
     * field, so each step takes effect at most once between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1604905893_fedecf6042_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    // This local variable hides the field of the same name. showTrack is what
                    // actually sets the field.
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The audio service is only bound here, with player type 2 in the START intent;
                // startService is called only from startAudioService when playback starts.
                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                        null,
                        getApplicationContext(),
                        AudioService.class);
                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            if (!cacheBindRequested) {
                cacheBindRequested = true;
                Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                // The cache service is also started, so it outlives this binding. BIND_IMPORTANT
                // raises its priority while this screen is bound.
                startService(startIntent);
                bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            }
        } else {
            // Already bound, for example when onStop did not unbind because cacheServiceBound was
            // still false. The cache files are selected again just as in cacheConnection.
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604905893_fedecf6042_cache.dat");
            }
        }
        // Receivers are registered only when their field is null. onStop unregisters them and sets
        // the fields to null, so each visible period registers exactly one of each.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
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
                broadcastManager.registerReceiver(downloadReceiver, intentFilter);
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
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Mirrors onStart. It releases the cache, unbinds both services, unregisters the receivers and
     * drops cached views. Unbinding when only bindRequested is set is valid, because bindService
     * already registered the connection.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Runs before cacheService is set to null, so the release call still receives the bound
        // instance.
        AudioCacheService.release(this, cacheService);
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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
        // Only these two view references are dropped, so setStatusText, showCacheStatus and
        // getSeekBar look them up again after the next start.
        statusText = null;
        seekBar = null;
    }

    /**
     * The remaining overrides supply fixed values to the base activity: home flag, class list,
     * type string, title, ad switch and layout.
     */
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
        return getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * A headerColor of -1 leaves both backgrounds unchanged. itemTextColor is passed on as is, so
     * -1 also means the theme colour for the tint.
     */
    @Override
    protected final void applyColors(int headerColor, int itemTextColor) {
        if (headerColor != -1){
            this.headerColor = headerColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.headerColor);
            }
            LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(this.headerColor);
            }
        }
        applyColorTint(itemTextColor);
    }

    /**
     * Only starts the timer. The blink runnable itself does the toggling.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Skips the stop when the time view has not been looked up yet. Otherwise it forces the time
     * visible, so a blink stopped halfway never leaves it hidden.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            if (currentTimeText != null) {
                blinkTimer.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An index without an item changes nothing, not even trackIndex. For a valid item it fills the
     * title, position, date and description, then refreshes cache status, seek range and position,
     * menus and playback state, in that order.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem trackItem = playlist.getItem(trackIndex);
            if (trackItem != null) {
                this.trackIndex = trackIndex;
                String title = trackItem.title;
                String artist = "";
                String description = trackItem.description;
                String dateText = "";
                if (trackItem.date != null && trackItem.date.length() > 0) {
                    Date date = DateParser.parse(trackItem.date);
                    Date now = new Date();
                    if (date != null) {
                        // The date is shown relative to now, such as a few days ago, at minute
                        // resolution. If DateParser cannot parse it, the raw date string is shown
                        // instead.
                        dateText = DateUtils.getRelativeTimeSpanString(
                                date.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = trackItem.date;
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // trackIndex is zero-based, so index 0 in a 12-item playlist passes 1 and 12
                    // to the x_of_y string.
                    String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackInfo);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                boolean showDate = dateText != null
                        && dateText.length() > 0;
                TextView dateView = (TextView) findViewById(R.id.date_text);
                if (showDate) {
                    if (dateView != null) {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }
                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    descriptionText.setText(description == null ? getString(R.string.no_description) : description);
                }
                TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                boolean showArtist = artist.length() > 0;
                if (showArtist) {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                updateCacheStatus(trackItem.uri);
                CacheItem.CacheStatus cacheStatus = getCacheStatus(trackItem.uri);
                // The download bar is hidden unless this URL is downloading, so a bar left over
                // from the previous track does not stay on screen.
                if (cacheStatus != CacheItem.CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The item's duration is in seconds and the bar works in milliseconds: 95 becomes
                // a max of 95000. A duration of 0 or less leaves the previous max and total time
                // in place.
                if (trackItem.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(trackItem.duration));
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setMax(trackItem.duration * 1000);
                    }
                }
                // Runs after setMax, because ProgressBar clamps progress to max and a saved
                // position above the previous max would otherwise be cut off.
                restoreProgress(trackItem.uri);
                updateGotoItem();
                updateMenuItems();
                syncPlaybackState();
                getString(R.string.Podcast_1604905893_fedecf6042_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityId)).append(")");
            }
        }
    }

    /**
     * The binder is a WeakBinder. If its reference has already been cleared, the method returns
     * without marking the service bound.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null) {
                return;
            }
            serviceBound = true;
            updateSeekBar();
            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null
                        && servicePlaylist.size() != 0) {
                    // If the service plays the same list, its instance is adopted so both sides
                    // share the current index. A different list replaces the service's list only
                    // when the service is not preparing, playing or paused, and a service with no
                    // list always gets this one.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                    } else if (servicePlaylist.state != AudioService.PlaybackState.Preparing
                            && servicePlaylist.state != AudioService.PlaybackState.Playing
                            && servicePlaylist.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                supportInvalidateOptionsMenu();
                // On connecting to a service that is paused on this very track, the time starts
                // blinking right away, since no STATE_CHANGED broadcast may come.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem trackItem = playlist.getCurrentItem();
                        if (trackItem != null
                                && trackItem.isSameAs(audioService.getCurrentItem())) {
                            startBlink();
                        }
                    }
                }
            } else {
                // adopt the service's playlist if it was started from this screen
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null
                        && servicePlaylist.size() > 0
                        && audioService.getPlayerType() == 2) {
                    String localClassName = Podcast_1604905893_fedecf6042_Episode.this.getClass().getName();
                    // The playlist records the activity that started it. It is adopted only when
                    // that class name matches exactly or this class name contains the stored
                    // activity name.
                    if (localClassName.equals(servicePlaylist.activityClassName)
                            || localClassName.contains(servicePlaylist.activityName)) {
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Runs when the service process goes away unexpectedly. bindRequested stays set, so
        // onStart does not bind again until onStop has cleared it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            audioService = null;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // cacheServiceBound is set even if the weak reference is empty, so onStop still
            // unbinds.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            if (cacheService != null) {
                // The shared cache file is merged in and deleted first, and then the per-podcast
                // file is made current, so status lookups see both sets of entries.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604905893_fedecf6042_cache.dat");
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    boolean currentTrack = false;
                    if (trackItem != null) {
                        updateCacheStatus(trackItem.uri);
                        if (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.currentIndex == trackIndex) {
                            currentTrack = true;
                        }
                        // The saved position is restored only when the playback service is not on
                        // this track. On the current track, updateSeekBar takes the live position
                        // from the service instead.
                        if (!currentTrack) {
                            restoreProgress(trackItem.uri);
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
     * Runs one second after updateSeekBar or after its own previous run. While playing it
     * refreshes the bar and posts itself again. While paused it updates once and stops, and
     * updateSeekBar restarts the loop when playback resumes.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null
                    && audioService != null
                    && (audioService.isPlaying() || audioService.isPaused())) {
                boolean servicePlayingPlaylist = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean onCurrentTrack = servicePlayingPlaylist
                    && audioService.currentIndex == trackIndex;
                // Ticks while the service is on another track leave this screen's bar unchanged,
                // but the loop keeps running as long as that playback continues.
                if (onCurrentTrack) {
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
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    
}
