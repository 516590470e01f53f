/*
 * Shows one item of a playlist on an episode screen and controls its playback, download and cache
 * state through an audio service and a cache service. onStart loads the playlist, shows the track
 * restored from saved state or named by the TRACK_INDEX extra, binds both services and registers
 * three local broadcast receivers; onStop unbinds the services and unregisters the receivers. The
 * field currentTrack is shared by all of it: getCurrentUri derives the item URI from it, and most
 * receiver branches drop broadcasts whose URI differs. Menu, button and seek bar handlers call a
 * bound service directly or, when it is not bound, send a start intent carrying the same request.
 * Service callbacks and broadcasts feed back into showTrack, bindSeekBar, updateMenuItems and the
 * status text, which redraw the page from the current service state.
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

/**
 * Static fields are shared by all instances of this activity. downloadsEnabled is read by
 * onCreateContextMenu and onPrepareOptionsMenu to decide whether download entries may appear, and
 * accessChecker answers isAdEnabled.
 */
public class Podcast_1604903701_e4774edf39_Episode extends com.mivorio.dev468896.app500418.MivorioActivity {
    /// Download support /////////////////////////////////////////////////////////
    private static boolean downloadsEnabled = true;

    /// Runtime access support ///////////////////////////////////////////////////
    private static com.mivorio.dev468896.app500418.MivorioActivity.AdHelper accessChecker =
        new com.mivorio.dev468896.app500418.MivorioActivity.AdHelper();

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before any lookup below: findViewById needs the content view, and the only
        // setContentView call in this class sits inside setContentLayout, which this class never
        // calls itself.
        super.onCreate(savedInstanceState);

        // Obtained here so it exists before onStart registers the three receivers with it and
        // before onStop unregisters them; onCreate always precedes onStart in the activity
        // lifecycle.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604903701_e4774edf39_activity_title);

