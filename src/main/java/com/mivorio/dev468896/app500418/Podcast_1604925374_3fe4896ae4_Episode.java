/*
 * Drives a single podcast episode screen: it shows the title, date, description and track number
 * of the item at trackIndex in playlist, and lets the user play, pause, stop, rewind, seek,
 * stream, download, cancel or delete that episode. Playback goes through AudioService and caching
 * through AudioCacheService; onStart binds both and onStop unbinds them, and while the cache
 * service is not connected several actions send command intents with startService instead. Three
 * local broadcast receivers, also registered in onStart and dropped in onStop, feed player,
 * downloader and cache events back into the same UI helpers. playlist and trackIndex are the
 * shared state that most URI, status and menu checks derive from, and trackIndex changes only in
 * loadTrack and in onCreate's saved-state restore.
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

public class Podcast_1604925374_3fe4896ae4_Episode extends MivorioActivity
{
    /**
     * Starts the service with the command first, so it keeps running after this screen unbinds,
     * and then binds only when no connection exists yet. serviceBindRequested is set before
     * bindService so that onStop knows it must unbind. When a connection already exists, the
     * command reaches the running service through its start command and only the player UI is
     * refreshed here; otherwise the refresh happens later in audioConnection.onServiceConnected.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            refreshPlayerUi();
        }
    }
    
    /**
     * Read in onCreateOptionsMenu: when true the share item is pinned to the toolbar with its
     * icon, when false it is removed from the menu.
     */
    private boolean     shareEnabled = true;
    /**
     * When false, the context menu offers no download entries and onPrepareOptionsMenu hides
     * download, cancel and delete.
     */
    private static boolean downloadEnabled = true;

    /**
     * Set from the binder in audioConnection and cleared in onStop and onServiceDisconnected; the
     * binding is asynchronous, so most callers null-check it before use.
     */
    private AudioService audioService;
    /**
     * True only after a connection delivered a non-null service.
     */
    private boolean serviceBound;
    /**
     * True from the moment bindService is called until onStop. It stops onStart from binding a
     * second time and makes onStop unbind even when no connection ever arrived.
     */
    private boolean serviceBindRequested;
    
    /**
     * Set from the binder in cacheConnection; when null, download, delete and the context-menu
     * download item fall back to intents sent to AudioCacheService.
     */
    private AudioCacheService cacheService;
    /**
     * Set as soon as the cache connection arrives, even when the binder yields no service, so
     * onStop still unbinds it.
     */
    private boolean cacheServiceBound;
    /**
     * Blocks a second cache bind in onStart; onStop resets it together with cacheServiceBound.
     */
    private boolean cacheBindRequested;

    /**
     * Source of the item being shown. It comes from the playlist manager, from the bound service's
     * copy, or stays null when neither has one.
     */
    private Playlist playlist;
    /**
     * -1 means no track is shown yet. loadTrack sets it only after the index yields an item, and
     * onSaveInstanceState saves it under "Track".
     */
    private int trackIndex = -1;
    private SeekBar seekBar;
    private TextView timeTotal;
    private TextView timeCurrent;
    private TextView statusText;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Flipped on every blinker tick: a tick shows the time label when this is true and hides it
     * when false.
     */
    private boolean blinkOn;
    
    private ProgressBar downloadProgress;
    
    /**
     * These four items are kept from onCreateOptionsMenu so their visibility can change later
     * without the Menu; each stays null until the menu exists, and every user checks for that.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
    /**
     * Player choice for the plain Play action, read again from PodcastPreferences in each onStart.
     * playEpisode only tests for STREAM; any other value sends an uncached item down the download
     * path.
     */
    private PlayerType playMode = PlayerType.STREAM;
    
    /**
     * Runs the delayed status restore posted after a cache DELETED broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * Last defaultColor other than -1 that applyColors received; it is painted on the controls and
     * the header.
     */
    private int backgroundColor;
    /**
     * Tint for the play and pause icons and the time, status, track and date labels; it keeps its
     * initial value when applyTheme(-1) finds no toolbar theme.
     */
    private int tintColor = 0xdfffffff;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * -1 until onCreate looks up this podcast's position among the activity classes.
     */
    int categoryId = -1;

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
    }
    
    @Override
    protected String getActivityType() {
        return "Podcast Episode";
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
    protected void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }
    
    /**
     * A defaultColor of -1 leaves both backgrounds as they are. The highlight color always goes on
     * to applyTheme, where -1 makes it take the toolbar theme's text color instead.
     */
    @Override
    protected void applyColors(int defaultColor, int primaryHighlightColor) {
        if (defaultColor != -1) {
            backgroundColor = defaultColor;
            LinearLayout musicLayout  = (LinearLayout)findViewById(R.id.music_controls);
            if (musicLayout != null) {
                musicLayout.setBackgroundColor(backgroundColor);
            }
            LinearLayout headerLayout  = (LinearLayout)findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(backgroundColor);
            }
        }
        applyTheme(primaryHighlightColor);
    }
    
    @Override
    protected boolean isAdEnabled() {
        return featureChecker.isEnabled(this, "none");
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
    
    private static MivorioActivity.AdHelper featureChecker = new MivorioActivity.AdHelper();
    
    /**
     * Builds the controls and wires their listeners. The playback and cache services are not
     * touched here; onStart binds them.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // Used by onStart to register the three receivers and by onStop to unregister them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604925374_3fe4896ae4_activity_title);

        // Inflate the playback controls into the stub at runtime.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // Replaces the stub with the episode_controls layout. The play, pause and buttons views
        // looked up below exist only after this inflate.
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        
        // Each control gets a click listener and is registered for the context menu, so a long
        // press on the play button, the pause button or buttonsView opens the same menu.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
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

        // The lookup runs only while the id still holds its -1 sentinel.
        if (categoryId == -1) {
            categoryId = ActivityUtils.indexOfActivityClass(this,
                    "com.mivorio.dev468896.app500418.Podcast_1604925374_3fe4896ae4");
        }

        // A recreated activity gets back the track saved by onSaveInstanceState; getInt yields 0
        // if the key is missing.
        if (bundle != null) {
            trackIndex = bundle.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
        
        // With a playlist but no restored track, the index comes from the launching intent's
        // TRACK_INDEX extra. loadTrack returns without changing anything when the playlist yields
        // no item for that index.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            int index = -1;
            if (intent != null) {
                index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604925374_3fe4896ae4_PlaylistManager.getCurrentPlaylist();
                
                loadTrack(index);
            }
        }

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Let the volume buttons adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // -1 makes applyTheme take the tint from the toolbar theme.
        applyTheme(-1);
    }
    
    /**
     * Adds an entry only when its id is not in the menu yet, so different branches can ask for the
     * same id without creating duplicate items.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int titleRes) {
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleRes);
        }
    }

    /**
     * Rebuilds the menu from the current state each time it opens. The ids are 11 download and
     * play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind and 19
     * delete, and onContextItemSelected switches on the same numbers. Without a cache service or a
     * playlist only the header title is set.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        if (menu == null) return;
        
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService == null || playlist == null) return;
        AudioItem item = playlist.getItem(trackIndex);
        
        // A missing, non-downloadable or already cached item gets playback entries; any other item
        // gets download entries in the else branch.
        if (item == null || !item.isDownloadable() || cacheService.isCached(getCurrentItemUri())) {
            // Without an audio service isPlayingThisTrack is false, so the condition is settled
            // before audioService is used and only Play is added.
            if (audioService == null) {
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // Play appears unless this track is the one playing; Pause only while it plays;
                // Stop while it plays or is paused. Example: with this track paused, the menu
                // offers Play and Stop.
                if (!isPlayingThisTrack() || !audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                }
                
                if ( isPlayingThisTrack() && audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                }
                
                if ( isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        } else {
            // Example: status NONE gives both download entries and Stream; QUEUED gives Cancel and
            // Stream but neither download entry.
            if (downloadEnabled && canDownload(getCurrentItemUri())) {
                addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
                addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
            }
            
            if (isQueuedOrDownloading(getCurrentItemUri())) {
                addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
            }
            
            // Stream is offered for any status except STREAMING, DOWNLOADING, DOWNLOADED, PLAYING
            // and PAUSED, so NONE, QUEUED or ERROR still allow it.
            boolean ok = false;
            String uri = getCurrentItemUri();
            if (cacheService != null) {
                CacheStatus status = cacheService.getStatus(uri);
                ok = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
                        status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING &&
                        status != CacheStatus.PAUSED;
            }
            
            if (ok) {
                addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
            }
            
            // Pause and Stop follow the same rules as in the playback branch, so a downloadable
            // item that streams can still be paused or stopped from here.
            if (isPlayingThisTrack() && audioService.isPlaying()) {
                addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
            }
            
            if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        
        // Rewind needs the seek bar to be past the start; a stored position that loadTrack
        // restored counts as well.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
        }
        
        // cacheService cannot be null here because of the early return above.
        if (cacheService.isCached(getCurrentItemUri())) {
            addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
        }
    }
    
    /**
     * Handles the ids that onCreateContextMenu adds and returns true for each; any other id goes
     * to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case 11:
            {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A fresh request code from RequestCodes.next keeps the system from
                        // handing back an earlier PendingIntent whose intent matches, along with
                        // its old extras.
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = Podcast_1604925374_3fe4896ae4.createPlayPendingIntent(
                                this, playlist, trackIndex, audioItem.title, requestCode);
                        if (cacheService != null) {
                            cacheService.download(getCurrentItemUri(), false, true, playIntent);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                    }
                }
                return true;
            }
            
            case 12:
            {
                // Plain download: the bound call when possible, otherwise a DOWNLOAD intent with
                // autoplay set to false.
                if (cacheService != null) {
                    cacheService.download(getCurrentItemUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            }

            case 13:
            {
                // Cancel needs the bound service; when there is none the selection is consumed and
                // nothing happens.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentItemUri());
                }
                return true;
            }

            case 14: // Force Stream
            {
                // Forces the streaming path whatever the preference says; playEpisode still plays
                // a local, asset or cached item from its file before it reaches the stream branch.
                playEpisode(PlayerType.STREAM);
                getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                return true;
            }
            
            case 15: // Default play
            {
                playEpisode(playMode);
                getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
                return true;
            }
            
            case 16: // Pause
            {
                // Acts only when the service is on this track of this playlist.
                if (isPlayingThisTrack()) {
                    pausePlayback();
                }
                return true;
            }
            
            case 17: // Stop
            {
                // Stop is sent whenever the service holds this playlist, even when it is playing a
                // different track of it.
                if (isPlaylistActive()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;
            }
            
            case 18: // Rewind
            {
                // Seeks the service to 0 and clears the stored position of the playlist's current
                // item; the seek bar and label return to the start only when the shown track is
                // the one playing.
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            }
            
            case 19: // Delete
            {
                // Deletes through the bound service, or sends a DELETE intent for the URI when
                // there is none.
                if (cacheService != null) {
                    cacheService.delete(getCurrentItemUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
                    startService(intent);
                }
                return true;
            }
        }
        
        return super.onContextItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The playlist and track are set up before the services are bound, because both connection
     * callbacks read playlist and trackIndex when they arrive.
     */
    public void onStart() {
        super.onStart();

        // If no tracks are loaded then see whether the playlist
        // manager has anything we can play.
        if (playlist == null) {
            playlist = Podcast_1604925374_3fe4896ae4_PlaylistManager.getCurrentPlaylist();
        }

        // A track kept from earlier, whether from onCreate, onNewIntent or a previous start, is
        // loaded again to refresh the views; otherwise the intent's TRACK_INDEX is used when it is
        // not -1.
        if (playlist != null) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                int index = -1;
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }
        
        // Read on every start, so a change made in PodcastPreferences takes effect when the user
        // comes back.
        playMode = PodcastPreferences.getPlayerType(this);

        // Here the audio service is only bound with BIND_AUTO_CREATE, not started;
        // startAudioIntent starts it once the user plays.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started and bound, so it keeps running after this binding ends.
        // When it is already bound, the cache files are switched here exactly as cacheConnection
        // does on connect.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (cacheService != null) {
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604925374_3fe4896ae4_cache.dat");
            }
        }

        // Each receiver is created only while its field is null, so a repeated onStart does not
        // register it twice; onStop unregisters each one and sets the field back to null.
        if (audioReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            iFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
    
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, iFilter);
            }
        }

        if (downloadReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            iFilter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
    
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                broadcastManager.registerReceiver(downloadReceiver, iFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter iFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            iFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            iFilter.addCategory(Intent.CATEGORY_DEFAULT);
    
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, iFilter);
            }
        }
        
        refreshPlayerUi();
    }

    /**
     * Undoes what onStart set up, first the services and then the receivers, and clears the fields
     * so the next onStart binds and registers again.
     */
    public void onStop() {
        super.onStop();
        
        // Runs while cacheService still refers to the bound service, before the unbind below
        // clears it.
        AudioCacheService.release(this, cacheService);

        // serviceBindRequested alone is enough to unbind, which covers a bind whose connection
        // never delivered a service.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);

            serviceBound = false;
            serviceBindRequested = false;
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

        // Cleared so the lazy lookups find these views again after a restart.
        statusText = null;
        seekBar = null;
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Saves trackIndex, even when it is -1, for onCreate to restore.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putInt("Track", trackIndex);
    }

    /**
     * Keeps the four items whose visibility depends on playback and cache state. When share is
     * enabled the share item is pinned and given its icon; otherwise it is removed from the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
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
     * Recomputes visibility every time the menu is prepared. Goto appears only when the service
     * holds this playlist and the playlist's current index is a real track other than the one
     * shown; e.g. current index 3 with track 5 shown makes it visible.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isCurrent && currentIndex != -1 && currentIndex != trackIndex) {
                    gotoTrackItem.setVisible(true);
                } else {
                    gotoTrackItem.setVisible(false);
                }
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        
        // Download shows for a downloadable, uncached item whose status allows a download; Cancel
        // for such an item while it is QUEUED or DOWNLOADING; Delete for a downloadable, cached
        // item. With downloads disabled, or with no cache service or no playlist, all three are
        // hidden.
        if (downloadEnabled && cacheService != null && playlist != null) {
            final String uri = getCurrentItemUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isElligible = item != null && item.isDownloadable() && !cacheService.isCached(uri);
        
            if (downloadItem != null) {
                downloadItem.setVisible(isElligible && canDownload(uri));
            }
            
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isElligible && isQueuedOrDownloading(uri));
            }
            
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentItemUri()));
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
    
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent nextActivity;
        switch (item.getItemId())
        {
            // Shows the playlist's current track, or shows a toast when there is no current track
            // or no playlist.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;
            // Same download step as context item 12.
            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentItemUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentItemUri());
                }
                return true;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentItemUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentItemUri());
                    startService(intent);
                }
                return true;
            // Same rewind steps as context item 18.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isPlayingThisTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isPlaylistActive()) {
                    nextActivity = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(nextActivity);
                }
                return true;      
            // Builds the text as the title, then in parentheses whichever of artist, album and
            // parsed date exist, then the URI. Example: title "Ep 5", artist "Host", no album, a
            // parsable date gives "Ep 5 (Host, <date>) <uri>". When only an unparsable date exists
            // the parentheses stay empty, as in "Ep 5 () <uri>". Without a playlist the activity
            // title is sent; with a playlist but no item the message stays empty.
            case R.id.share:
            {
                String message = "";
                String podcastTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        String title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                // A date is added only when DateParser returns a Date; the raw
                                // string itself never goes into the message.
                                Date parsedDate;
                                if (hasDate) {
                                    parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this,
                                            parsedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                Date parsedDate;
                                if (hasDate) {
                                    parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this,
                                            parsedDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    title += DateUtils.formatDateTime(this,
                                        parsedDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            
                            title += ")";
                        }
                        message = title + " " + audioItem.uri;
                    }
                } else {
                    message = podcastTitle;
                }
                // The message is wrapped in the listening_to string and sent as text/plain to
                // whichever app handles ACTION_SEND.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
                startActivity(i);
                return true;
            }
            case R.id.preferences:
                nextActivity = new Intent(this, PodcastPreferences.class);
                startActivity(nextActivity);
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Stops the blink timer before the activity is destroyed.
     */
    public void onDestroy() {
        if (blinker != null) blinker.stop();
        super.onDestroy();
    }
    
    /**
     * Takes the playlist manager's current playlist when it has one, keeping the old playlist
     * otherwise, and shows the new intent's TRACK_INDEX; without that extra the current track
     * stays on screen. setIntent makes later getIntent calls return this intent.
     */
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            int index = -1;
            Playlist newPlaylist = Podcast_1604925374_3fe4896ae4_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            
            index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }
    
    /**
     * True when the bound service holds this playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index with the shown track and does not need the
     * service.
     */
    private boolean isOnCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * The strictest check: a bound service, the same playlist, and the service's currentIndex
     * equal to trackIndex.
     */
    private boolean isPlayingThisTrack() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == trackIndex;
    }
    
    /**
     * Marks the cache entry PAUSED before asking the service to pause, so the status stored for
     * this URI already reads paused.
     */
    private void pausePlayback() {
        if (isPlayingThisTrack()) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentItemUri(), CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            startService(intent);
        }
    }

    // Toggles the current time label to make it blink.
    private BlinkTimer blinker = new BlinkTimer(
        new Runnable() { public void run() {
            // blinkOn starts false, so the first tick hides the label and the next one shows it
            // again.
            if (timeCurrent != null) {
                timeCurrent.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        } }
    );
    
    /**
     * Self-rescheduling tick: while the service plays it reposts itself on the seek bar every 1000
     * ms, and once the service is only paused it updates a single time and stops. It moves the bar
     * only when the service is on this track; e.g. a position of 65000 sets the progress to 65000
     * and the label to formatMilliseconds(65000), while 0 or less shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null && audioService != null) {
                if (audioService.isPlaying() || audioService.isPaused()) {
                    boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSameTrack = isSamePlaylist && audioService.currentIndex == trackIndex;
                    if (isSameTrack) {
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
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * The start offset that playEpisode sends as SEEK_TO. It is the bar's progress, which can be a
     * stored position or one the user dragged to; 0 when there is no seek bar.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Returns the shown item's URI, or an empty string instead of null when there is no playlist
     * or no item, so callers can pass it on without a null check.
     */
    private String getCurrentItemUri() {
        String uri = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                uri = item.uri;
            }
        }
        return uri;
    }
    
    /**
     * Follows the same visibility rules as onPrepareOptionsMenu but changes only items whose
     * visibility differs and invalidates the menu only then, so frequent broadcasts do not rebuild
     * it each time. Here Cancel follows DOWNLOADING alone rather than QUEUED as well.
     */
    private void updateMenuItems() {
        // Without a cache service or a playlist all three download items are hidden.
        if (cacheService == null || playlist == null) {
            boolean menusDirty = false;
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menusDirty = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menusDirty = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menusDirty = true;
            }
            
            if (menusDirty) {
                supportInvalidateOptionsMenu();
            }
            return;
        }
        
        boolean menusDirty = false;

        final String uri = getCurrentItemUri();
        AudioItem item = playlist.getItem(trackIndex);
        boolean isElligible = item != null && item.isDownloadable() && !cacheService.isCached(uri);
        
        if (downloadItem != null) {
            boolean oldVisible = downloadItem.isVisible();
            boolean newVisible = isElligible && canDownload(uri);
            if (oldVisible != newVisible) {
                downloadItem.setVisible(newVisible);
                menusDirty = true;
            }
        }
        
        if (cancelDownloadItem != null) {
            boolean oldVisible = cancelDownloadItem.isVisible();
            boolean newVisible = isElligible && isDownloading(getCurrentItemUri());
            if (oldVisible != newVisible) {
                cancelDownloadItem.setVisible(newVisible);
                menusDirty = true;
            }
        }
        
        if (deleteItem != null) {
            boolean oldVisible = deleteItem.isVisible();
            boolean newVisible = item != null && item.isDownloadable() && cacheService.isCached(getCurrentItemUri());
            if (oldVisible != newVisible) {
                deleteItem.setVisible(newVisible);
                menusDirty = true;
            }
        }

        if (menusDirty) {
            supportInvalidateOptionsMenu();
        }
    }
    
    /**
     * True unless the URI is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and false when no cache
     * service is bound. NONE, PAUSED, STREAMING, ERROR and CANCELLED all allow a download.
     */
    private boolean canDownload(String uri) {
        if (cacheService == null) return false;

        CacheStatus status = cacheService.getStatus(uri);
        return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
               status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
    }

    /**
     * Used for the Cancel entries; false without a cache service.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (cacheService == null) return false;

        CacheStatus status = cacheService.getStatus(uri);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }
    
    private boolean isDownloading(String uri) {
        if (cacheService == null) return false;
        
        CacheStatus status = cacheService.getStatus(uri);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * Goto is shown only when the service holds this playlist and the playlist's current index
     * differs from the shown track; the menu is invalidated only when visibility actually changes.
     */
    private void updateGotoMenuItem() {
        if (gotoTrackItem != null) {
            boolean oldVisible = gotoTrackItem.isVisible();
            boolean newVisible = audioService != null && trackIndex != -1 && isPlaylistActive() && !isOnCurrentTrack();
            if (oldVisible != newVisible) {
                gotoTrackItem.setVisible(newVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the service's current state to the buttons, seek bar, blinker and status text, using
     * the same per-state steps as the STATE_CHANGED handling in AudioServiceReceiver; loadTrack
     * calls it last.
     */
    private void updatePlaybackState() {

        if (audioService == null) return;

        updatePlayPauseButtons(audioService.isPlaying());
        
        PlaybackState status = audioService.getState();

        // Playing shows the cache status of this URI, such as DOWNLOADED, and falls back to
        // PLAYING only when the cache reports NONE.
        if (status == PlaybackState.Playing) {
            refreshPlayerUi();
            startProgressUpdates();
            updateStatusText(resolveCacheStatus(getCurrentItemUri(), CacheStatus.PLAYING));
        } else if (status == PlaybackState.Paused) {
            stopProgressUpdates();
            updateStatusText(CacheStatus.PAUSED);
        } else if (status == PlaybackState.Stopped) {
            resetSeekBar();
            startProgressUpdates();
            updateStatusText(resolveCacheStatus(getCurrentItemUri(), CacheStatus.STOPPED));
        } else if (status == PlaybackState.Preparing) {
            startProgressUpdates();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable()) {
                    if (cacheService == null || !cacheService.isCached(item.uri)) {
                        showStatus(getString(R.string.buffering));
                    }
                }
            }
        }
    }
    
    /**
     * Chooses how to play the shown item, in this order: a local file or asset plays directly;
     * live streams and non-downloadable items stop here; without a cache service a toast is shown;
     * a cached item plays from the cache; STREAM mode streams; otherwise the item is downloaded
     * when its status allows. Every play path sends the bar position as SEEK_TO and stores it in
     * the cache service when one exists.
     */
    private void playEpisode(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) return;
        
        // The bound service is given this playlist, the player type value 2 that the receivers and
        // the service connection test for, and autoplay before any PLAY intent goes out.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        
        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) return;
        
        if (item.isLocalFile() || item.isAsset()) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            if (cacheService != null) {
                cacheService.setPosition(item.uri, seekTo);
            }
            // The status is set before the service confirms anything; later STATE_CHANGED
            // broadcasts overwrite it.
            updateStatusText(CacheStatus.PLAYING);
            startAudioIntent(intent);
            return;
        }
        
        if (item.isLiveStream() || !item.isDownloadable()) return;
        
        if (cacheService == null) {
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            return;
        }
        
        if (cacheService.isCached(item.uri)) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            cacheService.setPosition(item.uri, seekTo);
            // Shows STREAMING only when the service is on this URI and streaming it, and PLAYING
            // otherwise.
            updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ?
                    CacheStatus.STREAMING : CacheStatus.PLAYING);
            startAudioIntent(intent);
        } else if (playerType == PlayerType.STREAM) {
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            int seekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
            cacheService.setPosition(item.uri, seekTo);
            // This is the inverse of the cached case. It reads PLAYING when the service plays this
            // track from a local file and STREAMING otherwise.
            updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ?
                    CacheStatus.PLAYING : CacheStatus.STREAMING);
            startAudioIntent(intent);
        } else if (canDownload(item.uri)) {
            String uri = item.uri;
            if (uri != null && uri.length() > 0) {
                if (StorageUtils.isStorageAvailable()) {
                    cacheService.setPosition(item.uri, getSeekPosition());
                    if (!cacheService.download(uri, true)) {
                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Plays in the preferred mode; set on the play button and, while nothing plays, on
     * buttonsView.
     */
    final class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            playEpisode(playMode);
            getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
        }
    }

    /**
     * Set on the pause button and, while this track plays, on buttonsView.
     */
    final class PauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            pausePlayback();
        }
    }

    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    
    /**
     * Looks up the seek bar if needed; the time label goes back to "0:00" even when no seek bar
     * exists.
     */
    private void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Shows the item at newIndex. An index with no item is ignored; otherwise trackIndex is
     * committed, the header texts are filled, and then status, download bar, duration, stored
     * position, menus and playback state are derived again in that order.
     */
    private void loadTrack(int newIndex) {
        if (playlist == null) return;
        
        AudioItem audioItem = playlist.getItem(newIndex);
        if (audioItem == null) return;

        trackIndex = newIndex;
        
        String title = audioItem.title;
        String desc = audioItem.description;
        
        String publishDate = "";
        // A date that parses is shown as an abbreviated time span relative to now; one that does
        // not parse is shown as it was given.
        if (audioItem.date != null && audioItem.date.length() > 0) {
            Date parsedDate = DateParser.parse(audioItem.date);
            Date currentDate = new Date();
            if (parsedDate != null) {
                CharSequence charSequence = DateUtils.getRelativeTimeSpanString(
                        parsedDate.getTime(), currentDate.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE |
                        DateUtils.FORMAT_ABBREV_MONTH);
                publishDate = charSequence.toString();
            } else {
                publishDate = audioItem.date;
            }
        }

        // Update the ui elements.
        
        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
        
        TextView trackText = (TextView)findViewById(R.id.track_text);
        // Example: trackIndex 0 in a 12-item playlist passes 1 and 12 to x_of_y.
        if (trackIndex != -1 && playlist != null) {
            String trackNumberText = getString(R.string.x_of_y,
                (trackIndex + 1), playlist.size());
            if (trackText != null) {
                trackText.setText(trackNumberText);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }
        
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (publishDate != null && publishDate.length() > 0) {
            if (dateText != null) {
                dateText.setText(publishDate);
                dateText.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateText != null) {
                dateText.setVisibility(View.GONE);
            }
        }

        TextView descText = (TextView)findViewById(R.id.description_text);
        if (descText != null) {
            // A null description shows no_description; an empty one is shown empty.
            if (desc == null) desc = getString(R.string.no_description);
            descText.setText(desc);
        }
        
        String author = "";
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        if (author.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(author);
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
        
        // The download bar stays only while this item is DOWNLOADING, so a bar left over from the
        // previous track is hidden.
        updateCacheStatus(audioItem.uri);
        if (getCacheStatus(audioItem.uri) != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // The duration is multiplied by 1000 for the bar; e.g. 90 gives a max of 90000, the same
        // scale as the positions passed to formatMilliseconds. A duration of 0 or less leaves the
        // previous total and max unchanged.
        if (audioItem.duration > 0) {
            setTotalTime(FormatUtils.formatDuration(audioItem.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(audioItem.duration * 1000);
            }
        }
        // Restores the stored position; updatePlaybackState below calls refreshPlayerUi when the
        // service is playing, and that replaces it with the live position if the service is
        // prepared on this track.
        restoreDownloadProgress(audioItem.uri);

        // These read trackIndex, so they have to run after it was committed above.
        updateGotoMenuItem();
        updateMenuItems();
        updatePlaybackState();

        getString(R.string.Podcast_1604925374_3fe4896ae4_activity_title);
        String siteName = "Podcast (" + ActivityUtils.getActivityTitle(this, categoryId) + ")";
    }
    
    /**
     * A null or empty URI never matches.
     */
    private boolean isCurrentTrack(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentItemUri());
    }

    /**
     * NONE when no cache service is bound.
     */
    private CacheStatus getCacheStatus(String uri) {
        return cacheService != null ? cacheService.getStatus(uri) : CacheStatus.NONE;
    }
    
    /**
     * Example: NONE with fallback PLAYING gives PLAYING; DOWNLOADED stays DOWNLOADED whatever the
     * fallback.
     */
    private CacheStatus resolveCacheStatus(String uri, CacheStatus fallback) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        }
        return status != CacheStatus.NONE ? status : fallback;
    }
    
    /**
     * Writes free text such as buffering, byte counts or error messages, whereas updateStatusText
     * writes the label of a status.
     */
    private void showStatus(String statusText) {
        if (this.statusText == null) {
            this.statusText = (TextView)findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(statusText);
        }
    }

    /**
     * STOPPED and READY clear the label; any other status shows its localized label.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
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
     * Nothing changes without a cache service.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(uri);
            updateStatusText(status);
        }
    }

    /**
     * Sets the seek bar and time from the cache service's stored progress. A value of 0 or less
     * puts them back to the start.
     */
    private void restoreDownloadProgress(String uri) {
        // Without a cache service the bar is left as it is.
        if (cacheService != null) {
            int cachedProgress = cacheService.getPosition(uri);
            if (cachedProgress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(cachedProgress);
                    setCurrentTime(FormatUtils.formatMilliseconds(cachedProgress));
                }
            } else {
                resetSeekBar();
            }
        }
    }
    
    /**
     * Looks up the progress bar lazily; does nothing when the layout has none.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total); 
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }
    
    private void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current); 
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }
    
    /**
     * Lazy lookup that returns null when the layout has no seekbar, so callers check the result.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Shows exactly one of play and pause and points buttonsView's click at the matching action,
     * so a tap on the area pauses while playing and plays otherwise.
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
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * -1 takes the text color of the theme that the toolbar_theme attribute refers to; when that
     * attribute resolves to 0 the previous tintColor is kept. SRC_IN paints the icons in the tint
     * while keeping their shape.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int resID = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resID != 0) {
                tintColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resID));
            }
        } else {
            tintColor = color;
        }
        
        ImageView view = (ImageView)findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;
        
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        
        textView = (TextView)findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        textView = (TextView)findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }

        textView = (TextView)findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
    }
    
    /**
     * Syncs the seek bar with the service when the service is prepared on this track, otherwise
     * with the position stored in the cache, and installs the seek listener again. Without a seek
     * bar or a bound service it does nothing.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isContext = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isCurrent = isContext && audioService.currentIndex == trackIndex;
            // Live case: the max comes from the service duration, the bar and both labels are set,
            // and the 1000 ms progress ticks start if the service is playing.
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
                int currentDuration = audioService.getDuration();
                setTotalTime( currentDuration > 0 ?
                        FormatUtils.formatMilliseconds(currentDuration) : "0:00");

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                // Idle case: show the position stored for this URI, e.g. 30000 after leaving
                // partway through, or 0.
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (cacheService != null && item != null) {
                    int cachedProgress = cacheService.getPosition(item.uri);
                    if (cachedProgress > 0) {
                        seekBar.setProgress(cachedProgress);
                        setCurrentTime(FormatUtils.formatMilliseconds(cachedProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // A user drag seeks the service only when it is on this track; in every case the label
            // and the stored cache position follow the drag, so a later play starts there through
            // getSeekPosition.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean isContext = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrent = isContext && audioService.currentIndex == trackIndex;
                        if (isCurrent) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentItemUri(), progress);
                        }
                    }
                }
            
                public void onStartTrackingTouch(SeekBar arg0) { }
            
                public void onStopTrackingTouch(SeekBar arg0) { }
            });
            
            // Play shows unless the service is playing this very track.
            updatePlayPauseButtons(isCurrent && audioService.isPlaying());
        }
    }
    
    /**
     * Only stops the blink timer; progressUpdater ends on its own once the service stops playing.
     */
    private void stopProgressUpdates() {
        if (blinker != null) blinker.stop();
    }
    
    /**
     * Starts the blink timer only after the time label has been found, and makes the label
     * visible.
     */
    private void startProgressUpdates() {
        if (blinker != null && timeCurrent != null) {
            blinker.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    private LocalBroadcastManager broadcastManager;
    
    /**
     * On connect, playlists are reconciled. With a local playlist it is loaded into an empty
     * service, the service's copy is adopted when both match, or it replaces a service playlist
     * that is not Preparing, Playing or Paused. Without a local playlist, the service's playlist
     * is adopted when its player type is 2 and it names this activity class.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            WeakBinder weakBinder = (WeakBinder)binder;
            audioService = (AudioService)weakBinder.reference.get();
            // When the reference yields null, serviceBound stays false; onStop still unbinds
            // because serviceBindRequested is set.
            if (audioService == null) return;

            serviceBound = true;

            refreshPlayerUi();

            if (playlist != null) {
                Playlist tempPlaylist = audioService.getPlaylist();
                if (tempPlaylist == null || tempPlaylist.size() == 0) {
                    // The player has nothing loaded, so hand it our playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    if (playlist.isSamePlaylist(tempPlaylist)) {
                        // The player holds the same playlist; use its copy.
                        playlist = tempPlaylist;
                    } else {
                        PlaybackState status = tempPlaylist.state;
                        if (status == PlaybackState.Preparing ||
                                status == PlaybackState.Playing ||
                                status == PlaybackState.Paused) {
                            // Another playlist is active; leave it loaded.
                        } else {
                            // The player's playlist is stopped, so replace it with ours.
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
                        }
                    }
                }
                // The goto item depends on the service's playlist, so the menu is rebuilt.
                supportInvalidateOptionsMenu();
                
                if (audioService != null) {
                    // When the service is paused on this track, the blinker is stopped, as the
                    // Paused handling in updatePlaybackState does.
                    if (playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == PlaybackState.Paused) {
                        AudioItem item = playlist.getCurrentItem();
                        if (item != null && item.isSameAs(audioService.getCurrentItem())) {
                            stopProgressUpdates();
                        }
                    }
                }
            } else {
                Playlist tempPlaylist = audioService.getPlaylist();
                if (tempPlaylist != null && tempPlaylist.size() > 0)
                {
                    // Adopt the player's playlist if it belongs to this activity.
                    if (audioService.getPlayerType() == 2) {
                        String myTemplate = Podcast_1604925374_3fe4896ae4_Episode.this.getClass().getName();
                        // Matches the exact class name, or a class name that contains the
                        // playlist's activityName.
                        if (myTemplate.equals(tempPlaylist.activityClassName) ||
                                myTemplate.contains(tempPlaylist.activityName)) {
                            playlist = tempPlaylist;
                            loadTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        // serviceBindRequested stays set, so onStop still unbinds the connection.
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            audioService = null;
        }
    };

    /**
     * After connecting, the cache merges and deletes audio_cache.dat and switches to this
     * podcast's cache file. It then shows the item's status, the stored position unless the
     * service is on this track, and updates the download menu items.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
                WeakBinder weakBinder = (WeakBinder)binder;
                cacheService = (AudioCacheService)weakBinder.reference.get();
                cacheServiceBound = true;
                
                if (cacheService == null) return;
                
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604925374_3fe4896ae4_cache.dat");

                if (playlist == null) return;

                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    updateCacheStatus(item.uri);
                    
                    boolean isSamePlaylist = audioService != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isSameTrack = isSamePlaylist &&
                            audioService.currentIndex == trackIndex;
                    // When the service is on this track, refreshPlayerUi's live position is kept
                    // instead of the stored one.
                    if (!isSameTrack) {
                        restoreDownloadProgress(item.uri);
                    }
                }

                updateMenuItems();
            }

        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Handles cache broadcasts; every branch except LOADED acts only on the URI of the shown item.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        public void onReceive(final Context context, Intent intent)
        {
            String action = intent.getAction();
            
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // A load of either cache file can change which items are cached, so the menus are
                // worked out again.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604925374_3fe4896ae4_cache.dat"))) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUri())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUri())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    updateStatusText(CacheStatus.DOWNLOADED);
                    // The service's current position is stored together with DOWNLOADED. Without
                    // an audio service on this track, only the status is set.
                    if (uri != null && cacheService != null && playlist != null) {
                        int seekPos = -1;
                        if (isPlayingThisTrack()) {
                            seekPos = audioService.getPosition();
                        }
                        // -1 means no audio service on this track to read a position from.
                        if (seekPos != -1) {
                            cacheService.setPositionAndStatus(uri, seekPos, CacheStatus.DOWNLOADED);
                        } else {
                            cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUri())) {
                    showStatus(context.getString(R.string.status_deleted));
                    // After 1500*3 = 4500 ms the deleted message gives way to the live playback
                    // status or, with nothing playing or paused, to the cache status, and the
                    // menus are refreshed.
                    if (handler != null) {
                        final int delay = 1500*3;
                        handler.postDelayed(new Runnable() { public void run() {
                            if (audioService != null) {
                                if (audioService.isPlaying()) {
                                    updateStatusText(CacheStatus.PLAYING);
                                } else if (audioService.isPaused()) {
                                    updateStatusText(CacheStatus.PAUSED);
                                } else {
                                    if (cacheService != null) {
                                        updateStatusText(cacheService.getStatus(getCurrentItemUri()));
                                    }
                                }
                            } else {
                                if (cacheService != null) {
                                    updateStatusText(cacheService.getStatus(getCurrentItemUri()));
                                }
                            }
                            updateMenuItems(); 
                        } }, delay);
                    }
                    
                    Toast.makeText(Podcast_1604925374_3fe4896ae4_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentItemUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        showStatus(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(getCurrentItemUri())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusName != null) {
                        // STATUS must be the exact name of a CacheStatus constant, because valueOf
                        // throws IllegalArgumentException for any other string.
                        CacheStatus status = CacheStatus.valueOf(statusName);
                        updateStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Progress, cancel and error events from the file downloader, each applied only to the shown
     * item.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        public void onReceive(final Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentItemUri())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    // Known size: the status shows progress of total and the bar stays visible
                    // until progress reaches total, e.g. 500 of 1000 shows it and 1000 of 1000
                    // hides it. When the total is 0 or missing, only the byte count so far is
                    // shown.
                    if (totalBytes > 0L) {
                        showStatus(FormatUtils.formatByteRange(context, progressBytes, totalBytes,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progress = FormatUtils.toIntExact(progressBytes);
                        int total = FormatUtils.toIntExact(totalBytes);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(total);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        showStatus(FormatUtils.formatByteSize(context, progressBytes,
                                context.getString(R.string.downloading_x_bytesize)));
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentItemUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentItemUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        showStatus(context.getString(R.string.error_message, errorMessage));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Player events: state, position, track change and error.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                
                int playerType = intent.getIntExtra(
                        "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra(
                        "com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                
                // The state is applied only for player type 2, with a playlist whose current index
                // is the shown track and whose current item matches the broadcast's item; any
                // other broadcast resets the bar, shows Play and keeps the time blinking.
                boolean isPodcast = playerType == 2;
                boolean isSamePlaylist = playlist != null;
                boolean isSameIndex = playlist != null && playlist.getCurrentIndex() == trackIndex;
                boolean isSameItem = playlist != null && currentItem != null && currentItem.isSameAs(playlist.getCurrentItem());
                if (isPodcast && isSamePlaylist && isSameIndex && isSameItem) {
                    // STATE must be the name of a PlaybackState constant; valueOf throws for any
                    // other string and for null.
                    PlaybackState stateValue = PlaybackState.valueOf(state);
                    updatePlayPauseButtons(stateValue == PlaybackState.Playing);
                    if (stateValue == PlaybackState.Playing) {
                        refreshPlayerUi();
                        startProgressUpdates();
                        updateStatusText(resolveCacheStatus(getCurrentItemUri(), CacheStatus.PLAYING));
                    } else if (stateValue == PlaybackState.Paused) {
                        stopProgressUpdates();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if (stateValue == PlaybackState.Stopped) {
                        resetSeekBar();
                        startProgressUpdates();
                        updateStatusText(resolveCacheStatus(getCurrentItemUri(), CacheStatus.STOPPED));
                    } else if (stateValue == PlaybackState.Preparing) {
                        startProgressUpdates();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null && item.isDownloadable()) {
                                if (cacheService == null || !cacheService.isCached(item.uri)) {
                                    showStatus(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    
                    // Only Playing refreshes the goto item.
                    if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startProgressUpdates();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Positions for the shown track move the bar and the label and are stored in the
                // cache service under the file URI, so they survive a restart.
                if (isCurrentTrack(file)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(file, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track only while it holds this playlist; the
                // index already shown is ignored.
                if (index != trackIndex && isPlaylistActive()) {
                    loadTrack(index);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error status is shown only while the service is bound.
                if (audioService != null) {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }
}
