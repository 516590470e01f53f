/*
 * Shows one podcast episode taken from a shared playlist and lets the user play, pause, seek,
 * stream, download, cancel or delete it. onStart binds two services and onStop releases them,
 * along with three local broadcast receivers. The AudioService plays the audio, and the
 * AudioCacheService keeps a status and a remembered position for each uri. trackIndex selects the
 * shown item; showTrack fills the views from it, and most helpers compare the service's playlist
 * and current index with it to tell whether the shown track is the one being played. User actions
 * call a bound service directly or otherwise send it an intent, and broadcasts from the services
 * drive the seek bar, status text, buttons and menu items.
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

public class Podcast_1604925838_3be7fb71d5_Episode extends MivorioActivity
{
    /** Enables the download entries of the context menu and the options menu */
    private static boolean downloadEnabled = true;

    /**
     * Static, so every instance of this screen shares one gate object; isAdEnabled queries it with
     * this activity and a fixed key.
     */
    private static MivorioActivity.AdHelper featureGate = new MivorioActivity.AdHelper();

    /**
     * Stays -1 until onCreate looks up this activity's position through
     * ActivityUtils.indexOfActivityClass; showTrack later passes it to
     * ActivityUtils.getActivityTitle.
     */
    int contentId = -1;
    private int backgroundColor;
    /**
     * Starts null; onStart and onNewIntent set it from the playlist manager. onServiceConnected
     * may replace it with the service's own instance when both hold the same list, so that both
     * sides then share one object.
     */
    private Playlist playlist;
    /**
     * Non-null only between a successful onServiceConnected and onServiceDisconnected or onStop.
     * Callers check it directly, or through isPlayingFromPlaylist and isPlayingCurrentTrack,
     * before calling into it.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Index of the shown item in playlist. It is -1 until showTrack accepts an index that has an
     * item, and onSaveInstanceState stores it under the key Track.
     */
    private int trackIndex = -1;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
     * bar.
     */
    private boolean shareEnabled = true;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Flipped by each run of the blink runnable; its value decides whether the current time text
     * is shown or hidden on that run.
     */
    private boolean blinkOn;
    /**
     * STREAM only until onStart reads the preference. The play button and the plain play context
     * entry pass this value to startPlayback, while the stream entry always passes STREAM.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * A *BindRequested flag is set as soon as bindService is called, before any connection
     * arrives, so that a second onStart or startAudioService does not bind again. A *Bound flag is
     * set in onServiceConnected, and onStop clears the matching pairs.
     */
    private boolean serviceBindRequested;
    private boolean cacheServiceBindRequested;
    private boolean serviceBound;
    private boolean cacheServiceBound;
    /**
     * Each receiver is null while unregistered. onStart creates and registers it only when it is
     * null, and onStop unregisters it and nulls it again, so a receiver is registered at most once
     * per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists. updateGotoMenuItem and
     * updateCacheMenuItems toggle them in place and invalidate the menu only when a visibility
     * changed.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Created on the thread that builds the activity; used here only for the delayed status
     * refresh after a cache deletion.
     */
    private final Handler handler = new Handler();
    /**
     * Colour applied by applyThemeColor to the buttons and the time, status, track and date texts.
     * It keeps its previous value when the toolbar theme attribute cannot be resolved.
     */
    private int tintColor = 0xDFffffff;
    /**
     * Single instances, so that updatePlayPauseButtons can hand the same objects to the buttons
     * view as playback starts and stops.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    // AudioService
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        // The binder holds only a weak reference, so the service may already be gone; the method
        // then returns without setting serviceBound, and audioService stays null.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null)
                return;

            serviceBound = true;

            // Now that the AudioService is bound, update the UI to reflect its state
            refreshPlaybackUi();

            // With a playlist already known, this decides whose list the service keeps. An empty
            // service list, or one that is not preparing, playing or paused, is replaced by ours.
            // The same list is adopted from the service so both sides use one instance, and a
            // different list that is active is left alone.
            if (playlist != null)
            {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0)
                {
                    // No playlist is set in the AudioService, so use ours
                    audioService.setPlaylist(playlist);
                    // The value 2 is the player type this screen also sends in its PLAYER_TYPE
                    // extras and requires in STATE_CHANGED broadcasts before applying them.
                    audioService.playerType = 2;
                }
                else
                {
                    if (playlist.isSamePlaylist(currentPlaylist))
                    {
                        // The service already has our playlist, so use its instance
                        playlist = currentPlaylist;
                    }
                    else if (currentPlaylist.state != PlaybackState.Preparing &&
                            currentPlaylist.state != PlaybackState.Playing &&
                            currentPlaylist.state != PlaybackState.Paused)
                    {
                        // The service's playlist is not active, so replace it with ours
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                // The goto and cache items depend on service state that has only now become
                // available, so the options menu is rebuilt.
                supportInvalidateOptionsMenu();

                // If the shown track is the paused current track, let the time text blink
                if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused)
                {
                    // The blink timer starts through stopBlinking only when the playlist's current
                    // item is the same as the one the service reports.
                    AudioItem item = playlist.getCurrentItem();
                    if (item != null && item.isSameAs(audioService.getCurrentItem()))
                        stopBlinking();
                }
            }
            else
            {
                // Take over the service's playlist if it belongs to this activity
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2)
                {
                    // A service list counts as this screen's when it stores this exact class name
                    // or when this class name contains its activityName. showTrack then moves to
                    // the service's current index.
                    String className = Podcast_1604925838_3be7fb71d5_Episode.this.getClass().getName();
                    if (className.equals(currentPlaylist.activityClassName) || className.contains(currentPlaylist.activityName))
                    {
                        playlist = currentPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Called when the service's process goes away. serviceBindRequested stays set, so onStart
        // issues no second bindService for the same connection.
        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
            audioService = null;
        }
    };

    // AudioCacheService
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // Unlike the audio connection, cacheServiceBound is set even when the weak reference
            // is already cleared, so onStop still unbinds this connection.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (audioCacheService != null)
            {
                // The shared audio_cache.dat is handled before this screen's own cache file is
                // made current. onStart repeats the same pair of calls when the service is already
                // bound.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604925838_3be7fb71d5_cache.dat");

                if (playlist != null)
                {
                    // Without an item at trackIndex, for instance before any track was shown, only
                    // the cache menu items are refreshed.
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null)
                    {
                        // Show the current track's download status
                        updateCacheStatus(item.uri);

                        // The same three-part test as isPlayingCurrentTrack, done inline because
                        // audioService may still be null here.
                        boolean currentTrackIsBeingPlayed = false;
                        if (audioService != null)
                        {
                            Playlist currentPlaylist = audioService.getPlaylist();
                            if (playlist.isSamePlaylist(currentPlaylist))
                            {
                                if (audioService.currentIndex == trackIndex)
                                    currentTrackIsBeingPlayed = true;
                            }
                        }
                        // While this track is played, the seekbar is driven by the AudioService
                        if (!currentTrackIsBeingPlayed)
                        {
                            updateProgressFromCache(item.uri);
                        }
                    }

                    // Enable or disable menu items (download, cancel download, delete)
                    updateCacheMenuItems();
                }
            }
        }

        // Drops the reference so the helpers treat the cache as absent: canStartDownload and the
        // status checks return false or NONE, and menus hide their cache items on their next
        // update.
        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    // Toggles the visibility of the current time text each time it runs
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // currentTimeText is filled in lazily by setCurrentTimeText or the lookups in
            // updatePlayPauseButtons' callers, so the blink has no effect until a time has been
            // shown.
            if (currentTimeText != null)
            {
                currentTimeText.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Polls the service once a second. A paused service gets one last update without a repost, and
     * any other non-playing state returns at once, which ends the loop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (seekBar != null && audioService != null)
            {
                // Stopped, preparing or any other state that is neither playing nor paused neither
                // updates the bar nor reposts.
                if (!audioService.isPlaying() && !audioService.isPaused())
                    return;

                boolean currentTrackIsBeingPlayed = false;
                if (playlist != null)
                {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(currentPlaylist))
                    {
                        if (audioService.currentIndex == trackIndex)
                            currentTrackIsBeingPlayed = true;
                    }
                }

                // Positions from the service are milliseconds, the unit the seek bar uses after
                // refreshPlaybackUi or showTrack has set its maximum.
                if (currentTrackIsBeingPlayed)
                {
                    int curTime = audioService.getPosition();
                    // A position of zero or less shows the fixed text 0:00; larger values are
                    // formatted by FormatUtils.formatMilliseconds.
                    if (curTime > 0)
                    {
                        seekBar.setProgress(curTime);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(curTime));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }

                // Keep updating once a second while playing
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Supplies the audio_episode_main layout, which holds the stub and the views looked up by id
     * in this class.
     */
    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept for registering the three receivers in onStart and unregistering them in onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604925838_3be7fb71d5_activity_title);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);

        if (controls != null)
        {
            // The stub is replaced by episode_controls. An inflated id of -1 (View.NO_ID) leaves
            // the inflated root with its own id from the layout.
            controls.setLayoutResource(R.layout.episode_controls);
            controls.setInflatedId(-1);
            View view = controls.inflate();
            if (view == null)
            {
                controls.setVisibility(View.GONE);
            }
        }

        // The buttons come from the inflated controls. Each view registered for a context menu
        // opens the menu built in onCreateContextMenu on a long press.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }

        // -1 means not yet looked up. The class name searched for is the one without the _Episode
        // suffix.
        if (contentId == -1)
            contentId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925838_3be7fb71d5");

        int track = trackIndex;
        if (savedInstanceState != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without Track selects
            // index 0.
            track = savedInstanceState.getInt("Track");
            trackIndex = track;
            if (playlist != null && track != -1)
                showTrack(track);
        }

        if (playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604925838_3be7fb71d5_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
        }

        // The banner goes into contentAdLayout here and again whenever loadAds runs.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyThemeColor take the tint from the toolbar theme, not from a passed colour.
        applyThemeColor(-1);
    }

    /**
     * Adds an entry only when its id is not yet in the menu, so reaching the same id from two
     * branches, or finding it already added by the base class, yields one entry.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int titleResId)
    {
        if (menu.findItem(itemId) == null)
            menu.add(0, itemId, 0, titleResId);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        // Without the cache service or a playlist, the menu keeps only its header, because every
        // entry below depends on a cache status or on the shown item.
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService == null || playlist == null)
            return;

        AudioItem item = playlist.getItem(trackIndex);
        // A remote item that is not cached gets the download, cancel and stream choices. Anything
        // else, including local files and cached downloads, gets the plain play entry. Both
        // branches can add pause and stop.
        if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUri()))
        {
            // Not in the cache, so offer the download and stream options

            if (downloadEnabled && canStartDownload(getCurrentUri()))
            {
                // Entry 11 downloads and then plays; entry 12 only downloads. Both need a status
                // that permits a new download, as decided by canStartDownload.
                addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
            }
            // Cancel is offered while the uri is queued or downloading.
            if (isQueuedOrDownloading(getCurrentUri()))
                addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);

            boolean streamEnabled = false;
            if (audioCacheService != null)
            {
                String url = getCurrentUri();
                CacheStatus status = audioCacheService.getStatus(url);
                // Stream is hidden while the uri is streaming, downloading, downloaded, playing or
                // paused. For example, NONE or CANCELLED shows it.
                streamEnabled = (status != CacheStatus.STREAMING &&
                        status != CacheStatus.DOWNLOADING &&
                        status != CacheStatus.DOWNLOADED &&
                        status != CacheStatus.PLAYING &&
                        status != CacheStatus.PAUSED);
            }

            if (streamEnabled)
                addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);

            // Pause needs the service playing the shown track; stop also accepts a paused one.
            if (isPlayingCurrentTrack())
            {
                if (audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isPlayingCurrentTrack())
            {
                if (audioService.isPlaying() || audioService.isPaused())
                    addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        else
        {
            // With no service, isPlayingCurrentTrack returns false, so the condition is true at
            // its first operand and play is added without touching audioService.
            if (audioService == null)
            {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
            }
            else
            {
                if (!isPlayingCurrentTrack() || !audioService.isPlaying())
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                if (isPlayingCurrentTrack())
                {
                    if (audioService.isPlaying())
                        addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack())
                {
                    if (audioService.isPlaying() || audioService.isPaused())
                        addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        }

        // Rewind appears once the bar has moved past zero, whether or not the shown track is the
        // one playing.
        if (seekBar != null && seekBar.getProgress() > 0)
            addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
        // Delete is offered whenever the uri is cached, whichever branch ran above.
        if (audioCacheService.isCached(getCurrentUri()))
        {
            addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * The numeric ids here are the ones given to addMenuItemIfAbsent in onCreateContextMenu: 11
     * download and play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind,
     * 19 delete.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId())
        {
            case 15:
            case 14:
                // Entry 14 forces PlayerType.STREAM; entry 15 uses the player type read from
                // preferences in onStart.
                startPlayback(item.getItemId() == 14 ? PlayerType.STREAM : playerMode);

                getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
                return true;
            case 16:
                if (isPlayingCurrentTrack())
                {
                    pausePlayback();
                }
                return true;

            case 17:
                // Stop goes out as an intent even when the service is bound. It is sent only when
                // the service holds this playlist, whichever of its tracks is current.
                if (isPlayingFromPlaylist())
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case 18:
                // The service seeks its own current track, which may differ from the shown one.
                // The stored position is reset for the playlist's current item, and the bar only
                // when the shown track is the one playing.
                if (isPlayingFromPlaylist())
                {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null)
                    {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case 12:
                // With the service bound the call is direct. Otherwise a DOWNLOAD intent carrying
                // the uri and AUTOPLAY false starts the service.
                if (audioCacheService != null)
                {
                    audioCacheService.download(getCurrentUri(), false);
                    return true;
                }
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 11:
                // Download, then play through the pending intent when the download has finished
                if (playlist != null)
                {
                    // The pending intent is built by the list activity's helper with a new request
                    // code from RequestCodes.next. It carries the playlist, the shown index and
                    // the item's title.
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        int requestId = RequestCodes.next();
                        PendingIntent playOnFinished = Podcast_1604925838_3be7fb71d5.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, requestId);
                        if (audioCacheService != null)
                        {
                            // Without the bound service, the same request goes out as a DOWNLOAD
                            // intent with AUTOPLAY true and the pending intent in AUTOPLAY_INTENT.
                            audioCacheService.download(getCurrentUri(), false, true, playOnFinished);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playOnFinished);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
                        return true;
                    }
                }
                return true;

            case 13:
                // Without the service nothing is sent, but the item is still reported as handled.
                if (audioCacheService != null)
                {
                    audioCacheService.cancelDownload(getCurrentUri());
                    return true;
                }
                return true;

            case 19:
                if (audioCacheService != null)
                {
                    audioCacheService.delete(getCurrentUri());
                    return true;
                }
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                    return true;
                }

            default:
                // Ids not listed above are passed to the base class.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Prefers the cache service's status for the uri and falls back to defaultStatus when that
     * status is NONE or the service is absent. For example, DOWNLOADED with default PLAYING stays
     * DOWNLOADED, while NONE gives PLAYING.
     */
    private CacheStatus resolveCacheStatus(String fileUrl, CacheStatus defaultStatus)
    {
        CacheStatus status = audioCacheService != null
                ? audioCacheService.getStatus(fileUrl)
                : CacheStatus.NONE;
        return status != CacheStatus.NONE ? status : defaultStatus;
    }

    /**
     * Starts the service first, so it keeps running without this binding, then binds if no binding
     * exists yet. Without a binding the UI refresh happens in onServiceConnected; with one it
     * happens here at once.
     */
    private void startAudioService(Intent intent)
    {
        startService(intent);
        if (!serviceBound)
        {
            serviceBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        refreshPlaybackUi();
    }

    /**
     * Does nothing when selectTrack rejects trackIndex. Local files and assets play at once. A
     * remote item plays from the cache when cached, streams in STREAM mode, and otherwise is
     * downloaded with autoplay. Each play intent carries the track index, player type 2 and the
     * bar's position, which is also stored in the cache service as the resume point.
     */
    private void startPlayback(PlayerType type)
    {
        if (playlist != null && playlist.selectTrack(trackIndex))
        {
            if (audioService != null)
            {
                // A bound service receives this playlist before the play intent arrives. Without a
                // binding, onServiceConnected later decides whether the service takes it.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                if (!item.isLocalFile() && !item.isAsset())
                {
                    if (!item.isLiveStream() && item.isRemote())
                    {
                        // The cache service is needed to tell cached from uncached; without it the
                        // only effect is a toast that the cache cannot be reached.
                        if (audioCacheService != null)
                        {
                            if (audioCacheService.isCached(item.uri))
                            {
                                // Play the cached file
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                                audioCacheService.setPosition(item.uri, position);
                                // The status reads STREAMING only when the service is already
                                // streaming this very uri, and PLAYING otherwise.
                                showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming()
                                        ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                                startAudioService(intent);
                                return;
                            }

                            if (type == PlayerType.STREAM)
                            {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                                audioCacheService.setPosition(item.uri, position);
                                // Conversely, the status reads STREAMING unless the service
                                // already plays this uri from a local file.
                                showCacheStatus(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile()
                                        ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                                startAudioService(intent);
                                return;
                            }

                            // Download first, the cache service starts playback when done
                            if (canStartDownload(item.uri))
                            {
                                // Reached only in non-stream mode for an uncached item. When
                                // canStartDownload refuses, for instance because the uri is
                                // already queued, the method ends without any action.
                                String url = item.uri;
                                // An empty or null uri ends the method without a toast.
                                if (url != null && url.length() > 0)
                                {
                                    if (StorageUtils.isStorageAvailable())
                                    {
                                        // The current bar position is stored on the cache entry
                                        // before the download starts. A false return from download
                                        // means it could not start, which is reported by a toast.
                                        audioCacheService.setPosition(item.uri, getSeekPosition());
                                        if (!audioCacheService.download(url, true))
                                        {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    // Local files and assets skip all cache checks. A missing cache service only
                    // means the position is not stored.
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int position = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    if (audioCacheService != null)
                        audioCacheService.setPosition(item.uri, position);
                    showCacheStatus(CacheStatus.PLAYING);
                    startAudioService(intent);
                }
            }
        }
    }

    /**
     * True when the bound service holds this playlist, regardless of which track it is on or
     * whether it is playing.
     */
    private boolean isPlayingFromPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Uses the playlist's own current index, without asking the service.
     */
    private boolean isOnCurrentTrack()
    {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Stricter than isPlayingFromPlaylist: the service must also be on the shown track. It does
     * not distinguish playing from paused.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.currentIndex == trackIndex;
    }

    /**
     * Nothing happens unless the service is on the shown track. The cache entry is marked PAUSED
     * before the PAUSE intent goes out.
     */
    private void pausePlayback()
    {
        if (isPlayingCurrentTrack()){
            if (audioCacheService != null)
                audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The four item references are kept so that later updates can toggle them without a new
        // menu lookup.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled)
        {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null)
            {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null)
                {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The base class adds its own items through createOptionsMenu and provides the return
        // value.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Recomputes every visibility from the current state, which also covers items toggled
        // earlier by updateGotoMenuItem and updateCacheMenuItems. supportInvalidateOptionsMenu
        // leads back here.
        if (gotoCurrentItem != null)
        {
            if (playlist != null && audioService != null)
            {
                // show the menu item only if the service plays this playlist on another track
                boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                // For example, with the service on this playlist, current index 3 and index 1
                // shown, goto is visible; a current index of -1 or 1 hides it.
                gotoCurrentItem.setVisible(playingList && currentIndex != -1 && currentIndex != trackIndex);
            }
            else
                gotoCurrentItem.setVisible(false);
        }

        if (downloadEnabled && audioCacheService != null && playlist != null)
        {
            String url = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            // streamable means remote and not yet cached. Download also needs a status that
            // permits one, and cancel needs a queued or running download.
            boolean streamable = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(url);
            if (downloadItem != null)
                downloadItem.setVisible(streamable && canStartDownload(url));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(streamable && isQueuedOrDownloading(url));
            if (deleteItem != null)
                deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
        }
        else
        {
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId())
        {
            case R.id.download:
                // The same two routes as context entry 12: a direct call or a DOWNLOAD intent with
                // AUTOPLAY false.
                if (audioCacheService != null)
                {
                    audioCacheService.download(getCurrentUri(), false);
                }
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (audioCacheService != null)
                {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case R.id.delete:
                if (audioCacheService != null)
                {
                    audioCacheService.delete(getCurrentUri());
                }
                else
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            case R.id.goto_current_track:
            {
                // Without a playlist the toast reports that there is none; with one but a current
                // index of -1, it reports no current track.
                int currentIndex = -1;
                int stringId;
                if (playlist != null)
                {
                    currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1)
                    {
                        showTrack(currentIndex);
                        return true;
                    }
                    else
                        stringId = R.string.no_current_track;
                }
                else
                    stringId = R.string.error_no_playlist;
                Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
            }
            return true;

            case R.id.rewind:
                // Same steps as context entry 18: the service's track rewinds, and the bar resets
                // only when the shown track is the one playing.
                if (isPlayingFromPlaylist())
                {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null)
                    {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null)
                            audioCacheService.setPosition(audioItem.uri, 0);
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack())
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            case R.id.stop:
                if (isPlayingFromPlaylist())
                {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;

            case R.id.preferences:
                // A player type chosen there takes effect on the next onStart, which reads the
                // preference again.
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            case R.id.share:
            {
                // Without a playlist the activity title is shared. With one, message replaces it,
                // and message stays empty when no item exists at trackIndex.
                String message = "";
                String title = getTitle().toString();
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null)
                    {
                        // The shared text is the title, the details in parentheses and the url
                        String text = audioItem.title;

                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String pubDate = audioItem.date;

                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = pubDate != null && pubDate.length() > 0;

                        if (hasArtist || hasAlbum || hasDate)
                        {
                            // Details go inside parentheses separated by commas. For example,
                            // title T with artist A and album B gives T (A, B), and title T with
                            // only album B gives T (B).
                            String details = text + " (";
                            if (hasArtist)
                            {
                                details = details + artist;
                                if (hasAlbum)
                                    details = details + ", " + album;
                                if (hasDate)
                                {
                                    // A date that DateParser cannot parse is left out. A parsed
                                    // date is shown with abbreviated names and only the date part.
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null)
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if (hasAlbum)
                            {
                                details = details + album;
                                if (hasDate)
                                {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null)
                                        details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if (hasDate)
                            {
                                Date date = DateParser.parse(pubDate);
                                if (date != null)
                                    details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                            text = details + ")";
                        }

                        // The uri follows the text after a single space.
                        message = text + " " + audioItem.uri;
                    }
                    title = message;
                }
                Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                // The string resource listening_to is formatted with title as its argument.
                intentShare.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(intentShare);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // Stops the blink timer so its runnable no longer changes the time text once the screen is
        // destroyed.
        if (blinkHandler != null) blinkHandler.stop();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The playlist manager supplies the list only when none is set, so a list adopted from the
        // service in an earlier connection is kept.
        if (playlist == null)
        {
            playlist = Podcast_1604925838_3be7fb71d5_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null)
        {
            // Show the remembered track, else the one passed in the intent
            int trackIndex = this.trackIndex;
            // The local trackIndex shadows the field. showTrack writes the field only when the
            // index has an item.
            if (trackIndex != -1)
                showTrack(trackIndex);
            else
            {
                Intent intent = getIntent();
                if (intent != null)
                {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                    {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        // Read the preferred player type on each start
        playerMode = PodcastPreferences.getPlayerType(this);

        // Connect to the services, starting them if necessary
        if (!serviceBound && !serviceBindRequested)
        {
            // Set before bindService so that a repeated onStart before onServiceConnected does not
            // bind a second time. BIND_AUTO_CREATE creates the service when it is not running.
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBindRequested)
        {
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT asks the system to give it the client's importance while
            // bound.
            cacheServiceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && audioCacheService != null)
        {
            // Already bound: repeats the cache file setup that onServiceConnected performs on a
            // fresh binding.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604925838_3be7fb71d5_cache.dat");
        }

        if (audioServiceReceiver == null)
        {
            // All three receivers go through LocalBroadcastManager, so only broadcasts sent within
            // this app reach them.
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
        }

        if (fileDownloaderReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, broadcastFilter);
        }

        if (audioCacheReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null)
                localBroadcastManager.registerReceiver(audioCacheReceiver, cacheFilter);
        }

        // Initialize the UI from the state of an already running service
        refreshPlaybackUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        AudioCacheService.release(this, audioCacheService);

        // Unbinds even when the binding is only requested, because bindService has already
        // registered the connection. Clearing both flags lets the next onStart bind afresh.
        if (serviceBound || serviceBindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }

        // The cache connection is unbound only after onServiceConnected has run for it.
        if (cacheServiceBound)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Dropping these references makes later helpers look the views up again. progressUpdater
        // checks seekBar, so a pending run does nothing after stop.
        statusText = null;
        seekBar = null;
    }

    /**
     * Reuses this instance for a new request. The manager's playlist replaces ours when it exists,
     * a TRACK_INDEX other than -1 shows that track, and setIntent makes later getIntent calls see
     * this intent.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent != null)
        {
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1604925838_3be7fb71d5_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
            {
                playlist = currentPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
                showTrack(trackIndex);
        }
    }

    /**
     * Null or empty names never match, which matters because getCurrentUri returns an empty string
     * when no item is shown.
     */
    private boolean isCurrentTrack(String filename)
    {
        return filename != null && filename.length() > 0 && filename.equals(getCurrentUri());
    }

    /**
     * Returns an empty string rather than null when there is no playlist or item, so callers can
     * compare or pass it on without a null check.
     */
    private String getCurrentUri()
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                return item.uri;
        }
        return "";
    }

    private CacheStatus getCacheStatus(String fileUrl)
    {
        // NONE stands in for the status whenever the cache service is not bound.
        return audioCacheService != null ? audioCacheService.getStatus(fileUrl) : CacheStatus.NONE;
    }

    /**
     * The bar's progress in milliseconds becomes the resume point passed to the service and stored
     * in the cache; it is 0 when no bar exists.
     */
    private int getSeekPosition()
    {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Looks the bar up only once it is missing, for example after onStop cleared it.
     */
    private SeekBar getSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    private void setCurrentTimeText(String timeText)
    {
        if (currentTimeText == null)
            currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(timeText);
    }

    private void setTotalTimeText(String timeText)
    {
        if (totalTimeText == null)
            totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(timeText);
    }

    /**
     * Without the cache service the status text keeps whatever it showed before.
     */
    private void updateCacheStatus(String fileUrl)
    {
        if (audioCacheService != null)
        {
            CacheStatus status = audioCacheService.getStatus(fileUrl);
            showCacheStatus(status);
        }
    }

    private void showStatusText(String status)
    {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(status);
    }

    /**
     * STOPPED and READY clear the text; any other status shows its label from getLabel.
     */
    private void showCacheStatus(CacheStatus status)
    {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
        {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    private void hideDownloadProgress()
    {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Ignores an index without an item, so trackIndex keeps its last valid value. Otherwise it
     * fills the title, position, date and description views, shows the cache status, sets the
     * total time and the bar, and then brings the menus and the play state in line with the
     * services.
     */
    private void showTrack(int trackIndex)
    {
        if (playlist != null)
        {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
            {
                this.trackIndex = trackIndex;

                String title = item.title;
                String description = item.description;
                String pubdate;

                if (item.date != null && item.date.length() > 0)
                {
                    Date date = DateParser.parse(item.date);
                    Date today = new Date();

                    if (date != null)
                    {
                        // The date is shown relative to now with minute resolution and abbreviated
                        // units; a date that cannot be parsed is shown as given.
                        CharSequence sequence = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), 60000L,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        pubdate = sequence.toString();
                    }
                    else
                        pubdate = item.date;
                }
                else
                    pubdate = "";

                TextView titleTextView = (TextView) findViewById(R.id.title_text);
                if (titleTextView != null)
                    titleTextView.setText(title);

                TextView trackTextView = (TextView) findViewById(R.id.track_text);
                String index = null;
                if (this.trackIndex != -1 && playlist != null)
                {
                    // The shown position counts from 1: index 0 of a 12-item playlist formats
                    // x_of_y with 1 and 12.
                    index = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
                    if (trackTextView != null)
                    {
                        trackTextView.setText(index);
                        trackTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackTextView != null)
                        trackTextView.setVisibility(View.GONE);
                }

                TextView dateTextView = (TextView) findViewById(R.id.date_text);
                if (pubdate != null && pubdate.length() > 0)
                {
                    if (dateTextView != null)
                    {
                        dateTextView.setText(pubdate);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (dateTextView != null)
                        dateTextView.setVisibility(View.GONE);
                }

                TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
                // A null description shows the no_description string instead.
                if (descriptionTextView != null)
                    descriptionTextView.setText(description != null ? description : getString(R.string.no_description));

                String artist = "";
                TextView artistHeadingTextView = (TextView) findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) findViewById(R.id.artist_text);
                if (artist.length() > 0)
                {
                    if (artistHeadingTextView != null)
                        artistHeadingTextView.setVisibility(View.VISIBLE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);
                    if (artistTextView != null)
                    {
                        artistTextView.setText(artist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingTextView != null)
                        artistHeadingTextView.setVisibility(View.GONE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }

                updateCacheStatus(item.uri);
                // The download bar stays visible only while the newly shown track is downloading.
                if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
                    hideDownloadProgress();

                if (item.duration > 0)
                {
                    setTotalTimeText(FormatUtils.formatDuration(item.duration));
                    // item.duration is scaled by 1000 so that the bar counts in the same
                    // milliseconds as the positions; 90 becomes a maximum of 90000.
                    if (getSeekBar() != null)
                        seekBar.setMax(item.duration * 1000);
                }

                // A stored position above zero moves the seekbar; zero puts it back to the start.
                updateProgressFromCache(item.uri);

                // syncPlaybackState runs last, so its status for the playback state replaces the
                // cache status set above.
                updateGotoMenuItem();
                updateCacheMenuItems();
                syncPlaybackState();

                getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, contentId)).append(")");
            }
        }
    }

    /**
     * Shows the position the cache service remembers for the uri. A position of zero resets the
     * bar, and without the service the bar is left untouched.
     */
    private void updateProgressFromCache(String url)
    {
        if (audioCacheService != null)
        {
            int position = audioCacheService.getPosition(url);
            if (position > 0)
            {
                if (getSeekBar() != null)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            }
            else
            {
                resetSeekBar();
            }
        }
    }

    /**
     * Goto is visible only when the service holds this playlist, a track is shown, and the
     * playlist's current index differs from it. The menu is invalidated only when the visibility
     * changes, and onPrepareOptionsMenu then recomputes it.
     */
    private void updateGotoMenuItem()
    {
        if (gotoCurrentItem != null)
        {
            boolean currentVisible = gotoCurrentItem.isVisible();

            // show the menu item only if the service plays this playlist on another track
            boolean newVisible = audioService != null && trackIndex != -1 && isPlayingFromPlaylist() && !isOnCurrentTrack();
            if (currentVisible != newVisible)
            {
                gotoCurrentItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the options-menu rules to the kept items, except that cancel here needs a running
     * download, while onPrepareOptionsMenu also shows it for a queued one. Without the cache
     * service or a playlist all three items are hidden. The menu is invalidated only if some item
     * changed.
     */
    private void updateCacheMenuItems()
    {
        boolean changed = false;
        if (audioCacheService != null && playlist != null)
        {
            String url = getCurrentUri();
            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean streamable = audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(url);
            if (downloadItem != null)
            {
                boolean visible = downloadItem.isVisible();
                boolean newVisible = streamable && canStartDownload(url);
                if (visible != newVisible)
                {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }

            if (cancelDownloadItem != null)
            {
                boolean visible = cancelDownloadItem.isVisible();
                boolean newVisible = streamable && isDownloading(url);
                if (visible != newVisible)
                {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }

            if (deleteItem != null)
            {
                boolean visible = deleteItem.isVisible();
                boolean newVisible = audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentUri());
                if (visible != newVisible)
                {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        }
        else
        {
            if (downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                changed = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if (deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed)
            supportInvalidateOptionsMenu();
    }

    /**
     * False without the cache service and for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. Any
     * other status, for example PAUSED or CANCELLED, permits a download.
     */
    private boolean canStartDownload(String fileUrl)
    {
        if (audioCacheService == null)
            return false;
        CacheStatus status = audioCacheService.getStatus(fileUrl);
        return status != CacheStatus.QUEUED
            && status != CacheStatus.DOWNLOADING
            && status != CacheStatus.DOWNLOADED
            && status != CacheStatus.PLAYING;
    }

    /**
     * True only for DOWNLOADING; QUEUED does not count here.
     */
    private boolean isDownloading(String fileUrl)
    {
        if (audioCacheService == null)
            return false;
        CacheStatus status = audioCacheService.getStatus(fileUrl);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * Used where a waiting download should also offer cancel: the context menu and the options
     * menu.
     */
    private boolean isQueuedOrDownloading(String fileUrl)
    {
        if (audioCacheService == null)
            return false;
        CacheStatus status = audioCacheService.getStatus(fileUrl);
        return status == CacheStatus.QUEUED
            || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Takes the same steps as a STATE_CHANGED broadcast, but reads the state from the bound
     * service and applies it without checking the player type or the current item.
     */
    private void syncPlaybackState()
    {
        // Bring the UI in line with the current state of the AudioService
        if (audioService != null)
        {
            updatePlayPauseButtons(audioService.isPlaying());

            PlaybackState playbackState = audioService.getState();
            if (playbackState == PlaybackState.Playing)
            {
                refreshPlaybackUi();
                startBlinking();
                // Playing: the bar is refreshed, the blink timer stops with the time visible, and
                // any cache status other than NONE is shown instead of PLAYING.
                showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
            }
            else if (playbackState == PlaybackState.Paused)
            {
                // Paused: the blink timer starts and the PAUSED label is shown.
                stopBlinking();
                showCacheStatus(CacheStatus.PAUSED);
            }
            else if (playbackState == PlaybackState.Stopped)
            {
                // Stopped: the bar returns to zero and the cache status is shown, falling back to
                // STOPPED, whose label is an empty text.
                resetSeekBar();
                startBlinking();
                showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
            }
            else if (playbackState == PlaybackState.Preparing)
            {
                startBlinking();
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isRemote())
                    {
                        // The buffering text is shown only for a remote item that is not in the
                        // cache.
                        if (audioCacheService == null || !audioCacheService.isCached(item.uri))
                            showStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    // Lets the current time text blink
    private void stopBlinking()
    {
        // Starts blinkHandler, the same timer that startBlinking stops. Nothing happens when the
        // timer is missing.
        if (blinkHandler != null)
            blinkHandler.start();
    }

    // Ends the blinking and leaves the current time text visible
    private void startBlinking()
    {
        // Nothing happens until currentTimeText has been looked up. Otherwise the timer stops and
        // the text is made visible, whatever phase the blink was in.
        if (blinkHandler != null && currentTimeText != null)
        {
            blinkHandler.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar again on each call and does nothing without a bar or a service. While
     * the service has the shown track prepared, the maximum, position and total time come from the
     * service and the once-a-second updater starts; otherwise the position remembered by the cache
     * service is shown. A new change listener is set each time, and the buttons show pause only
     * while the service plays the shown track.
     */
    private void refreshPlaybackUi()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null)
        {
            boolean currentTrackIsBeingPlayed = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && currentTrackIsBeingPlayed)
            {
                // The service duration is treated as milliseconds, the same unit used for the
                // positions and the time texts.
                int maxPos = audioService.getDuration();

                seekBar.setMax(maxPos);
                int position = audioService.getPosition();
                if (position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();
                String total = duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00";
                setTotalTimeText(total);

                // keep the progress updated while playing
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
            else
            {
                AudioItem item = null;
                if (playlist != null)
                    item = playlist.getItem(trackIndex);

                // The track is not being played, so show the position kept by the cache service
                if (audioCacheService != null && item != null)
                {
                    int position = audioCacheService.getPosition(item.uri);
                    if (position > 0)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                else
                {
                    // Without the cache service or an item only the bar resets, and the time text
                    // keeps its previous value.
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only user drags are handled; setProgress calls from this class reach the
                    // listener with fromUser false.
                    if (fromUser && audioService != null)
                    {
                        boolean currentTrackIsBeingPlayed = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (currentTrackIsBeingPlayed)
                        {
                            // Only seek the player if it plays this track
                            audioService.seekTo(progress);
                        }
                        // The time text and the stored position follow the drag even when the
                        // service is on another track, so this track later starts from the chosen
                        // point.
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null)
                        {
                            // Remember the position for a later start of this track
                            audioCacheService.setPosition(getCurrentUri(), progress);
                        }
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });

            // A paused service or one on another track leaves the play button showing.
            boolean isPlaying = audioService.isPlaying() && currentTrackIsBeingPlayed;
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Resets the bar and the time text together. The bar is looked up when it is missing, and the
     * text is set even when no bar exists.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Shows exactly one of the two buttons: pause when showPause is true and play otherwise.
     * Missing views are looked up first and skipped if still absent.
     */
    private void updatePlayPauseButtons(boolean showPause)
    {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        // A click on the whole buttons view pauses while playing and plays otherwise
        if (buttonsView != null)
        {
            // The buttons view gets the listener matching the visible button, so a tap anywhere on
            // it acts like that button.
            View.OnClickListener listener = showPause ? pauseClickListener : playClickListener;
            buttonsView.setOnClickListener(listener);
        }

        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the FileDownloader's progress, cancellation and errors for the current track.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every action is ignored unless its FROM_URI extra names the shown track's uri.
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long size = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    // A missing TOTAL_BYTES reads as 0, and then only the downloaded byte count is
                    // shown while the bar is left as is. For example, 500 of 1000 bytes shows the
                    // range text and a half-full bar.
                    if (size > 0)
                    {
                        showStatusText(FormatUtils.formatByteRange(context, progress, size, context.getString(R.string.downloading_x_of_y_bytesize)));
                        showDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(size));
                    }
                    else
                        showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    updateCacheMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    showCacheStatus(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    // An ERROR_MESSAGE is shown inside the error_message string; without one, the
                    // ERROR status label is shown.
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                        showStatusText(context.getString(R.string.error_message, message));
                    else
                        showCacheStatus(CacheStatus.ERROR);

                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * Reflects changes in the AudioCacheService's entries for the current track.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Except for LOADED, each action applies only when its uri extra equals the shown
            // track's uri; LOADED only refreshes the menu items.
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
            {
                // a cache file has been loaded
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // A load of either the shared file or this screen's own cache file counts.
                if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925838_3be7fb71d5_cache.dat")))
                {
                    updateCacheMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    updateCacheMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                // both are handled the same way
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    // Hides the bar, updates the menus and shows DOWNLOADED before storing that
                    // status, together with the player's position when there is one.
                    hideDownloadProgress();
                    updateCacheMenuItems();
                    showCacheStatus(CacheStatus.DOWNLOADED);
                    // The shown track's entry keeps the player's position when the service is
                    // on this track.
                    resumePlaybackAfterBuffering(fileUrl, CacheStatus.DOWNLOADED);
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    showStatusText(context.getString(R.string.status_deleted));
                    // The deleted text appears at once and is replaced after 4500 ms. The runnable
                    // reads the service state when it runs, not the state at the time of the
                    // broadcast.
                    if (handler != null)
                    {
                        // After 4.5 seconds, replace the "deleted" status with the current one
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                if (audioService != null)
                                {
                                    if (audioService.isPlaying())
                                        showCacheStatus(CacheStatus.PLAYING);
                                    else if (audioService.isPaused())
                                        showCacheStatus(CacheStatus.PAUSED);
                                    else if (audioCacheService != null)
                                        showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                }
                                else if (audioCacheService != null)
                                    showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                updateCacheMenuItems();
                            }
                        }, 4500L);
                    }
                    Toast.makeText(Podcast_1604925838_3be7fb71d5_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    showCacheStatus(CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri()))
                {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                        showStatusText(context.getString(R.string.error_message, message));
                    else
                        showCacheStatus(CacheStatus.ERROR);
                    updateCacheMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // STATUS_CHANGE carries its uri in FILE rather than FROM_URI, and carries the
                // status as a CacheStatus constant name for valueOf.
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri()))
                {
                    String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusName != null)
                    {
                        CacheStatus status = CacheStatus.valueOf(statusName);
                        showCacheStatus(status);
                        updateCacheMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Reflects the AudioService's state, position, track and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // STATE_CHANGED is applied only for player type 2, and only when the broadcast item is
            // the playlist's current item and that item is the shown track. Any other state resets
            // the bar, shows play and stops the blink with the time visible.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int extra = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                boolean matchesCurrentItem = audioItem != null
                    && playlist != null
                    && playlist.getCurrentIndex() == trackIndex
                    && audioItem.isSameAs(playlist.getCurrentItem());
                if (extra == 2 && playlist != null && matchesCurrentItem)
                {
                    // The STATE extra holds the name of a PlaybackState constant.
                    PlaybackState playbackState = PlaybackState.valueOf(status);
                    boolean showPause = playbackState == PlaybackState.Playing;
                    updatePlayPauseButtons(showPause);

                    if (playbackState == PlaybackState.Playing)
                    {
                        refreshPlaybackUi();
                        startBlinking();
                        showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
                    }
                    else if (playbackState == PlaybackState.Paused)
                    {
                        stopBlinking();
                        showCacheStatus(CacheStatus.PAUSED);
                    }
                    if (playbackState == PlaybackState.Stopped)
                    {
                        resetSeekBar();
                        startBlinking();
                        showCacheStatus(resolveCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
                    }
                    else if (playbackState == PlaybackState.Preparing)
                    {
                        startBlinking();
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isRemote())
                            {
                                if (audioCacheService == null || !audioCacheService.isCached(item.uri))
                                    showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                    // The goto item is rechecked only when the new state is Playing.
                    if (PlaybackState.valueOf(status) == PlaybackState.Playing)
                        updateGotoMenuItem();
                }
                else
                {
                    // The state belongs to another track or playlist, so show the defaults
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startBlinking();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // isCurrentTrack ignores a missing or empty FILE extra; SEEK_POSITION defaults to
                // 0 when absent.
                if (isCurrentTrack(fileUrl))
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null)
                    {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                    }

                    // keep the position in the cache service too
                    if (audioCacheService != null)
                    {
                        // Storing the broadcast position lets a later start of this track resume
                        // where the service last reported.
                        audioCacheService.setPosition(fileUrl, seekPosition);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // the now-playing text is not shown on this screen
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action))
            {
                int newIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only while it holds this playlist;
                // showTrack ignores an index that has no item.
                if (newIndex != trackIndex && isPlayingFromPlaylist())
                {
                    showTrack(newIndex);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                // The error label is shown only while the service is bound, without checking which
                // track the error belongs to.
                if (audioService != null)
                {
                    showCacheStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Stores the given status in the cache service, with the player's position if there is one.
     *
     * @param filename The file whose entry is updated
     * @param status The status to store
     */
    private void resumePlaybackAfterBuffering(String filename, CacheStatus status)
    {
        // For example, with the service on the shown track at 42000 ms, the entry gets 42000 and
        // the status; otherwise only the status changes. Without a filename, cache service or
        // playlist nothing is stored.
        if (filename != null && audioCacheService != null && playlist != null)
        {
            // -1 marks "no player on this track", so only the status is stored then.
            int resumePosition = isPlayingCurrentTrack()
                ? audioService.getPosition()
                : -1;
            if (resumePosition != -1)
                audioCacheService.setPositionAndStatus(filename, resumePosition, status);
            else
                audioCacheService.setStatus(filename, status);
        }
    }

    final class PlayClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Starts the shown track with the player type read from preferences.
            startPlayback(playerMode);
            getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
        }
    }

    final class PauseClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Pauses only when the service is on the shown track.
            pausePlayback();
        }
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return true;
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return featureGate.isEnabled(this, "none");
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // Reloads the banner into the same layout onCreate used, after the base class has done its
        // own loading.
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604925838_3be7fb71d5_activity_title);
    }

    @Override
    protected final void applyColors(int backgroundColor, int primaryTintColor)
    {
        // A backgroundColor of -1 leaves both backgrounds unchanged; the tint is applied in every
        // case, and -1 there reads it from the theme.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(this.backgroundColor);

            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null)
                episodeHeader.setBackgroundColor(this.backgroundColor);
        }
        applyThemeColor(primaryTintColor);
    }

    // -1 takes the tint color from the toolbar theme
    private void applyThemeColor(int defaultColor)
    {
        // -1 looks up the toolbar_theme attribute, and when it resolves, the text colour of a
        // context themed with it becomes the tint. Any other value is used directly.
        if (defaultColor == -1)
        {
            final int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0)
            {
                int color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                tintColor = color;
            }
        }
        else
        {
            tintColor = defaultColor;
        }

        // SRC_IN keeps each button's shape and paints it in tintColor; the time, status, track and
        // date texts take the same colour as their text colour.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setTextColor(tintColor);
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setTextColor(tintColor);
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null)
            totalTime.setTextColor(tintColor);
        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null)
            trackText.setTextColor(tintColor);
        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null)
            dateText.setTextColor(tintColor);
    }

    /**
     * Shows the download progress bar, or hides it once progress reaches size.
     *
     * @param progress The current progress, less than or equal to size
     * @param size The maximum progress
     */
    private void showDownloadProgress(int progress, int size)
    {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null)
        {
            // For example, 250 of 1000 shows a quarter-full bar, and 1000 of 1000 hides it.
            downloadProgress.setMax(size);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < size ? View.VISIBLE : View.GONE);
        }
    }

}