        // Inflate the music controls
        final ViewStub musicView = (ViewStub) findViewById(R.id.music_controls);
        if (musicView != null) {
            // The stub is swapped for the episode_controls layout when inflate runs, and until
            // then none of the control views exist in the tree. The setInflatedId(-1) call passes
            // View.NO_ID, for which ViewStub leaves the inflated root with whatever id the layout
            // file gives it.
            musicView.setLayoutResource(R.layout.episode_controls);

            // Give the inflated controls no id
            musicView.setInflatedId(-1);

            // Attempt to inflate the control bar
            final View controlsInflater = musicView.inflate();
            // In the case of a broken layout XML, hide the control bar
            if (controlsInflater == null) {
                if (musicView != null) {
                    musicView.setVisibility(View.GONE);
                }
            }
        }
        // The buttons are cached in fields that updatePlayPauseButtons also fills lazily when they
        // are still null. Registering each for a context menu means a long press opens the menu
        // that onCreateContextMenu builds for the displayed track.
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
        // The whole control bar gets the context menu too; its click listener is set later by
        // updatePlayPauseButtons, which swaps between the play and pause handlers as playback
        // changes.
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            registerForContextMenu(controlsView);
        }
        // -1 marks the id as not yet known; it is filled once from the index ActivityUtils reports
        // for the class name given here and is read again in showTrack.
        if (episodeId == -1) {
            episodeId = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604903701_e4774edf39");
        }
        if (savedInstanceState != null) {
            // Restores the index saved under "Track" by onSaveInstanceState. Bundle.getInt returns
            // 0 when the key is absent, so a bundle lacking it selects the first track rather than
            // -1.
            currentTrack = savedInstanceState.getInt("Track");
            // playlist is assigned elsewhere only in onStart, onNewIntent and the audio connection
            // callback, so on a newly created instance it is still null here and the restored
            // index is shown later by onStart.
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                // TRACK_INDEX defaults to -1; showTrack makes no changes when the playlist has no
                // item at the given index.
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604903701_e4774edf39_PlaylistManager.getCurrentPlaylist();
                showTrack(track);
            }
        }
        // Loads the banner into contentAdLayout; loadAds repeats the same call whenever it is
        // invoked later.
        com.mivorio.dev468896.app500418.AdLoader.loadBanner(this,
                (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
        // Set the control volume to affect only playback streams
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Passing -1 makes applyThemeColor read the text color of the toolbar theme attribute
        // instead of using a color given by the caller.
        applyThemeColor(-1);
    }



    //////////////////////////////////////////////////////////////////////////////
    /* Create the context menu. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for the displayed track. Each entry goes through
        // addMenuItemIfAbsent, so an id that two checks both add appears only once. Nothing beyond
        // the header is added unless the cache service is bound and a playlist is loaded.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Check if audio caching is available
        if (cacheService != null && playlist != null) {
            // The download branch needs a remote item that the cache does not hold yet; local
            // files, assets and already cached downloads take the else branch, which offers plain
            // playback.
            AudioItem track = playlist.getItem(currentTrack);
            if (track != null && track.isRemote() && !cacheService.isCached(getCurrentUri())) {
                // This file can be downloaded
                if (downloadsEnabled && canStartDownload(getCurrentUri())) {
                    // canStartDownload rejects QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so an
                    // item already in the download pipeline or in playback gets no second download
                    // entry.
                    addMenuItemIfAbsent(menu, MENU_ID_DOWNLOAD_AND_PLAY,
                            R.string.audio_context_menu_download_and_play);
                    addMenuItemIfAbsent(menu, MENU_ID_DOWNLOAD_ONLY,
                            R.string.audio_context_menu_download);
                }

                // isQueuedOrDownloading is true exactly for QUEUED and DOWNLOADING, both of which
                // canStartDownload rejects, so Cancel and the two download entries never appear
                // together.
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItemIfAbsent(menu, MENU_ID_CANCEL_DOWNLOAD,
                            R.string.audio_context_menu_cancel_download);
                }

                // Determine whether to show Stream option here
                boolean canStream = true;
                if (cacheService != null) {
                    // Stream is offered only for statuses outside these five: for example NONE,
                    // QUEUED, CANCELLED or ERROR keep it, while an item already streaming,
                    // downloading, downloaded, playing or paused does not get it.
                    CacheItem.CacheStatus cacheStatus = cacheService.getStatus(getCurrentUri());
                    if (cacheStatus == CacheItem.CacheStatus.STREAMING ||
                            cacheStatus == CacheItem.CacheStatus.DOWNLOADING ||
                            cacheStatus == CacheItem.CacheStatus.DOWNLOADED ||
                            cacheStatus == CacheItem.CacheStatus.PLAYING ||
                            cacheStatus == CacheItem.CacheStatus.PAUSED) {
                        canStream = false;
                    }
                }
                if (canStream)
                {
                    addMenuItemIfAbsent(menu, MENU_ID_STREAM_ONLY,
                            R.string.audio_context_menu_stream);
                }

                // isPlayingCurrentTrack is false when audioService is null, and && stops
                // evaluating there, so audioService is dereferenced only once bound. Pause needs
                // active playback of this exact track.
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, MENU_ID_PAUSE_PLAYBACK,
                            R.string.audio_context_menu_pause);
                }

                // Stop is offered in both the playing and the paused state of this track, while
                // Pause above needs it to be playing.
                if (isPlayingCurrentTrack() && (audioService.isPlaying() ||
                        audioService.isPaused())) {
                    addMenuItemIfAbsent(menu, MENU_ID_STOP_PLAYBACK,
                            R.string.audio_context_menu_stop);
                }
            } else {
                // This file can't be downloaded
                if (audioService == null) {
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_ID_STREAM,
                                R.string.audio_context_menu_play);
                    }
                } else if (audioService != null) {
                    // For local, asset or cached items Play appears unless this track is the one
                    // actively playing, and Pause and Stop follow the same rules as in the
                    // download branch.
                    if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_ID_STREAM,
                                R.string.audio_context_menu_play);
                    }

                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_ID_PAUSE_PLAYBACK,
                                R.string.audio_context_menu_pause);
                    }

                    if (isPlayingCurrentTrack() && (audioService.isPlaying() ||
                            audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, MENU_ID_STOP_PLAYBACK,
                                R.string.audio_context_menu_stop);
                    }
                }
            }

            // Rewind appears only when the bar is past 0; that progress may come from live
            // playback or from a position restored out of the cache.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfAbsent(menu, MENU_ID_REWIND, R.string.audio_context_menu_rewind);
            }

            // Check whether to show 'Delete' option
            if(cacheService.isCached(getCurrentUri())) {
                // Delete depends only on the cache holding the URI, so it can appear after either
                // branch above.
                addMenuItemIfAbsent(menu, MENU_ID_DELETE,
                        R.string.audio_context_menu_delete);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    /* The bound audio and cache services. */
    private AudioService audioService;
    /**
     * Both references come from WeakBinder objects in the ServiceConnection callbacks and are
     * cleared in onStop and onServiceDisconnected; between those points they may be null, which is
     * why callers test them before use.
     */
    private AudioCacheService cacheService;



    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity may be about to destroyed. */
    @Override
    public void onDestroy() {
        // Stops the blink timer, which startBlink may have started for a paused track, before the
        // activity is destroyed.
        if (blinkHandler != null) {
            blinkHandler.stop();
        }

        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity is about to pause. */
    @Override
    public void onPause() {
        super.onPause();
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the options menu is about to be shown. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Determine whether to show the 'Go to Current Track' option
        if (gotoCurrentMenuItem != null) {
            // The go-to-current entry is visible only when the service holds this same playlist
            // and its current index differs from the displayed one. Example: showing track 2 while
            // the playlist index is 5 shows the entry; an index of 2 or -1 hides it.
            if (playlist != null && audioService != null) {
                // If the activity is showing the track that is currently being played,
                // do not show the option
                boolean playPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // This local shadows the field: this.currentTrack below is the displayed index,
                // while this value is the playlist's own current index.
                int currentTrack = playlist.getCurrentIndex();
                if (playPlaylist && currentTrack != -1 && currentTrack != this.currentTrack) {
                    gotoCurrentMenuItem.setVisible(true);
                } else {
                    gotoCurrentMenuItem.setVisible(false);
                }
            } else {
                // Hide the option
                gotoCurrentMenuItem.setVisible(false);
            }
        }

        // Check if audio caching is available
        if (downloadsEnabled && cacheService != null && playlist != null) {
            // Download visibility needs a remote, uncached item whose status passes
            // canStartDownload; Cancel needs the same remote, uncached item in the QUEUED or
            // DOWNLOADING state.
            String currentUri = getCurrentUri();
            AudioItem track = playlist.getItem(currentTrack);
            boolean canDownload = false;
            if (track != null && track.isRemote() && !cacheService.isCached(currentUri)) {
                canDownload = true;
            }

            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(canDownload && canStartDownload(currentUri));
            }

            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(canDownload && isQueuedOrDownloading(currentUri));
            }

            // Check whether to show 'Delete' menu option
            if (deleteMenuItem != null) {
                boolean canDelete = false;
                // Delete requires the item to be downloadable and held by the cache; both
                // conditions are read from the displayed track, not from the playing one.
                if (track != null && track.isDownloadable() && cacheService.isCached(getCurrentUri())) {
                    canDelete = true;
                }
                deleteMenuItem.setVisible(canDelete);
            }
        } else {
            // Hide the download menu items
            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(false);
            }
            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(false);
            }

            // Hide the 'Delete' menu item
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity is about to be recreated
    from a previous instance. */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity needs to be resumed. */
    @Override
    public void onResume() {
        super.onResume();
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity needs to save its instance info. */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the displayed index, -1 when nothing is shown, under the key that onCreate reads
        // back.
        savedInstanceState.putInt("Track", currentTrack);
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity is about to become visible. */
    @Override
    public void onStart() {
        super.onStart();

        // The manager's current playlist is taken only when none is held, so a playlist adopted in
        // onNewIntent or from the audio service survives a stop and restart, since onStop does not
        // clear it.
        if (playlist == null) {
            playlist = Podcast_1604903701_e4774edf39_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // An index already in currentTrack, from saved state or an earlier showTrack, wins
            // over the TRACK_INDEX extra of the intent; the extra is read only while currentTrack
            // is still -1.
            if (currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        showTrack(track);
                    }
                }
            }
        }

        // Read the preferred player type
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the media player service
        if (!audioBound && !audioBindRequested) {
            // Set flag indicating we already have requested to bind the service
            audioBindRequested = true;

            // audioBindRequested is set before bindService so a second onStart arriving before the
            // connection does not bind twice; onStop clears both flags after unbinding.
            Intent intent = new Intent(
                    "com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            // Sends player type 2, the same value this class writes into audioService.playerType
            // and compares against in STATE_CHANGED broadcasts and getPlayerType().
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Start and bind to the audio caching service
        if (!cacheBound && !cacheBindRequested) {
            // Set flag indicating we're already attempting to bind to the audio cache service
            cacheBindRequested = true;
            Intent cacheIntent = new Intent(
                    "com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it; BIND_IMPORTANT asks the system to give the binding higher importance.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection,
                    BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            // When the binding is still in place these are the same two calls cacheConnection
            // makes on connect, so the page's own cache file is selected on this start as well.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604903701_e4774edf39_cache.dat");
        }

        // Register for audio service broadcasts if needed
        if (audioReceiver == null) {
            // Receivers are created only while their fields are null, and onStop nulls them after
            // unregistering, so each start registers exactly one of each. LocalBroadcastManager
            // delivers only broadcasts sent within this app's process.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate the receiver
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // Register for download service broadcasts if needed
        if (downloaderReceiver == null) {
            // Download progress and outcome broadcasts, handled by FileDownloaderReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate the receiver
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // Register for caching service broadcasts if needed
        if (cacheReceiver == null) {
            // Cache broadcasts for AudioCacheServiceReceiver; each action in this filter has its
            // own branch there.
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Instantiate the receiver
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        // Bind the seek bar
        bindSeekBar();
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called by the system when the activity should not be visible anymore. */
    @Override
    public void onStop() {
        super.onStop();

        // Releases the cache service through its static helper while cacheService still holds the
        // bound instance; the field is nulled further down.
        AudioCacheService.release(this, cacheService);

        // Unbind from the media player service
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        // Unbind from the audio cache service
        if (cacheBound) {
            // Clearing cacheBindRequested lets the next onStart start and bind the cache service
            // again.
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }

        // Release the audio broadcast receiver
        if (audioReceiver != null) {
            // Receivers are unregistered and nulled so the next onStart creates and registers
            // fresh ones.
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Release the file download broadcast receiver
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        // Release the cache broadcast receiver
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Release the cached views
        statusText = null;
        seekBar = null;
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Handles context menu item clicks. */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The case labels 11 to 19 are the MENU_ID_ values declared below, written as literals;
        // changing a constant requires changing its matching case here.
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            // Download and play
            case 11:
                // Download and play: a fresh correlation id from RequestCodes tags the
                // PendingIntent that createPlayPendingIntent builds for this playlist, index and
                // title, and that intent goes to the cache with the download request.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrack);
                    if (track != null) {
                        // Get a new correlation id
                        int correlationId = RequestCodes.next();

                        // Create a new pending intent
                        PendingIntent pendingIntent = Podcast_1604903701_e4774edf39.createPlayPendingIntent(this,
                                playlist, currentTrack, track.title, correlationId);

                        // Queue the download normally if the audio cache is available
                        if (cacheService != null) {
                            cacheService.download(getCurrentUri(), false, true, pendingIntent);
                        } else {
                            // Otherwise, start the audio caching service and queue it there
                            intent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    com.mivorio.dev468896.app500418.AudioCacheService.class);
                            // Without a binding the same URI and PendingIntent travel as extras of
                            // a DOWNLOAD start intent, with AUTOPLAY set to true.
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(intent);
                        }
                        // break leaves the switch and reaches the final return true; when there is
                        // no playlist or track the case returns true directly, so the click counts
                        // as handled either way.
                        break;
                    }
                }
                return true;

            // Download only
            case 12:
                // Download only: the same two routes as above, with AUTOPLAY false and no
                // PendingIntent.
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    // Otherwise, start the audio caching service and queue it there
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            com.mivorio.dev468896.app500418.AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            // Cancel download
            case 13:
                // Cancel needs the bound service; without it nothing is sent, yet the click still
                // counts as handled.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;

            // Stream
            case 14:
                // Stream forces PlayerType.STREAM, so playTrack streams an uncached remote item
                // instead of downloading it; Play (15) uses the preferred type read in onStart.
                playTrack(PlayerType.STREAM);
                break;

            // Play
            case 15:
                playTrack(playerType);
                break;

            // Pause playback if playing
            case 16:
                // Pause acts only when the service holds this playlist at this index;
                // pausePlayback checks the same condition again.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;

            // Stop playback if playing
            case 17:
                // Stop is sent whenever the service holds this playlist, even if a different track
                // of it is the one playing.
                if (isPlaylistPlaying()) {
                    intent = new Intent(
                            "com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;

            // Rewind
            case 18:
                // Rewind restarts the playing track: the service seeks to 0, the cache stores 0
                // for the playlist's current item, and the bar is reset only when that item is
                // also the displayed track.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            cacheService.setPosition(track.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                return true;

            // Delete
            case 19:
                // Delete goes to the bound service, or else to a DELETE start intent carrying the
                // URI.
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    // Otherwise, start the audio caching service and delete it there
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            com.mivorio.dev468896.app500418.AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            default:
                // Ids not handled above go to the base class.
                return super.onContextItemSelected(item);
        }
        getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604903701_e4774edf39_activity_title);
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    /* The 'go to current track' options menu item identifier. */
    private static final int GOTO_CURRENT_TRACK_ID = R.id.goto_current_track;
    /**
     * Menu items are captured in onCreateOptionsMenu and stay null until the options menu exists,
     * so every reader checks them first.
     */
    private MenuItem gotoCurrentMenuItem;

    /* The 'download track' options menu item identifier. */
    private static final int DOWNLOAD_ID = R.id.download;
    private MenuItem downloadMenuItem;

    /* The 'cancel download track' options menu item identifier. */
    private static final int CANCEL_DOWNLOAD_ID = R.id.cancel_download;
    private MenuItem cancelDownloadMenuItem;

    /* The 'delete track' options menu item identifier. */
    private static final int DELETE_ID = R.id.delete;
    private MenuItem deleteMenuItem;

    /* Context menu item identifiers. */
    private static final int MENU_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ID_DOWNLOAD_ONLY = 12;
    private static final int MENU_ID_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ID_STREAM_ONLY = 14;
    private static final int MENU_ID_STREAM = 15;
    private static final int MENU_ID_PAUSE_PLAYBACK = 16;
    private static final int MENU_ID_STOP_PLAYBACK = 17;
    private static final int MENU_ID_REWIND = 18;
    private static final int MENU_ID_DELETE = 19;

    /* The download progress bar. */
    private ProgressBar downloadProgress;

    /* The playlist, the current track and the seek bar. */
    private Playlist playlist;
    /**
     * -1 until onCreate looks it up.
     */
    int episodeId = -1;
    /**
     * Index into playlist of the displayed item, -1 while nothing has been shown; getCurrentUri
     * and most checks key on it.
     */
    private int currentTrack = -1;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View controlsView;
    /**
     * Set by applyColors and applied to the control bar and header backgrounds.
     */
    private int backgroundColor;
    /**
     * Decides in onCreateOptionsMenu whether the share action is kept.
     */
    private boolean shareEnabled = true;
    /**
     * Default until onStart reads the preference; Play requests pass it to playTrack.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /** The audio service's broadcast receiver. */
    private AudioServiceReceiver audioReceiver;

    // Binding flags for the media player service
    private boolean audioBound;
    /**
     * audioBound becomes true only when onServiceConnected obtains the service; audioBindRequested
     * is true from the bindService call until onStop.
     */
    private boolean audioBindRequested;

    private FileDownloaderReceiver downloaderReceiver;

    // Binding flags for the audio cache service
    private boolean cacheBound;
    /**
     * The same pair for the cache service; cacheBound is set on connect even when the weak
     * reference yields null.
     */
    private boolean cacheBindRequested;

    private AudioCacheServiceReceiver cacheReceiver;

    // Manages the BroadcastReceiver objects for the activity
    private LocalBroadcastManager broadcastManager;

    /**
     * Every branch except LOADED ignores broadcasts whose URI or file extra differs from
     * getCurrentUri, so events for other tracks do not change this page.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read the intent action
            String action = intent.getAction();

            // Respond to status reports from the audio caching service
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FILENAME");
                // LOADED is matched by cache file name rather than by URI: either of the two files
                // this page merges and selects in the cache connection triggers a menu refresh.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604903701_e4774edf39_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FROM_URI");
                // A null or empty extra never matches, and since getCurrentUri returns "" when no
                // track is shown, no broadcast matches in that state.
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // Completion or an existing copy: the progress bar is hidden, menus are
                    // recomputed so the download entries give way to Delete where allowed, the
                    // status reads DOWNLOADED, and updateCacheStatus stores that status, with the
                    // live position if this track is playing.
                    hideDownloadProgress();
                    updateMenuItems();
                    setCacheStatusText(CacheItem.CacheStatus.DOWNLOADED);
                    updateCacheStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // The deleted message stays for 4500 ms; the posted runnable then rebuilds the
                    // status from the state at that moment rather than the state at deletion time.
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Priority when the delay ends: playing, then paused, then the
                                // cache's status for the current URI; with neither service bound
                                // only the menus are refreshed.
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setCacheStatusText(CacheItem.CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setCacheStatusText(CacheItem.CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        setCacheStatusText(cacheService.getStatus(getCurrentUri()));
                                    }
                                } else if (cacheService != null) {
                                    setCacheStatusText(cacheService.getStatus(getCurrentUri()));
                                }
                                updateMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604903701_e4774edf39_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // A non-empty error message from the service is shown inside the error_message
                    // string; otherwise the generic ERROR label is used.
                    String errorMessage = intent.getStringExtra(
                            "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setCacheStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE names the item in the FILE extra, which is compared with the
                // current URI like the other branches.
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (filename != null && filename.length() > 0 &&
                        filename.equals(getCurrentUri())) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // Enum.valueOf throws IllegalArgumentException for a string that is not a
                        // CacheStatus constant name, so the sender must use the exact constant
                        // names.
                        CacheItem.CacheStatus cacheStatus = CacheItem.CacheStatus.valueOf(status);
                        setCacheStatusText(cacheStatus);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * STATE_CHANGED is applied only when it concerns the displayed track; position and track
     * changes are filtered by URI and by playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read the intent action
            String action = intent.getAction();

            // Check the current status change
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // All must hold for the state to apply: player type 2, a loaded playlist whose
                // current index is the displayed track, and a broadcast item equal to the
                // playlist's current item. Anything else, such as another player or another track,
                // shows this track as idle.
                if (type == 2 &&
                        playlist != null &&
                        currentItem != null &&
                        playlist.getCurrentIndex() == currentTrack &&
                        currentItem.isSameAs(playlist.getCurrentItem())) {
                    applyPlaybackState(AudioService.PlaybackState.valueOf(state));
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        // On Playing the go-to entry is recomputed; since the indexes match in
                        // this branch, isCurrentTrackSelected is true and the entry ends up
                        // hidden.
                        updateGotoMenuItem();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlink();
                }
                return;
            }

            // Check if a new position is being broadcast
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Only the displayed item's positions are applied: the bar and time text move, and
                // the cache keeps the position so it can be restored when the track is shown
                // again.
                if (isCurrentTrack(fileName)) {
                    // Update the seek bar position
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(fileName, position);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // The page follows the player to a new track only if the service holds this
                // playlist and the index actually differs.
                if (trackIndex != currentTrack && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // If an audio/streaming error occurred, just mark it as such
                if (audioService != null) {
                    // Any audio error while the service is bound marks the status text as ERROR,
                    // whichever track it concerns.
                    setCacheStatusText(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles download PROGRESS, CANCELLED and ERROR for the displayed URI; each branch returns or
     * is the last one, so an action runs at most one branch.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read the intent action
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // Byte counts arrive as longs and are converted by toIntExact for
                    // ProgressBar's int range. Example: 1,500,000 of 6,000,000 bytes sets max
                    // 6,000,000 and progress 1,500,000, and the bar stays visible because progress
                    // is below max.
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    if (total > 0) {
                        setStatusMessage(FormatUtils.formatByteRange(context, progress, total,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        setDownloadProgress(FormatUtils.toIntExact(progress),
                                FormatUtils.toIntExact(total));
                    } else {
                        // A total of 0 means the size is unknown, so only the received byte count
                        // is shown and the bar is left as it was.
                        setStatusMessage(FormatUtils.formatByteSize(context, progress,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateMenuItems();
                }
                return;
            }

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    // A cancelled download clears the bar, and updateMenuItems brings the download
                    // entries back where allowed.
                    setCacheStatusText(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
                return;
            }

            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        setCacheStatusText(CacheItem.CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Handles options menu item clicks. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options ids come from R.id; the four menu-item ids are held in the static constants
        // declared above.
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case GOTO_CURRENT_TRACK_ID:
                int currentTrackSelector;
                // Shows the playlist's own current index; -1 means there is no current item and
                // only a toast appears.
                if (playlist != null) {
                    currentTrackSelector = playlist.getCurrentIndex();
                    if (currentTrackSelector != -1) {
                        showTrack(currentTrackSelector);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case DELETE_ID:
                // Delete the downloaded file
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                } else {
                    // Otherwise, start the audio caching service and delete it there
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                break;
            case DOWNLOAD_ID:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                } else {
                    // Otherwise, start the audio caching service and queue it there
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case CANCEL_DOWNLOAD_ID:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    // Update the playback state
                    intent = new Intent(
                            "com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                break;
            case R.id.rewind:
                // Same rewind steps as context entry 18.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem track = playlist.getCurrentItem();
                        if (track != null) {
                            cacheService.setPosition(track.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.preferences:
                // Show the preferences activity
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.share:
                // Share text defaults to the activity title; with a playlist it is replaced by the
                // annotated track title plus the item URI.
                String title = getTitle().toString();
                String body = "";
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrack);
                    if (track != null) {
                        // Append the date, album, and/or artist name
                        String trackTitle = track.title;
                        String trackDate = track.date;
                        String trackArtist = track.artist;
                        String trackAlbum = track.album;

                        // Check which metadata items we have
                        boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                        boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                        boolean hasDate = trackDate != null && trackDate.length() > 0;
                        // Metadata is appended in parentheses in the order artist, album, date,
                        // separated by commas. Example: title T, artist A, album B and a parsable
                        // date give "T (A, B, <date>)"; only a date gives "T (<date>)".
                        if (hasArtist || hasAlbum || hasDate) {
                            String annotation = trackTitle + " (";

                            // Add the artist name, album title, and/or date
                            if (hasArtist) {
                                annotation += trackArtist;
                                if (hasAlbum) {
                                    annotation += ", " + trackAlbum;
                                }
                                if (hasDate) {
                                    // The date is added only if DateParser can parse it, and
                                    // DateUtils formats it as an abbreviated date.
                                    Date trackPubDate = DateParser.parse(trackDate);
                                    if (trackPubDate != null) {
                                        annotation += ", " +
                                                DateUtils.formatDateTime(this, trackPubDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE |
                                                                DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                annotation += trackAlbum;
                                if (hasDate) {
                                    Date trackPubDate = DateParser.parse(trackDate);
                                    if (trackPubDate != null) {
                                        annotation += ", " +
                                                DateUtils.formatDateTime(this, trackPubDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE |
                                                                DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }

                            // Add the date if there were no artist or album sections
                            if (hasDate && !hasArtist && !hasAlbum) {
                                // In the date-only case nothing precedes the date inside the
                                // parentheses, so no comma is added.
                                Date trackPubDate = DateParser.parse(trackDate);
                                if (trackPubDate != null) {
                                    annotation += DateUtils.formatDateTime(this, trackPubDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            annotation += ")";
                            trackTitle = annotation;
                        }

                        // The body is the title text, a space, then the item URI.
                        body = trackTitle + " ";
                        body += track.uri;
                    }

                    title = body;
                }

                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The listening_to string wraps the share text; ACTION_SEND with type text/plain
                // lets any app that accepts plain text receive it.
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, title));
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Creates the options menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu's go-to, download, cancel and delete items are kept in fields so
        // onPrepareOptionsMenu, updateMenuItems and updateGotoMenuItem can toggle their visibility
        // without searching again.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Save the 'go to current track' option menu item for updating later
        gotoCurrentMenuItem = menu.findItem(GOTO_CURRENT_TRACK_ID);

        // Save the download items for updating later
        downloadMenuItem = menu.findItem(DOWNLOAD_ID);
        cancelDownloadMenuItem = menu.findItem(CANCEL_DOWNLOAD_ID);
        deleteMenuItem = menu.findItem(DELETE_ID);

        // Remove the share action from the menu if sharing is disabled
        if (shareEnabled) {
            // Always show share as an action item
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            // SHOW_AS_ACTION_ALWAYS keeps share in the app bar rather than in the overflow menu.
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // With sharing off the item is removed from the menu entirely.
            menu.removeItem(R.id.share);
        }

        // Finishes through the base class helper, which receives the inflater and the filled menu.
        return super.createOptionsMenu(inflater, menu);
    }

    //////////////////////////////////////////////////////////////////////////////
    /* Called when an activity is re-launched with a new intent. The new information is
     * placed into the provided activity intent. */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as the one in onStart, see the new
            // extras instead of the launching ones.
            setIntent(intent);

            // The manager's playlist replaces the held one only when it is non-null, so a null
            // result keeps the current playlist.
            Playlist playlist =
                    Podcast_1604903701_e4774edf39_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }

            // A missing TRACK_INDEX leaves the displayed track unchanged.
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    // Handler for delayed status updates
    private final Handler handler = new Handler();

    // The color used to tint UI elements
    private int tintColor = 0xDFFFFFFF;

    // Sets up the click listener for the play button
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Play uses the preferred player type, unlike the context menu's Stream entry, which
            // forces streaming.
            playTrack(playerType);
            getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
        }
    }

    /**
     * One listener instance each is shared by its button and by the control bar, which
     * updatePlayPauseButtons points at whichever matches the playback state.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    // Sets up the click listener for the pause button
    private class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Pausing has no effect unless the service is on the displayed track.
            pausePlayback();
        }
    }

    private PauseClickListener pauseClickListener = new PauseClickListener();

    // Listens for audio service events
    private ServiceConnection audioConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
                    // Get the service from the binder
                    audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
                    // The binder is a WeakBinder whose reference yields the service; if that
                    // reference is already cleared, nothing is marked bound.
                    if (audioService == null) {
                        return;
                    }

                    audioBound = true;

                    // Sync the seek bar position and progress
                    bindSeekBar();

                    // With a playlist of its own the page reconciles it with the service's: an
                    // empty service takes this one, an equal one is adopted so both share one
                    // object, a different one in Preparing, Playing or Paused is left alone, and
                    // any other is replaced.
                    if (playlist != null) {
                        // Attempt to reuse the audio player's playlist
                        Playlist audioPlaylist = audioService.getPlaylist();
                        if (audioPlaylist == null || audioPlaylist.size() == 0) {
                            // The audio service has no playlist, so initialize it with this one
                            audioService.setPlaylist(playlist);
                            // Player type 2 accompanies every playlist handed to the service here
                            // and in playTrack.
                            audioService.playerType = 2;
                        } else if (playlist.isSamePlaylist(audioPlaylist)) {
                            // The player has the same playlist, so reuse it
                            playlist = audioPlaylist;
                        } else if (audioPlaylist.state == AudioService.PlaybackState.Preparing ||
                                audioPlaylist.state == AudioService.PlaybackState.Playing ||
                                audioPlaylist.state == AudioService.PlaybackState.Paused) {
                            // Don't clobber an active playback state with the wrong player
                        } else {
                            // Replace the audio player playlist with this one
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }

                        // Refresh the options menu
                        supportInvalidateOptionsMenu();

                        // If the current track is paused, blink the time text
                        if (audioService != null &&
                                playlist.getCurrentIndex() == currentTrack &&
                                audioService.state == AudioService.PlaybackState.Paused) {
                            // Blinking marks a paused track, so it starts only when the paused
                            // item is the displayed one.
                            AudioItem track = playlist.getCurrentItem();
                            if (track != null && track.isSameAs(audioService.getCurrentItem())) {
                                startBlink();
                            }
                        }
                    } else {
                        // Sync this page to the media player service that is playing
                        Playlist audioPlaylist = audioService.getPlaylist();
                        // Without a playlist of its own the page adopts the service's, but only if
                        // it is non-empty, was set with player type 2 and names this activity: an
                        // equal class name, or this class name containing the playlist's activity
                        // name.
                        if (audioPlaylist != null && audioPlaylist.size() > 0 &&
                                audioService.getPlayerType() == 2) {
                            // Find the playlist type and ID
                            String pageClassName = Podcast_1604903701_e4774edf39_Episode.this.getClass().getName();
                            String pageClassBase = pageClassName;
                            String playClassName = audioPlaylist.activityClassName;
                            String playClassBase = audioPlaylist.activityName;
                            if (pageClassName.equals(playClassName) || pageClassBase.contains(playClassBase)) {
                                // The page that controls the playback was found, so sync this
                                // inactive page to the active controlling view
                                playlist = audioPlaylist;
                                // Shows the service's current index so the page opens on the
                                // playing track.
                                showTrack(playlist.getCurrentIndex());
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    // audioBindRequested stays set, so onStart issues no new bind until onStop
                    // clears it.
                    audioBound = false;
                    audioService = null;
                }
            };

    private ServiceConnection cacheConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
                    // cacheBound is set even if the weak reference is empty; the block below runs
                    // only with a live service.
                    cacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
                    cacheBound = true;
                    if (cacheService != null) {
                        // Set the cache files
                        cacheService.mergeAndDelete("audio_cache.dat");
                        cacheService.setCurrentFile("Podcast_1604903701_e4774edf39_cache.dat");

                        // Once the cache is available, the displayed track's status, saved
                        // position and menu entries can be computed.
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(currentTrack);
                            if (track != null) {
                                // Update the status of the current track
                                refreshCacheStatus(track.uri);

                                // Restore the saved position unless this track is the one being played
                                boolean isPlayingCurrentTrack = audioService != null &&
                                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                        audioService.currentIndex == currentTrack;
                                // The cached position is restored only when the service is not on
                                // this track; otherwise bindSeekBar shows the live position.
                                if (!isPlayingCurrentTrack) {
                                    updateProgressFromCache(track.uri);
                                }
                            }

                            // Update the menu items now that the state has been established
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

    //////////////////////////////////////////////////////////////////////////////
    /* Adds a context menu item unless it is already present. */
	private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int itemName) {
		// Adds with group 0 and order 0; looking the id up first keeps an entry from being added
		// twice when two checks in onCreateContextMenu both qualify.
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, itemName);
		}
	}

    /* Returns the URI of the current audio item. */
    private String getCurrentUri() {
        // Returns "" when there is no playlist or no item at currentTrack; comparisons elsewhere
        // require a non-empty URI, so "" never matches a broadcast.
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                return item.uri;
            }
        }
        return "";
    }

    ///////////////////////////////////////////////////////////////////////
    /* Shows either the play or the pause button. */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Retrieve the play button if needed
        if (playButton == null) {
            playButton = (android.widget.ImageButton) findViewById(R.id.play);
        }
        // Retrieve the pause button if needed
        if (pauseButton == null) {
            pauseButton = (android.widget.ImageButton) findViewById(R.id.pause);
        }

        // Set the control bar click listener as needed
        if (controlsView == null) {
            controlsView = findViewById(R.id.buttons);
        }
        if (controlsView != null) {
            // The control bar's tap toggles playback: while playing it pauses, otherwise it plays.
            controlsView.setOnClickListener(isPlaying ?
                    pauseClickListener : playClickListener);
        }

        // Update the play button state if needed
        if (playButton != null) {
            // When both buttons exist, exactly one of them is visible at a time.
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    /* Blinks the current time text. */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        // Each tick shows or hides the current time and flips blinkVisible; INVISIBLE keeps the
        // text's space in the layout, so nothing around it shifts.
        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });


    /* Whether the current time text is shown on the next blink. */
    private boolean blinkVisible;

    /**
     * Polls the service about once a second. The bar moves only when the service is on the
     * displayed track, and the runnable reposts itself only while playing, so a pause or stop ends
     * the loop until bindSeekBar posts it again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && audioService != null) {
                // If a new position is needed, update the seek bar
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean playingCurrentTrack = playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            audioService.currentIndex == currentTrack;
                    if (playingCurrentTrack) {
                        int position = audioService.getPosition();
                        // Zero or negative positions reset the bar and show 0:00.
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        // Sync the progress bar position in a second
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /*
     * Private helper methods
     * */

    private void applyPlaybackState(AudioService.PlaybackState state) {
        // The pause button is shown only for Playing; every other state shows play.
        updatePlayPauseButtons(state == AudioService.PlaybackState.Playing);
        if (state == AudioService.PlaybackState.Playing) {
            bindSeekBar();
            stopBlink();
            // A cache status other than NONE takes precedence over PLAYING: an item the cache
            // reports as STREAMING keeps that label, while an item the cache knows nothing about
            // shows PLAYING.
            CacheItem.CacheStatus status =
                    getCacheStatusOrDefault(getCurrentUri(), CacheItem.CacheStatus.PLAYING);
            setCacheStatusText(status);
        } else if (state == AudioService.PlaybackState.Paused) {
            startBlink();
            setCacheStatusText(CacheItem.CacheStatus.PAUSED);
        } else if (state == AudioService.PlaybackState.Stopped) {
            // Stopped resets the bar and text to 0 and, as with Playing, prefers the cache's
            // status, falling back to STOPPED, which setCacheStatusText renders as empty text.
            resetSeekBar();
            stopBlink();
            CacheItem.CacheStatus status =
                    getCacheStatusOrDefault(getCurrentUri(), CacheItem.CacheStatus.STOPPED);
            setCacheStatusText(status);
        } else if (state == AudioService.PlaybackState.Preparing) {
            // Stop blinking the time text
            stopBlink();

            // Update the buffering text if needed
            if (playlist != null) {
                // Buffering text is shown only for remote items the cache does not hold; local and
                // cached items skip it.
                AudioItem track = playlist.getItem(currentTrack);
                if (track != null && track.isRemote() &&
                        (cacheService == null || !cacheService.isCached(track.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
        }
    }

    private CacheItem.CacheStatus getCacheStatusOrDefault(String filename,
                                                          CacheItem.CacheStatus defaultStatus) {
        // Without a cache service the status counts as NONE, so the default is returned.
        CacheItem.CacheStatus status = cacheService != null ?
                cacheService.getStatus(filename) : CacheItem.CacheStatus.NONE;
        return status != CacheItem.CacheStatus.NONE ? status : defaultStatus;
    }

    private void setTotalTimeText(String totalTime) {
        // The total-time view is looked up once and then cached in its field.
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(totalTime);
        }
    }

    /**
     * The bar hides itself once progress reaches max: with max 500, progress 499 is visible and
     * progress 500 is gone.
     */
    private void setDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshCacheStatus(String filename) {
        // Without a cache service the status text is left unchanged.
        if (cacheService != null) {
            setCacheStatusText(cacheService.getStatus(filename));
        }
    }

    private boolean isPlaylistPlaying() {
        // True whenever the service holds this playlist, whichever track it is on and whether or
        // not it is playing.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isCurrentTrackSelected() {
        // True when the playlist's current index is the displayed one.
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            // Only the displayed track can be paused from this page; the cache status is set to
            // PAUSED before the PAUSE intent is sent.
            boolean isListeningToPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentIndex == currentTrack;
            if (isListeningToPlaylist) {
                // Update the playback state
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                }
                Intent intent = new Intent(
                        "com.mivorio.dev468896.app500418.audio.action.PAUSE",
                        null,
                        getApplicationContext(),
                        AudioService.class);
                startService(intent);
            }
        }
    }

    // Plays the current track, streaming or downloading it as the given mode requires
    private void playTrack(PlayerType mode) {
        // Nothing happens without a playlist or for an invalid index. The bound service first
        // receives this playlist with player type 2 and autoplay on, so the PLAY intent acts on
        // it.
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem track = playlist.getItem(currentTrack);
            if (track != null) {
                // Local files and assets play at once, resuming from the seek bar position, which
                // is also stored in the cache.
                if (track.isLocalFile() || track.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int position = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                    if (cacheService != null) {
                        cacheService.setPosition(track.uri, position);
                    }
                    setCacheStatusText(CacheItem.CacheStatus.PLAYING);
                    startAndBindService(intent);
                } else if (!track.isLiveStream() && track.isRemote()) {
                    // Remote items need the cache service; without it only a toast appears.
                    if (cacheService != null) {
                        // A cached copy plays even in STREAM mode. The status reads STREAMING only
                        // when the service is already streaming this same track, otherwise
                        // PLAYING.
                        if (cacheService.isCached(track.uri)) {
                            // Play the downloaded file
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                            cacheService.setPosition(track.uri, position);
                            setCacheStatusText(audioService != null
                                    && isCurrentTrack(audioService.getCurrentItem().uri)
                                    && audioService.isStreaming()
                                    ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                            startAndBindService(intent);
                            return;
                        }
                        // Streaming uses the mirror rule: PLAYING only when the service is already
                        // playing a local file for this track, otherwise STREAMING.
                        if (mode == PlayerType.STREAM) {
                            // Stream the file
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                            cacheService.setPosition(track.uri, position);
                            setCacheStatusText(audioService != null
                                    && isCurrentTrack(audioService.getCurrentItem().uri)
                                    && audioService.isPlayingLocalFile()
                                    ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                            startAndBindService(intent);
                            return;
                        }
                        // In any other mode an uncached item is downloaded with the true flag,
                        // after its start position is stored in the cache. A status that
                        // canStartDownload rejects, such as QUEUED, leads to no action.
                        if (canStartDownload(track.uri)) {
                            // Download the file and play it when done
                            String uri = track.uri;
                            if (uri != null && uri.length() > 0) {
                                // Downloads need external storage; a refused download start and
                                // missing storage each show their own toast.
                                if (StorageUtils.isStorageAvailable()) {
                                    cacheService.setPosition(track.uri, getSeekPosition());
                                    if (!cacheService.download(uri, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                    return;
                                }
                                Toast.makeText(this, R.string.error_external_storage_not_available,
                                        Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void hideDownloadProgress() {
        // Looked up lazily, sharing the same field as setDownloadProgress.
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }


    /* Updates the visibility of the download menu items. */
    private void updateMenuItems() {
        // Each item changes only when its computed visibility differs, and the menu is invalidated
        // once at the end, so onPrepareOptionsMenu reruns only after a real change.
        boolean invalidateOptionsMenu = false;

        // Check if audio caching is available
        if (cacheService != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem track = playlist.getItem(currentTrack);
            boolean canDownload = false;
            if (track != null && track.isRemote() && !cacheService.isCached(currentUri)) {
                canDownload = true;
            }

            if (downloadMenuItem != null) {
                boolean isVisible = downloadMenuItem.isVisible();
                boolean newValue = canDownload && canStartDownload(currentUri);
                if (isVisible != newValue) {
                    downloadMenuItem.setVisible(newValue);
                    invalidateOptionsMenu = true;
                }
            }

            if (cancelDownloadMenuItem != null) {
                boolean isVisible = cancelDownloadMenuItem.isVisible();
                // Here Cancel follows isDownloading, which covers DOWNLOADING only, whereas
                // onPrepareOptionsMenu uses isQueuedOrDownloading.
                boolean newValue = canDownload && isDownloading(currentUri);
                if (isVisible != newValue) {
                    cancelDownloadMenuItem.setVisible(newValue);
                    invalidateOptionsMenu = true;
                }
            }

            if (deleteMenuItem != null) {
                boolean isVisible = deleteMenuItem.isVisible();
                boolean newValue = track != null && track.isDownloadable() && cacheService.isCached(getCurrentUri());
                if (isVisible != newValue) {
                    deleteMenuItem.setVisible(newValue);
                    invalidateOptionsMenu = true;
                }
            }
        } else {
            // Hide the download menu items
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                invalidateOptionsMenu = true;
            }
            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                invalidateOptionsMenu = true;
            }

            // Hide the 'Delete' menu item
            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                invalidateOptionsMenu = true;
            }
        }

        if (invalidateOptionsMenu) {
            supportInvalidateOptionsMenu();
        }
    }

    private void refreshPlaybackState() {
        // The same mapping as applyPlaybackState, but the state is read from the service itself;
        // the buttons follow isPlaying whichever track the service is on.
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();
            if (state == AudioService.PlaybackState.Playing) {
                bindSeekBar();
                stopBlink();
                setCacheStatusText(getCacheStatusOrDefault(getCurrentUri(),
                        CacheItem.CacheStatus.PLAYING));
            } else if (state == AudioService.PlaybackState.Paused) {
                startBlink();
                setCacheStatusText(CacheItem.CacheStatus.PAUSED);
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                stopBlink();
                setCacheStatusText(getCacheStatusOrDefault(getCurrentUri(),
                        CacheItem.CacheStatus.STOPPED));
            } else if (state == AudioService.PlaybackState.Preparing) {
                // Stop blinking the time text
                stopBlink();

                // Update the buffering text if needed
                if (playlist != null) {
                    AudioItem track = playlist.getItem(currentTrack);
                    if (track != null && track.isRemote() &&
                            (cacheService == null || !cacheService.isCached(track.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }
    }

    private void bindSeekBar() {
        // The seek bar is looked up again on every call, since onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Determine whether showing the current playlist track
            boolean isPlaylistPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentIndex == currentTrack;
            // Live values are used only when the service is prepared and on the displayed track;
            // the max is the service's duration, in the same unit as getPosition.
            if (audioService.isPrepared() && isPlaylistPlaying) {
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
                if (duration > 0) {
                    setTotalTimeText(FormatUtils.formatMilliseconds(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                // Starts the one-second polling loop only while playing.
                if (audioService.isPlaying()) {
                    // Auto-update the seek bar in a second
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                // Restore the saved position of the current track from the cache
                AudioItem track =
                        playlist != null ? playlist.getItem(currentTrack) : null;
                // Otherwise the bar shows the position the cache saved for this item, or 0.
                if (cacheService != null && track != null) {
                    int cachePosition = cacheService.getPosition(track.uri);
                    if (cachePosition > 0) {
                        seekBar.setProgress(cachePosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(cachePosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // No media cache available
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act, since programmatic setProgress calls arrive with
                    // fromUser false. The service seeks only when on this track, but the text and
                    // cached position update in every case, so a position chosen while idle is
                    // where the next play starts via getSeekPosition.
                    if (fromUser && audioService != null) {
                        // Check whether the current track is playing
                        boolean listeningToPlaylist = playlist != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == currentTrack;
                        if (listeningToPlaylist) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentUri(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Nothing to do here
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Nothing to do here
                }
            });

            // Update the play button status
            updatePlayPauseButtons(audioService.isPlaying() && isPlaylistPlaying);
        }
    }

    private void setCacheStatusText(CacheItem.CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // Hide the stopped and ready states
            if (status == CacheItem.CacheStatus.STOPPED ||
                    status == CacheItem.CacheStatus.READY) {
                // STOPPED and READY show as empty text; every other status shows its label.
                statusText.setText("");
            } else {
                String statusTextValue = status.getLabel(this);
                statusText.setText(statusTextValue);
            }
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private void updateProgressFromCache(String filename) {
        // Without a cache service the bar is left as it is.
        if (cacheService != null) {
            int progressPosition = cacheService.getPosition(filename);
            if (progressPosition > 0 && getSeekBar() != null) {
                // A saved position above 0 moves the bar there, and a track with no saved position
                // starts the bar at 0.
                seekBar.setProgress(progressPosition);
                setCurrentTimeText(FormatUtils.formatMilliseconds(progressPosition));
            } else {
                resetSeekBar();
            }
        }
    }

    private void updateCacheStatus(String filename, CacheItem.CacheStatus status) {
        if (filename != null && cacheService != null && playlist != null) {
            // A value of -1 means no audio service is on this track. In that case only the status
            // is stored and the saved position is kept.
            int progress = isPlayingCurrentTrack() ? audioService.getPosition() : -1;
            if (progress != -1) {
                cacheService.setPositionAndStatus(filename, progress, status);
            } else {
                cacheService.setStatus(filename, status);
            }
        }
    }

    private boolean canStartDownload(String filename) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = cacheService.getStatus(filename);
        // A download may start from any status but these four, so NONE, CANCELLED, ERROR or PAUSED
        // allow it; without a cache service the answer is false.
        return status != CacheItem.CacheStatus.QUEUED &&
                status != CacheItem.CacheStatus.DOWNLOADING &&
                status != CacheItem.CacheStatus.DOWNLOADED &&
                status != CacheItem.CacheStatus.PLAYING;
    }

    private boolean isDownloading(String filename) {
        if (cacheService == null) {
            return false;
        }
        // QUEUED does not count here.
        return cacheService.getStatus(filename) == CacheItem.CacheStatus.DOWNLOADING;
    }

    private boolean isQueuedOrDownloading(String filename) {
        if (cacheService == null) {
            return false;
        }
        CacheItem.CacheStatus status = cacheService.getStatus(filename);
        return status == CacheItem.CacheStatus.QUEUED ||
                status == CacheItem.CacheStatus.DOWNLOADING;
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text resets even when the layout has no seek bar.
        setCurrentTimeText("0:00");
    }


    private void startBlink() {
        // BlinkTimer runs for paused tracks until stopBlink or onDestroy stops it.
        if (blinkHandler != null) {
            blinkHandler.start();
        }
    }

    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // Shares the status view with setCacheStatusText, so whichever runs last is what
            // shows.
            statusText.setText(message);
        }
    }

    private SeekBar getSeekBar() {
        // Lazily caches the bar; onStop clears it, so a fresh lookup happens after a restart.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private int getSeekPosition() {
        if (getSeekBar() != null) {
            // Returns 0 when the layout has no seek bar, so playback then starts from the
            // beginning.
            return seekBar.getProgress();
        }
        return 0;
    }

    private boolean isPlayingCurrentTrack() {
        // Unlike isPlaylistPlaying this also needs the service's index to be the displayed track;
        // it does not check that audio is actually playing.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == currentTrack;
    }

    private void startAndBindService(Intent intent) {
        // Start the service so it isn't tied to this activity
        startService(intent);
        // startService keeps playback going after the binding ends; a bind is made only if none
        // exists, otherwise the bound service's state is shown in the bar at once.
        if (!audioBound) {
            audioBindRequested = true;
            // Bind to the service
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            bindSeekBar();
        }
    }

    private void showTrack(int trackIndex) {
        // currentTrack changes only after an item is found, so an invalid index leaves the page on
        // its previous track.
        if (playlist == null) {
            return;
        }
        AudioItem track = playlist.getItem(trackIndex);
        if (track == null) {
            return;
        }
        currentTrack = trackIndex;
        String trackTitle = track.title;
        String trackDescription = track.description;
        String trackDate = track.date;
        String trackArtist = "";

        if (trackDate != null && trackDate.length() > 0) {
            // Parse the date and render in a relative format
            Date date = DateParser.parse(trackDate);
            Date now = new Date();
            if (date != null) {
                // Parsed dates become abbreviated relative text at minute resolution; an
                // unparsable date is shown as given.
                trackDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
        }

        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        if (titleTextView != null) {
            titleTextView.setText(trackTitle);
        }

        // Show the current track index
        TextView trackTextView = (TextView) findViewById(R.id.track_text);
        if (currentTrack != -1 && playlist != null) {
            // Shown one-based: index 0 of a 12-item playlist reads as 1 of 12 through the x_of_y
            // string.
            String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
            if (trackTextView != null) {
                trackTextView.setText(trackText);
                trackTextView.setVisibility(View.VISIBLE);
            }
        } else if (trackTextView != null) {
            trackTextView.setVisibility(View.GONE);
        }

        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (trackDate != null && trackDate.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(trackDate);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else if (dateTextView != null) {
            dateTextView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
        if (descriptionTextView != null) {
            // A null description falls back to the no_description string; an empty one is shown
            // empty.
            descriptionTextView.setText(trackDescription != null ?
                    trackDescription : getString(R.string.no_description));
        }

        TextView artistHeadingTextView = (TextView) findViewById(R.id.artist_heading);
        View artistSectionView = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) findViewById(R.id.artist_text);
        if (trackArtist != null && trackArtist.length() > 0) {
            if (artistHeadingTextView != null) {
                artistHeadingTextView.setVisibility(View.VISIBLE);
            }
            if (artistSectionView != null) {
                artistSectionView.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(trackArtist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeadingTextView != null) {
                artistHeadingTextView.setVisibility(View.GONE);
            }
            if (artistSectionView != null) {
                artistSectionView.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }

        // Update the status of the current track
        refreshCacheStatus(track.uri);

        // Hide the download progress only if the state is not 'downloading'
        if (getCacheStatus(track.uri) != CacheItem.CacheStatus.DOWNLOADING) {
            // A download in progress keeps its progress bar visible when this track is shown.
            hideDownloadProgress();
        }

        // If the play time is known, update the total time label
        if (track.duration > 0) {
            // formatDuration takes the duration as stored, and the bar max multiplies it by 1000
            // to match the millisecond positions, so 300 becomes 300000.
            setTotalTimeText(FormatUtils.formatDuration(track.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(track.duration * 1000 );
            }
        }

        // Restore the saved playback position from the cache
        updateProgressFromCache(track.uri);

        // Hide the 'Go To Current Track' option in the menu if there is no current track
        // or if it has already been reached
        updateGotoMenuItem();

        // Update the download menu items
        updateMenuItems();

        // Update the play/pause buttons
        refreshPlaybackState();

        // Build the activity title; it is not applied anywhere
        String activityTitle = getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
        activityTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, episodeId) + ")";
    }

    private boolean isCurrentTrack(String fileName) {
        // Null or empty names never match, so the "" from getCurrentUri cannot pair with a
        // broadcast that lacks a file.
        return fileName != null && fileName.length() > 0 &&
                fileName.equals(getCurrentUri());
    }

    private void updateGotoMenuItem() {
        if (gotoCurrentMenuItem != null) {
            boolean isVisible = gotoCurrentMenuItem.isVisible();
            // Visible only when the service holds this playlist and its current index differs from
            // the displayed track.
            boolean newValue = audioService != null && currentTrack != -1 && isPlaylistPlaying() &&
                    !isCurrentTrackSelected();
            if (isVisible != newValue) {
                gotoCurrentMenuItem.setVisible(newValue);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private CacheItem.CacheStatus getCacheStatus(String filename) {
        // NONE without a cache service, so showTrack then hides the progress bar.
        return cacheService != null ?
                cacheService.getStatus(filename) : CacheItem.CacheStatus.NONE;
    }


    private void stopBlink() {
        // Does nothing until currentTimeText has been looked up; otherwise stops the timer and
        // leaves the time visible, since a tick may have hidden it.
        if (blinkHandler != null && currentTimeText != null) {
            blinkHandler.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    // Tints the player controls and texts
    private void applyThemeColor(int sourceColor) {
        // -1 selects the theme's color: the text color of the theme named by the toolbar_theme
        // attribute. A resource id of 0 means the attribute is unset, and the previous tintColor
        // stays.
        if (sourceColor == -1) {
            // A theme color should be retrieved and used
            int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
            }
        } else {
            tintColor = sourceColor;
        }

        // Tint the audio buttons
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN replaces the icon's drawn pixels with tintColor while keeping its transparent
            // areas.
            playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        // Set the player text color
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(tintColor);
        }
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(tintColor);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(tintColor);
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
     * A background of -1 leaves the backgrounds alone; the primary color, even -1, goes to
     * applyThemeColor, where -1 means the theme's color.
     */
    @Override
    protected void applyColors(int backgroundColor, int primaryColor) {
        // Apply the background color to the controls and the header
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;

            // The control bar is looked up by the stub's id and cast to LinearLayout, so a view
            // found under that id must be a LinearLayout or the cast throws ClassCastException.
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.backgroundColor);
            }

            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColor(primaryColor);
    }

    /*
    Implementations of MivorioActivity methods
    */

    @Override
    protected boolean isHomeActivity() {
        // Reports this screen to the base class as a home activity.
        return true;
    }

    @Override
    protected String getActivityType() {
        // Fixed type label returned to the base class.
        return "Podcast Episode";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604903701_e4774edf39_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads depend on the static accessChecker, queried with the key "none".
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    public String[] getActivityClasses() {
        // The activity class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentLayout() {
        // The layout set here must contain the music_controls stub and the views looked up by id
        // throughout this class.
        setContentView(R.layout.audio_episode_main);
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void loadAds() {
        // After the base work, the banner is loaded again into contentAdLayout, as in onCreate.
        super.loadAds();
        com.mivorio.dev468896.app500418.AdLoader.loadBanner(this, (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
    }
}
