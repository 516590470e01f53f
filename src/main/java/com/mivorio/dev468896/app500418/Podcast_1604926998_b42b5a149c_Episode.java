/*
 * Displays one podcast episode taken from a shared playlist and lets the user play, pause, stream,
 * download, delete, rewind or share it. The activity binds to AudioService for playback and to
 * AudioCacheService for download status and saved positions. Both references stay null until their
 * ServiceConnection reports, so almost every method checks them first. trackIndex names the shown
 * episode, and most refreshes compare it and the local playlist against the playlist and index the
 * audio service holds. Three local broadcast receivers, registered in onStart and removed in
 * onStop, feed playback state, download progress and cache status into the status text, seek bar,
 * play/pause buttons and menus.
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
 * The base activity's hooks (getActivityType, isHomeActivity, setContentLayout and the
 * two-argument applyColors) are overridden further down. The lifecycle methods start and stop the
 * service bindings and receivers that the rest of the class depends on.
 */
public class Podcast_1604926998_b42b5a149c_Episode extends MivorioActivity {
    /**
     * Attached to the pause button in onCreate, and to the buttons row by updateControlButtons
     * while playing. The pause it requests only takes effect when the audio service is on the
     * shown track of the same playlist.
     */
    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            pausePlayback();
        }
    }

    /**
     * Attached to the play button in onCreate, and to the buttons row while not playing. It plays
     * the shown track using playMode, which is STREAM until onStart reloads it from
     * PodcastPreferences.
     */
    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            playTrack(playMode);
            getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926998_b42b5a149c_activity_title);
        }
    }


    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back, so
     * a recreated activity returns to the same episode.
     */
    private static final String ARG_TRACK = "Track";
    /**
     * Static and never changed here, so it stays true. Both onCreateContextMenu and
     * onPrepareOptionsMenu require it before offering download entries.
     */
    private static boolean downloadEnabled = true;
    /**
     * Shared by every instance of this activity; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper accessChecker = new MivorioActivity.AdHelper();
    /**
     * Index of the podcast list activity among the app's activity classes, found in onCreate; -1
     * means it has not been looked up yet.
     */
    int episodeId;
    /**
     * Set once onServiceConnected receives a live service. onStop clears it, together with
     * audioServiceBinding, after unbinding.
     */
    private boolean audioServiceBound;
    /**
     * Set before each bindService call so that onStart does not start a second bind while one is
     * pending. It is cleared only in onStop.
     */
    private boolean audioServiceBinding;
    /**
     * Obtained through the WeakBinder reference handed to the connection. It is null before
     * connecting, after a disconnect and after onStop.
     */
    private AudioService audioService;
    /**
     * Set by the cache connection callback even when the weak reference is empty, which still lets
     * onStop unbind.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Each receiver field is non-null exactly while it is registered with localBroadcastManager.
     * onStart creates and registers it when null; onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * The visibility the blink runnable applies next to the current-time text; it flips on every
     * tick.
     */
    private boolean blinkVisible;
    /**
     * Background color last applied by applyColors(int, int), stored as given.
     */
    private int bgColor;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Local reference to the shared playlist. When the audio service already holds an equal
     * playlist, onServiceConnected swaps this for the service's own instance, so both see the same
     * current index and state.
     */
    private Playlist playlist;
    /**
     * Position of the shown episode in playlist, or -1 when none. showTrack changes it only after
     * checking that the item exists.
     */
    private int trackIndex;
    /**
     * The four option items are looked up in onCreateOptionsMenu and stay null until the menu is
     * created, so every updater checks them before use.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * These views are found lazily on first use and then cached. onStop drops statusText and
     * seekBar; the others keep their cached references.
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
     * True here, so onCreateOptionsMenu keeps the share item and forces it into the action bar
     * instead of removing it.
     */
    private boolean shareEnabled;
    /**
     * Chooses how playTrack handles an uncached downloadable episode: STREAM starts playback from
     * the network, and any other value starts a download instead.
     */
    private PlayerType playMode;
    /**
     * Created when the activity is constructed, so delayed work posted to it runs on that thread's
     * looper. It is used only for the delayed status restore after a delete.
     */
    private final Handler handler;
    /**
     * Tint for the buttons and text views. applyColors replaces it with an explicit color or with
     * the toolbar theme's text color.
     */
    private int tintColor;
    private PlayClickListener playClickListener;
    private PauseClickListener pauseClickListener;

    /**
     * Both connections are built in the constructor so that the same objects can be passed to
     * bindService and later to unbindService.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Toggles the current-time text while playback is stopped, preparing or idle. The blinking
     * helpers start and stop it, and onDestroy stops it for good.
     */
    private BlinkTimer blinker;
    /**
     * Self-rescheduling task that moves the seek bar while the shown track plays.
     */
    private Runnable progressUpdater;

    /**
     * Builds the listeners, connections and timers up front, because onCreate and onStart hand
     * them to views and services before any other setup has run.
     */
    public Podcast_1604926998_b42b5a149c_Episode()
    {
        super();
        // -1 in episodeId and trackIndex marks a value not yet known; onCreate and showTrack fill
        // them in.
        this.episodeId = -1;
        this.trackIndex = -1;
        this.shareEnabled = true;
        this.playMode = PlayerType.STREAM;
        this.handler = new Handler();
        this.tintColor = 0xdfffffff;
        this.playClickListener = new PlayClickListener();
        this.pauseClickListener = new PauseClickListener();
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is expected to be a WeakBinder. When its referent has been collected,
                // the connection is ignored and audioServiceBound stays false.
                audioService = (AudioService) ((WeakBinder) service).reference.get();
                if (audioService == null) {
                    return;
                }
                audioServiceBound = true;
                // Runs before the playlist reconciliation below. With a null playlist it only sets
                // the bar to zero and updates the buttons.
                setupPlaybackUi();
                // Reconciles playlists in four cases. If the service has none or an empty one, it
                // takes ours. If it holds the same one, we adopt its instance. If it holds another
                // one that is not Preparing, Playing or Paused, it takes ours. If it is busy with
                // another playlist, that playlist is left running untouched.
                if (playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                        audioService.setPlaylist(playlist);
                        // The value 2 is the same PLAYER_TYPE sent with every play and start
                        // intent here. AudioServiceReceiver also requires it before treating a
                        // state change as belonging to this screen.
                        audioService.playerType = 2;
                    } else if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                    } else if ((servicePlaylist.state != AudioService.PlaybackState.Preparing) && (servicePlaylist.state != AudioService.PlaybackState.Playing) && (servicePlaylist.state != AudioService.PlaybackState.Paused)) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // Forces onPrepareOptionsMenu to recompute the go-to-current item, now that
                    // the service's playlist may have changed.
                    supportInvalidateOptionsMenu();
                    // When the service is paused on the shown track, blinking is stopped so the
                    // time text no longer toggles.
                    if ((audioService != null) && (playlist.getCurrentIndex() == trackIndex) && (audioService.state == AudioService.PlaybackState.Paused)) {
                        AudioItem playlistItem = playlist.getCurrentItem();
                        if ((playlistItem != null) && (playlistItem.isSameAs(audioService.getCurrentItem()))) {
                            stopBlinking();
                        }
                    }

                } else {
                    // Without a local playlist, the service's playlist is adopted only if all of
                    // these hold: it is non-empty, it is of player type 2, and it was started by
                    // this screen. The last check matches the exact class name or a class name
                    // containing activityName.
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (audioService.getPlayerType() == 2)) {
                        String className = Podcast_1604926998_b42b5a149c_Episode.this.getClass().getName();
                        if ((className.equals(servicePlaylist.activityClassName)) || (className.contains(servicePlaylist.activityName))) {
                            playlist = servicePlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName arg) {
                audioServiceBound = false;
                audioService = null;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
                // Marked bound before the null check, so onStop unbinds even if the weak reference
                // was already empty.
                cacheServiceBound = true;
                if (audioCacheService != null) {
                    // The shared cache file is merged and deleted before this podcast's own file
                    // is made current. onStart repeats the same two calls when the service is
                    // already bound.
                    audioCacheService.mergeAndDelete("audio_cache.dat");
                    audioCacheService.setCurrentFile("Podcast_1604926998_b42b5a149c_cache.dat");
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            // Status and menus are refreshed here because showTrack may have run
                            // before the cache service connected, when both steps were skipped or
                            // hid the entries.
                            refreshStatus(trackItem.uri);
                            // The saved position is restored only when the service is not on the
                            // shown track. Otherwise the live position set by setupPlaybackUi
                            // would be replaced by an older saved one.
                            boolean audioServiceAttached = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == trackIndex));
                            if (!audioServiceAttached) {
                                restoreProgress(trackItem.uri);
                            }
                        }
                        updateDownloadMenu();
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName arg) {
                cacheServiceBound = false;
                audioCacheService = null;
            }
        };
        // Each tick flips the current-time text between visible and invisible. Nothing happens
        // before the text view has been looked up.
        this.blinker = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeText != null) {
                    currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        this.progressUpdater = new Runnable() {
            @Override
            public void run() {
                // Ends at once when there is no bar or the service is neither playing nor paused.
                // The bar moves only when the service is on the shown track of the same playlist:
                // a position of 65000 is formatted into the time text, while 0 or less shows
                // "0:00". It posts itself again after 1000 ms only while playing, so a pause ends
                // the loop until setupPlaybackUi starts it again.
                if (seekBar == null || audioService == null || (!audioService.isPlaying() && !audioService.isPaused())) {
                    return;
                }
                boolean isCurrentTrack = false;
                if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    isCurrentTrack = (audioService.currentIndex == trackIndex);
                }

                if (isCurrentTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        };

    }

    /**
     * Reacts to cache service broadcasts. Apart from LOADED, each branch compares the broadcast's
     * uri with getCurrentSource and ignores other episodes. The non-empty check also keeps an
     * empty extra from matching the "" returned when no episode is shown.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Either the shared cache file or this podcast's file finishing loading can change
                // which menu entries apply.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604926998_b42b5a149c_cache.dat"))) {
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(intentAction) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled alike: the progress bar is hidden,
                // the menus are refreshed and the status is shown as DOWNLOADED before it is
                // stored.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    hideDownloadProgress();
                    updateDownloadMenu();
                    updateStatusText(CacheStatus.DOWNLOADED);

                    // Store the DOWNLOADED status, with the playback position when it is known
                    AudioCacheService service = audioCacheService;
                    // The progress value is -1 only when the audio service is not on this track.
                    // In that case only the DOWNLOADED status is stored and the saved position is
                    // kept.
                    if (fromUri != null && service != null && playlist != null) {
                        int progress = -1;
                        // isPlayingCurrentTrack already requires a bound service on the shown
                        // index, so the getPosition call below cannot meet a null service.
                        if (isPlayingCurrentTrack()) {
                            progress = audioService.getPosition();
                        }

                        if (progress != -1) {
                            service.setPositionAndStatus(fromUri, progress, CacheStatus.DOWNLOADED);
                        } else {
                            service.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deleted message stays for 4500 ms. After that the runnable shows PLAYING or
                // PAUSED when the service reports those states, and otherwise whatever status the
                // cache now holds.
                if (fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    showStatus(context.getString(com.mivorio.dev468896.app500418.R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            // Services are re-read when the runnable runs, because either may have
                            // been unbound during the delay. With both gone, only
                            // updateDownloadMenu runs, and it hides the download entries.
                            @Override
                            public final void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatusText(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatusText(CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        updateStatusText(audioCacheService.getStatus(getCurrentSource()));
                                    }
                                } else if (audioCacheService != null) {
                                    updateStatusText(audioCacheService.getStatus(getCurrentSource()));
                                }
                                updateDownloadMenu();
                            }
                        }, 4500L);
                    }
                    Toast.makeText((android.content.Context)Podcast_1604926998_b42b5a149c_Episode.this, context.getString(com.mivorio.dev468896.app500418.R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    // A non-empty message from the service is shown verbatim inside the error
                    // string; otherwise the generic ERROR label is used.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        showStatus(context.getString(com.mivorio.dev468896.app500418.R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file != null && !file.isEmpty() && file.equals(getCurrentSource())) {
                    String statusValue = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusValue != null) {
                        // CacheStatus.valueOf throws IllegalArgumentException when the extra does
                        // not name a constant, so the sender must use an exact constant name.
                        CacheStatus status = CacheStatus.valueOf(statusValue);
                        updateStatusText(status);
                        updateDownloadMenu();
                    }
                }
            }
        }
    }

    /**
     * startService keeps the audio service alive beyond this binding. A bind is requested only
     * when not yet bound. When already bound, onServiceConnected will not fire again, so the
     * playback UI is refreshed directly.
     */
    private void startAudioService(Intent intent){
        startService(intent);
        if(!audioServiceBound){
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            setupPlaybackUi();
        }
    }

    /**
     * Skips ids already present, so building the menu never adds a duplicate entry. Every item
     * goes into group 0 with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * The cache status wins whenever it is anything other than NONE. For a downloaded episode that
     * starts playing, the text reads DOWNLOADED rather than the PLAYING fallback. With no cache
     * service, the fallback is always used.
     */
    private CacheStatus resolveCacheStatus(String file, CacheStatus fallbackStatus) {
        CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(file) : CacheStatus.NONE;
        if (status != CacheStatus.NONE) {
            return status;
        }
        return fallbackStatus;
    }

    /**
     * STOPPED and READY clear the text rather than show a label, so an idle episode has an empty
     * status line. Every other status shows its label.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = findViewById(com.mivorio.dev468896.app500418.R.id.status_text);
        }
        if (statusText == null) {
            return;
        }
        if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
            statusText.setText("");
            return;
        }
        statusText.setText(status.getLabel(this));
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
    }

    /**
     * Does nothing without a playlist or a valid trackIndex. Local files and assets play at once.
     * Remote, downloadable, non-live items play if cached, stream if playerType is STREAM, and
     * otherwise start a download when the cache status allows one. Other remote items fall through
     * with no action. Each play path sends the seek bar position as the start point and saves it
     * in the cache.
     */
    private void playTrack(PlayerType playerType) {
        if(playlist == null || !playlist.isValidIndex(trackIndex)) return;

        // The service is given this playlist and auto-play before any intent is built, so the
        // TRACK_INDEX sent below indexes into this playlist.
        if(audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }

        Intent intent;
        AudioItem item = playlist.getItem(trackIndex);
        if(item == null) return;

        if(item.isLocalFile() || item.isAsset()){
            intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            // Seek bar progress is in milliseconds because showTrack sets its max to
            // duration * 1000. A bar at 90000 therefore resumes at 1:30, and that position
            // is also saved as the track's progress.
            int currentTime = getSeekProgress();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", currentTime);

            if (audioCacheService != null) {
                // Saving the start point means a later visit restores the same position even if
                // playback never reports one.
                audioCacheService.setPosition(item.uri, currentTime);
            }
            updateStatusText(CacheStatus.PLAYING);
            startAudioService(intent);
        } else if(!item.isLiveStream() && item.isDownloadable()){
            if(audioCacheService != null) {
                if(audioCacheService.isCached(item.uri)){
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                    int currentTime = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", currentTime);
                    audioCacheService.setPosition(item.uri, currentTime);
                    // STREAMING is shown only when the service is already streaming this very
                    // file; a fresh start from the cache shows PLAYING.
                    updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                    startAudioService(intent);
                } else if(playerType == PlayerType.STREAM){
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                    int currentTime = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", currentTime);
                    audioCacheService.setPosition(item.uri, currentTime);
                    // The reverse of the cached case: PLAYING when the service already plays this
                    // file from local storage, otherwise STREAMING.
                    updateStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                    startAudioService(intent);
                } else if(isDownloadable(item.uri)) {
                    String source = item.uri;
                    if (source != null && !source.isEmpty()) {
                        if (StorageUtils.isStorageAvailable()) {
                            // The current seek position is saved before the download is requested.
                            // The request passes true as its flag, whereas the plain download
                            // entries pass false; a false return shows an error toast.
                            audioCacheService.setPosition(item.uri, getSeekProgress());
                            if(!audioCacheService.download(source, true)){
                                Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Without a bound cache service nothing about a remote item can be checked, so
                // only a toast is shown.
                Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible, and the buttons row gets the listener for the
     * opposite action, so a tap anywhere on it toggles. Views are looked up once and cached.
     */
    private void updateControlButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = findViewById(com.mivorio.dev468896.app500418.R.id.play);

        if (pauseButton == null)
            pauseButton = findViewById(com.mivorio.dev468896.app500418.R.id.pause);

        if (buttonsView == null)
            buttonsView = findViewById(com.mivorio.dev468896.app500418.R.id.buttons);

        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);

        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * True for NONE, CANCELLED, ERROR and any other status outside the four listed, so a cancelled
     * or failed download can be retried. Always false while the cache service is unbound.
     */
    private boolean isDownloadable(String file) {
        if(audioCacheService == null) return false;
        CacheStatus status = audioCacheService.getStatus(file);
        return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }

    /**
     * Counts only DOWNLOADING, while isQueued also counts QUEUED. updateDownloadMenu uses this one
     * for the cancel item; onPrepareOptionsMenu and the context menu use isQueued.
     */
    private boolean isDownloading(String file) {
        if(audioCacheService == null) return false;
        return audioCacheService.getStatus(file) == CacheStatus.DOWNLOADING;
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    /**
     * A color of -1 asks for the toolbar theme's text color. If the theme attribute is missing
     * (resource id 0), tintColor keeps its previous value. The tint goes to the play and pause
     * icons and five text views, each looked up fresh rather than taken from the cached fields.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int resId = ThemeUtils.getAttributeResourceId(this, com.mivorio.dev468896.app500418.R.attr.toolbar_theme);
            if (resId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
                tintColor = color;
            }
        } else {
            tintColor = color;
        }

        ImageView playButton = findViewById(com.mivorio.dev468896.app500418.R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = findViewById(com.mivorio.dev468896.app500418.R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentText = findViewById(com.mivorio.dev468896.app500418.R.id.time_current);
        if (currentText != null) {
            currentText.setTextColor(tintColor);
        }

        // This local variable shadows the statusText field, which is therefore not filled here.
        TextView statusText = findViewById(com.mivorio.dev468896.app500418.R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }

        TextView totalText = findViewById(com.mivorio.dev468896.app500418.R.id.time_total);
        if (totalText != null) {
            totalText.setTextColor(tintColor);
        }

        TextView trackText = findViewById(com.mivorio.dev468896.app500418.R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(tintColor);
        }

        TextView dateText = findViewById(com.mivorio.dev468896.app500418.R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(tintColor);
        }
    }

    /**
     * True for QUEUED or DOWNLOADING, so cancel can be offered before the transfer has begun.
     */
    private boolean isQueued(String file) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(file);
        return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
    }

    /**
     * Ignores a missing playlist or an index with no item, leaving the shown episode and
     * trackIndex untouched. Otherwise it fills in title, position, date and description, and
     * refreshes the status and download bar. It then sets the bar's range from the duration and
     * restores the saved position. Menus and service state are updated last so they see the new
     * trackIndex.
     */
    private void showTrack(int trackIndex) {
        if(playlist != null){
            AudioItem track = playlist.getItem(trackIndex);
            if(track != null) {
                this.trackIndex = trackIndex;
                String title = track.title;
                String description = track.description;
                String date = "";
                // A date DateParser understands is shown relative to now, at minute resolution
                // with abbreviated units. An unparseable date is shown as the raw string, and an
                // empty one hides the date view.
                if(track.date != null && track.date.length() > 0) {
                    Date trackDate = DateParser.parse(track.date);
                    java.util.Date currentDate = new java.util.Date();
                    if(trackDate != null){
                        date = DateUtils.getRelativeTimeSpanString(trackDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = track.date;
                    }
                }

                TextView t1 = findViewById(com.mivorio.dev468896.app500418.R.id.title_text);
                if(t1 != null) t1.setText(title);

                String trackNum = "";
                t1 = findViewById(com.mivorio.dev468896.app500418.R.id.track_text);
                if(this.trackIndex != -1 && playlist != null){
                    // The label is one-based: index 2 in a ten-item playlist gives 3 and 10 to
                    // x_of_y.
                    trackNum = getString(com.mivorio.dev468896.app500418.R.string.x_of_y, this.trackIndex + 1, playlist.size());
                    if(t1 != null){
                        t1.setText(trackNum);
                        t1.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(t1 != null) t1.setVisibility(View.GONE);
                }

                t1 = findViewById(com.mivorio.dev468896.app500418.R.id.date_text);
                if(date != null && date.length() > 0) {
                    if(t1 != null) {
                        t1.setText(date);
                        t1.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(t1 != null) t1.setVisibility(View.GONE);
                }

                t1 = findViewById(com.mivorio.dev468896.app500418.R.id.description_text);
                if(t1 != null) t1.setText(description == null ? getString(com.mivorio.dev468896.app500418.R.string.no_description) : description);

                // artist is the empty string here, so the else branch runs and the artist heading,
                // separator and text are all hidden.
                String artist = "";
                TextView artistHeading = findViewById(com.mivorio.dev468896.app500418.R.id.artist_heading);
                View artistLine = findViewById(com.mivorio.dev468896.app500418.R.id.artist_line);
                TextView artistText = findViewById(com.mivorio.dev468896.app500418.R.id.artist_text);
                if (artist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                refreshStatus(track.uri);
                // The download bar stays visible only for an episode whose cache status is
                // DOWNLOADING. With no cache service the status is NONE and the bar is hidden.
                CacheStatus trackStatus = getCacheItemStatus(track.uri);
                if(trackStatus != CacheStatus.DOWNLOADING){
                    hideDownloadProgress();
                }

                // The duration is multiplied by 1000 to give the bar a millisecond range: 1800
                // becomes 1800000. A duration of 0 or less leaves the previous range and total
                // time in place.
                if(track.duration > 0){
                    setTotalTime(FormatUtils.formatDuration(track.duration));
                    if(getSeekBar() != null){
                        seekBar.setMax(track.duration * 1000);
                    }
                }
                // Restored after setMax because a SeekBar clamps progress to its max; doing it
                // first could cut a saved position down to the previous episode's range.
                restoreProgress(track.uri);

                // These run after trackIndex has been set, so the menus and the service-driven
                // status describe the new episode.
                updateOptionsMenu();
                updateDownloadMenu();
                updateFromService();
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926998_b42b5a149c_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, episodeId)).append(")");
            }
        }
    }

    /**
     * Compares with the shown episode's uri. Null or empty input never matches, even when no
     * episode is shown and getCurrentSource gives "".
     */
    private boolean isCurrentFile(String file) {
        return file != null && !file.isEmpty() && file.equals(getCurrentSource());
    }

    /**
     * Returns NONE while the cache service is unbound, which the callers handle like any status
     * without a download.
     */
    private CacheStatus getCacheItemStatus(String file) {
        return audioCacheService != null ? audioCacheService.getStatus(file) : CacheStatus.NONE;
    }

    /**
     * Shows raw text, bypassing the label mapping in updateStatusText. It is used for buffering,
     * byte counts, deletions and error messages.
     */
    private void showStatus(String message) {
        if (statusText == null) {
            statusText = findViewById(com.mivorio.dev468896.app500418.R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Does nothing while the cache service is unbound, so the previous text stays.
     */
    private void refreshStatus(String file) {
        if (audioCacheService != null) {
            updateStatusText(audioCacheService.getStatus(file));
        }
    }

    /**
     * A saved progress of 0 or less puts the seek bar and time text back to the start.
     */
    private void restoreProgress(String file) {
        // Nothing changes while the cache service is unbound. If no seek bar is found, the else
        // branch still resets the time text.
        if(audioCacheService != null) {
            int progress = audioCacheService.getPosition(file);
            if(progress > 0 && getSeekBar() != null){
                seekBar.setProgress(progress);
                setCurrentTime(FormatUtils.formatMilliseconds(progress));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * The view is looked up once and reused; if it is missing, the call does nothing.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) {
            totalTimeText = findViewById(com.mivorio.dev468896.app500418.R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = findViewById(com.mivorio.dev468896.app500418.R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * Finds the bar lazily and caches it. onStop clears the cache, and setupPlaybackUi always
     * finds the bar again.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(com.mivorio.dev468896.app500418.R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * True when the service holds this playlist, whatever track it is on. isPlayingCurrentTrack
     * additionally requires the service's index to equal trackIndex.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index without asking the service. After the service's
     * instance has been adopted, the two share that index.
     */
    private boolean isTrackSelected() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * The check most playback actions use; false whenever the service is unbound.
     */
    private boolean isPlayingCurrentTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private void pausePlayback() {
        // Acts only when the service is on the shown track of this playlist, so pausing from this
        // screen never stops another episode. The PAUSED status is written to the cache before the
        // PAUSE action is sent.
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentSource(), CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * The bar is in milliseconds; returns 0 when no bar is found.
     */
    private int getSeekProgress() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Returns "" when there is no playlist or trackIndex has no item. Callers compare against it
     * with non-empty checks, so that case never matches a broadcast.
     */
    private String getCurrentSource() {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    /**
     * Only hides the bar; download progress broadcasts make it visible again.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = findViewById(com.mivorio.dev468896.app500418.R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the service holds this playlist and its current index differs from the shown one.
     * The menu is invalidated only when visibility actually changes.
     */
    private void updateOptionsMenu() {
        if (gotoCurrentTrackItem != null) {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            boolean shouldShow = audioService != null && trackIndex != -1 && isPlaylistActive();
            shouldShow = shouldShow && !isTrackSelected();
            if (isVisible != shouldShow) {
                gotoCurrentTrackItem.setVisible(shouldShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    protected final void applyColors(int index, int colorIndex) {
        if (index != -1) {
            bgColor = index;
            LinearLayout controls = findViewById(com.mivorio.dev468896.app500418.R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(bgColor);
            }

            LinearLayout header = findViewById(com.mivorio.dev468896.app500418.R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(bgColor);
            }
        }

        applyColors(colorIndex);
    }

    /**
     * With no cache service or no playlist, all three items are hidden. Otherwise download is
     * shown for a downloadable, uncached episode whose status allows a new download, cancel while
     * it is DOWNLOADING, and delete once it is cached. The menu is invalidated only if some
     * visibility changed, which keeps the frequent progress broadcasts from redrawing it each
     * time.
     */
    private void updateDownloadMenu() {
        if (audioCacheService == null || playlist == null) {
            boolean changed = false;
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                changed = true;
            }

            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                changed = true;
            }

            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                changed = true;
            }

            if (changed) {
                supportInvalidateOptionsMenu();
            }
            return;
        }

        boolean changed = false;
        String current = getCurrentSource();
        AudioItem item = playlist.getItem(trackIndex);
        boolean canDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(current);
        if (downloadMenuItem != null) {
            boolean visible = downloadMenuItem.isVisible();
            boolean enabled = canDownload && isDownloadable(current);
            if (visible != enabled) {
                downloadMenuItem.setVisible(enabled);
                changed = true;
            }
        }

        if (cancelDownloadMenuItem != null) {
            boolean visible = cancelDownloadMenuItem.isVisible();
            boolean enabled = canDownload && isDownloading(current);
            if (visible != enabled) {
                cancelDownloadMenuItem.setVisible(enabled);
                changed = true;
            }
        }

        if (deleteMenuItem != null) {
            boolean visible = deleteMenuItem.isVisible();
            boolean enabled = (item != null && item.isDownloadable()) && audioCacheService.isCached(getCurrentSource());
            if (visible != enabled) {
                deleteMenuItem.setVisible(enabled);
                changed = true;
            }
        }

        if (changed) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Maps the service state onto this screen. Playing refreshes the bar, starts blinking and
     * shows the cache status or PLAYING. Paused stops blinking and shows PAUSED. Stopped resets
     * the bar, blinks and shows the cache status or an empty line. Preparing blinks and may show
     * buffering; it and any other state return without touching the status label.
     */
    private void updateFromService() {
        if (audioService == null) return;

        updateControlButtons(audioService.isPlaying());
        AudioService.PlaybackState state = audioService.getState();

        CacheStatus status;
        if (state == AudioService.PlaybackState.Playing) {
            setupPlaybackUi();
            startBlinking();
            String source = getCurrentSource();
            status = resolveCacheStatus(source, CacheStatus.PLAYING);
        } else if (state == AudioService.PlaybackState.Paused) {
            stopBlinking();
            status = CacheStatus.PAUSED;
        } else {
            if (state != AudioService.PlaybackState.Stopped) {
                if (state == AudioService.PlaybackState.Preparing) {
                    startBlinking();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        // Buffering is shown only for downloadable episodes that have no cached
                        // copy.
                        if (item != null && item.isDownloadable()) {
                            boolean cached = audioCacheService != null && audioCacheService.isCached(item.uri);
                            if (!cached) {
                                showStatus(getString(com.mivorio.dev468896.app500418.R.string.buffering));
                            }
                        }
                    }
                }
                return;
            }
            resetSeekBar();
            startBlinking();
            String source = getCurrentSource();
            status = resolveCacheStatus(source, CacheStatus.STOPPED);
        }

        updateStatusText(status);
    }

    /**
     * Finds the bar if needed; the time text is reset even when no bar exists.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = findViewById(com.mivorio.dev468896.app500418.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    @Override
    protected final String getActivityType() {
        // Fixed label reported to the base activity.
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926998_b42b5a149c_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Asks the shared checker with the key "none".
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // The episode layout holds the music_controls stub that onCreate inflates.
        setContentView(com.mivorio.dev468896.app500418.R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The banner goes into contentAdLayout after the base class has done its own loading.
        AdLoader.loadBanner(this, (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
            case 11:
                if(playlist != null){
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if(audioItem != null){
                        // A fresh request code per call keeps each pending play intent distinct,
                        // so an earlier one is not reused for another episode.
                        int requestCode = RequestCodes.next();
                        PendingIntent pending = Podcast_1604926998_b42b5a149c.createPlayPendingIntent(Podcast_1604926998_b42b5a149c_Episode.this, playlist, trackIndex, audioItem.title, requestCode);
                        if(audioCacheService != null){
                            audioCacheService.download(getCurrentSource(), false, true, pending);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentSource());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pending);
                            startService(intent);
                        }
                        break;
                    }
                }
                return true;
            case 12:
                if(audioCacheService != null){
                    audioCacheService.download(getCurrentSource(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentSource());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 13:
                if(audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentSource());
                }
                return true;
            case 14:
                // Item 14 always streams, whatever playMode says, while item 15 uses playMode.
                playTrack(PlayerType.STREAM);
                break;
            case 15:
                playTrack(playMode);
                break;
            case 16:
                if(isPlayingCurrentTrack()) pausePlayback();
                return true;
            case 17:
                if(isPlaylistActive()){
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                if(isPlaylistActive()){
                    // The service is rewound, and the playlist's current item, which the service
                    // is playing, has its saved position set to 0. The bar is reset only when that
                    // item is the shown track.
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if(currentTrack != null) {
                            audioCacheService.setPosition(currentTrack.uri, 0);
                        }
                    }
                    if(getSeekBar() != null){
                        if(isPlayingCurrentTrack()){
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case 19:
                if(audioCacheService != null){
                    audioCacheService.delete(getCurrentSource());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentSource());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }

        getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604926998_b42b5a149c_activity_title);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the episode_controls layout into the music_controls stub, hiding the stub if
        // nothing came back. It then wires the play and pause buttons and the buttons row,
        // registering all three so a long press opens the context menu.
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setActivityTitle(com.mivorio.dev468896.app500418.R.string.Podcast_1604926998_b42b5a149c_activity_title);
        ViewStub controlsStub = findViewById(com.mivorio.dev468896.app500418.R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(com.mivorio.dev468896.app500418.R.layout.episode_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout instead of
            // taking the stub's.
            controlsStub.setInflatedId(-1);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(com.mivorio.dev468896.app500418.R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(com.mivorio.dev468896.app500418.R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(com.mivorio.dev468896.app500418.R.id.buttons);
        }

        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        // Found by the podcast list activity's class name.
        if(episodeId == -1) {
            episodeId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926998_b42b5a149c");
        }

        // Only trackIndex is restored here. onStart prefers trackIndex over the intent's
        // TRACK_INDEX, so the same episode is shown once a playlist is loaded.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt(ARG_TRACK);
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                int episodeIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604926998_b42b5a149c_PlaylistManager.getCurrentPlaylist();
                showTrack(episodeIndex);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)this.findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume on this
        // screen.
        this.setVolumeControlStream(3);
        // -1 takes the tint from the toolbar theme.
        this.applyColors(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);
            if (this.audioCacheService != null && this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(this.trackIndex);
                if (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(getCurrentSource())) {
                    // Download entries need the static switch and a status that allows a new
                    // download.
                    if (downloadEnabled && this.isDownloadable(this.getCurrentSource())) {
                        addMenuItem(menu, 11, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
                    }

                    boolean queued = this.isQueued(this.getCurrentSource());
                    if (queued) {
                        addMenuItem(menu, 13, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);
                    }

                    boolean streamable = false;
                    if (this.audioCacheService != null) {
                        CacheStatus status = this.audioCacheService.getStatus(this.getCurrentSource());
                        // Stream is offered only when the episode is not already streaming,
                        // downloading, downloaded, playing or paused.
                        streamable = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    }

                    if (streamable) {
                        addMenuItem(menu, 14, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);
                    }

                    if (this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                    }
                } else if (this.audioService == null) {
                    if (!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                    }
                } else {
                    if (!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                    }

                    if (this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                    }

                    if (this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                    }
                }

                // Uses the cached bar field, so rewind is not offered while onStop's clearing of
                // it has not yet been undone by a new lookup.
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
                }

                if (this.audioCacheService.isCached(this.getCurrentSource())) {
                    addMenuItem(menu, 19, com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(com.mivorio.dev468896.app500418.R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentTrackItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.goto_current_track);
        this.downloadMenuItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.download);
        this.cancelDownloadMenuItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.cancel_download);
        this.deleteMenuItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.delete);
        if(shareEnabled){
            MenuItem shareItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.share);
            if(shareItem != null){
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinker != null) {
            blinker.stop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(intent != null) {
            this.setIntent(intent);
            Playlist currentPlaylist = Podcast_1604926998_b42b5a149c_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }

            int episodeTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (episodeTrackIndex != -1) {
                showTrack(episodeTrackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId()){
            case R.id.cancel_download:
                if(audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentSource());
                }
                return true;
            case R.id.delete:
                if(audioCacheService != null){
                    audioCacheService.delete(getCurrentSource());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentSource());
                    startService(intent);
                }
                return true;
            case R.id.download:
                if(audioCacheService != null){
                    audioCacheService.download(getCurrentSource(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentSource());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            case R.id.goto_current_track:
            {
                // Holds a string resource id for the toast. Each path that reaches the toast sets
                // it to a real id first.
                int errorMessage = 0;
                if(playlist != null){
                    int currentIndex = playlist.getCurrentIndex();
                    if(currentIndex != -1){
                        showTrack(currentIndex);
                        return true;
                    }

                    errorMessage = R.string.no_current_track;
                } else {
                    errorMessage = R.string.error_no_playlist;
                }

                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                return true;
            }
            case R.id.rewind:
                if(isPlaylistActive()){
                    audioService.seekTo(0);
                    if(audioCacheService != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if(currentTrack != null) {
                            audioCacheService.setPosition(currentTrack.uri, 0);
                        }
                    }
                    if(getSeekBar() != null){
                        if(isPlayingCurrentTrack()){
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case R.id.stop:
                if(isPlaylistActive()){
                    Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                return true;
            case R.id.share:
                // The shared text starts as the activity title. With a playlist, it becomes the
                // episode title, then a bracketed list of artist, album and formatted date, then a
                // space and the uri. With artist and album present and an unparseable date, for
                // instance, it reads title (artist, album) uri. If the playlist has no item at
                // trackIndex, the title part is empty.
                String appName = getTitle().toString();
                String trackTitle = "";
                String trackUrl = "";
                String trackAuthor = "";
                String trackAlbum = "";
                boolean hasAuthor = false;
                boolean hasAlbum = false;
                boolean hasDate = false;
                if(playlist != null){
                    AudioItem track = playlist.getItem(trackIndex);
                    if(track != null){
                        trackTitle = track.title;
                        trackAuthor = track.artist;
                        trackAlbum = track.album;
                        trackUrl = track.date;
                        hasAuthor = trackAuthor != null && trackAuthor.length() > 0;
                        hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                        hasDate = trackUrl != null && trackUrl.length() > 0;
                        // A date that DateParser cannot read adds nothing, so when the date was
                        // the only filled field the title gains an empty "()".
                        if(hasAuthor || hasAlbum || hasDate){
                            trackTitle += " (";
                            if(hasAuthor){
                                trackTitle += trackAuthor;
                                if(hasAlbum){
                                    trackTitle += ", " + trackAlbum;
                                }
                                if(hasDate){
                                    Date date = DateParser.parse(trackUrl);
                                    if(date != null){
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if(hasAlbum){
                                trackTitle += trackAlbum;
                                if(hasDate){
                                    Date date = DateParser.parse(trackUrl);
                                    if(date != null){
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if(hasDate){
                                Date date = DateParser.parse(trackUrl);
                                if(date != null){
                                    trackTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackTitle += ")";
                        }
                        trackTitle += " ";
                        trackTitle += track.uri;
                    }
                    appName = trackTitle;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, appName));
                startActivity(shareIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentTrackItem != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int playlistTrackIndex = playlist.getCurrentIndex();
                visible = samePlaylist && playlistTrackIndex != -1 && playlistTrackIndex != trackIndex;
                gotoCurrentTrackItem.setVisible(visible);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String source = getCurrentSource();
            AudioItem item = playlist.getItem(trackIndex);
            boolean canDownload = item != null && item.isDownloadable() && !audioCacheService.isCached(source);
            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(canDownload && isDownloadable(source));
            }
            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(canDownload && isQueued(source));
            }
            if (deleteMenuItem != null) {
                boolean visible = (item != null && item.isDownloadable()) && audioCacheService.isCached(getCurrentSource());
                deleteMenuItem.setVisible(visible);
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
        // Only trackIndex is saved; onStart takes the playlist back from the playlist manager.
        outState.putInt(ARG_TRACK, trackIndex);
    }

    @Override
    public void onStart() {
        // Runs in a fixed order: load the manager's playlist if there is none, show the episode,
        // read the play mode, bind the audio service, start and bind the cache service, register
        // the receivers, then refresh the playback UI. trackIndex takes precedence over the
        // intent's TRACK_INDEX, so a restarted or recreated screen keeps its episode.
        super.onStart();
        if (playlist == null) {
            playlist = Podcast_1604926998_b42b5a149c_PlaylistManager.getCurrentPlaylist();
        }

        int episodeIndex;
        if (playlist != null) {
            if(trackIndex != -1){
                episodeIndex = trackIndex;
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    episodeIndex = intent.getIntExtra("TRACK_INDEX", -1);
                } else {
                    episodeIndex = -1;
                }
            }

            if (episodeIndex != -1) {
                showTrack(episodeIndex);
            }
        }

        // Re-read at every start so a change made in PodcastPreferences applies on return.
        playMode = PodcastPreferences.getPlayerType(this);
        if(!audioServiceBound && !audioServiceBinding){
            // The binding flag stops a second bind while the first is still pending.
            audioServiceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if(!cacheServiceBound && !cacheServiceBinding){
            cacheServiceBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound so the cache service keeps running once unbound.
            // BIND_ADJUST_WITH_ACTIVITY ties its importance to this activity's visibility.
            startService(cacheIntent);
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        } else if(cacheServiceBound && audioCacheService != null){
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926998_b42b5a149c_cache.dat");
        }

        // Each receiver is registered only when its field is null. onStop nulls the fields, so
        // every start registers each receiver once.
        if(audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if(audioReceiver != null){
                localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if(downloadReceiver == null){
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if(downloadReceiver != null){
                localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
            }
        }

        if(cacheReceiver == null){
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if(cacheReceiver != null){
                localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // Returns early until the audio service is connected, and onServiceConnected calls it
        // again at that point.
        this.setupPlaybackUi();
    }

    /**
     * release is handed the cache reference before unbinding clears it. The cached
     * statusText and seekBar views are dropped so they are looked up again after restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioCacheService.release(this, audioCacheService);
        // The binding flag is included so that a bind still in progress is cancelled too.
        if(audioServiceBound || audioServiceBinding){
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if(cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }

        if(audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if(downloadReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if(cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        statusText = null;
        seekBar = null;
    }

    private void setupPlaybackUi() {
        // Finds the bar afresh and returns until the service is bound. When the service is
        // prepared on the shown track, the bar takes the service's duration and position, and
        // progressUpdater starts if playing. Otherwise the bar shows the cache's saved position,
        // or 0. A fresh change listener is then installed, and the buttons are set from whether
        // the service plays this track.
        seekBar = findViewById(com.mivorio.dev468896.app500418.R.id.seekbar);
        if (seekBar == null || audioService == null) {
            return;
        }

        Playlist servicePlaylist = audioService.getPlaylist();
        boolean isPlaylistActive = playlist != null && playlist.isSamePlaylist(servicePlaylist);
        boolean isCurrentTrack = isPlaylistActive && audioService.currentIndex == trackIndex;
        if (audioService.isPrepared() && isCurrentTrack) {
            // The duration the service reports replaces the range showTrack derived from the
            // episode's listed duration.
            seekBar.setMax(audioService.getDuration());

            int currentPosition = audioService.getPosition();
            String positionText;
            if (currentPosition > 0) {
                seekBar.setProgress(currentPosition);
                positionText = FormatUtils.formatMilliseconds(currentPosition);
            } else {
                seekBar.setProgress(0);
                positionText = "0:00";
            }
            setCurrentTime(positionText);

            int duration = audioService.getDuration();
            setTotalTime(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");

            if (audioService.isPlaying()) {
                // Starts the one-second progress loop; progressUpdater keeps it going only while
                // playing.
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCacheService != null && currentItem != null) {
                int progress = audioCacheService.getPosition(currentItem.uri);
                String positionText;
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    positionText = FormatUtils.formatMilliseconds(progress);
                } else {
                    seekBar.setProgress(0);
                    positionText = "0:00";
                }
                setCurrentTime(positionText);
            } else {
                seekBar.setProgress(0);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act. A drag to 90000 seeks the service there if it is on the
                // shown track. In every case it shows that time and saves 90000 as the episode's
                // position, so a later visit restores it.
                if (fromUser && audioService != null) {
                    boolean isPlaylistActive = false;
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        isPlaylistActive = audioService.currentIndex == trackIndex;
                    }
                    if (isPlaylistActive) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(getCurrentSource(), progress);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Pause is shown only when the service is playing this very track of this playlist.
        boolean isPlaying = audioService.isPlaying() && isPlaylistActive && isCurrentTrack;
        updateControlButtons(isPlaying);
    }

    private void stopBlinking() {
        if (blinker != null) {
            blinker.stop();
        }
    }

    private void startBlinking() {
        // Nothing starts until the time text has been looked up; the text is made visible as
        // blinking begins.
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows AudioService broadcasts. A STATE_CHANGED counts for this screen only if three things
     * hold: the player type is 2, the playlist's current index is the shown one, and the broadcast
     * item matches that playlist item. Anything else resets the bar, shows play and blinks.
     * POSITION_CHANGED for the shown file moves the bar and saves the position. TRACK_CHANGED
     * follows the service to another episode, and ERROR shows the ERROR label while bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(intentAction)){
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                boolean isCurrentTrack = false;
                if(playerType == 2 && playlist != null && item != null){
                    if(playlist.getCurrentIndex() == trackIndex){
                        isCurrentTrack = item.isSameAs(playlist.getCurrentItem());
                    }
                }
                if(isCurrentTrack){
                    // Throws when the STATE extra is missing or names no PlaybackState, since
                    // Enum.valueOf rejects both null and unknown names.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                    boolean isPlaying = state == AudioService.PlaybackState.Playing;
                    updateControlButtons(isPlaying);
                    if(state == AudioService.PlaybackState.Playing){
                        // The per-state handling matches updateFromService, but is driven by the
                        // broadcast state rather than by asking the service.
                        setupPlaybackUi();
                        startBlinking();
                        String source = getCurrentSource();
                        CacheStatus status = resolveCacheStatus(source, CacheStatus.PLAYING);
                        updateStatusText(status);
                    } else if(state == AudioService.PlaybackState.Paused){
                        stopBlinking();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if(state == AudioService.PlaybackState.Stopped){
                        resetSeekBar();
                        startBlinking();
                        String source = getCurrentSource();
                        CacheStatus status = resolveCacheStatus(source, CacheStatus.STOPPED);
                        updateStatusText(status);
                    } else if(state == AudioService.PlaybackState.Preparing){
                        startBlinking();
                        if(playlist != null) {
                            AudioItem trackItem = playlist.getItem(trackIndex);
                            if(trackItem != null && trackItem.isDownloadable()) {
                                boolean isCached = audioCacheService != null && audioCacheService.isCached(trackItem.uri);
                                if(!isCached){
                                    showStatus(getString(com.mivorio.dev468896.app500418.R.string.buffering));
                                }
                            }
                        }
                    }
                    // Only a change to Playing refreshes the go-to-current item.
                    if(AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) updateOptionsMenu();
                } else {
                    resetSeekBar();
                    updateControlButtons(false);
                    startBlinking();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(intentAction)){
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if(isCurrentFile(fileName)){
                    // The position defaults to 0 when the extra is absent. Saving it keeps the
                    // cached position current while the file plays.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if(getSeekBar() != null){
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if(audioCacheService != null) {
                        audioCacheService.setPosition(fileName, seekPosition);
                    }
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)){
            } else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(intentAction)){
                // Follows the service to its new track in this playlist. An index equal to the
                // shown one is ignored so the screen is not redrawn needlessly.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if(newTrackIndex != trackIndex && isPlaylistActive()){
                    showTrack(newTrackIndex);
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(intentAction) && audioService != null) {
                updateStatusText(CacheStatus.ERROR);
            }
        }
    }

    /**
     * Follows raw download broadcasts, acting only on those whose uri is the shown episode's.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(intentAction)){
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    // With a known total, the text shows the "x of y" byte sizes, and the bar's
                    // max and progress are set in bytes. For example, 5000000 of 20000000 shows
                    // the bar a quarter full, and the bar hides once progress reaches the total.
                    // With a total of 0, only the downloaded size is shown.
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    int progressPercent = 0;
                    if (total > 0L) {
                        showStatus(FormatUtils.formatByteRange(context, progress, total, context.getString(com.mivorio.dev468896.app500418.R.string.downloading_x_of_y_bytesize)));
                        progressPercent = FormatUtils.toIntExact(progress);
                        int maxPercent = FormatUtils.toIntExact(total);
                        if (downloadProgress == null) {
                            downloadProgress = findViewById(com.mivorio.dev468896.app500418.R.id.download_progress);
                        }

                        if (downloadProgress != null) {
                            downloadProgress.setMax(maxPercent);
                            downloadProgress.setProgress(progressPercent);
                            downloadProgress.setVisibility(progressPercent < maxPercent ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        showStatus(FormatUtils.formatByteSize(context, progress, context.getString(com.mivorio.dev468896.app500418.R.string.downloading_x_bytesize)));
                    }

                    // Called on every progress tick; updateDownloadMenu invalidates the menu only
                    // when a visibility changes.
                    updateDownloadMenu();
                }
            } else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(intentAction)){
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())){
                    // Cancellation hides the bar and refreshes the menus so they match the new
                    // cache status, which again permits a download.
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateDownloadMenu();
                }
            } else if("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(intentAction)){
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if(fromUri != null && !fromUri.isEmpty() && fromUri.equals(getCurrentSource())) {
                    // Errors follow the same message rule as the cache receiver, and also hide the
                    // bar and refresh the menus.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        showStatus(context.getString(com.mivorio.dev468896.app500418.R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateDownloadMenu();
                }
            }
        }
    }
}
