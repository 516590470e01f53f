/*
 * Shows one episode from a shared podcast playlist and lets the user play, pause, stop, rewind,
 * seek, download, cancel a download, delete the downloaded file and share the episode. In onStart
 * the activity binds to a playback service and to a cache service, and in onStop it unbinds from
 * both; every UI update checks the two service fields for null, because either one can be missing
 * at any moment. Three local broadcast receivers carry playback state, seek position, download
 * progress and cache status back into the status text, seek bar, play/pause buttons and menu
 * items. Most of these broadcasts are acted on only when they concern the URI of the track being
 * shown. showTrack is the central refresh: it fills the screen for a track index and then updates
 * cache status, seek position, menu visibility and the playback controls.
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

public class Podcast_1604925295_f7dcf02ef9_Episode extends MivorioActivity {
    // Context menu item ids
    private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_DOWNLOAD = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_PLAY_STREAM = 14;
    private static final int CONTEXT_PLAY = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_REWIND = 18;
    private static final int CONTEXT_DELETE = 19;

    /**
     * Static switch that gates the download actions in the context menu and every cache item in
     * onPrepareOptionsMenu. Because it is static, it is shared by all instances of this activity.
     */
    private static boolean cacheActionsEnabled = true;
    private static AdHelper adHelper = new AdHelper();
    /**
     * Set only in onServiceConnected, once the weak binder still points at a live service, and
     * cleared on disconnect or in onStop.
     */
    private boolean audioBound;
    /**
     * Set before bindService is called so that onStart and startAudio do not bind a second time
     * while a connection is pending. onStop unbinds when either this flag or audioBound is set.
     */
    private boolean audioBindRequested;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Set in cacheConnection even when the weak reference is empty, so onStop still unbinds.
     * onStop unbinds the cache service only when this flag is true.
     */
    private boolean cacheBound;
    /**
     * Keeps onStart from starting and binding the cache service again while a bind is already
     * pending.
     */
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Flipped on each tick of blinkTimer to alternate the current-time label between visible and
     * invisible.
     */
    private boolean blinkVisible;
    /**
     * Background colour given to the controls bar and the episode header when applyColors receives
     * a toolbar colour other than -1.
     */
    private int highlightColor;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Playlist shared with the playback service. When the bound service already plays the same
     * playlist, this field is replaced by the service's instance so that both sides read the same
     * current index.
     */
    private Playlist playlist;
    /**
     * These menu item references are captured in onCreateOptionsMenu and stay null until the menu
     * exists, so each visibility update checks them before use.
     */
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Stays -1 until onCreate looks up this activity's class index. It is then passed to
     * ActivityUtils in showTrack.
     */
    int activityIndex = -1;
    /**
     * Index of the episode shown, or -1 when none is shown. Only showTrack sets it, and only for
     * an index whose item exists. It is saved under the key "Track" so the same episode can be
     * shown again after the activity is recreated.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Overwritten in onStart from PodcastPreferences. The play button and the plain play context
     * action pass it to startPlayback.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created when the activity is constructed. It posts the delayed status restore after a delete
     * broadcast back onto the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * ARGB tint used for icons and text until applyColorTheme replaces it with a theme-derived or
     * explicit colour.
     */
    private int textColor = 0xDFFFFFFF;
    /**
     * A single listener instance is kept for each action, so updatePlayButtons can swap the
     * container's click handler between play and pause without creating new objects.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    
    /**
     * Prefers the cache service's status for the URI and falls back to the given status. For
     * example, if the service reports DOWNLOADED, that is returned; if it reports NONE, or no
     * service is bound, the fallback such as PLAYING is returned.
     */
    private CacheItem.CacheStatus resolveCacheStatus(String uri, CacheItem.CacheStatus cacheStatus) {
        CacheItem.CacheStatus result;
        if (audioCacheService != null)
            result = audioCacheService.getStatus(uri);
        else
            result = CacheItem.CacheStatus.NONE;
        if (result != CacheItem.CacheStatus.NONE)
            cacheStatus = result;
        return cacheStatus;
    }
    
    /**
     * The service is started before it is bound, so it keeps running after this activity unbinds.
     * When a binding already exists, onServiceConnected will not fire again, so the seek bar is
     * set up here directly.
     */
    private void startAudio(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else
            setupSeekBar();
    }
    
    /**
     * Adds the item only if its id is not already in the menu, so repeated calls cannot create
     * duplicate entries.
     */
    private static void addMenuItem(ContextMenu contextMenu, int id, int titleResId) {
        if (contextMenu.findItem(id) == null)
            contextMenu.add(0, id, 0, titleResId);
    }
    
    /**
     * The view is looked up lazily because onStop clears statusView. STOPPED and READY show no
     * text; every other status shows its own label.
     */
    private void setStatusText(CacheItem.CacheStatus cacheStatus) {
        if (statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null) {
            if (cacheStatus == CacheItem.CacheStatus.STOPPED || cacheStatus == CacheItem.CacheStatus.READY)
                statusView.setText("");
            else
                statusView.setText(cacheStatus.getLabel(this));
        }
    }
    
    /**
     * Does nothing unless the playlist exists and selectTrack accepts the shown index. When the
     * service is bound, it first receives the playlist with auto-play turned on; then the item
     * decides whether it is played directly, played from the cache or stream, or downloaded.
     */
    private void startPlayback(PlayerType preferredPlayerType) {
        if (playlist != null) {
            if (playlist.selectTrack(trackIndex)) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    // Player type 2 matches the PLAYER_TYPE extra sent with every play intent,
                    // with the start bind in onStart, and with the type that the receiver and
                    // onServiceConnected compare against.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null)
                    if (item.isLocalFile() || item.isAsset()) {
                        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        // The current seek bar position is sent as SEEK_TO so playback starts
                        // where the bar stands. The same position is also stored in the cache for
                        // this URI.
                        int seekTo = getSeekProgress();
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(item.uri, seekTo);
                        setStatusText(CacheItem.CacheStatus.PLAYING);
                        startAudio(serviceIntent);
                    }  else if ((!item.isLiveStream()) && item.isDownloadable())
                        if (audioCacheService != null) {
                            // A cached file is played. The status reads STREAMING only if the
                            // service is already streaming this very track; otherwise it reads
                            // PLAYING.
                            if (audioCacheService.isCached(item.uri)) {
                                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekProgress();
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                                audioCacheService.setPosition(item.uri, seekTo);
                                setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING: CacheItem.CacheStatus.PLAYING);
                                startAudio(serviceIntent);
                            } else if (preferredPlayerType == PlayerType.STREAM) {
                                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekProgress();
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                                audioCacheService.setPosition(item.uri, seekTo);
                                setStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheItem.CacheStatus.PLAYING: CacheItem.CacheStatus.STREAMING);
                                startAudio(serviceIntent);
                            } else
                                if (isDownloadable(item.uri)) {
                                    String file = item.uri;
                                    if (file != null && file.length() > 0) {
                                        if (StorageUtils.isStorageAvailable()) {
                                            // The seek position is stored before the download
                                            // begins. If download returns false, an error toast is
                                            // shown.
                                            audioCacheService.setPosition(item.uri, getSeekProgress());
                                            if (!audioCacheService.download(file, true))
                                                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        } else
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                        } else
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Exactly one of the play and pause buttons is visible. The surrounding buttons container acts
     * as the opposite action: pause while playing, play otherwise.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener: playClickListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE: View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE: View.GONE);
    }
    
    /**
     * Unlike AudioItem.isDownloadable, this checks the cache status of the URI. It is true unless
     * the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and false whenever no cache
     * service is bound.
     */
    private boolean isDownloadable(String uri) {
        if (audioCacheService == null)
            return false;
        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return cacheStatus != CacheItem.CacheStatus.QUEUED && cacheStatus != CacheItem.CacheStatus.DOWNLOADING && cacheStatus != CacheItem.CacheStatus.DOWNLOADED && cacheStatus != CacheItem.CacheStatus.PLAYING;
    }
    
    /**
     * Counts only DOWNLOADING. A queued download returns false here.
     */
    private boolean isDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        return audioCacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
    }
    
    /**
     * An argument other than -1 is used directly as the text colour. With -1, the colour is taken
     * from the toolbar theme attribute. If that attribute resolves to 0, textColor keeps its
     * previous value. Either way, the icons and text views are then tinted with textColor.
     */
    private void applyColorTheme(int themeResId) {
        int color;
        if (themeResId != -1) {
            color = themeResId;
            textColor = color;
        } else if (themeResId == -1) {
            int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (id != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, id));
                textColor = color;
            }
        }
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(textColor);
        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null)
            textView.setTextColor(textColor);
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(textColor);
        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null)
            textView.setTextColor(textColor);
        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null)
            textView.setTextColor(textColor);
    }
    
    /**
     * Unlike isDownloading, this also counts QUEUED. The context menu uses it to decide whether to
     * offer cancel.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        CacheItem.CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return cacheStatus == CacheItem.CacheStatus.QUEUED || cacheStatus == CacheItem.CacheStatus.DOWNLOADING;
    }
    
    /**
     * If the playlist is missing or the index has no item, the method returns without touching the
     * screen and trackIndex keeps its old value.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                this.trackIndex = trackIndex;
                String title = item.title;
                String description = item.description;
                String pubDate = "";
                // A parseable date is shown relative to now with minute resolution and abbreviated
                // units and month. An unparseable date is shown as its raw text.
                if (item.date != null && item.date.length() > 0) {
                    Date date = DateParser.parse(item.date);
                    Date now = new Date();
                    if (date != null)
                        pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        pubDate = item.date;
                }
                TextView textView = (TextView)findViewById(R.id.title_text);
                if (textView != null)
                    textView.setText(title);
                textView = (TextView)findViewById(R.id.track_text);
                String trackInfo = "";
                if (this.trackIndex != -1 && playlist != null) {
                    // The position is shown 1-based. For example, index 0 in a playlist of 12
                    // items passes 1 and 12 to the x_of_y string.
                    trackInfo = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
                    if (textView != null) {
                        textView.setText(trackInfo);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null)
                    textView.setVisibility(View.GONE);
                textView = (TextView)findViewById(R.id.date_text);
                if (pubDate != null && pubDate.length() > 0) {
                    if (textView != null) {
                        textView.setText(pubDate);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else if (textView != null)
                    textView.setVisibility(View.GONE);
                textView = (TextView)findViewById(R.id.description_text);
                if (textView != null)
                    textView.setText(description == null ?  getString(R.string.no_description): description);
                TextView heading = (TextView)findViewById(R.id.artist_heading);
                View line = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                String artist = "";
                if (artist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                // The refresh order matters here. Status comes first, then the progress bar is
                // hidden unless a download is running, then the duration, then the stored seek
                // position, then the menu items, and last the live playback state, which can
                // override the status and position set before it.
                updateCacheStatus(item.uri);
                if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING)
                    hideDownloadProgress();
                // Item durations are in seconds and the seek bar works in milliseconds, so 95
                // seconds gives a maximum of 95000. With a duration of 0 or less, the previous
                // maximum and total time stay as they are.
                if (item.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(item.duration * 1000);
                }
                updateCachedProgress(item.uri);
                updateGotoItem();
                updateCacheMenuItems();
                updatePlaybackUi();
                String activityTitle = getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
                String episodeTitle = ActivityUtils.getActivityTitle(this, activityIndex);
                String pageTitle = "Podcast ("+episodeTitle+")";
            }
        }
    }
    
    /**
     * Null or empty URIs never match. getCurrentUrl returns "" when nothing is shown, so
     * broadcasts cannot match an absent track.
     */
    private boolean isCurrentTrack(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }
    
    /**
     * Returns NONE when no cache service is bound, the same value the cache service itself gives
     * for unknown URIs in resolveCacheStatus.
     */
    private CacheItem.CacheStatus getCacheStatus(String uri) {
        return audioCacheService != null ? audioCacheService.getStatus(uri): CacheItem.CacheStatus.NONE;
    }
    
    /**
     * Shows free text, such as buffering or error messages, in the same view that setStatusText
     * fills with status labels.
     */
    private void setStatusMessage(String text) {
        if (statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null)
            statusView.setText(text);
    }
    
    /**
     * Without a bound cache service, the status text is left as it is.
     */
    private void updateCacheStatus(String uri) {
        if (audioCacheService != null)
            setStatusText(audioCacheService.getStatus(uri));
    }
    
    /**
     * Only a positive stored position is applied; 0 puts the bar back to the start.
     */
    private void updateCachedProgress(String uri) {
        if (audioCacheService != null) {
            // The stored position is in milliseconds, the same unit the seek bar and
            // formatMilliseconds use.
            int progress = audioCacheService.getPosition(uri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                }
            } else {
                resetSeekBar();
            }
        }
    }
    
    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }
    
    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }
    
    /**
     * The seek bar is looked up lazily, because onStop sets seekBar to null.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }
    
    /**
     * True when the bound service holds the same playlist as this activity, whatever track it is
     * on and whether or not it is playing.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Compares the playlist's own current index, not the service's index, with the shown track.
     */
    private boolean isSelectedTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }
    
    /**
     * True when the service holds this playlist and its index is the shown track. The service may
     * be paused or stopped on that track; callers check isPlaying or isPaused separately.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }
    
    /**
     * Acts only when the service is on this playlist and this track. PAUSED is written to the
     * cache before the PAUSE intent is sent.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
            if (audioCacheService != null)
                audioCacheService.setStatus(getCurrentUrl(), CacheItem.CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }
    
    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        return getSeekBar() != null ? seekBar.getProgress(): 0;
    }
    
    /**
     * Returns "" when there is no playlist or no item at trackIndex. Callers that compare against
     * it check for a non-empty URI first.
     */
    private String getCurrentUrl() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }
        return "";
    }
    
    /**
     * Hides the download progress bar, looking up the view on first use.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }
    
    /**
     * The "go to current track" item shows when the service plays this playlist while a different
     * track is displayed. The menu is invalidated only when the visibility actually changes, to
     * avoid needless rebuilds.
     */
    private void updateGotoItem() {
        if (gotoItem != null) {
            boolean isCurrentItemVisible = gotoItem.isVisible();
            boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isSelectedTrack();
            if (isCurrentItemVisible != shouldBeVisible) {
                gotoItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }
    
    /**
     * Download shows when the item is downloadable, not cached, and its status allows a new
     * download. Cancel shows only while the status is DOWNLOADING. Delete shows when the file is
     * cached. The menu is invalidated once, and only if any of the three items changed.
     */
    private void updateCacheMenuItems() {
        if (audioCacheService != null && playlist != null) {
            boolean shouldInvalidateMenu = false;
            String uri = getCurrentUrl();
            boolean isDownloadable = false;
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isDownloadable() && !audioCacheService.isCached(uri))
                isDownloadable = true;
            if (downloadItem != null) {
                boolean isDownloadItemVisible = downloadItem.isVisible();
                boolean shouldBeVisible = isDownloadable && isDownloadable(uri);
                if (isDownloadItemVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    shouldInvalidateMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isCancelItemVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = isDownloadable && isDownloading(uri);
                if (isCancelItemVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    shouldInvalidateMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean isDeleteItemVisible = deleteItem.isVisible();
                boolean shouldBeVisible = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
                if (isDeleteItemVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    shouldInvalidateMenu = true;
                }
            }
            if (shouldInvalidateMenu)
                supportInvalidateOptionsMenu();
        } else {
            boolean shouldInvalidateMenu = false;
            if (downloadItem != null) {
                boolean isVisible = downloadItem.isVisible();
                if (isVisible) {
                    downloadItem.setVisible(false);
                    shouldInvalidateMenu = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean isVisible = cancelDownloadItem.isVisible();
                if (isVisible) {
                    cancelDownloadItem.setVisible(false);
                    shouldInvalidateMenu = true;
                }
            }
            if (deleteItem != null) {
                boolean isVisible = deleteItem.isVisible();
                if (isVisible) {
                    deleteItem.setVisible(false);
                    shouldInvalidateMenu = true;
                }
            }
            if (shouldInvalidateMenu)
                supportInvalidateOptionsMenu();
        }
    }
    
    /**
     * Brings the controls in line with the service's current state. In the Playing and Stopped
     * branches, a more specific cache status, such as STREAMING or DOWNLOADED, replaces the
     * generic one.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            updatePlayButtons(audioService.isPlaying());
            AudioService.PlaybackState playbackState = audioService.getState();
            if (playbackState == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                startBlink();
                String uri = getCurrentUrl();
                CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.PLAYING;
                CacheItem.CacheStatus status = resolveCacheStatus(uri, cacheStatus);
                setStatusText(status);
            } else if (playbackState == AudioService.PlaybackState.Paused) {
                // stopBlink starts the blink timer, so the current time flashes while paused.
                // startBlink, used in the other states, stops the timer and leaves the time shown
                // steadily.
                stopBlink();
                setStatusText(CacheItem.CacheStatus.PAUSED);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                startBlink();
                String uri = getCurrentUrl();
                CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.STOPPED;
                CacheItem.CacheStatus status = resolveCacheStatus(uri, cacheStatus);
                setStatusText(status);
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                startBlink();
                // Buffering is shown only for a remote downloadable item that is not yet cached,
                // because only that case has to fetch data before it can play.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && (!(audioCacheService != null && audioCacheService.isCached(item.uri))))
                        setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }
    
    /**
     * Puts the seek bar and the current-time label back to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }
    
    /**
     * The seek bar is always looked up again here. Position and duration come from the service
     * only when it is prepared on this exact track; otherwise the stored cache position is used.
     * The change listener is replaced on every call, and nothing happens unless the playback
     * service is bound.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                if (audioService.isPrepared() && isCurrent) {
                    seekBar.setMax(audioService.getDuration());
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration): "0:00");
                    // Starts the once-per-second seekUpdater loop only while playing, so a paused
                    // track shows a fixed position.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekUpdater, 1000);
                } else {
                    // When the service is not on this track, the stored cache position is shown
                    // instead, if one is stored, so the bar shows where playback would resume.
                    AudioItem item = playlist != null ? playlist.getItem(trackIndex): null;
                    if (audioCacheService != null && item != null) {
                        int cachedPosition = audioCacheService.getPosition(item.uri);
                        if (cachedPosition > 0) {
                            seekBar.setProgress(cachedPosition);
                            setCurrentTime(FormatUtils.formatMilliseconds(cachedPosition));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else
                        seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only changes made by the user are acted on. The updater and the
                        // broadcasts call setProgress in code, which reports fromUser as false, so
                        // those calls do not send a seek back to the service.
                        if (fromUser && audioService != null) {
                            boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                            // The service is sought only if it is on this track. The stored cache
                            // position is updated either way, so a later play starts from the new
                            // spot.
                            if (isCurrent)
                                audioService.seekTo(progress);
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                            if (audioCacheService != null)
                                audioCacheService.setPosition(getCurrentUrl(), progress);
                        }
                    }
                    
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // The buttons show pause only when the service is both playing and on this track.
                updatePlayButtons(audioService.isPlaying() && isCurrent);
            }
        }
    }
    
    /**
     * Reschedules itself every 1000 ms while the service is playing. Once playback pauses or
     * stops, or onStop clears seekBar, the loop ends, and setupSeekBar starts it again.
     */
    private Runnable seekUpdater = new Runnable() {
        public void run() {
            // A paused service still gets one last position update before the loop ends.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean isCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                if (isCurrent) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(seekUpdater, 1000);
            }
        }
    };
    
    /**
     * Starts blinkTimer so the current-time label begins to alternate.
     */
    private void stopBlink() {
        if (blinkTimer != null)
            blinkTimer.start();
    }
    
    /**
     * Stops the timer and forces the label visible, so it does not stay hidden in the middle of a
     * blink. Nothing happens until currentTimeView has been looked up.
     */
    private void startBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Uses the player type from preferences, so a plain tap follows the user's stream or download
     * choice.
     */
    final class PlayClickListener implements View.OnClickListener {
        public void onClick(View view) {
            startPlayback(playerType);
            getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
        }
    }
    
    /**
     * pausePlayback acts only when the service is on this track, so this tap is ignored otherwise.
     */
    final class PauseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            pausePlayback();
        }
    }
    
    /**
     * The binder wraps the service in a weak reference. If the reference has been cleared, the
     * connection is ignored and audioBound stays false.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            if (audioService == null)
                return;
            
            audioBound = true;
            setupSeekBar();
            // If the service holds the same playlist, its instance is adopted so both share one
            // current index. If it holds a different playlist that is idle, or holds no playlist,
            // this activity's playlist is pushed to it. A different playlist that is preparing,
            // playing or paused is left alone.
            if (playlist != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList))
                        playlist = serviceList;
                    else if (serviceList.state != AudioService.PlaybackState.Preparing && serviceList.state != AudioService.PlaybackState.Playing && serviceList.state != AudioService.PlaybackState.Paused) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                supportInvalidateOptionsMenu();
                // When the service is paused on the shown item, the time label is set blinking to
                // match the paused state.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
                    if (audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null) {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            if (item.isSameAs(serviceItem))
                                stopBlink();
                        }
                    }
                }
            } else {
                // This activity has no playlist yet, so it adopts the service's playlist. That
                // happens only when the player type is 2 and the playlist's recorded activity
                // class or name matches this class, and then the service's current track is shown.
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() > 0) {
                    int playerType = audioService.getPlayerType();
                    if (playerType == 2) {
                        String className = Podcast_1604925295_f7dcf02ef9_Episode.this.getClass().getName();
                        if (className.equals(serviceList.activityClassName) || className.contains(serviceList.activityName)) {
                            playlist = serviceList;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
        
        // After a disconnect, audioService is null, so the UI guards skip every service call until
        // the next connection.
        public void onServiceDisconnected(ComponentName name) {
            audioBound = false;
            audioService = null;
        }
    };
    
    /**
     * mergeAndDelete is called with the shared audio_cache.dat name before this podcast's own
     * cache file is selected, so status and position lookups below read the selected file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            // cacheBound is set before the null check, so onStop still unbinds even when the weak
            // reference is empty.
            cacheBound = true;
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604925295_f7dcf02ef9_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        boolean active = false;
                        if (audioService != null) {
                            active = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        }
                        // The stored position is shown only when the service is not playing this
                        // track; otherwise setupSeekBar already shows the live position.
                        if (!active)
                            updateCachedProgress(item.uri);
                    }
                    updateCacheMenuItems();
                }
            }
        }
        
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            audioCacheService = null;
        }
    };
    
    /**
     * Handles cache broadcasts. Except for LOADED, which is matched by file name, each action is
     * acted on only when its URI extra equals the shown track's URI.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Either cache file finishing loading can change what isCached returns, so the
                // menu items are recomputed.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925295_f7dcf02ef9_cache.dat")))
                    updateCacheMenuItems();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()))
                    updateCacheMenuItems();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    setStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    // If the service is on this track, its live position is saved together with
                    // DOWNLOADED; otherwise only the status is saved and the stored position stays
                    // as it was.
                    if (uri != null && audioCacheService != null && playlist != null) {
                        int position = -1;
                        // position stays -1 when no player is on this track, and then only the
                        // status is stored.
                        if (isPlayingThisTrack())
                            position = audioService.getPosition();
                        if (position != -1)
                            audioCacheService.setPositionAndStatus(uri, position, CacheItem.CacheStatus.DOWNLOADED);
                        else
                            audioCacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // The deleted message stays for 4500 ms and is then replaced by the status
                    // that fits the current state: playing, paused, or the cache status.
                    if (handler != null)
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        setStatusText(CacheItem.CacheStatus.PLAYING);
                                    else if (audioService.isPaused())
                                        setStatusText(CacheItem.CacheStatus.PAUSED);
                                    else if (audioCacheService != null)
                                        setStatusText(audioCacheService.getStatus(getCurrentUrl()));
                                } else if (audioCacheService != null)
                                    setStatusText(audioCacheService.getStatus(getCurrentUrl()));
                                updateCacheMenuItems();
                            }}, 4500L);
                    // The toast is anchored to the activity rather than to the receiver's context.
                    Toast.makeText(Podcast_1604925295_f7dcf02ef9_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    // A non-empty error text is shown inside the error_message string; otherwise
                    // the generic ERROR label is shown.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0)
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        setStatusText(CacheItem.CacheStatus.ERROR);
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // valueOf throws IllegalArgumentException for any name that is not a
                        // CacheStatus constant, so the STATUS extra must carry an exact enum name.
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
                        setStatusText(cacheStatus);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }
    
    /**
     * Handles download progress, cancel and error broadcasts for the shown track and keeps the
     * progress bar and menu items in step with them.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total, a progress bar is shown. For example, 512 of 2048 bytes
                    // gives max 2048 and progress 512, so the bar stays visible; at 2048 of 2048
                    // it is hidden. With an unknown total of 0, only the byte count is shown.
                    if (totalBytes > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progress = FormatUtils.toIntExact(progressBytes);
                        int total = FormatUtils.toIntExact(totalBytes);
                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(total);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < total ? View.VISIBLE: View.GONE);
                        }
                    } else
                        setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    setStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0)
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    else
                        setStatusText(CacheItem.CacheStatus.ERROR);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }
    
    /**
     * Translates playback service broadcasts into UI updates for this activity.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem broadcastItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state change counts as this activity's only when it comes from player type 2,
                // carries an item, and that item matches the playlist's current item while the
                // playlist's current index is the shown track.
                boolean isCurrent = type == 2 && playlist != null && broadcastItem != null && playlist.getCurrentIndex() == trackIndex && broadcastItem.isSameAs(playlist.getCurrentItem());
                if (isCurrent) {
                    // valueOf throws for an unknown state name, so the STATE extra must match a
                    // PlaybackState constant.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    updatePlayButtons(playbackState == AudioService.PlaybackState.Playing);
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        startBlink();
                        String uri = getCurrentUrl();
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.PLAYING;
                        CacheItem.CacheStatus status = resolveCacheStatus(uri, cacheStatus);
                        setStatusText(status);
                        updateGotoItem();
                    } else if (playbackState == AudioService.PlaybackState.Paused) {
                        stopBlink();
                        setStatusText(CacheItem.CacheStatus.PAUSED);
                    } else if (playbackState == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlink();
                        String uri = getCurrentUrl();
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.STOPPED;
                        CacheItem.CacheStatus status = resolveCacheStatus(uri, cacheStatus);
                        setStatusText(status);
                    } else if (playbackState == AudioService.PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isDownloadable() && (!(audioCacheService != null && audioCacheService.isCached(item.uri))))
                                setStatusMessage(getString(R.string.buffering));
                        }
                    }
                } else {
                    // When playback belongs to another track or player, this screen goes back to
                    // idle: zero position, play button, steady time label.
                    resetSeekBar();
                    updatePlayButtons(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Position updates are matched by file URI against the shown track. The position
                // is then saved to the cache so it survives the next showTrack.
                boolean isCurrent = isCurrentTrack(filename);
                if (isCurrent) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (audioCacheService != null)
                        audioCacheService.setPosition(filename, position);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service to its new track only while the service is
                // playing this activity's playlist; a change to the same index is ignored.
                int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (newIndex != trackIndex && isPlaylistActive())
                    showTrack(newIndex);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A playback error is shown only while the service is bound.
                if (audioService != null)
                    setStatusText(CacheItem.CacheStatus.ERROR);
            }
        }
    }
    
    /**
     * Each tick shows the label if blinkVisible is true and hides it otherwise, then flips the
     * flag, so the label alternates on every tick. Nothing happens before currentTimeView is
     * looked up.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    
    /* MivorioActivity methods - start */
    @Override
    public final String[] getActivityClasses() {
        // The list of activity class names comes from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
    }
    
    @Override
    protected final boolean isAdEnabled() {
        // Passes the "none" key to the shared AdHelper to decide whether ads are shown.
        return adHelper.isEnabled(this, "none");
    }
    
    @Override
    protected final boolean isHomeActivity() {
        return true;
    }
    
    @Override
    protected final void setContentLayout() {
        // Inflates the episode layout. onCreate then fills its controls stub.
        setContentView(R.layout.audio_episode_main);
    }
    
    @Override
    public final void loadAds() {
        // Runs the base class's ad loading first, then places a banner in this layout's ad
        // container.
        super.loadAds();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }
    
    @Override
    protected final void applyColors(int toolbarColor, int colorTheme) {
        // A toolbar colour of -1 leaves the backgrounds as they are. Any other value becomes
        // highlightColor for the controls bar and the episode header.
        if (toolbarColor != -1) {
            highlightColor = toolbarColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(highlightColor);
            layout = (LinearLayout)findViewById(R.id.episode_header);
            if (layout != null)
                layout.setBackgroundColor(highlightColor);
        }
        // colorTheme follows applyColorTheme's convention: -1 derives the text colour from the
        // toolbar theme, and any other value is used as the colour itself.
        applyColorTheme(colorTheme);
    }
    /* MivorioActivity methods - end */
    
    @Override
    public void onBackPressed() {
        // The activity is finished before the default back handling runs.
        finish();
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each handled action ends by returning true. Ids not listed here go to the superclass.
        int itemId = item.getItemId();
        Intent intent;
        switch (itemId) {
            case CONTEXT_PLAY:
                startPlayback(playerType);
                break;
            case CONTEXT_PLAY_STREAM:
                startPlayback(PlayerType.STREAM);
                break;
            case CONTEXT_PAUSE:
                if (isPlayingThisTrack())
                    pausePlayback();
                break;
            case CONTEXT_STOP:
                // STOP is sent only when the service holds this playlist, so another podcast's
                // playback is not stopped.
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case CONTEXT_REWIND:
                if (isPlaylistActive()) {
                    // Rewinding seeks the service to 0 and stores 0 for the playlist's current
                    // item, which can differ from the shown track. The seek bar is reset only when
                    // this track is the one in the service.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case CONTEXT_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A fresh request code gives each auto-play PendingIntent its own
                        // identity, so it does not replace an earlier one built with the same
                        // intent.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1604925295_f7dcf02ef9.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestCode);
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentUrl(), false, true, autoPlayIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case CONTEXT_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case CONTEXT_CANCEL_DOWNLOAD:
                // Cancelling needs a bound cache service; without one, the action does nothing.
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUrl());
                break;
            case CONTEXT_DELETE:
                if (audioCacheService != null)
                    audioCacheService.delete(getCurrentUrl());
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        String activityTitle = getString(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controls stub is inflated before any button lookups, because the play, pause and
        // buttons views live in the inflated layout.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604925295_f7dcf02ef9_activity_title);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID as the inflated id, the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        // The play, pause and container views open the same context menu on long press;
        // onCreateContextMenu picks the items.
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            registerForContextMenu(buttonsView);
        if (activityIndex == -1)
            activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925295_f7dcf02ef9");
        // At this point, a newly created instance usually has no playlist yet. The restored
        // trackIndex is then shown in onStart, which prefers it to the intent's index.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int intentIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604925295_f7dcf02ef9_PlaylistManager.getCurrentPlaylist();
                showTrack(intentIndex);
            }
        }
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Passing -1 makes applyColorTheme take the text colour from the toolbar theme.
        applyColorTheme(-1);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            // A downloadable item that is not yet cached gets download, cancel and stream actions
            // that depend on its status, plus pause and stop when this track is in the service.
            if (item != null && item.isDownloadable() && (!(audioCacheService.isCached(getCurrentUrl())))) {
                if (cacheActionsEnabled && isDownloadable(getCurrentUrl())) {
                    addMenuItem(menu, CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUrl()))
                    addMenuItem(menu, CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                // Streaming is offered unless the URI is already streaming, downloading,
                // downloaded, playing or paused.
                if (getCacheStatus(getCurrentUrl()) != CacheItem.CacheStatus.STREAMING && getCacheStatus(getCurrentUrl()) != CacheItem.CacheStatus.DOWNLOADING && getCacheStatus(getCurrentUrl()) != CacheItem.CacheStatus.DOWNLOADED && getCacheStatus(getCurrentUrl()) != CacheItem.CacheStatus.PLAYING && getCacheStatus(getCurrentUrl()) != CacheItem.CacheStatus.PAUSED)
                    addMenuItem(menu, CONTEXT_PLAY_STREAM, R.string.audio_context_menu_stream);
                if (isPlayingThisTrack() && audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_PAUSE, R.string.audio_context_menu_pause);
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, CONTEXT_STOP, R.string.audio_context_menu_stop);
            } else if (audioService == null) {
                if (!isPlayingThisTrack() || !audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_PLAY, R.string.audio_context_menu_play);
            } else {
                if (!isPlayingThisTrack() || !audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_PLAY, R.string.audio_context_menu_play);
                if (isPlayingThisTrack() && audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_PAUSE, R.string.audio_context_menu_pause);
                if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, CONTEXT_STOP, R.string.audio_context_menu_stop);
            }
            // Rewind is offered only when the bar is past 0.
            if (seekBar != null && seekBar.getProgress() > 0)
                addMenuItem(menu, CONTEXT_REWIND, R.string.audio_context_menu_rewind);
            if (audioCacheService.isCached(getCurrentUrl()))
                addMenuItem(menu, CONTEXT_DELETE, R.string.audio_context_menu_delete);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The item references are kept after inflation so that updateGotoItem,
        // updateCacheMenuItems and onPrepareOptionsMenu can change their visibility later.
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // When sharing is enabled, the share item always sits in the action bar with the share
        // icon; otherwise it is removed from the menu.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);
        return super.createOptionsMenu(inflater, menu);
    }
    
    @Override
    public void onDestroy() {
        // Stops the blink ticks so they no longer reach the time label after destruction.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent newIntent) {
        // The activity may be reused for a new intent, so it adopts the manager's current playlist
        // if there is one. An index of -1 keeps the episode already shown.
        if (newIntent != null) {
            setIntent(newIntent);
            Playlist intentList = Podcast_1604925295_f7dcf02ef9_PlaylistManager.getCurrentPlaylist();
            if (intentList != null)
                playlist = intentList;
            int intentIndex = newIntent.getIntExtra("TRACK_INDEX", -1);
            if (intentIndex != -1)
                showTrack(intentIndex);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String shareText;
        Intent intent;
        switch (item.getItemId()) {
            // Jumps to the playlist's current index. A toast explains when there is no playlist or
            // no current track.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1)
                        showTrack(currentIndex);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;
            case R.id.download:
                if (audioCacheService != null)
                    audioCacheService.download(getCurrentUrl(), false);
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUrl());
                return true;
            case R.id.delete:
                if (audioCacheService != null)
                    audioCacheService.delete(getCurrentUrl());
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;
            // Builds "title (artist, album, date) uri", leaving out absent parts. For example,
            // title "Ep 5", artist "Ann", no album and a parseable date give "Ep 5 (Ann,
            // <formatted date>) <uri>". The result goes inside the listening_to string.
            case R.id.share:
                shareText = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        String itemTitle = item2.title;
                        String itemArtist = item2.artist;
                        String itemAlbum = item2.album;
                        String itemDate = item2.date;
                        boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                        boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                        boolean hasDate = itemDate != null && itemDate.length() > 0;
                        shareText = itemTitle;
                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";
                            Date date;
                            if (hasArtist) {
                                shareText += itemArtist;
                                if (hasAlbum) {
                                    shareText += ", ";
                                    shareText += itemAlbum;
                                }
                                if (hasDate) {
                                    date = DateParser.parse(itemDate);
                                    if (date != null)
                                        shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            } else if (hasAlbum) {
                                shareText += itemAlbum;
                                if (hasDate) {
                                    date = DateParser.parse(itemDate);
                                    if (date != null)
                                        shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            } else if (hasDate) {
                                date = DateParser.parse(itemDate);
                                if (date != null)
                                    shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                            shareText += ")";
                        }
                        shareText += " ";
                        shareText += item2.uri;
                    }
                    // The activity title is used instead only when there is no playlist.
                    title = shareText;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intent);
                return true;
            // Works like the rewind context action. The stored position of the playlist's current
            // item is reset, and the bar is reset only when the service is on this track.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                            audioCacheService.setPosition(currentItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                // Stop is sent only when the service holds this playlist.
                if (isPlaylistActive())
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                return true;
            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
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
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to item appears when the service holds this playlist and the playlist's current
        // index is valid and differs from the shown track.
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int serviceIndex = playlist.getCurrentIndex();
                gotoItem.setVisible(isPlaylistActive && serviceIndex != -1 && serviceIndex != trackIndex);
            } else
                gotoItem.setVisible(false);
        }
        // Unlike updateCacheMenuItems, this also checks cacheActionsEnabled, and it offers cancel
        // for queued downloads as well as running ones.
        if (cacheActionsEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item != null && item.isDownloadable() && !audioCacheService.isCached(uri);
            if (downloadItem != null)
                downloadItem.setVisible(isDownloadable && isDownloadable(uri));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            if (deleteItem != null)
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown index so onStart can show the same episode after the activity is
        // recreated.
        outState.putInt("Track", trackIndex);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The playlist is taken from the manager only if none is held yet, so the service's
        // adopted instance survives stop and start.
        if (playlist == null)
            playlist = Podcast_1604925295_f7dcf02ef9_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            int intentIndex = -1;
            // A track already shown or restored takes priority over the intent's TRACK_INDEX.
            if (trackIndex != -1)
                intentIndex = trackIndex;
            else {
                Intent intent = getIntent();
                if (intent != null)
                    intentIndex = intent.getIntExtra("TRACK_INDEX", -1);
            }
            if (intentIndex != -1)
                showTrack(intentIndex);
        }
        playerType = PodcastPreferences.getPlayerType(this);
        // Binding with the START action and player type 2 creates the service if needed.
        // onServiceConnected then reconciles playlists and sets up the controls.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running, for example
            // while downloading, after onStop unbinds. BIND_IMPORTANT raises its priority while
            // the activity is bound.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925295_f7dcf02ef9_cache.dat");
        }
        // Each receiver is registered once per start, because onStop unregisters it and sets the
        // field to null.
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
        if (fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
        }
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
            if (audioCacheReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
        }
        // Runs last, so that any existing binding and the freshly shown track are reflected in the
        // seek bar.
        setupSeekBar();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The cache service is released before any unbinding.
        AudioCacheService.release(this, audioCacheService);
        // The audio service is unbound when a bind was merely requested as well, since bindService
        // was already called in that case.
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
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // The cached view references are cleared, so the next lazy lookups fetch them again and
        // the seekUpdater loop ends.
        statusView = null;
        seekBar = null;
    }
    
}
