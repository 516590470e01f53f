/*
 * Owns one MediaPlayer and the Playlist it plays, and drives both on the main thread from start
 * commands and from the player's prepared, completion and error callbacks. play() releases the old
 * player, makes the chosen index current, announces the track, and prepares asynchronously from a
 * cached copy, an asset or the uri; onPrepared starts it unless a pause came in meanwhile. Every
 * state change goes through setState, which mirrors the state into the playlist, broadcasts it,
 * runs the position ticker and rebuilds the notification. A play that needs the cache binding, or
 * a playlist the service does not hold, waits in the pending fields until onServiceConnected or
 * onPlaylistLoaded resumes it.
 */
package com.mivorio.dev468896.app500418;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist with a MediaPlayer. Screens bind it (any intent), hand it their
 * playlist and start it with the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions; it answers with
 * local broadcasts and shows its own notification while a track is loaded.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String ACTION_PREFIX = "com.mivorio.dev468896.app500418.audio.action.";
    public static final String ACTION_PLAY = ACTION_PREFIX + "PLAY";
    public static final String ACTION_PAUSE = ACTION_PREFIX + "PAUSE";
    public static final String ACTION_STOP = ACTION_PREFIX + "STOP";
    public static final String ACTION_NEXT = ACTION_PREFIX + "NEXT";
    public static final String ACTION_PREVIOUS = ACTION_PREFIX + "PREVIOUS";

    private static final String BROADCAST_PREFIX = "com.mivorio.dev468896.app500418.broadcast.";
    public static final String BROADCAST_STATE_CHANGED = BROADCAST_PREFIX + "STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = BROADCAST_PREFIX + "POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = BROADCAST_PREFIX + "TRACK_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_PREFIX = "com.mivorio.dev468896.app500418.extra.";
    /**
     * On PLAY, -1 or a missing index means: keep the loaded track, or when stopped, play the
     * playlist's current index.
     */
    public static final String EXTRA_TRACK_INDEX = EXTRA_PREFIX + "TRACK_INDEX";
    public static final String EXTRA_PLAYER_TYPE = EXTRA_PREFIX + "PLAYER_TYPE";
    /**
     * Milliseconds into the track to start from; 0 starts at the beginning.
     */
    public static final String EXTRA_SEEK_TO = EXTRA_PREFIX + "SEEK_TO";
    /**
     * A PLAY carrying an id goes through the cache path. If the held playlist has another id, the
     * PendingIntent in EXTRA_PLAYLIST_LOAD_INTENT is sent to reload it.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT";
    public static final String EXTRA_STATE = EXTRA_PREFIX + "STATE";
    public static final String EXTRA_CURRENT_ITEM = EXTRA_PREFIX + "CURRENT_ITEM";
    public static final String EXTRA_SEEK_POSITION = EXTRA_PREFIX + "SEEK_POSITION";
    public static final String EXTRA_FILE = EXTRA_PREFIX + "FILE";
    public static final String EXTRA_NOW_PLAYING_TEXT = EXTRA_PREFIX + "NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + "ERROR_MESSAGE";

    private static final String NOTIFICATION_CHANNEL_PLAYBACK = "playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The running service, set and read on the main thread only; the managers' hooks post to it.
     */
    private static AudioService instance;

    /**
     * Changed in this class only through setState, which also broadcasts the change and updates
     * the notification.
     */
    public PlaybackState state = PlaybackState.Stopped;
    /** Kind of screen that owns the playlist: 0 Audio, 2 Podcast and Episode. */
    public int playerType;
    /** Index in getPlaylist() of the loaded track, -1 when none is loaded. */
    public int currentIndex = -1;

    /**
     * Null until a screen or onPlaylistLoaded hands one in. While it is null, play, NEXT and
     * PREVIOUS do nothing.
     */
    private Playlist playlist;
    /**
     * Never null: stop() resets it to AudioItem.empty(), so getNowPlayingText and the broadcasts
     * can read it without checks.
     */
    private AudioItem item = AudioItem.empty();
    private MediaPlayer player;
    /**
     * True from onPrepared until the next releasePlayer. getPosition, getDuration and seekTo touch
     * the player only while it is set.
     */
    private boolean prepared;
    /**
     * The loaded track plays from a file on the device, either a cached copy or a LOCAL_FILE item.
     */
    private boolean localFile;
    /**
     * Milliseconds to seek to once prepared; seekTo updates it while the track is preparing.
     */
    private int seekOnPrepare;
    /** Set by the screens: cached copies of the tracks may be played. */
    private boolean autoPlay;
    /** The last PLAY came through the cache path, so cached copies are played. */
    private boolean cachePlay;

    /** A cache-path PLAY waiting for its playlist (pendingPlaylistId) or for the cache service. */
    private int pendingIndex = -1;
    private int pendingSeek;
    private String pendingPlaylistId;
    private PendingIntent pendingLoadIntent;

    private AudioCacheService cacheService;
    /**
     * onDestroy unbinds only when bindService returned true.
     */
    private boolean cacheBound;
    /** bindService was asked for the cache and has not answered yet. */
    private boolean cacheBinding;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheBinding = false;
            // Any binder that is not a WeakBinder leaves cacheService null, so no cached copies
            // are found.
            cacheService = binder instanceof WeakBinder
                    ? (AudioCacheService) ((WeakBinder<?>) binder).reference.get() : null;
            // A play that was waiting only for this binding starts now.
            playPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // cacheBinding stays false, so later plays start at once, just without cached copies.
            cacheService = null;
        }
    };

    private NotificationManager notificationManager;
    private PendingIntent previousIntent, playIntent, pauseIntent, nextIntent, stopIntent;
    /**
     * A single request code for the content intent, so FLAG_UPDATE_CURRENT replaces its target
     * each time the notification is rebuilt.
     */
    private final int contentRequestCode = RequestCodes.next();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(BROADCAST_POSITION_CHANGED);
            i.putExtra(EXTRA_SEEK_POSITION, getPosition());
            i.putExtra(EXTRA_FILE, item.uri);
            broadcast(i);
            // Reschedules itself every second until setState removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static playlist hooks can reach this service.
        instance = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; older versions ignore the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_PLAYBACK,
                    getString(R.string.playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        previousIntent = serviceIntent(ACTION_PREVIOUS);
        playIntent = serviceIntent(ACTION_PLAY);
        pauseIntent = serviceIntent(ACTION_PAUSE);
        nextIntent = serviceIntent(ACTION_NEXT);
        stopIntent = serviceIntent(ACTION_STOP);
        // Both flags come from bindService's result: if binding cannot start, no play waits for it
        // and cacheService stays null.
        cacheBound = cacheBinding = bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class),
                cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new WeakBinder carrying this service, which clients read through its
        // reference, as cacheConnection does for AudioCacheService.
        return new WeakBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY below, the system never restarts the service with a null intent,
        // so the action is read without a check.
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            // A request without a player type keeps the previous one.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            int seek = intent.getIntExtra(EXTRA_SEEK_TO, 0);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            // Only a PLAY with a playlist id uses cached copies, and a later plain PLAY turns this
            // off again.
            cachePlay = playlistId != null;
            // A new PLAY drops any request that was still waiting.
            pendingIndex = -1;
            pendingPlaylistId = null;
            // A PLAY for the playlist already held skips the reload, even when it carries an id.
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // The service does not hold that list (its screen may be gone): the manager
                // reloads it and hands it to onPlaylistLoaded, which plays the track.
                pendingIndex = index;
                pendingSeek = seek;
                pendingPlaylistId = playlistId;
                pendingLoadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                sendLoadIntent();
            } else if (state != PlaybackState.Stopped && (index < 0 || (index == currentIndex
                    && playlist != null && AudioItem.areSame(item, playlist.getItem(index))))) {
                // Reached when the same track is loaded, or no index was given, while not stopped:
                // the track is not reloaded, only seeked and resumed. Example: PLAY with index 3
                // while track 3 plays only seeks, and only if the seek is above 0.
                if (seek > 0)
                    seekTo(seek);
                // A track that is still preparing is left to onPrepared, which starts it.
                if (state == PlaybackState.Paused)
                    resume();
            } else {
                // While stopped, index -1 plays the playlist's current index.
                play(index < 0 && playlist != null ? playlist.getCurrentIndex() : index, seek);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // Playlist.next picks the new index; when it returns false, playback is left as it is.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL))
                play(playlist.getCurrentIndex(), 0);
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous())
                play(playlist.getCurrentIndex(), 0);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is released and the ticker removed before the notification goes; the cache is
        // unbound only if binding had started.
        releasePlayer();
        handler.removeCallbacks(positionTicker);
        stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
        if (cacheBound)
            unbindService(cacheConnection);
        // A newer instance created meanwhile keeps its place.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * A manager loaded a fresh playlist (worker thread). A cache-path PLAY waiting for a list of
     * that id adopts it and plays its track.
     */
    public static void onPlaylistLoaded(final Playlist playlist) {
        // Posted to the main thread, where instance and the pending fields are always used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                // A list with any other id is ignored, as is any list when no request is waiting
                // for one.
                if (service != null && playlist != null && service.pendingPlaylistId != null
                        && service.pendingPlaylistId.equals(playlist.id)) {
                    service.pendingPlaylistId = null;
                    // The list is adopted before playPending, so play() looks up the index in it.
                    // If the cache binding is still pending, onServiceConnected starts the track
                    // later.
                    service.setPlaylist(playlist);
                    service.playPending();
                }
            }
        });
    }

    /**
     * A manager expanded a playlist (worker thread); the argument is the list before expansion.
     * A cache-path PLAY still waiting for that id asks for the list again: the manager runs the
     * load after its expansion (and the save that may follow it).
     */
    public static void onPlaylistExpanded(final Playlist playlist) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                if (service != null && playlist != null && service.pendingPlaylistId != null
                        && service.pendingPlaylistId.equals(playlist.id))
                    service.sendLoadIntent();
            }
        });
    }

    /**
     * Without a load intent, the request keeps waiting until another PLAY or a STOP replaces it.
     */
    private void sendLoadIntent() {
        if (pendingLoadIntent != null) {
            try {
                pendingLoadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled load intent is reported as an error, and the waiting request is left
                // in place.
                broadcastError(getString(R.string.playback_error_no_playlist));
            }
        }
    }

    private void playPending() {
        // Runs only when nothing else is still awaited: no playlist id outstanding and no cache
        // binding in progress. Both onServiceConnected and onPlaylistLoaded call it, so whichever
        // finishes last starts the track.
        if (pendingIndex >= 0 && pendingPlaylistId == null && !cacheBinding) {
            int index = pendingIndex;
            // Cleared before play(), which may park the request again.
            pendingIndex = -1;
            play(index, pendingSeek);
        }
    }

    /**
     * Loads the track at index of the playlist and starts it once prepared, seek ms in.
     */
    private void play(int index, int seek) {
        // With no playlist, or an index outside it, the current track keeps playing.
        if (playlist == null || !playlist.isValidIndex(index))
            return;
        // autoPlay comes from setAutoPlay, and cachePlay from the last PLAY.
        boolean useCache = autoPlay || cachePlay;
        // Waits for onServiceConnected to call playPending, so a cached copy is not missed just
        // because the binding has not answered yet.
        if (useCache && cacheBinding) {
            pendingIndex = index;
            pendingSeek = seek;
            return;
        }
        // Any previous track is released first, and prepared stays false until the new one is
        // ready.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentIndex = index;
        item = playlist.getItem(index);
        seekOnPrepare = seek;
        // Cached copies are looked up only on the cache path; otherwise remote items stream from
        // their uri.
        String cachedPath = useCache ? getCachedPath(item.uri) : null;
        localFile = cachedPath != null || item.isLocalFile();

        // Listeners hear of the new track before preparing starts, so a failure is always reported
        // after its TRACK_CHANGED.
        Intent track = new Intent(BROADCAST_TRACK_CHANGED);
        track.putExtra(EXTRA_TRACK_INDEX, index);
        broadcast(track);
        Intent text = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        text.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        broadcast(text);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (cachedPath != null) {
                player.setDataSource(cachedPath);
            } else if (item.isAsset()) {
                // Asset paths are relative to the playlist's folder. Example: folder "tracks" and
                // uri "a.mp3" open "tracks/a.mp3", while a null or empty folder opens "a.mp3" as
                // is.
                String folder = playlist.folder;
                AssetFileDescriptor fd = getAssets().openFd(
                        folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor is closed once setDataSource has returned; the player does not
                // need it open after that.
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
            // Preparing is set before prepareAsync, so a PAUSE that arrives before onPrepared is
            // recorded.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A source that cannot be opened stops the service and reports the track's title in an
            // error broadcast.
            fail();
        }
    }

    /**
     * The path of the downloaded copy of uri in AudioCacheService's cache, or null.
     */
    private String getCachedPath(String uri) {
        // A copy counts only when the cache knows the uri, has a file name for it, and that file
        // is still on disk; otherwise the original source is played.
        if (cacheService != null && cacheService.isCached(uri)) {
            CacheItem cacheItem = cacheService.getCacheItem(uri);
            if (cacheItem.fileName != null && !cacheItem.fileName.isEmpty()) {
                String path = cacheService.getFilePath(cacheItem.fileName);
                if (new File(path).exists())
                    return path;
            }
        }
        return null;
    }

    private void resume() {
        // A track paused while preparing goes back to Preparing, so onPrepared will start it.
        if (prepared) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            setState(PlaybackState.Preparing);
        }
    }

    private void pause() {
        // A PAUSE while preparing only changes the state, and onPrepared then leaves the player
        // unstarted.
        if (state == PlaybackState.Playing)
            player.pause();
        // Stopped and already Paused states are left alone, with no broadcast.
        if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
            setState(PlaybackState.Paused);
    }

    private void stop() {
        // Waiting requests are dropped, so a late cache binding or playlist load cannot restart
        // playback after a stop.
        pendingIndex = -1;
        pendingPlaylistId = null;
        releasePlayer();
        item = AudioItem.empty();
        currentIndex = -1;
        setState(PlaybackState.Stopped);
        // stopSelf ends the started state; screens that are still bound keep the service alive.
        stopSelf();
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail() {
        // The title is read before stop() resets the item to empty.
        String text = getNowPlayingText();
        stop();
        broadcastError(getString(R.string.playback_error, text));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The seek comes before start, so playback begins at the requested point.
        if (seekOnPrepare > 0)
            mp.seekTo(seekOnPrepare);
        // A PAUSE while preparing keeps the track paused.
        if (state == PlaybackState.Preparing) {
            mp.start();
            setState(PlaybackState.Playing);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playlist.next decides whether there is a next track; when it returns false, playback
        // ends and the service stops.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.TRACK_FINISHED))
            play(playlist.getCurrentIndex(), 0);
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // Mirrored into the playlist, so anything reading it sees the same state.
        if (playlist != null)
            playlist.state = newState;
        Intent i = new Intent(BROADCAST_STATE_CHANGED);
        i.putExtra(EXTRA_STATE, state.name());
        i.putExtra(EXTRA_PLAYER_TYPE, playerType);
        // The whole AudioItem travels along as a Parcelable.
        i.putExtra(EXTRA_CURRENT_ITEM, item);
        broadcast(i);
        // The ticker is removed on every change and restarted only for Playing, so at most one
        // copy runs; run() broadcasts the position at once and then every second.
        handler.removeCallbacks(positionTicker);
        if (state == PlaybackState.Playing)
            positionTicker.run();
        updateNotification();
    }

    /**
     * Receivers' filters list CATEGORY_DEFAULT; an intent without categories matches them.
     */
    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastError(String message) {
        Intent i = new Intent(BROADCAST_ERROR);
        i.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcast(i);
    }

    private PendingIntent serviceIntent(String action) {
        // A fresh request code for each action keeps the five PendingIntents apart.
        return PendingIntent.getService(this, RequestCodes.next(),
                new Intent(action, null, this, AudioService.class), immutableFlag());
    }

    private static int immutableFlag() {
        // FLAG_IMMUTABLE is used from API 23 on; older versions get no flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private void updateNotification() {
        // Stopping takes the service out of the foreground and removes the notification.
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        boolean paused = state == PlaybackState.Paused;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_PLAYBACK)
                .setSmallIcon(R.drawable.ic_notify_playback)
                .setContentTitle(getNowPlayingText())
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_notify_previous, getString(R.string.playback_action_previous), previousIntent)
                .addAction(paused ? R.drawable.ic_notify_play : R.drawable.ic_notify_pause,
                        getString(paused ? R.string.playback_action_play : R.string.playback_action_pause),
                        paused ? playIntent : pauseIntent)
                .addAction(R.drawable.ic_notify_next, getString(R.string.playback_action_next), nextIntent)
                .addAction(R.drawable.ic_notify_stop, getString(R.string.playback_action_stop), stopIntent);
        if (playlist != null && playlist.activityClassName != null && !playlist.activityClassName.isEmpty()) {
            Intent open = new Intent().setClassName(this, playlist.activityClassName);
            builder.setContentIntent(PendingIntent.getActivity(this, contentRequestCode, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag()));
        }
        // Paused drops the foreground status but keeps the notification, with its play action.
        // Preparing and Playing keep the service in the foreground.
        if (paused) {
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // While a track is loaded, its index is looked up by uri in the new list. Example: the
        // playing uri at position 2 of the new list gives 2; a uri not in the list gives -1.
        if (state != PlaybackState.Stopped)
            currentIndex = playlist != null ? playlist.indexOfUri(item.uri) : -1;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return item;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStreaming() {
        // A remote item played from a cached copy does not count as streaming.
        return state != PlaybackState.Stopped && item.isRemote() && !localFile;
    }

    public boolean isPlayingLocalFile() {
        return state != PlaybackState.Stopped && localFile;
    }

    /** Playback position in ms, -1 when no track is prepared. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** Duration in ms, -1 when unknown. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int ms) {
        // In any other unprepared state, such as Stopped or a pause during preparing, the seek is
        // dropped.
        if (prepared)
            player.seekTo(ms);
        else if (state == PlaybackState.Preparing)
            seekOnPrepare = ms;
    }

    /** The loaded track's title (its uri when untitled); empty when none is loaded. */
    public String getNowPlayingText() {
        if (item.title != null && !item.title.isEmpty())
            return item.title;
        // Example: an item titled "" with the uri "a.mp3" shows "a.mp3".
        return item.uri != null ? item.uri : "";
    }

    public Playlist.RepeatMode getRepeatMode() {
        // These defaults apply while no playlist is held.
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // Ignored while no playlist is held.
        if (playlist != null)
            playlist.repeatMode = mode;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
