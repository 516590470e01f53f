/*
 * An Android screen that shows one episode from a shared podcast playlist and lets the user play,
 * pause, stop, rewind, stream, download, cancel or delete it. In onStart it binds to an audio
 * playback service, which it hands its playlist to, and to a cache service, which keeps a download
 * status and a saved playback position for each file; onStop unbinds both. Three local broadcast
 * receivers, also registered in onStart, pass service events to a small set of UI helpers
 * (setStatusText, setPlayingState, updateMenuItems, syncProgressUi), after first checking that
 * each event concerns the URI of the episode at trackIndex. Commands go out as direct calls on a
 * bound service or, when the cache service is not bound, as start-service intents. The playlist,
 * trackIndex and both service references can be unset at almost any moment, so nearly every path
 * checks them first.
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

public class Podcast_1604905692_0308f97cf2_Episode extends MivorioActivity {

    /**
     * Handles cache-service broadcasts. Every branch except LOADED compares the event's URI with
     * getCurrentFileName() and ignores a mismatch, so events for other episodes in the playlist
     * leave this screen alone. Each branch also requires a non-empty URI, so the "" that
     * getCurrentFileName() returns when no track is loaded can never match.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // LOADED carries the name of a cache index file, not an episode URI. Only the
                    // two index files this screen uses trigger a menu refresh: the legacy file
                    // merged in on connect and the file made current in cacheConnection.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604905692_0308f97cf2_cache.dat")) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFileName())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFileName())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        setStatusText(CacheStatus.DOWNLOADED);
                        // If the download finishes while the player holds this very track, the
                        // player's live position is saved together with the DOWNLOADED status, so
                        // the stored resume point matches what is playing. Otherwise only the
                        // status is written and any position stored earlier is kept.
                        if (cacheService != null && playlist != null) {
                            // -1 means "no live position". It is replaced only when
                            // isPlayingThisTrack() confirms that the service's current index is
                            // this screen's track.
                            int position = -1;
                            if (isPlayingThisTrack()) {
                                position = audioService.getPosition();
                            }
                            if (position != -1) {
                                cacheService.setPositionAndStatus(uri, position, CacheStatus.DOWNLOADED);
                            } else {
                                cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFileName())) {
                        // The "deleted" message stays up for 4500 ms. After that the runnable
                        // rebuilds the label from live playback state (PLAYING or PAUSED) or,
                        // failing that, from the cache status. It checks both services again
                        // because onStop may have cleared either reference during the delay.
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            setStatusText(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            setStatusText(CacheStatus.PAUSED);
                                        } else if (cacheService != null) {
                                            setStatusText(cacheService.getStatus(getCurrentFileName()));
                                        }
                                    } else {
                                        if (cacheService != null) {
                                            setStatusText(cacheService.getStatus(getCurrentFileName()));
                                        }
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604905692_0308f97cf2_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFileName())) {
                        setStatusText(CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentFileName())) {
                        // A non-empty error text from the sender takes precedence over the generic
                        // ERROR label.
                        String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (msg != null && msg.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, msg));
                        } else {
                            setStatusText(CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename != null && filename.length() > 0) {
                    if (filename.equals(getCurrentFileName())) {
                        String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusText != null) {
                            // Enum.valueOf throws IllegalArgumentException unless the extra is the
                            // exact name of a CacheStatus constant, so senders must put enum names
                            // in this extra.
                            CacheStatus status = CacheStatus.valueOf(statusText);
                            setStatusText(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles playback-service broadcasts. Only STATE_CHANGED events that match this screen's
     * playlist and track change the play/pause controls; every other STATE_CHANGED event resets
     * them to idle.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // All of these must hold before the state is applied: the event comes from player
                // type 2 (the value this screen puts in its play intents and sets on the service),
                // the playlist's current index is this screen's track, and the broadcast item is
                // that same item. Any other state event falls to the else branch, so this screen
                // never shows another track as playing.
                if (playerType == 2
                        && playlist != null
                        && item != null
                        && playlist.getCurrentIndex() == trackIndex
                        && item.isSameAs(playlist.getCurrentItem())) {
                    // valueOf throws NullPointerException if the STATE extra is missing, and
                    // IllegalArgumentException if it names no PlaybackState.
                    PlaybackState state = PlaybackState.valueOf(stateString);
                    setPlayingState(state == PlaybackState.Playing);
                    if (state == PlaybackState.Playing) {
                        // syncProgressUi re-reads duration and position from the service and,
                        // since the service is playing, starts the one-second progressUpdater
                        // loop. The label then shows the file's cache status, or PLAYING when the
                        // cache has none.
                        syncProgressUi();
                        stopBlinking();
                        setStatusText(resolveCacheState(getCurrentFileName(), CacheStatus.PLAYING));
                        if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                            updateGotoTrackItem();
                        }
                        return;
                    } else if (state == PlaybackState.Paused) {
                        startBlinking();
                        setStatusText(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        setStatusText(resolveCacheState(getCurrentFileName(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing && playlist != null) {
                        stopBlinking();
                        AudioItem current = playlist.getItem(trackIndex);
                        if (current != null && current.isRemote() && (cacheService == null || !cacheService.isCached(current.uri))) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    // The event concerns another player, playlist or track, so the seek bar, the
                    // buttons and the blinking are returned to idle.
                    resetSeekBar();
                    setPlayingState(false);
                    stopBlinking();
                }
                return;
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Besides moving the seek bar, each position update is written to the cache.
                // restoreCacheProgress and syncProgressUi read that stored value to resume from
                // the last known point when the player no longer holds this track.
                String audioUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentFile(audioUri)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(audioUri, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignored.
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the player to the new index only when the player is running
                // this screen's playlist. Track changes in other playlists are ignored.
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isPlaylistActive()) {
                    loadTrack(index);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Error broadcasts change the label only while the audio service is bound.
                if (audioService != null) {
                    setStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Installed on the pause button in onCreate, and on the controls container by setPlayingState
     * while playback is active.
     */
    final class PauseClickListener implements View.OnClickListener {
        PauseClickListener() {
        }

        public final void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Uses playMode, which onStart re-reads from preferences, so a changed player-type preference
     * applies on the next tap.
     */
    final class PlayClickListener implements View.OnClickListener {
        PlayClickListener() {
        }

        public final void onClick(View v) {
            startPlayback(playMode);
            getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
        }
    }

    /**
     * Handles low-level downloader broadcasts for the current episode's URI: byte progress,
     * cancellation and errors. It keeps the status text, the download progress bar and the menu in
     * step.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0) {
                    if (uriString.equals(getCurrentFileName())) {
                        long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // A positive total lets the bar show a fraction. For example, 512000 of
                        // 1024000 bytes sets max 1024000 and progress 512000 with the bar visible;
                        // at 1024000 of 1024000 the bar is hidden. A total of 0 or less shows only
                        // the byte count, and the bar is left as it was.
                        if (total > 0) {
                            setStatusMessage(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                            }
                            if (downloadProgress != null) {
                                downloadProgress.setMax(FormatUtils.toIntExact(total));
                                downloadProgress.setProgress(FormatUtils.toIntExact(progress));
                                downloadProgress.setVisibility((FormatUtils.toIntExact(progress) < FormatUtils.toIntExact(total)) ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            setStatusMessage(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0) {
                    if (uriString.equals(getCurrentFileName())) {
                        setStatusText(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uriString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uriString != null && uriString.length() > 0) {
                    if (uriString.equals(getCurrentFileName())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            setStatusText(CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Prefers the cache's status over the playback fallback. getCacheState returns NONE when the
     * cache is unbound, and only then, or when the cache truly has no status, is the fallback
     * used. For example, playing a DOWNLOADED file shows the DOWNLOADED label rather than PLAYING.
     */
    private CacheStatus resolveCacheState(String trackUri, CacheStatus fallback) {
        CacheStatus cacheStatus = getCacheState(trackUri);
        return cacheStatus != CacheStatus.NONE ? cacheStatus : fallback;
    }
    
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and from which onCreate reads
     * it back.
     */
    private static final String SAVE_TRACK = "Track";
    /**
     * Context-menu item ids. addMenuItem adds them and onContextItemSelected dispatches on them;
     * they are not used as activity request codes.
     */
    private static final int REQUEST_CACHE_DOWNLOAD = 11;
    private static final int REQUEST_DOWNLOAD = 12;
    private static final int REQUEST_CANCEL_DOWNLOAD = 13;
    private static final int REQUEST_STREAM = 14;
    private static final int REQUEST_PLAY = 15;
    private static final int REQUEST_PAUSE = 16;
    private static final int REQUEST_STOP = 17;
    private static final int REQUEST_RESET = 18;
    private static final int REQUEST_DELETE_DOWNLOAD = 19;

    /**
     * The episode list. It comes from the playlist manager in onStart or onNewIntent.
     * audioConnection may replace it with the service's own instance when both describe the same
     * playlist, so that the current index and state are shared.
     */
    private Playlist playlist;
    /**
     * Index of the parent podcast activity, looked up once in onCreate and used by loadTrack to
     * fetch its title.
     */
    int pageId = -1;
    /**
     * Index of the shown episode, or -1 when nothing is loaded. loadTrack sets it only after
     * finding a track at the new index.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Set from the moment bindService is called until onStop. It stops onStart from binding a
     * second time while a connection is still in progress, and lets onStop unbind a connection
     * that never completed.
     */
    private boolean audioBindPending;
    private AudioService audioService;
    private boolean audioBound;
    private boolean cacheBindPending;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * The default is overwritten from preferences in every onStart. It decides whether
     * startPlayback streams an uncached file or downloads it first.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Views found lazily on first use. onStop clears statusText and seekBar so they are looked up
     * again on the next start.
     */
    private View controlsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeText;
    private ProgressBar downloadProgress;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private TextView statusText;
    private int headerColor;
    /**
     * Colour used for the control icons and texts. applyTint(-1) in onCreate replaces it with the
     * toolbar theme's text colour when that theme attribute resolves, and keeps this value
     * otherwise.
     */
    private int tintColor = -536870913;
    /**
     * Created while the activity is constructed on the main thread. It posts the delayed status
     * restore after a delete.
     */
    private final Handler handler = new Handler();
    /**
     * Toggled by the blink runnable so that the current-time label alternates between visible and
     * invisible while paused.
     */
    private boolean labelVisible;
    private LocalBroadcastManager broadcastManager;
    /**
     * The three receivers are null while unregistered. onStart registers each one only if it is
     * null, and onStop unregisters them and sets them back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    
    private PlayClickListener playListener = new PlayClickListener();
    private PauseClickListener pauseListener = new PauseClickListener();
    
    /**
     * Static switch that the context menu and onPrepareOptionsMenu check before offering any
     * download-related entry.
     */
    private static boolean canDownload = true;
    /**
     * Captured in onCreateOptionsMenu. They stay null until the options menu exists, which is why
     * every update method checks them.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
    private ServiceConnection audioConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries only a weak reference. If the service object has already been
            // collected, get() returns null, the connection is abandoned and audioBound stays
            // false.
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            if (audioService == null) {
                return;
            }
            audioBound = true;
            syncProgressUi();
            
            if (playlist != null) {
                // Hand this playlist to the service unless it is busy with another one
                Playlist activePlaylist = audioService.getPlaylist();
                // Decides who owns playback. An empty service takes this playlist. A service
                // holding a different playlist takes this one only if that playlist is not
                // Preparing, Playing or Paused, so opening this screen does not cut off audio from
                // elsewhere. A matching playlist is adopted instead, shown in the last branch.
                if (activePlaylist == null || activePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (!playlist.isSamePlaylist(activePlaylist)) {
                    boolean playing = activePlaylist.state == PlaybackState.Preparing ||
                            activePlaylist.state == PlaybackState.Playing ||
                            activePlaylist.state == PlaybackState.Paused;
                    if (!playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                } else {
                    // Playlists match
                    playlist = activePlaylist;
                }
                // Makes onPrepareOptionsMenu run again so that the go-to-track entry reflects the
                // playlist now held by the service.
                supportInvalidateOptionsMenu();
                // If the service is paused on this screen's track, the time label starts blinking
                // straight away rather than waiting for the next state broadcast.
                if (audioService != null
                        && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == PlaybackState.Paused) {
                    AudioItem current = playlist.getCurrentItem();
                    if (current != null) {
                        if (current.isSameAs(audioService.getCurrentItem())) {
                            startBlinking();
                        }
                    }
                }
            } else {
                // Adopt the service's playlist if it was started from this activity
                Playlist activePlaylist = audioService.getPlaylist();
                // With no playlist of its own, the screen adopts the service's playlist only if it
                // is non-empty, came from player type 2, and records this activity either by full
                // class name or by a name contained in it. It then shows the service's current
                // track.
                if (activePlaylist != null
                        && activePlaylist.size() > 0
                        && audioService.getPlayerType() == 2) {
                    String activityName = getClass().getName();
                    if (activityName.equals(activePlaylist.activityClassName) || activityName.contains(activePlaylist.activityName)) {
                        playlist = activePlaylist;
                        loadTrack(playlist.getCurrentIndex());
                    }
                }
            }
            
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away. The reference is dropped so that every
            // null check treats the player as unavailable.
            audioBound = false;
            audioService = null;
        }
    };
    
    private ServiceConnection cacheConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            cacheService = (AudioCacheService) binder.reference.get();
            // Set even when the weak reference is empty, so onStop still unbinds this connection.
            cacheBound = true;
            if (cacheService != null) {
                // The legacy index file is merged first and this screen's index file is then made
                // current. Both happen before the status and position reads below, so those reads
                // use this screen's index.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604905692_0308f97cf2_cache.dat");
                
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        refreshCacheState(track.uri);
                        // When the player already holds this exact track, syncProgressUi has shown
                        // its live position, so the saved cache position is not restored over it.
                        boolean isActiveTrack = (audioService != null)
                                ? playlist.isSamePlaylist(audioService.getPlaylist())
                                    && audioService.currentIndex == trackIndex
                                : false;
                        if (!isActiveTrack) {
                            restoreCacheProgress(track.uri);
                        }
                    }
                    updateMenuItems();
                }
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheService = null;
        }
    };
    
    /**
     * Adds an entry only if its id is not in the menu yet, so the same id can never appear twice
     * in one context menu.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        MenuItem existing = menu.findItem(itemId);
        if (existing == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
        }
    }
    
    /**
     * A rawTint of -1 means "take the toolbar theme's text colour". If that attribute does not
     * resolve (id 0), tintColor keeps its previous value. The colour is then applied to both
     * button icons and to five text views.
     */
    private void applyTint(int rawTint) {
        if (rawTint == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                rawTint = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                tintColor = rawTint;
            }
        } else {
            tintColor = rawTint;
        }
        
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps the icon's shape and replaces the colour of its opaque pixels with the
            // tint.
            playView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentText  = (TextView) findViewById(R.id.time_current);
        if (currentText != null ) {
            currentText.setTextColor(tintColor);
        }
        TextView statusTextView  = (TextView) findViewById(R.id.status_text);
        if (statusTextView != null ) {
            statusTextView.setTextColor(tintColor);
        }
        TextView totalText  = (TextView) findViewById(R.id.time_total);
        if (totalText != null ) {
            totalText.setTextColor(tintColor);
        }
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(tintColor);
        }
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
    }
    
    /**
     * Null or empty URIs never match. An empty value therefore cannot equal the "" that
     * getCurrentFileName() returns when no track is loaded.
     */
    private boolean isCurrentFile(String fileUri) {
        if (fileUri != null) {
            if (fileUri.length() > 0) {
                String current = getCurrentFileName();
                return fileUri.equals(current);
            }
        }
        return false;
    }

    /**
     * Returns NONE when the cache service is unbound, so callers such as resolveCacheState fall
     * back to their default.
     */
    private CacheStatus getCacheState(String fileUri) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(fileUri);
        }
        return status;
    }
    
    /**
     * The URI of the shown episode, or "" when the playlist or the item is missing. It serves as
     * the key for every cache status, position and download call on this screen.
     */
    private String getCurrentFileName() {
        if (playlist != null) {
            AudioItem currentTrack = playlist.getItem(trackIndex);
            if (currentTrack != null) {
                return currentTrack.uri;
            }
        }
        return "";
    }

    /**
     * False when the cache is unbound. Otherwise true for every status except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, so NONE, CANCELLED, ERROR, PAUSED and STREAMING all allow a new
     * download.
     */
    private boolean isDownloadable(String uriString) {
        if (cacheService == null) {
            return false;
        } else {
            CacheStatus cacheState = cacheService.getStatus(uriString);
            return cacheState != CacheStatus.QUEUED
                    && cacheState != CacheStatus.DOWNLOADING
                    && cacheState != CacheStatus.DOWNLOADED
                    && cacheState != CacheStatus.PLAYING;
        }
        
    }
    
    /**
     * Matches only an active download. isQueued below also counts waiting downloads.
     */
    private boolean isDownloading(String uriString) {
        if (cacheService == null) {
            return false;
        } else {
            return cacheService.getStatus(uriString) == CacheStatus.DOWNLOADING;
        }
    }
    
    /**
     * True for a download that is waiting or running. The context menu uses this to offer cancel.
     */
    private boolean isQueued(String uriString) {
        if (cacheService == null) {
            return false;
        } else {
            CacheStatus cacheState = cacheService.getStatus(uriString);
            return cacheState == CacheStatus.QUEUED || cacheState == CacheStatus.DOWNLOADING;
        }
    }
    
    /**
     * True whenever the service's current index in the same playlist is this track, whether
     * playback is playing, paused or stopped.
     */
    private boolean isPlayingThisTrack() {
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                if (audioService.currentIndex == trackIndex) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True when the service runs this screen's playlist, whichever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Compares the playlist's own current index with the shown track, without asking the service.
     */
    private boolean isAtCurrentIndex() {
        return playlist != null ? (playlist.getCurrentIndex() == trackIndex) : false;
    }
    
    /**
     * Pauses only when the service holds this track in the same playlist. The PAUSED status is
     * written to the cache before the pause intent is sent, and the pause itself goes through
     * startService rather than a direct call.
     */
    private void pausePlayback() {
        if (audioService != null) {
            if (playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (audioService.currentIndex == trackIndex) {
                        if (cacheService != null) {
                            cacheService.setStatus(getCurrentFileName(), CacheStatus.PAUSED);
                        }
                        Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                                null,
                                getApplicationContext(),
                                AudioService.class);
                        startService(pauseIntent);        
                    }
                }
            }
        }
    }
    
    /**
     * The seek bar's progress in milliseconds is used as the resume point for play intents and
     * cached positions. It is 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        } else {
            return 0;
        }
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
     * Builds the play command for the service: this screen's trackIndex, player type 2 and the
     * start offset in milliseconds, for example 90000 to begin 1:30 in.
     */
    private Intent createPlayIntent(int position) {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                null,
                getApplicationContext(),
                AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
        return playIntent;
    }

    /**
     * Picks how to start the shown track. A local file or asset plays at once. A remote, non-live
     * track plays at once if cached, streams if the mode is STREAM, and otherwise is queued for
     * download when isDownloadable allows it. Every path that plays stores the seek position in
     * the cache first.
     */
    private void startPlayback(PlayerType mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The playlist and autoplay are set on the service before the intent is sent, so
                // the service plays from this screen's list.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                if (!track.isLocalFile() && !track.isAsset()) {
                    if (!track.isLiveStream() && track.isRemote()) {
                        if (cacheService != null) {
                            if (cacheService.isCached(track.uri)) {
                                int position = getSeekPosition();
                                Intent playIntent = createPlayIntent(position);
                                cacheService.setPosition(track.uri, position);
                                // The file is already cached, so the label says PLAYING, unless
                                // the service is currently streaming this same file, in which case
                                // it says STREAMING.
                                setStatusText(audioService != null
                                        && isCurrentFile(audioService.getCurrentItem().uri)
                                        && audioService.isStreaming()
                                        ? CacheStatus.STREAMING
                                        : CacheStatus.PLAYING);
                                startAudioService(playIntent);
                                return;
                            }
                            if (mode == PlayerType.STREAM) {
                                int position = getSeekPosition();
                                Intent playIntent = createPlayIntent(position);
                                cacheService.setPosition(track.uri, position);
                                setStatusText(audioService != null
                                        && isCurrentFile(audioService.getCurrentItem().uri)
                                        && audioService.isPlayingLocalFile()
                                        ? CacheStatus.PLAYING
                                        : CacheStatus.STREAMING);
                                startAudioService(playIntent);
                                return;
                            }
                            // Not in STREAM mode and not cached, so the file is downloaded instead
                            // of played. The seek position is stored first. A download that cannot
                            // be started, or missing external storage, each produce a toast.
                            if (isDownloadable(track.uri)) {
                                String uri = track.uri;
                                if (uri != null && uri.length() > 0) {
                                    if (StorageUtils.isStorageAvailable()) {
                                        cacheService.setPosition(track.uri, getSeekPosition());
                                        if (!cacheService.download(uri, true)) {
                                            Toast.makeText(this,
                                                    R.string.error_unable_to_start_download,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    Toast.makeText(this,
                                            R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_access_cache,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A local file or asset needs no cache or download, but its start position is
                    // still recorded when the cache is bound.
                    int position = getSeekPosition();
                    Intent playIntent = createPlayIntent(position);
                    if (cacheService != null) {
                        cacheService.setPosition(track.uri, position);
                    }
                    setStatusText(CacheStatus.PLAYING);
                    startAudioService(playIntent);
                }
            }
        }
    }
    
    /**
     * Shows the track at the given index. trackIndex changes only if an item exists there, so an
     * invalid index leaves the previous track on screen. After filling the text views, it
     * refreshes the cache status, the times and the saved position, then the menus and the
     * playback controls, in that order.
     */
    private void loadTrack(int index) {
        if (playlist != null) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                trackIndex = index;
                String trackTitle = track.title;
                String description = track.description;
                String dateText = "";
                // A parseable date is shown relative to now at minute resolution with abbreviated
                // units and month, for example a short phrase for two hours ago. A date that does
                // not parse is shown as its raw string.
                if (track.date != null && track.date.length() > 0) {
                    Date dateUtc = DateParser.parse(track.date);
                    Date now = new Date();
                    if (dateUtc != null) {
                        CharSequence relDate = DateUtils.getRelativeTimeSpanString(
                                dateUtc.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        dateText = relDate.toString();
                    } else {
                        dateText = track.date;
                    }
                }
                
                TextView titleView = (TextView) findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackTitle);
                }
                TextView trackView = (TextView) findViewById(R.id.track_text);
                String trackIndexText = null;
                // The position is 1-based. trackIndex 0 in a 12-item playlist formats x_of_y with
                // 1 and 12.
                if (trackIndex != -1 && playlist != null) {
                    trackIndexText = getString(R.string.x_of_y,
                            trackIndex + 1,
                            playlist.size());
                }
                if (trackIndexText != null) {
                    if (trackView != null) {
                        trackView.setText(trackIndexText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackView != null) {
                        trackView.setVisibility(View.GONE);
                    }
                }
                TextView dateView = (TextView) findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }
                TextView descriptionView = (TextView) findViewById(R.id.description_text);
                if (descriptionView != null) {
                    descriptionView.setText(description != null
                            ? description
                            : getString(R.string.no_description));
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

                // The status label comes from the cache. The download bar is hidden unless this
                // track is DOWNLOADING, so a bar left over from the previous track disappears.
                refreshCacheState(track.uri);
                CacheStatus currentStatus = getCacheState(track.uri);
                if (currentStatus != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                     
                // The track duration is in seconds, while the seek bar works in milliseconds; for
                // example, 90 s gives a max of 90000. Tracks with no positive duration skip this,
                // and syncProgressUi later sets the max from the player once it is prepared.
                if (track.duration > 0) {
                    String totalTime = FormatUtils.formatDuration(track.duration);
                    setTotalTimeText(totalTime);
                    if (getSeekBar() != null) {
                        seekBar.setMax(track.duration * 1000);
                    }
                }
                restoreCacheProgress(track.uri);
                
                updateGotoTrackItem();
                updateMenuItems();
                updatePlaybackState();
                
                getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
                String where = ActivityUtils.getActivityTitle(this, pageId);
                String eventName = "Podcast (" + where + ")";
            }
        }
    }

    private void refreshCacheState(String fileUri) {
        if (cacheService != null) {
            setStatusText(cacheService.getStatus(fileUri));
        }
    }
    
    /**
     * Shows the saved cache position when it is positive, and "0:00" otherwise. It does nothing
     * while the cache service is unbound.
     */
    private void restoreCacheProgress(String fileUri) {
        if (cacheService != null) {
            int position = cacheService.getPosition(fileUri);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else {
                resetSeekBar();
            }
        }
    }
    
    private void setCurrentTimeText(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }
    
    /**
     * With active true, the pause button is visible and a tap on the controls container pauses.
     * With active false, the play button is visible and a tap plays. Exactly one of the two
     * buttons is shown.
     */
    private void setPlayingState(boolean active) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            controlsView.setOnClickListener(active
                    ? pauseListener
                    : playListener);
        }
        if (playButton != null) {
            playButton.setVisibility(active ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }
    
    /**
     * STOPPED and READY produce an empty label; every other status shows its own label text.
     */
    private void setStatusText(CacheStatus statusCode) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (statusCode == CacheStatus.STOPPED
                    || statusCode == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(statusCode.getLabel(this));
            }
        }
    }
        
    private void setTotalTimeText(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }
    
    /**
     * startService runs before bindService, so the service stays started after onStop unbinds. The
     * first call binds with the play intent itself; later calls resync the progress UI at once.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (audioBound == false) {
            audioBindPending = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            syncProgressUi();
        }
    }
    
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }
    
    /**
     * Ends blinking only once the time label exists, and then leaves it visible so it is not stuck
     * in its hidden phase.
     */
    private void stopBlinking() {
        if (blinkTimer != null) {
            if (currentTimeText != null) {
                blinkTimer.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Each tick flips the time label between visible and invisible using labelVisible.
     * startBlinking and stopBlinking drive it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
                labelVisible = !labelVisible;
            }
        }
    });
    
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;

    }

    /**
     * Returns the seek bar to 0 and the time label to "0:00". It finds the seek bar first if
     * onStop cleared it.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }
    
    /**
     * Always looks up the seek bar again, because onStop clears it. If the service is prepared on
     * this track, duration and position come from the player; otherwise the saved cache position
     * is shown. The seek listener and button state are then reinstalled.
     */
    private void syncProgressUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }
        boolean isThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        boolean isThisTrack = isThisPlaylist && audioService.currentIndex == trackIndex;
        if (audioService.isPrepared() && isThisTrack) {
            seekBar.setMax(audioService.getDuration());
            int position = audioService.getPosition();
            if (position > 0) {
                seekBar.setProgress(position);
                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            int duration = audioService.getDuration();
            String durationStr = duration > 0
                    ? FormatUtils.formatMilliseconds(duration)
                    : "0:00";
            setTotalTimeText(durationStr);
            if (audioService.isPlaying()) {
                // Starts the one-second polling loop. progressUpdater reschedules itself only
                // while playback continues.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            AudioItem loadTrack = null;
            if (playlist != null) {
                loadTrack = playlist.getItem(trackIndex);
            }
            
            if (cacheService != null && loadTrack != null) {
                int position = cacheService.getPosition(loadTrack.uri);
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Programmatic setProgress calls, from the updater and from broadcasts, also reach
                // this callback but with fromUser false, so only real drags cause a seek and avoid
                // a feedback loop.
                if (fromUser) {
                    if (audioService != null) {
                        boolean isActiveTrack = (playlist != null)
                                ? playlist.isSamePlaylist(audioService.getPlaylist())
                                && audioService.currentIndex == trackIndex
                                : false;
                        // The player seeks only when it is on this track. In every case the
                        // dragged position is stored in the cache, so the next play intent can
                        // pick it up through getSeekPosition. Nothing happens at all while the
                        // audio service is unbound.
                        if (isActiveTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentFileName(), progress);
                        }
                    }
                }
            }
        });
        // The pause button is shown only when the service is playing this screen's track.
        setPlayingState(audioService.isPlaying() && (isThisTrack));
    }
    
    /**
     * The go-to-track entry is visible when the player runs this playlist but its current index
     * differs from the shown track. The menu is invalidated only when visibility actually changes.
     */
    private void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean oldVisibility = gotoTrackItem.isVisible();
            boolean newVisibility = audioService != null
                    && trackIndex != -1
                    && isPlaylistActive()
                    && !isAtCurrentIndex();
            if (oldVisibility != newVisibility) {
                gotoTrackItem.setVisible(newVisibility);
                supportInvalidateOptionsMenu();
            }
        }
    }
    
    /**
     * Recomputes the download, cancel and delete entries. It invalidates the menu only if one of
     * them changed, so frequent progress broadcasts do not rebuild it each time. Download requires
     * a remote, uncached, downloadable track; cancel requires an active download; delete requires
     * a remote, cached track.
     */
    private void updateMenuItems() {
        boolean reloadRequired = false;
        if (cacheService != null && playlist != null) {
            String fileUri = getCurrentFileName();
            AudioItem track = playlist.getItem(trackIndex);
            boolean allowCanDownload = track != null ? track.isRemote() && !cacheService.isCached(fileUri) : false;
            if (downloadItem != null) {
                boolean newValue = allowCanDownload && isDownloadable(fileUri);
                if (downloadItem.isVisible() != newValue) {
                    downloadItem.setVisible(newValue);
                    reloadRequired = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean newValue = allowCanDownload && isDownloading(fileUri);
                if (cancelDownloadItem.isVisible() != newValue) {
                    cancelDownloadItem.setVisible(newValue);
                    reloadRequired = true;
                }
            }
            if (deleteItem != null) {
                boolean newValue = (track != null) && track.isRemote()
                        && cacheService.isCached(getCurrentFileName());
                if (deleteItem.isVisible() != newValue) {
                    deleteItem.setVisible(newValue);
                    reloadRequired = true;
                }
            }
        } else {
            // Without a bound cache or a playlist, none of the three actions can work, so all
            // three are hidden.
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    reloadRequired = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    reloadRequired = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    reloadRequired = true;
                }
            }
        }
        if (reloadRequired) {
            supportInvalidateOptionsMenu();
        }
    }
    
    /**
     * Brings the controls in line with the service's current state, the same way the STATE_CHANGED
     * handler does but reading the state directly. If the service is not on this track, the
     * controls show idle.
     */
    private void updatePlaybackState() {
        if (audioService != null) {
            if (!isPlayingThisTrack()) {
                setPlayingState(false);
                stopBlinking();
                return;
            }
            setPlayingState(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Playing) {
                syncProgressUi();
                stopBlinking();
                setStatusText(resolveCacheState(getCurrentFileName(), CacheStatus.PLAYING));
            } else if (state == AudioService.PlaybackState.Paused) {
                startBlinking();
                setStatusText(CacheStatus.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlinking();
                setStatusText(resolveCacheState(getCurrentFileName(), CacheStatus.STOPPED));
            } else if (state == AudioService.PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem current = playlist.getItem(trackIndex);
                    if (current != null && current.isRemote()
                            && (cacheService == null || !cacheService.isCached(current.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    /**
     * Polls the player once per second. It updates the bar only for this track and reschedules
     * only while playing. It stops for good after a pause or stop, after the service is lost, or
     * once onStop has cleared seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null) {
                if (audioService != null) {
                    if (audioService.isPlaying() || audioService.isPaused()) {
                        boolean isThisPlaylist = playlist != null
                                ? playlist.isSamePlaylist(audioService.getPlaylist())
                                : false;
                        boolean isThisTrack = isThisPlaylist
                                ? audioService.currentIndex == trackIndex
                                : false;
                        if (isThisPlaylist && isThisTrack) {
                            int position = audioService.getPosition();
                            if (position > 0) {
                                seekBar.setProgress(position);
                                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                            } else {
                                seekBar.setProgress(0);
                                setCurrentTimeText("0:00");
                            }
                        }
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    }
                }
            }
        }
    };
    
    @Override
    protected void applyColors(int headerColor, int tintColor) {
        // A headerColor of -1 leaves the backgrounds unchanged. The tint goes on to applyTint,
        // where -1 means "use the theme colour".
        if (headerColor != -1) {
            this.headerColor = headerColor;
            
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.headerColor);
            }
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(this.headerColor);
            }
        }
        applyTint(tintColor);
    }
    
    @Override
    protected boolean isHomeActivity() {
        return true;
    }
    
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
    }
    
    @Override
    protected boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }
    
    private static AdHelper adHelper = new AdHelper();

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        
        switch (item.getItemId()) {
        // Download-and-play. A fresh request code from RequestCodes.next() keeps each autoplay
        // PendingIntent distinct, since PendingIntent matching ignores extras. The intent goes to
        // the bound cache service, or in a start intent when the service is unbound.
        case REQUEST_CACHE_DOWNLOAD:
            if (playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    int resultCode = RequestCodes.next();
                    PendingIntent autoplayIntent = Podcast_1604905692_0308f97cf2.createPlayPendingIntent(this,
                            playlist,
                            trackIndex,
                            track.title,
                            resultCode);
                    if (cacheService != null) {
                        cacheService.download(getCurrentFileName(), false, true, autoplayIntent);
                    } else {
                        intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileName());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);
                        startService(intent);
                    }
                    // This break, like those for REQUEST_STREAM and REQUEST_PLAY, leads to the
                    // shared return true after the switch.
                    break;
                }
            }
            return true;
        case REQUEST_DOWNLOAD:
            if (cacheService != null) {
                cacheService.download(getCurrentFileName(), false);
                return true;
            } else {
                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileName());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
                return true;
            }
        case REQUEST_CANCEL_DOWNLOAD:
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentFileName());
            }
            return true;
        case REQUEST_STREAM:
            startPlayback(PlayerType.STREAM);
            break;
        case REQUEST_PLAY:
            startPlayback(playMode);
            break;
        case REQUEST_PAUSE:
            if (isPlayingThisTrack()) {
                pausePlayback();
            }
            return true;
        case REQUEST_STOP:
            if (isPlaylistActive()) {
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                        null,
                        getApplicationContext(),
                        AudioService.class);
                startService(intent);
                return true;
            }
            return true;
        case REQUEST_RESET:
            if (isPlaylistActive()) {
                // Rewind seeks the player to 0 and saves 0 for the playlist's current item, which
                // is the player's item and not necessarily the shown one. The seek bar is reset
                // only when that item is this track.
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem current = playlist.getCurrentItem();
                    if (current != null) {
                        cacheService.setPosition(current.uri, 0);
                    }
                }
                if (getSeekBar() != null) {
                    boolean isCurrentTrack = isPlayingThisTrack();
                    if (isCurrentTrack) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
            }
            return true;
        case REQUEST_DELETE_DOWNLOAD:
            if (cacheService != null) {
                cacheService.delete(getCurrentFileName());
                return true;
            } else {
                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileName());
                startService(intent);
                return true;
            }
        default:
            return super.onContextItemSelected(item);
        }
        getString(R.string.Podcast_1604905692_0308f97cf2_activity_title);
        return true;
    }
    
    /**
     * Sets up the controls and their click and long-press handlers, and finds pageId. The playlist
     * field is still unset at this point, so the trackIndex restored from the bundle is what
     * onStart later loads once it fetches the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setActivityTitle(R.string.Podcast_1604905692_0308f97cf2_activity_title);

        ViewStub audioControls = (ViewStub) findViewById(R.id.music_controls);
        if (audioControls != null) {
            // With NO_ID, the inflated root keeps the id from its own layout file instead of
            // taking the stub's id.
            audioControls.setLayoutResource(R.layout.episode_controls);
            audioControls.setInflatedId(View.NO_ID);
            View inflatedStub = audioControls.inflate();
            if (inflatedStub == null) {
                audioControls.setVisibility(View.GONE);
            }
        }
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            // Registering for the context menu makes a long press on either button, or on the
            // container, open the menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            registerForContextMenu(controlsView);
        }
        
        if (pageId == -1) {
            pageId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905692_0308f97cf2");
        }
        
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt(SAVE_TRACK);
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        
        if (playlist != null && trackIndex == -1) {
            Intent podcastIntent = getIntent();
            if (podcastIntent != null) {
                int trackIndex = podcastIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604905692_0308f97cf2_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }
        
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        applyTint(-1);
    }
    
    /**
     * Shows only the header while the cache is unbound or no playlist is loaded. A remote,
     * uncached track gets download, cancel, stream, pause and stop entries. Any other track gets
     * play, pause and stop. Rewind is added when the seek bar is past 0, and delete when the file
     * is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService == null || playlist == null) {
            return;
        }
        AudioItem playTrack = playlist.getItem(trackIndex);
        boolean allowCanDownload = playTrack != null ? playTrack.isRemote() && !cacheService.isCached(getCurrentFileName()) : false;
        if (allowCanDownload) {
            if (canDownload) {
                if (isDownloadable(getCurrentFileName())) {
                    addMenuItem(menu, REQUEST_CACHE_DOWNLOAD, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, REQUEST_DOWNLOAD, R.string.audio_context_menu_download);
                }
            }
            if (isQueued(getCurrentFileName())) {
                addMenuItem(menu, REQUEST_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
            }
            String trackUri = getCurrentFileName();
            CacheStatus status = cacheService != null
                    ? cacheService.getStatus(trackUri)
                    : CacheStatus.NONE;
            // Stream is offered unless the status already means streaming, downloading,
            // downloaded, playing or paused. For example, NONE or QUEUED still offer it.
            boolean canPlayWhileDownloading = status != CacheStatus.STREAMING
                    && status != CacheStatus.DOWNLOADING
                    && status != CacheStatus.DOWNLOADED
                    && status != CacheStatus.PLAYING
                    && status != CacheStatus.PAUSED;
            if (canPlayWhileDownloading) {
                addMenuItem(menu, REQUEST_STREAM, R.string.audio_context_menu_stream);
            }
            if (isPlayingThisTrack() && audioService.isPlaying()) {
                addMenuItem(menu, REQUEST_PAUSE, R.string.audio_context_menu_pause);
            }
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, REQUEST_STOP, R.string.audio_context_menu_stop);
            }
        } else if (audioService != null) {
            if (!(isPlayingThisTrack() && audioService.isPlaying())) {
                addMenuItem(menu, REQUEST_PLAY, R.string.audio_context_menu_play);
            }
            if (isPlayingThisTrack() && audioService.isPlaying()) {
                addMenuItem(menu, REQUEST_PAUSE, R.string.audio_context_menu_pause);
            }
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, REQUEST_STOP, R.string.audio_context_menu_stop);
            }
        } else {
            // With the service unbound, isPlayingThisTrack() is false, so the condition
            // short-circuits and Play is always offered.
            if (!(isPlayingThisTrack() && audioService.isPlaying())) {
                addMenuItem(menu, REQUEST_PLAY, R.string.audio_context_menu_play);
            }
        }
        if (seekBar != null) {
            if (seekBar.getProgress() > 0) {
                addMenuItem(menu, REQUEST_RESET, R.string.audio_context_menu_rewind);
            }
        }
        boolean canBeDeleted = cacheService.isCached(getCurrentFileName());
        if (canBeDeleted) {
            addMenuItem(menu, REQUEST_DELETE_DOWNLOAD, R.string.audio_context_menu_delete);
        }
    }
    
    /**
     * Keeps references to the four entries that updateMenuItems and onPrepareOptionsMenu show or
     * hide. When sharing is enabled the share entry always shows in the action bar; otherwise it
     * is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);        
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }
    
    @Override
    public void onDestroy() {
        // The blink timer is stopped so that its runnable does not keep touching the label after
        // the activity is gone.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }
    
    /**
     * Takes the new intent and refreshes the playlist from the manager when one exists. The track
     * changes only if TRACK_INDEX is present.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            
            Playlist podcastList = Podcast_1604905692_0308f97cf2_PlaylistManager.getCurrentPlaylist();
            if (podcastList != null) {
                playlist = podcastList;
            }
            
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null; 
        switch (item.getItemId()) {
        case R.id.cancel_download:
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentFileName());
            }
            return true;
        case R.id.delete:
            if (cacheService != null) {
                cacheService.delete(getCurrentFileName());
            } else {
                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                        null, getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileName());
                startService(intent);
            }
            return true;
        case R.id.download:
            if (cacheService != null) {
                cacheService.download(getCurrentFileName(), false);
            } else {
                intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileName());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(intent);
            }
            return true;
        // Jumps to the playlist's current track. A toast explains the case with no current track
        // or no playlist.
        case R.id.goto_current_track:
            if (playlist != null) {
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    loadTrack(currentIndex);
                } else {
                    Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
            return true;
        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            return true;
        case R.id.rewind:
            if (isPlaylistActive()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem current = playlist.getCurrentItem();
                    if (current != null) {
                        cacheService.setPosition(current.uri, 0);
                    }
                }
                if (getSeekBar() != null && 
                        isPlayingThisTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            return true;
        case R.id.share:
            // Without a playlist, the shared text is the screen title. Otherwise it is built as
            // "title (artist, album, date) uri", leaving out empty parts. For example, a title, an
            // artist and a parseable date give "title (artist, formatted date) uri".
            String fileLink  = this.getTitle().toString();
            String point = "";
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null) {
                    point = currentItem.title;
                    String artist = currentItem.artist;
                    String album = currentItem.album;
                    String dateUtc = currentItem.date;
                    boolean appendArtist = artist != null && artist.length() > 0;
                    boolean appendAlbum = album != null && album.length() > 0;
                    boolean appendDate = dateUtc != null && dateUtc.length() > 0;
                    if (appendArtist || appendAlbum || appendDate) {
                        point += " (";
                        if (appendArtist) {
                            point += artist;
                            if (appendAlbum) {
                                point += ", " + album;
                            }
                            if (appendDate) {
                                Date fullDate = DateParser.parse(dateUtc);
                                if (fullDate != null) {
                                    point += ", " + DateUtils.formatDateTime(this,
                                            fullDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (appendAlbum) {
                            point += album;
                            if (appendDate) {
                                Date fullDate = DateParser.parse(dateUtc);
                                if (fullDate != null) {
                                    point += ", " + DateUtils.formatDateTime(this,
                                            fullDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (appendDate) {
                            Date fullDate = DateParser.parse(dateUtc);
                            if (fullDate != null) {
                                point += DateUtils.formatDateTime(this,
                                        fullDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                        point += ")";
                    }
                    point += " ";
                    point += currentItem.uri;
                }
                fileLink = point;
            }
            // Sends plain text through the system chooser of ACTION_SEND handlers, wrapped in the
            // listening_to string.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String message = getString(R.string.listening_to,
                    fileLink);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(intent);
            return true;
        case R.id.stop:
            if (isPlaylistActive()) {
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                        null,
                        getApplicationContext(),
                        AudioService.class);
                startService(intent);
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

    /**
     * Runs each time the menu is shown. Go-to-track is visible when the service runs this playlist
     * and the playlist's current index is valid and differs from trackIndex. The download entries
     * follow the same rules as updateMenuItems, except that cancel here uses isQueued.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                boolean newVisibility = isActive
                        && (index != -1)
                        && index != trackIndex;
                gotoTrackItem.setVisible(newVisibility);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        // canDownload gates all three entries, including delete.
        if (canDownload && cacheService != null && playlist != null) {
            String fileUri = getCurrentFileName();
            AudioItem track = playlist.getItem(trackIndex);
            boolean allowCanDownload = track != null ? track.isRemote() && !cacheService.isCached(fileUri) : false;
            if (downloadItem != null) {
                downloadItem.setVisible(allowCanDownload
                        && isDownloadable(fileUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(allowCanDownload
                        && isQueued(fileUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((track != null) && track.isRemote()
                        && cacheService.isCached(getCurrentFileName()));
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Only the index is saved; onStart fetches the playlist again from the manager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_TRACK, trackIndex);
    }
    
    /**
     * Runs in this order: load the playlist and track, read the player-type preference, bind the
     * audio service, start and bind the cache service, register the three receivers, then sync the
     * progress UI. Broadcasts that arrive before the connections complete find null services and
     * fall through the null checks.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        if (playlist == null) {
            playlist = Podcast_1604905692_0308f97cf2_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                int currentTrack = -1;
                Intent podcastIntent = getIntent();
                if (podcastIntent != null) {
                    currentTrack = podcastIntent.getIntExtra("TRACK_INDEX", -1);
                    if (currentTrack != -1) {
                        loadTrack(currentTrack);
                    }
                }
            }
        }
        
        // Read on every start, so a change made in PodcastPreferences applies on return to this
        // screen.
        playMode = PodcastPreferences.getPlayerType(this);
        
        if (!audioBound && !audioBindPending) {
            audioBindPending = true;
            // The audio service is only bound here, not started, so it is tied to this screen
            // being visible unless startAudioService started it for playback.
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                    2);
            
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(),
                    AudioCacheService.class);
            // The cache service is started and then bound with BIND_IMPORTANT.
            startService(cacheIntent);
            
            bindService(cacheIntent, cacheConnection,
                    BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604905692_0308f97cf2_cache.dat");
        }

        if (audioReceiver == null) {
            IntentFilter audioIntents = new IntentFilter(
                    "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioIntents.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntents.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioIntents.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioIntents.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioIntents.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioIntents);
            }
        }
        
        if (downloadReceiver == null) {
            IntentFilter downloadIntents = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            downloadIntents.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            downloadIntents.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            downloadIntents.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            downloadIntents.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                broadcastManager.registerReceiver(downloadReceiver, downloadIntents);
            }
        }
        
        if (cacheReceiver == null) {
            IntentFilter cacheIntents = new IntentFilter(
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheIntents.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheIntents.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver,
                        cacheIntents);
            }
        }
        
        syncProgressUi();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // The cache service reference is handed to release before it is cleared below.
        AudioCacheService.release(this, cacheService);
        
        // Unbinds even a bind still in progress, so no connection leaks if the screen stops before
        // onServiceConnected.
        if (audioBound || audioBindPending) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindPending = false;
            audioService = null;
        }
        
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
        
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
        }
        audioReceiver = null;
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = null;
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
        }
        cacheReceiver = null;
        // Clearing seekBar also ends progressUpdater on its next run, and it makes the next
        // syncProgressUi look the view up again.
        statusText = null;
        seekBar = null;
    }
}
