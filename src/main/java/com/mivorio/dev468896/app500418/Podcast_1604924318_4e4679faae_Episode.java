/*
 * Shows one episode of a shared podcast playlist, with play and pause buttons, a seek bar, time
 * and status text, and menus to stream, download, cancel or delete its cached audio. onStart
 * fetches the playlist, loads the chosen track, binds AudioService and AudioCacheService and
 * registers three local broadcast receivers; onStop releases all of them again. trackIndex picks
 * the item shown, and getCurrentUrl derives that item's uri, which serves both as the cache key
 * and as the filter that keeps every broadcast about other files out of this screen. Playback,
 * download and cache events arrive as broadcasts and are folded into the status text, the seek bar
 * and the visibility of the menu items.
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

public class Podcast_1604924318_4e4679faae_Episode extends MivorioActivity {
    /**
     * Stays -1 until onCreate looks up this screen's position in the activity class list;
     * loadTrack passes it to ActivityUtils.getActivityTitle.
     */
    int instanceId = -1;
    /**
     * Static, so it is shared by every instance; while true, download entries can appear in the
     * context menu and onPrepareOptionsMenu may show the download, cancel and delete items, and
     * when false all three are hidden.
     */
    private static boolean downloadAllowed = true;
    /**
     * Static helper shared by every instance; isAdEnabled asks it whether ads are on for the key
     * "none".
     */
    private static MivorioActivity.AdHelper featureChecker = new MivorioActivity.AdHelper();
    /**
     * When true the share item is pinned to the action bar with its own icon; when false
     * onCreateOptionsMenu removes it from the menu.
     */
    private boolean shareEnabled = true;

    /**
     * Index of the shown item within playlist, or -1 while nothing is loaded; loadTrack changes it
     * only when the index names an existing item, and onSaveInstanceState keeps it under the key
     * "Track".
     */
    private int trackIndex = -1;
    /**
     * May be swapped for the service's own playlist object in onServiceConnected, so this screen
     * and the service then read the same current index.
     */
    private Playlist playlist;

    /**
     * These four stay null until onCreateOptionsMenu runs, which is why every method that toggles
     * them checks for null first.
     */
    private MenuItem gotoCurrentMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;

    /**
     * Looked up lazily by showDownloadProgress and hideDownloadProgress on first use.
     */
    private ProgressBar downloadProgress;

    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private View buttonsView;

    /**
     * Replaced in onStart from PodcastPreferences; the play button and context item 15 pass it to
     * playTrack, where STREAM plays an uncached remote item directly and any other value downloads
     * it first.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Created with the activity, so the delayed status restore after a delete runs on the main
     * thread.
     */
    private final Handler handler = new Handler();

    private AudioService audioService;
    /**
     * Set as soon as bindService is called, before the connection arrives; onStop unbinds when
     * either this or audioBound is true, so a bind that is still pending is undone too.
     */
    private boolean audioBindRequested;
    private boolean audioBound;
    /**
     * Receives the binding started in onStart or startAudioService and reconciles this screen's
     * playlist with the one the service holds.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder wraps the service in a reference that may already be cleared; in that
            // case the connection is ignored and audioBound stays false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }

            audioBound = true;
            // Runs before the playlists are reconciled, so it draws whatever the service holds at
            // that moment.
            updateSeekBar();

            // Three outcomes: an empty service gets this playlist, a matching one replaces ours so
            // both share one object, and a different one is replaced only when it is not
            // Preparing, Playing or Paused; a busy service keeps its own playlist untouched.
            if (playlist != null) {
                Playlist sPlaylist = audioService.getPlaylist();
                if (sPlaylist == null || sPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSamePlaylist(sPlaylist)) {
                    playlist = sPlaylist;
                } else if (sPlaylist.state != AudioService.PlaybackState.Preparing &&
                        sPlaylist.state != AudioService.PlaybackState.Playing &&
                        sPlaylist.state != AudioService.PlaybackState.Paused) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // The goto-current item depends on the service being bound, so the menu is rebuilt
                // now that it is.
                supportInvalidateOptionsMenu();
                // When the service is paused on the very item this page shows, the current time
                // stops blinking and stays steady.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null) {
                        if (item.isSameAs(audioService.getCurrentItem())) {
                            stopBlink();
                        }
                    }
                }
            } else {
                // With no playlist of its own, this screen adopts the service's playlist only when
                // that playlist was started with player type 2 by this activity. A match is either
                // the exact class name or activityName found inside the class name.
                Playlist sPlaylist = audioService.getPlaylist();
                if (sPlaylist != null && sPlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String name = Podcast_1604924318_4e4679faae_Episode.this.getClass().getName();
                        if (name.equals(sPlaylist.activityClassName) || name.contains(sPlaylist.activityName)) {
                            playlist = sPlaylist;
                            // Jumps the page to the track the service currently plays, which also
                            // fills every view through loadTrack.
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Drops the reference so no method talks to a service that is gone; audioBindRequested
            // stays set, so onStart does not bind a second time.
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Registered in onStart and unregistered in onStop, so it only updates the views while the
     * activity is visible.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The view follows the broadcast only when it comes from player type 2, names the
                // same item as the playlist's current one, and that current index is the track
                // shown here; any other case makes the page look stopped.
                if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                    // Enum.valueOf throws if the STATE extra is missing or is not a PlaybackState
                    // constant name.
                    updatePlayButtons((AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing));
                    AudioService.PlaybackState s = (AudioService.PlaybackState.valueOf(state));
                    if (s == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
                        startBlink();
                        // A stored cache status wins over PLAYING, so a downloaded item playing
                        // from the cache keeps showing DOWNLOADED; only NONE falls back to
                        // PLAYING.
                        showCacheStatus(getStatusOrDefault(getCurrentUrl(), CacheStatus.PLAYING));
                        updateGotoMenuItem();
                    } else if (s == AudioService.PlaybackState.Paused) {
                        stopBlink();
                        // Paused stops the blink, so the current time stays visible while playback
                        // waits.
                        showCacheStatus(CacheStatus.PAUSED);
                    } else if (s == AudioService.PlaybackState.Stopped) {
                        resetProgress();
                        startBlink();
                        // Same rule as above: the cache status is shown unless it is NONE, in
                        // which case STOPPED clears the status text.
                        showCacheStatus(getStatusOrDefault(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (s == AudioService.PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            // Buffering is reported only for a remote item that is not cached;
                            // with the cache service unbound the item counts as uncached.
                            if (audioItem != null && audioItem.isRemote() && (cacheService == null || !cacheService.isCached(audioItem.uri))) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                } else {
                    // Broadcast about another item, another player type or another track: the page
                    // resets to 0:00 with the play button shown.
                    resetProgress();
                    updatePlayButtons(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String mediaFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Position updates for any file other than the shown item are ignored;
                // isCurrentTrack also rejects an empty or missing FILE extra.
                if (isCurrentTrack(mediaFile) == true) {
                    // Position is in milliseconds, the same unit as the seek bar's max, and
                    // defaults to 0 when the extra is missing.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null) {
                        // Saving the position in the cache lets restoreCacheProgress put the bar
                        // back here when the page is reopened while nothing plays.
                        cacheService.setPosition(mediaFile, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for the now playing text.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to a new track only when the service plays this playlist and
                // the index differs; a missing extra gives -1, which loadTrack ignores because no
                // item exists there.
                if (index != trackIndex && isPlaylistActive()) {
                    loadTrack(index);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error is only shown while the audio service is bound.
                if (audioService != null) {
                    showCacheStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Reports downloads started through the file downloader; only events for the shown item's uri
     * reach the views.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // getCurrentUrl returns an empty string when no item is loaded, and empty uris are
                // rejected here, so nothing matches in that state.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    // With a known total the text shows "x of y" and the bar fills; with 0 or an
                    // unknown total only the bytes so far are shown and the bar is left as it was.
                    if (totalBytes > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // ProgressBar takes int values, so both byte counts go through
                        // FormatUtils.toIntExact.
                        showDownloadProgress(FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // A running download changes which of download and cancel should be visible.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    showCacheStatus(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown verbatim through the error_message
                    // string; otherwise the generic ERROR label is used.
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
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
     * Reports cache state for the shown item; like the other receivers it lives from onStart to
     * onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED counts only for the two cache files this screen uses: the one merged away
                // in cacheConnection and the one it selects as current.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924318_4e4679faae_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    showCacheStatus(CacheStatus.DOWNLOADED);
                    // The cache entry is marked DOWNLOADED; when the service is playing this exact
                    // track its live position is stored with it so a later restore starts from
                    // there.
                    if (fromUri != null && cacheService != null && playlist != null) {
                        int position;
                        if (isCurrentAndActive()) {
                            position = audioService.getPosition();
                        } else {
                            // -1 means no live position, so only the status is written and the
                            // saved position is left as is.
                            position = -1;
                        }
                        if (position != -1) {
                            cacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                        } else {
                            cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // The "deleted" message stays 4500 ms, then the live status replaces it:
                        // playing or paused from the service first, else the cache status; if both
                        // services were released meanwhile, only the menu refresh runs and it
                        // hides the cache items.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying() == true) {
                                        showCacheStatus(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused() == true) {
                                        showCacheStatus(CacheStatus.PAUSED);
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
                    // The toast is shown at once, alongside the status text that is replaced
                    // later.
                    Toast.makeText(Podcast_1604924318_4e4679faae_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    showCacheStatus(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        showCacheStatus(CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This action carries the file in the FILE extra, not FROM_URI like the others.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // valueOf throws if the STATUS extra is not a CacheStatus constant name.
                        CacheStatus s = CacheStatus.valueOf(status);
                        showCacheStatus(s);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Bound in onStart through cacheConnection and cleared in onStop; most cache-driven methods
     * treat null as "no information".
     */
    private AudioCacheService cacheService;
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cacheBound is set even if the weak reference is already cleared, so onStop still
            // unbinds the connection.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            if (cacheService != null) {
                // The merge and the file switch run before any status or position is read below,
                // so those reads come from the file this screen uses; onStart repeats the pair
                // when the service is already bound.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604924318_4e4679faae_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        refreshCacheStatus(item.uri);
                        boolean isPlaying = false;
                        if (audioService != null) {
                            // When the service is on this very track the live position from
                            // updateSeekBar is kept; otherwise the saved cache position is put on
                            // the bar.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
                                isPlaying = true;
                            }
                        }
                        if (!isPlaying) {
                            restoreCacheProgress(item.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheService = null;
        }
    };

    /**
     * Each tick flips the current time between visible and invisible; blinkVisible starts false,
     * so the first tick hides the text and the second shows it again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeText != null) {
                if (blinkVisible == true) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible;
    /**
     * Polls the service once a second while it plays; posting through seekBar keeps the work on
     * the UI thread, and once playback is paused the chain ends after one last update.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    // Only the track this page shows moves the bar; playing some other track just
                    // keeps the polling going.
                    boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                    if (isPlaying) {
                        int position = audioService.getPosition();
                        // Zero or a negative position is drawn as the start, 0:00.
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(FormatUtils.formatMilliseconds(position));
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
        }
    };

    /**
     * Last background color given to applyColors, painted on the controls and the episode header.
     */
    private int headerColor;
    /**
     * Tint for the buttons and text until applyTheme replaces it with the given or the theme's
     * text color.
     */
    private int tintColor = 0xdfffffff;

    /**
     * Each receiver is null while unregistered; onStart creates one only when null, so returning
     * to the screen does not register it twice.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Obtained in onCreate; all three receivers go through it, so they only see broadcasts sent
     * inside this app process.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Plays with the player type from preferences; set on the play button and on the buttons
     * container while paused.
     */
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playTrack(playerMode);
            getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
        }
    }

    private class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Single instances are kept so updatePlayButtons can swap the container's listener between
     * play and pause.
     */
    private final PlayClickListener playClickListener = new PlayClickListener();
    private final PauseClickListener pauseClickListener = new PauseClickListener();

    @Override
    public final String[] getActivityClasses() {
        // The list comes from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads follow the feature check for the key "none" rather than a fixed value.
        return featureChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        // Runs the base ad loading first, then puts a banner into contentAdLayout.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final void applyColors(int backgroundColor, int foregroundColor) {
        // -1 means "no background color": the header and controls keep their current color, while
        // the foreground value is still passed on to applyTheme.
        if (backgroundColor != -1) {
            headerColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(headerColor);
            }
            layout = (LinearLayout) findViewById(R.id.episode_header);
            if (layout != null) {
                layout.setBackgroundColor(headerColor);
            }
        }
        applyTheme(foregroundColor);
    }

    private void applyTheme(int foregroundColor) {
        // With no foreground color given, the text color of the toolbar theme is used. If the
        // theme attribute is missing (id 0), tintColor keeps its earlier value.
        if (foregroundColor == -1) {
            int styleId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                Context styleContext = ThemeUtils.getThemedContext(this, styleId);
                foregroundColor = ThemeUtils.getTextColor(styleContext);
                tintColor = foregroundColor;
            }
        } else {
            tintColor = foregroundColor;
        }

        // SRC_IN keeps the icon's shape and replaces its color with the tint.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // The same tint goes to the current time, status, total time, track counter and date, so
        // all controls text matches.
        TextView view = (TextView) findViewById(R.id.time_current);
        if (view != null) {
            view.setTextColor(tintColor);
        }
        view = (TextView) findViewById(R.id.status_text);
        if (view != null) {
            view.setTextColor(tintColor);
        }
        view = (TextView) findViewById(R.id.time_total);
        if (view != null) {
            view.setTextColor(tintColor);
        }
        view = (TextView) findViewById(R.id.track_text);
        if (view != null) {
            view.setTextColor(tintColor);
        }
        view = (TextView) findViewById(R.id.date_text);
        if (view != null) {
            view.setTextColor(tintColor);
        }
    }

    /**
     * Adds the item only when its id is not yet in the menu, so building the menu twice does not
     * duplicate entries; group and order are both 0.
     */
    private static void addMenuItem(final ContextMenu menu, final int itemId, final int titleId) {
        MenuItem mi = menu.findItem(itemId);
        if (mi == null) {
            menu.add(0, itemId, 0, titleId);
        }
    }

    private void refreshCacheStatus(String fileUrl) {
        if (cacheService != null) {
            showCacheStatus(cacheService.getStatus(fileUrl));
        }
    }

    /**
     * STOPPED and READY clear the status line, since idle needs no label; every other status shows
     * its own label. The view is looked up again after onStop cleared the field.
     */
    private void showCacheStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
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
     * Writes free text such as download progress or errors to the same line that showCacheStatus
     * uses.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Exactly one of play and pause is visible; with isPlaying true the play button is GONE, pause
     * is VISIBLE, and a tap on the container pauses.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        } 
        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An empty or null uri never matches, which keeps broadcasts from matching while getCurrentUrl
     * returns an empty string.
     */
    private boolean isCurrentTrack(final String fileUrl) {
        return fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUrl());
    }

    /**
     * NONE, either from the cache or because the cache service is unbound, is replaced by the
     * given default; e.g. unbound with PLAYING gives PLAYING.
     */
    private CacheStatus getStatusOrDefault(String fileUrl, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(fileUrl);
        }
        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }
        return status;
    }

    /**
     * Local files and assets play at once; remote items that are not live streams play from the
     * cache, stream, or start a download, depending on whether they are cached and on mediaPlayer.
     * The seek bar's position is always the starting point.
     */
    private void playTrack(final PlayerType mediaPlayer) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The service gets this playlist before the PLAY intent, so the TRACK_INDEX sent
                // below indexes the list just set, and auto play is switched on.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem playItem = playlist.getItem(trackIndex);
            if (playItem != null) {
                if (playItem.isLocalFile() || playItem.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // Playback starts where the seek bar stands, in milliseconds, and the same
                    // value is saved as the item's cache position.
                    int position = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    if (cacheService != null) {
                        cacheService.setPosition(playItem.uri, position);
                    }
                    showCacheStatus(CacheStatus.PLAYING);
                    // startAudioService also binds the service when no binding exists yet.
                    startAudioService(intent);
                } else {
                    if (!playItem.isLiveStream() && playItem.isRemote()) {
                        if (cacheService != null) {
                            if (cacheService.isCached(playItem.uri)) { // Already cached: play from the cache
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                                cacheService.setPosition(playItem.uri, position);
                                boolean isPlaying = false;
                                if (audioService != null) {
                                    // Label choice: STREAMING only if the service already has this
                                    // item and is streaming it, otherwise PLAYING for the cached
                                    // file.
                                    if (isCurrentTrack(audioService.getCurrentItem().uri)) {
                                        isPlaying = true;
                                    }
                                }
                                if (isPlaying && audioService.isStreaming()) {
                                    showCacheStatus(CacheStatus.STREAMING);
                                } else {
                                    showCacheStatus(CacheStatus.PLAYING);
                                }
                                startAudioService(intent);
                            } else {
                                if (mediaPlayer == PlayerType.STREAM) {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                    int position = getSeekPosition();
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                                    cacheService.setPosition(playItem.uri, position);
                                    boolean isPlaying = false;
                                    if (audioService != null) {
                                        if (isCurrentTrack(audioService.getCurrentItem().uri)) {
                                            isPlaying = true;
                                        }
                                    }
                                    // Inverse of the case above: PLAYING only if the service
                                    // already plays this item from a local file, otherwise
                                    // STREAMING.
                                    if (isPlaying && audioService.isPlayingLocalFile()) {
                                        showCacheStatus(CacheStatus.PLAYING);
                                    } else {
                                        showCacheStatus(CacheStatus.STREAMING);
                                    }
                                    startAudioService(intent);
                                } else {
                                    // Nothing happens when the item is queued, downloading,
                                    // downloaded or playing, since canDownload rejects those
                                    // statuses.
                                    if (canDownload(playItem.uri)) {
                                        String fromUri = playItem.uri;
                                        if (fromUri != null && fromUri.length() > 0) {
                                            if (StorageUtils.isStorageAvailable()) {
                                                int position = getSeekPosition();
                                                cacheService.setPosition(playItem.uri, position);
                                                // The second argument true matches the AUTOPLAY flag
                                                // that the fallback download intents carry; a false
                                                // result is reported as a toast.
                                                if (cacheService.download(fromUri, true) == false) {
                                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Remote items need the bound cache service for every choice above, so
                            // without it only a toast is shown.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses only when the service plays this playlist at this very track; the cache status
     * becomes PAUSED before the PAUSE intent is sent.
     */
    private void pausePlayback() {
        boolean isPlaying = false;
        if (audioService != null) {
            if (playlist != null) {
                isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            }
            if (isPlaying) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Returns 0 when the seek bar cannot be found, so playback then starts at the beginning.
     */
    private int getSeekPosition() {
        int position = 0;
        if (getSeekBar() != null) {
            position = seekBar.getProgress();
        }
        return position;
    }

    /**
     * Empty string when no playlist or no item at trackIndex; callers use it as the cache key and
     * as the broadcast filter.
     */
    private String getCurrentUrl() {
        String s = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                s = item.uri;
            }
        }
        return s;
    }

    /**
     * False while the cache service is unbound; otherwise a download is allowed unless the item is
     * queued, downloading, downloaded or playing, so e.g. NONE or CANCELLED allow it.
     */
    private boolean canDownload(String fromUri) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(fromUri);
            result = status != CacheStatus.QUEUED &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                    status != CacheStatus.PLAYING;
        }
        return result;
    }

    /**
     * Only DOWNLOADING counts; a queued item returns false here.
     */
    private boolean isDownloading(String fromUri) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(fromUri);
            result = status == CacheStatus.DOWNLOADING;
        }
        return result;
    }

    /**
     * Used by the context menu to offer cancel for a queued download as well as a running one.
     */
    private boolean isQueuedOrDownloading(String fromUri) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(fromUri);
            result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return result;
    }

    /**
     * The bar hides itself once the download is complete: 500 of 1000 bytes shows it half full,
     * 1000 of 1000 sets it GONE.
     */
    private void showDownloadProgress(int progressBytes, int totalBytes) {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(totalBytes);
            downloadProgress.setProgress(progressBytes);
            downloadProgress.setVisibility(progressBytes < totalBytes ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * NONE while the cache service is unbound.
     */
    private CacheStatus getCacheItemStatus(String fileUrl) {
        CacheStatus result = CacheStatus.NONE;
        if (cacheService != null) {
            result = cacheService.getStatus(fileUrl);
        }
        return result;
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * An index with no item leaves trackIndex and every view unchanged. Otherwise it fills title,
     * counter, date and description, then status, duration and saved position, and finally syncs
     * with the service.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;
                String text = item.title;
                String description = item.description;
                String dateText = "";
                // A parsable date is shown relative to now with minute resolution and
                // abbreviations; an unparsable one is shown as its raw text, and an empty one
                // hides the date view.
                if (item.date != null && item.date.length() > 0) {
                    Date date = DateParser.parse(item.date);
                    Date now = new Date();
                    if (date != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = item.date;
                    }
                }

                TextView view = (TextView) findViewById(R.id.title_text);
                if (view != null) {
                    view.setText(text);
                }

                view = findViewById(R.id.track_text);
                // The counter is one-based: trackIndex 0 in a playlist of 5 passes 1 and 5 to the
                // x_of_y string.
                if (trackIndex != -1 && playlist != null) {
                    String trackText = getString(R.string.x_of_y, trackIndex+1, playlist.size());
                    if (view != null) {
                        view.setText(trackText);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                view = findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (view != null) {
                        view.setText(dateText);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                view = findViewById(R.id.description_text);
                if (view != null) {
                    // Only null gets the no_description text; an empty description is shown as an
                    // empty view.
                    if (description == null) {
                        description = getString(R.string.no_description);
                    }
                    view.setText(description);
                }

                view = findViewById(R.id.artist_heading);
                View lineView = findViewById(R.id.artist_line);
                view = findViewById(R.id.artist_text);
                // s is empty here, so the else branch runs and the artist heading, line and text
                // are hidden.
                String s = "";
                if (s.length() > 0) {
                    view = findViewById(R.id.artist_heading);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    lineView = findViewById(R.id.artist_line);
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    view = findViewById(R.id.artist_text);
                    if (view != null) {
                        view.setText(s);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    view = findViewById(R.id.artist_heading);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    lineView = findViewById(R.id.artist_line);
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    view = findViewById(R.id.artist_text);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                refreshCacheStatus(item.uri);
                CacheStatus itemStatus = getCacheItemStatus(item.uri);
                // The download bar stays only while this item is DOWNLOADING; any other status
                // hides a bar left over from the previous track.
                if (itemStatus != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // The item's duration is taken as seconds and multiplied by 1000 to match
                // millisecond positions: 1800 gives a max of 1,800,000. The product is int
                // arithmetic, so it stays exact only up to 2,147,483 seconds; zero or negative
                // leaves the old max and total time.
                if (item.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }

                // The saved position is drawn first and syncWithService runs last, so a service
                // that is playing overrides it with its live state.
                restoreCacheProgress(item.uri);
                updateGotoMenuItem();
                updateMenuItems();
                syncWithService();

                getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, instanceId)).append(")");
            }
        }
    }

    /**
     * Shown when the service is bound, a track is loaded, the service plays this playlist and the
     * playlist's current index is not the shown track; the menu is rebuilt only when visibility
     * actually changes.
     */
    private void updateGotoMenuItem() {
        if (gotoCurrentMenuItem != null) {
            boolean isVisible = gotoCurrentMenuItem.isVisible();
            boolean shouldShow = false;
            if (audioService != null && trackIndex != -1 && isPlaylistActive() && !isCurrentPosition()) {
                shouldShow = true;
            }
            if (isVisible != shouldShow) {
                gotoCurrentMenuItem.setVisible(shouldShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Same visibility rules as onPrepareOptionsMenu, but only items whose visibility changes
     * count, and the menu is rebuilt just once when any did; unbound cache or no playlist hides
     * all three.
     */
    private void updateMenuItems() {
        boolean updated = false;
        if (cacheService != null && playlist != null) {
            String dataSource = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = false;
            // Download and cancel are only possible for a remote item not yet in the cache.
            if (item != null && item.isRemote() && cacheService.isCached(dataSource) == false) {
                canDownload = true;
            }
            if (downloadMenuItem != null) {
                boolean isVisible = downloadMenuItem.isVisible();
                boolean shouldShow = canDownload && canDownload(dataSource);
                if (isVisible != shouldShow) {
                    downloadMenuItem.setVisible(shouldShow);
                    updated = true;
                }
            }
            if (cancelDownloadMenuItem != null) {
                boolean isVisible = cancelDownloadMenuItem.isVisible();
                boolean shouldShow = canDownload && isDownloading(dataSource);
                if (isVisible != shouldShow) {
                    cancelDownloadMenuItem.setVisible(shouldShow);
                    updated = true;
                }
            }
            if (deleteMenuItem != null) {
                boolean isVisible = deleteMenuItem.isVisible();
                // Delete is offered for any remote item that is cached, whatever its download
                // status.
                boolean shouldShow = (item != null && item.isRemote()) && cacheService.isCached(getCurrentUrl());
                if (isVisible != shouldShow) {
                    deleteMenuItem.setVisible(shouldShow);
                    updated = true;
                }
            }
        } else {
            if (downloadMenuItem != null) {
                if (downloadMenuItem.isVisible()) {
                    downloadMenuItem.setVisible(false);
                    updated = true;
                }
            }
            if (cancelDownloadMenuItem != null) {
                if (cancelDownloadMenuItem.isVisible()) {
                    cancelDownloadMenuItem.setVisible(false);
                    updated = true;
                }
            }
            if (deleteMenuItem != null) {
                if (deleteMenuItem.isVisible()) {
                    deleteMenuItem.setVisible(false);
                    updated = true;
                }
            }
        }
        if (updated == true) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Starting the service keeps it alive beyond the binding; an unbound screen then binds with
     * the same intent, while a bound one just refreshes the seek bar.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (audioBound == false) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Does nothing while unbound. Reads the service's state directly, with the same per-state
     * handling as STATE_CHANGED, so a freshly loaded track shows the current playback at once
     * instead of waiting for a broadcast.
     */
    private void syncWithService() {
        if (audioService != null) {
            updatePlayButtons(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Playing) {
                updateSeekBar();
                startBlink();
                showCacheStatus(getStatusOrDefault(getCurrentUrl(), CacheStatus.PLAYING));
            } else if (state == AudioService.PlaybackState.Paused) {
                stopBlink();
                showCacheStatus(CacheStatus.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetProgress();
                startBlink();
                showCacheStatus(getStatusOrDefault(getCurrentUrl(), CacheStatus.STOPPED));
            } else if (state == AudioService.PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote() && (cacheService == null || !cacheService.isCached(audioItem.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Puts the bar back to 0 and the time to 0:00; the time is written even when no seek bar is
     * found.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void updateSeekBar() {
        // Always looks the seek bar up again, since onStop cleared the field and the layout may
        // have changed since.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            // Live values only when the service is prepared and on this track; otherwise the
            // cached position for the shown item is drawn, and with no cache or item the bar goes
            // to 0.
            if (audioService.isPrepared() && isPlaying) {
                // The max comes from the service's duration in milliseconds, replacing the
                // item-based max set by loadTrack.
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
                if (duration > 0) {
                    setTotalTime(FormatUtils.formatMilliseconds(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Starts the once-a-second progress polling while this track plays.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (cacheService != null && item != null) {
                    int position = cacheService.getPosition(item.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A fresh listener is attached each call; user drags seek the service only when it
            // plays this track, but always update the time text and the cached position, so a
            // later play starts there. Nothing happens while the audio service is unbound.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                            if (isPlaying) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                            if (cacheService != null) {
                                cacheService.setPosition(getCurrentUrl(), progress);
                            }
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
            // Pause is shown only when the service is playing and it is this track it plays.
            updatePlayButtons(audioService.isPlaying() && isPlaying);
        }
    }

    /**
     * True when the service holds this playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Checks only the playlist's own current index, without asking the service.
     */
    private boolean isCurrentPosition() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Strictest check: the service holds this playlist and its currentIndex is the shown track.
     */
    private boolean isCurrentAndActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private void stopBlink() {
        // The timer stops ticking and currentTimeText keeps whatever visibility the last tick
        // left.
        if (blinker != null) {
            blinker.stop();
        }
    }

    private void startBlink() {
        // Blinking needs the time view already found; the view is made visible so it starts from a
        // shown state.
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lazy lookup that refills the field after onStop cleared it; returns null if the layout has
     * no seek bar.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * A saved position of 0 or less puts the seek bar back to the start.
     */
    private void restoreCacheProgress(String fileUrl) {
        // Does nothing while the cache service is unbound, so the bar keeps its current value.
        if (cacheService != null) {
            int position = cacheService.getPosition(fileUrl);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else {
                resetProgress();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Ids 11 to 19 are the download-and-play, download, cancel, stream, play, pause, stop, rewind
     * and delete entries; download and delete fall back to a service intent when the cache service
     * is unbound, while cancel then does nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        // Item ids are the ones added in onCreateContextMenu
        switch (item.getItemId()) {
            case 15:
                playTrack(playerMode);
                getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
                return true;
            // Forces streaming regardless of the player type preference.
            case 14:
                playTrack(PlayerType.STREAM);
                getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
                return true;
            case 16:
                // Pause is sent only when the service plays this exact track.
                if (isCurrentAndActive()) {
                    pausePlayback();
                }
                return true;
            case 17:
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                // Rewind seeks the service to 0 and clears the saved position of the playlist's
                // current item; the seek bar is reset only if that item is the one shown here.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            cacheService.setPosition(item1.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentAndActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 11:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null) {
                        // The pending intent, built for this playlist, track and title, travels
                        // with the autoplay download request, either directly to the bound cache
                        // service or as the AUTOPLAY_INTENT extra.
                        int requestId = RequestCodes.next();
                        PendingIntent pi = Podcast_1604924318_4e4679faae.getPlayPendingIntent(this, playlist, trackIndex, item1.title, requestId);
                        if (cacheService != null) {
                            cacheService.download(getCurrentUrl(), false, true, pi);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
                    }
                }
                return true;
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            case 19:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the episode controls into the music_controls stub, wires clicks and context menus,
     * and reads the saved track index; the playlist itself is fetched in onStart, which then loads
     * the track.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924318_4e4679faae_activity_title);
        ViewStub view = (ViewStub) findViewById(R.id.music_controls);
        if (view != null) {
            view.setLayoutResource(R.layout.episode_controls);
            // An inflated id of -1 lets the inflated layout keep its own root id instead of taking
            // the stub's.
            view.setInflatedId(-1);
            if (view.inflate() == null) {
                view.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // A long press on the play button, pause button or buttons container opens the context
            // menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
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

        if (instanceId == -1) {
            instanceId = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae");
        }
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent; onStart loads whatever index ends up
            // here once the playlist is known.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        if (playlist != null) {
            if (trackIndex == -1) {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    playlist = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
                    loadTrack(index);
                }
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 picks the text color of the toolbar theme as tint.
        applyTheme(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Entries are offered only while the cache service is bound and a playlist exists. A
        // remote uncached item gets download, cancel, stream, pause and stop entries; anything
        // else gets play, pause and stop; rewind and delete are then added from the seek bar and
        // cache.
        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()) == false) {
                if (downloadAllowed && canDownload(getCurrentUrl())) {
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                }
                if (isQueuedOrDownloading(getCurrentUrl())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                boolean canStream = false;
                String dataSource = getCurrentUrl();
                if (cacheService != null) {
                    CacheStatus status = cacheService.getStatus(dataSource);
                    // Streaming is offered only while the item is not already streaming,
                    // downloading, downloaded, playing or paused.
                    canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
                            status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                }
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isCurrentAndActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentAndActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else {
                boolean canPlay = false;
                if (audioService == null) {
                    canPlay = true;
                } else {
                    // Play is offered unless the service is already playing this exact track.
                    if (!isCurrentAndActive() || !audioService.isPlaying()) {
                        canPlay = true;
                    }
                }
                if (canPlay) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (isCurrentAndActive() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isCurrentAndActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }

            // Rewind appears only when the bar is past 0.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            // cacheService is non-null here because the enclosing check requires it.
            if (cacheService.isCached(getCurrentUrl())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The four items are kept so later updates can toggle them without a menu rebuild; any id
        // missing from the menu resource leaves its field null.
        gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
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

    /**
     * Stops the current-time blinking before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        stopBlink();
        super.onDestroy();
    }

    /**
     * A new intent reuses this instance: the playlist is replaced only when the manager has one,
     * and a TRACK_INDEX of -1 keeps the shown track.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist pl = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                playlist = pl;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Share text is "title (artist, album, date) uri", omitting absent parts: e.g. artist
            // A and album B give "Ep (A, B) uri", none gives "Ep uri". Without a playlist the
            // activity title is shared; with a playlist but no item the text is empty.
            case R.id.share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String trackTitle = "";
                String shareText = getTitle().toString();
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if (item1 != null) {
                        trackTitle = item1.title;
                        String artist = item1.artist;
                        String album = item1.album;
                        String date = item1.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            trackTitle += " (";
                            if (hasArtist) {
                                trackTitle += artist;
                                if (hasAlbum) {
                                    trackTitle += ", " + album;
                                }
                                if (hasDate) {
                                    // An unparsable date is dropped from the parentheses instead
                                    // of being shown raw.
                                    Date pubDate = DateParser.parse(date);
                                    if (pubDate != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                trackTitle += album;
                                if (hasDate) {
                                    Date pubDate = DateParser.parse(date);
                                    if (pubDate != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                // With only a date there is no leading comma inside the
                                // parentheses.
                                Date pubDate = DateParser.parse(date);
                                if (pubDate != null) {
                                    trackTitle += DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackTitle = trackTitle + ")";
                        }
                        trackTitle = trackTitle + " ";
                        trackTitle = trackTitle + item1.uri;
                    }
                    shareText = trackTitle;
                }
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                startActivity(intent);
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem item1 = playlist.getCurrentItem();
                        if (item1 != null) {
                            cacheService.setPosition(item1.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentAndActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUrl(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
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
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                return true;
            case R.id.stop:
                if (isPlaylistActive()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.goto_current_track:
                // Loads the playlist's current track; an index of -1 or a missing playlist gets a
                // toast instead.
                int message;
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        message = R.string.no_current_track;
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    message = R.string.error_no_playlist;
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                return true;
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
        // Recomputed on every menu preparation: goto-current shows when the service holds this
        // playlist and its current index is set and differs from the shown track.
        if (gotoCurrentMenuItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaylistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentMenuItem.setVisible(isPlaylistCurrent && index != -1 && index != trackIndex);
            } else {
                gotoCurrentMenuItem.setVisible(false);
            }
        }

        boolean canDownload = false;
        String dataSource = "";
        if (downloadAllowed && cacheService != null && playlist != null) {
            dataSource = getCurrentUrl();
            AudioItem item1 = playlist.getItem(trackIndex);
            if (item1 != null && item1.isRemote() && cacheService.isCached(dataSource) == false) {
                canDownload = true;
            }
            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(canDownload && canDownload(dataSource));
            }
            if (cancelDownloadMenuItem != null) {
                // Unlike updateMenuItems, cancel here also shows for a queued download.
                cancelDownloadMenuItem.setVisible(canDownload && isQueuedOrDownloading(dataSource));
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible((item1 != null && item1.isRemote()) && cacheService.isCached(getCurrentUrl()));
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
        // Stores the shown track so onCreate can read it back after recreation.
        outState.putInt("Track", trackIndex);
    }

    /**
     * Order matters: the playlist and track load first, then the player type is read, the services
     * are bound, the receivers are registered, and the seek bar is drawn last from whatever is
     * known so far.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The playlist comes from the manager once; a saved trackIndex wins over the TRACK_INDEX
        // extra of the launching intent.
        if (playlist == null) {
            playlist = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int index = -1;
            if (trackIndex != -1) {
                index = trackIndex;
                loadTrack(index);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }
        playerMode = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, not started; it is started later by
        // startAudioService when playback begins.
        if (audioBound == false && audioBindRequested == false) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheBound == false && cacheBindRequested == false) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started and bound, so it keeps running after onStop unbinds;
            // BIND_IMPORTANT raises the binding's priority.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound == true && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924318_4e4679faae_cache.dat");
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
                localBroadcastManager.registerReceiver(audioReceiver, filter);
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
            if (cacheReceiver != null) {
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cache service is released before its binding is dropped below.
        AudioCacheService.release(this, cacheService);
        // An audio bind that was requested but never connected is undone too, so the next onStart
        // binds afresh.
        if (audioBound == true || audioBindRequested == true) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheBound == true) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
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
        // Cleared view fields are looked up again lazily on the next use.
        statusText = null;
        seekBar = null;
    }
}
