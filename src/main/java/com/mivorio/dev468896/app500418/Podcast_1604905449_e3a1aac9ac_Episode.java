/*
 * Shows one podcast episode from a playlist and controls its playback and its offline copy through
 * two bound services: an audio service and an audio cache service. onStart picks the playlist and
 * the selected track, binds both services and registers three local broadcast receivers; onStop
 * undoes all of it and drops cached view references. The two connection callbacks match this
 * screen's playlist against the audio service's playlist. The receivers turn playback, position,
 * download and cache events into seek bar, button, status text and menu changes, and most of them
 * ignore events for any URI other than the selected one. User actions go to the services by direct
 * call when bound, or otherwise by startService intents. Almost every method keys on
 * selectedIndex, either directly or through getSelectedUri.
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

public class Podcast_1604905449_e3a1aac9ac_Episode extends MivorioActivity {

    /**
     * Static, so one value is shared by every instance. It gates the download entries in both the
     * context menu and the options menu, and nothing here changes it.
     */
    private static boolean allowCacheDownload = true;

    /**
     * Shared by all instances; isAdEnabled asks it about this screen with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Becomes true only once onServiceConnected has turned the binder into a live service. onStop
     * and onServiceDisconnected clear it.
     */
    private boolean audioBound;
    /**
     * Set before bindService is called, so a second onStart while the connection is still pending
     * does not bind twice. onStop also uses it to unbind a bind that never completed.
     */
    private boolean audioBindRequested;
    /**
     * Taken from the weak reference inside the binder. It is null while unbound or when that
     * reference has been cleared, so callers test it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloadReceiver;
    /**
     * Same pattern as audioBound, but for the cache service.
     */
    private boolean cacheServiceBound;
    /**
     * Same pattern as audioBindRequested: it stops repeated bind requests while the cache
     * connection is pending.
     */
    private boolean cacheServiceBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * The visibility the next blink tick applies to the current-time text; each tick flips it.
     */
    private boolean blinkVisible;
    private int headerColor;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * -1 means not looked up yet. onCreate resolves it once, and showTrack reads it.
     */
    int activityIndex = -1;
    /**
     * May be replaced by the audio service's own Playlist object when both describe the same
     * playlist, so that the current index stays shared with the service.
     */
    private Playlist playlist;
    /**
     * -1 means no track is selected. It is saved and restored under the key "Track" and drives
     * getSelectedUri.
     */
    private int selectedIndex = -1;
    /**
     * The four menu item fields are filled in onCreateOptionsMenu and stay null until the menu
     * exists, so every visibility update checks them first.
     */
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareEnabled = true;
    /**
     * Stays STREAM until onStart reads the preference. playSelectedTrack uses it to choose between
     * streaming and download-then-play for remote items.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private ProgressBar downloadProgress;
    /**
     * Created with the activity's thread, so delayed runnables posted to it, such as the status
     * restore after a delete, run on the UI thread.
     */
    private final Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusText;
    /**
     * Default ARGB text and icon tint; applyTheme overwrites it.
     */
    private int textColor = 0xdfffffff;
    /**
     * A single instance of each listener is reused, and setPlayButtonState swaps which one the
     * shared buttons view calls.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Matches this screen's playlist against the audio service's playlist once the bind completes,
     * then refreshes the seek bar, menu and blink state.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Called when the connection with the audio service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Get the service instance from the binder
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            // A cleared weak reference leaves audioBound false, so the UI behaves as unbound.
            if (audioService == null)
                return;
            audioBound = true;
            // Refreshes progress before any playlist matching, using whatever the service is doing
            // right now.
            updateSeekBar();
            if (playlist != null) { // If we have a playlist, use that
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) { // The playlist of the audio service has items
                    // Same playlist: this screen adopts the service's object so both read and move
                    // the same current index.
                    if (playlist.isSamePlaylist(servicePlaylist)) { // If the services has our playlist, use it
                        playlist = servicePlaylist;
                    } else if (!((servicePlaylist.state == PlaybackState.Preparing) || (servicePlaylist.state == PlaybackState.Playing) || (servicePlaylist.state == PlaybackState.Paused))) {
                        audioService.setPlaylist(playlist);
                        // Player type 2 is the value this screen sends in every play and start
                        // intent and accepts in state broadcasts.
                        audioService.playerType = 2;
                    }
                } else { // The playlist of the audio service is empty - send ours
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                // Forces onPrepareOptionsMenu to run again now that audioService is set, so the
                // go-to-current item can appear.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    // When the selected track is the service's current one and the service is
                    // paused, stopBlink starts the blink timer, so the position flashes while
                    // paused.
                    if ((playlist.getCurrentIndex() == selectedIndex) && (audioService.state == PlaybackState.Paused)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            AudioItem serviceAudioItem = audioService.getCurrentItem();
                            if (currentItem.isSameAs(serviceAudioItem))
                                stopBlink();
                        }
                    }
                }
            } else { // If we don't have a playlist, copy the audio service playlist
                // Without its own playlist, this screen adopts the service's playlist only when it
                // has items, player type 2, and an activity class name that equals this class's
                // name or is contained in it.
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() > 0)) { // The playlist of the audio service has items
                    if (audioService.getPlayerType() == 2) { // The audio service uses the same player type
                        String className2 = Podcast_1604905449_e3a1aac9ac_Episode.this.getClass().getName();
                        if (className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName)) {
                            playlist = servicePlaylist;
                            // Displays whichever track the service currently holds, so the screen
                            // opens on the track being played.
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        // Called when the connection to the audio service is lost
        public void onServiceDisconnected(ComponentName className) {
            // audioBindRequested stays set, so onStart does not issue a new bind while the system
            // may restore this one; onStop still unbinds it.
            audioBound = false;
            audioService = null;
        }
    };

    /**
     * Once bound, selects the cache files for this podcast and loads the selected track's stored
     * status and position.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Called when the connection with the audio cache service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Get the service instance from the binder
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            // Set before the null check, so onStop unbinds even when the weak reference came back
            // empty.
            cacheServiceBound = true;

            if (audioCacheService != null) {
                // Load the caches
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604905449_e3a1aac9ac_cache.dat");
                // Display info about the current selected track
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        refreshCacheStatus(audioItem.uri);
                        // If we have a service and it has track info, don't bother looking up the values
                        boolean useServiceValues = (audioService != null) &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                (audioService.currentIndex == selectedIndex);
                        // Get cached progress value if service isn't using it
                        if (!useServiceValues) {
                            refreshCacheProgress(audioItem.uri);
                        }
                    }
                    // Download, cancel and delete visibility depend on the cache service, which
                    // has only now become available.
                    updateMenuItems();
                }
            }
        }

        // Called when the connection to the audio cache service is lost
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Each tick flips the current-time text between visible and invisible. The tick rate belongs
     * to BlinkTimer.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeView != null) {
                // blinkVisible is read before it is flipped, so successive ticks alternate.
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second for the position of the selected track and reschedules
     * itself only while the service is playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if ((seekBar != null) && (audioService != null)) {
                // Paused still gets one refresh, so the frozen position is shown, but it does not
                // reschedule.
                if (audioService.isPlaying() || audioService.isPaused()) {
                    // Only update when the selected track is the one being played
                    boolean updateProgress = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == selectedIndex);
                    if (updateProgress) {
                        int position = audioService.getPosition();
                        // Positions are milliseconds. Zero or a negative value shows the start,
                        // "0:00".
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        // Posting on the seek bar ties the callback to that view. The chain ends
                        // as soon as playback is not running, and updateSeekBar starts it again.
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        // Resource array of activity classes, read by the base class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads depend on the shared helper's setting for the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Banner goes into contentAdLayout after the base class has loaded its own ads.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    protected final void applyColors(int color, int textColor) {
        // -1 means keep the current header colour. textColor is passed to applyTheme as it is,
        // where -1 means read the colour from the toolbar theme.
        if (color != -1) {
            headerColor = color;
            // Paints both the controls bar and the episode header with the same colour. Each is
            // skipped when its view is absent from the layout.
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(headerColor);
            LinearLayout episodeHeader = findViewById(R.id.episode_header);
            if (episodeHeader != null)
                episodeHeader.setBackgroundColor(headerColor);
        }
        applyTheme(textColor);
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly, then lets the default back handling run.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers registered through this manager receive only broadcasts sent inside this app
        // process.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);

        // The controls stub is given the episode_controls layout before inflating. NO_ID leaves
        // the inflated root with the id declared in that layout.
        ViewStub musicControlsStub = findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.episode_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            // Collapses the stub area when inflation yields no view.
            if (musicControls == null)
                musicControlsStub.setVisibility(View.GONE);
        }

        // Looked up once; each button is registered for context menus, so a long press reaches
        // onCreateContextMenu.
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Resolved once per instance, since the field keeps its value once set.
        if (activityIndex == -1)
            activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604905449_e3a1aac9ac");

        if (savedInstanceState != null) {
            // Restores the index saved under "Track". The track is shown here only if a playlist
            // is already present; otherwise onStart shows it after fetching the playlist.
            selectedIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (selectedIndex != -1)
                    showTrack(selectedIndex);
            }
        }

        // With a playlist but no selection, the TRACK_INDEX extra decides the track. The playlist
        // manager's current list replaces the field before showing it.
        if ((playlist != null) && (selectedIndex == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604905449_e3a1aac9ac_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        // Load an ad
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 makes applyTheme take the text colour from the toolbar theme.
        applyTheme(-1);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // Stored so that a later onStart reading getIntent sees the new extras.
            setIntent(intent);
            Playlist p = Podcast_1604905449_e3a1aac9ac_PlaylistManager.getCurrentPlaylist();
            if (p != null)
                playlist = p;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                showTrack(index);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the selected index is saved; the playlist is fetched again from the manager.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", selectedIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show the current playlist track
        if (playlist == null)
            playlist = Podcast_1604905449_e3a1aac9ac_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
            int index;
            // An existing selection takes priority over the launch intent, so returning to the
            // screen keeps the track the user moved to.
            if (selectedIndex != -1) {
                index = selectedIndex;
                showTrack(index);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                        showTrack(index);
                }
            }
        }

        // Get the player type preference
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service if we're not already bound to it
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null, getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to the audio cache service if we're not already bound to it
        if (!cacheServiceBound && !cacheServiceBindRequested) {
            // Set before binding so that repeated onStart calls issue only one bind.
            cacheServiceBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // Start the service so that when the last bind is removed, the service doesn't terminate
            startService(cacheIntent);
            // Bind to the service so we can use it
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (audioCacheService != null) {
                // Load the caches
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604905449_e3a1aac9ac_cache.dat");
            }
        }

        // Register for audio service broadcasts
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            // The category matches the default category carried by these broadcasts.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // Register for download broadcasts
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                localBroadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }

        // Register for audio cache broadcasts
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        // If the audio service is not yet bound, this only looks up the seek bar. The connection
        // callback calls it again once bound.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save the audio cache
        AudioCacheService.release(this, audioCacheService);

        // Release the audio service
        if (audioBound || audioBindRequested) {
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        // Release the audio cache service
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
            audioCacheService = null;
        }

        // Unregister for audio service broadcasts
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister for download broadcasts
        if (downloadReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        // Unregister for audio cache broadcasts
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Drops these view references; the lazy getters and updateSeekBar look them up again after
        // a restart.
        statusText = null;
        seekBar = null;
    }

    @Override
    public void onDestroy() {
        // Stops the blink runnable from touching currentTimeView after the activity is gone.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The header title is set before any check, so a menu is shown even when neither service
        // is ready.
        if (menu == null)
            return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // No items beyond the title until both the cache service and a playlist are present.
        if ((audioCacheService != null) && (playlist != null)) {
            AudioItem audioItem = playlist.getItem(selectedIndex);
            // Remote, uncached items get the download, stream and transport items. Cached or local
            // items go to the play, pause and stop branch.
            if ((audioItem != null) && audioItem.isRemote() && (!audioCacheService.isCached(getSelectedUri()))) {
                // Add the download menu items if allowed
                if (allowCacheDownload) {
                    if (isDownloadable(getSelectedUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                }
                if (isQueuedOrDownloading(getSelectedUri()))
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                // Add the stream menu item if the file isn't streaming, downloading, downloaded, playing or paused
                String uri = getSelectedUri();
                CacheStatus cacheStatus;
                // cacheStatus is assigned inside the first comparison and reused by the others. A
                // status of NONE or QUEUED still offers streaming.
                boolean streamable = (audioCacheService != null) &&
                        ((cacheStatus = audioCacheService.getStatus(uri)) != CacheStatus.STREAMING) &&
                        (cacheStatus != CacheStatus.DOWNLOADING) &&
                        (cacheStatus != CacheStatus.DOWNLOADED) &&
                        (cacheStatus != CacheStatus.PLAYING) &&
                        (cacheStatus != CacheStatus.PAUSED);
                if (streamable)
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                // Pause and stop are offered only when the service holds this playlist at the
                // selected index.
                if (isSelectedTrackPlaying()) {
                    // Add the pause menu item if the track is being played
                    if (audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    // Add the stop menu item if the track is being played or paused
                    if (audioService.isPlaying() || audioService.isPaused())
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            } else { // Cached file
                if (audioService == null) {
                    // Add the play menu item if the track is not being played
                    if (!isSelectedTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                } else {
                    // Add the play menu item if the track is not being played
                    if (!isSelectedTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    // Pause only while playing; stop while playing or paused.
                    if (isSelectedTrackPlaying()) {
                        // Add the pause menu item if the track is being played
                        if (audioService.isPlaying())
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        // Add the stop menu item if the track is being played or paused
                        if (audioService.isPlaying() || audioService.isPaused())
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind appears whenever the seek bar is past zero, and that includes a stored
            // position loaded from the cache.
            if ((seekBar != null) && (seekBar.getProgress() > 0))
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            // Delete is offered for any cached copy of the selected URI.
            if (audioCacheService.isCached(getSelectedUri()))
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 17:
                // Stops only when the service holds this playlist, so another podcast's playback
                // is left running.
                if (isPlayingThisPlaylist()) { // If this playlist is playing, stop it
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 16:
                if (isSelectedTrackPlaying()) // If the selected track is playing, pause it
                    pauseTrack();
                return true;
            case 15:
                // Play the selected track streaming or downloaded whichever is available
                playSelectedTrack(playerType);
                getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                return true;
            case 14:
                // Play the selected track streaming
                playSelectedTrack(PlayerType.STREAM);
                getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                return true;
            // Seeks the service to 0 and zeroes the stored position of the playlist's current
            // item, which is the playing track and not necessarily the selected one. The seek bar
            // is reset only when the selected track is the playing one.
            case 18:
                if (isPlayingThisPlaylist()) { // If this playlist is playing, rewind
                    // Rewind the playback to the beginning
                    audioService.seekTo(0);
                    // Rewind the cached position to the beginning
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getCurrentItem();
                            if (audioItem != null) {
                                audioCacheService.setPosition(audioItem.uri, 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isSelectedTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            // Download then play. The pending intent reopens playback of the selected index once
            // the download finishes.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        // A fresh request code keeps each download's PendingIntent distinct, so
                        // one download's auto-play does not overwrite another's.
                        int requestCode = RequestCodes.next();
                        PendingIntent playPendingIntent = Podcast_1604905449_e3a1aac9ac.createPlayPendingIntent(this, playlist, selectedIndex, audioItem.title, requestCode);
                        // Bound: calls the service directly. Otherwise a DOWNLOAD intent carries
                        // the URI and the auto-play flag and intent.
                        if (audioCacheService != null) {
                            audioCacheService.download(getSelectedUri(), false, true, playPendingIntent);
                        } else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getSelectedUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                    }
                }
                return true;
            // Plain download with auto-play off, sent the same two ways as the download-and-play
            // item.
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getSelectedUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getSelectedUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancelling happens only through a bound cache service; there is no intent path for
            // it.
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getSelectedUri());
                }
                return true;
            // Deletes the cached copy directly, or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.delete(getSelectedUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getSelectedUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        goToCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // When sharing is enabled, the share item is forced into the action bar with its own icon;
        // otherwise it is removed from the menu.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide or show the go to current track menu item
        if (goToCurrentItem != null) {
            // Go-to-current is visible only when the service holds this playlist and its current
            // index is valid and differs from the selection. For example, current index 3 with
            // selection 1 shows it.
            if ((playlist != null) && (audioService != null)) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                goToCurrentItem.setVisible(playingPlaylist && (currentIndex != -1) && (currentIndex != selectedIndex));
            } else {
                goToCurrentItem.setVisible(false);
            }
        }
        // Download shows for a remote, uncached item whose status allows downloading. Cancel shows
        // while QUEUED or DOWNLOADING. Delete shows for a downloadable item that is cached.
        if (allowCacheDownload && (audioCacheService != null) && (playlist != null)) {
            String uri = getSelectedUri();
            AudioItem audioItem = playlist.getItem(selectedIndex);
            boolean enableDownload = (audioItem != null) && audioItem.isRemote() && (!audioCacheService.isCached(uri));
            if (downloadItem != null)
                downloadItem.setVisible(enableDownload && isDownloadable(uri));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(enableDownload && isQueuedOrDownloading(uri));
            if (deleteItem != null)
                deleteItem.setVisible((audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getSelectedUri()));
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
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.share:
                // Share text is the title, then optional details in parentheses, then the URI. For
                // example, title "Ep 5", artist "Host", album "Show" and an unparseable date give
                // "Ep 5 (Host, Show) <uri>".
                String text = "";
                String name = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if (audioItem != null) {
                        // Get track title
                        String trackTitle = audioItem.title;
                        // Form the track info
                        String trackArtist = audioItem.artist;
                        String trackAlbum = audioItem.album;
                        String pubDate = audioItem.date;
                        boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
                        boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
                        boolean hasDate = (pubDate != null) && (pubDate.length() > 0);
                        // Each present part adds ", part" after the first one. If only a date is
                        // present and it fails to parse, the text becomes "Ep 5 () <uri>".
                        if (hasArtist || hasAlbum || hasDate) {
                            trackTitle += " (";
                            if (hasArtist) {
                                trackTitle += trackArtist;
                                if (hasAlbum) {
                                    trackTitle += ", " + trackAlbum;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                trackTitle += trackAlbum;
                                if (hasDate) {
                                    Date date = DateParser.parse(pubDate);
                                    if (date != null) {
                                        trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(pubDate);
                                if (date != null) {
                                    trackTitle += DateUtils.formatDateTime(this, date.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            trackTitle += ")";
                        }
                        // add extras info and URI
                        trackTitle += " ";
                        // put URL
                        trackTitle += audioItem.uri;
                        text = trackTitle;
                    }
                    // With a playlist but no selected item, name becomes the empty string. Without
                    // a playlist, the screen title is kept.
                    name = text;
                }
                // Launch the intent
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The listening_to string wraps the name, and any app that accepts plain text can
                // receive it.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, name));
                startActivity(intent);
                return true;
            // Like the context stop item, this acts only when the service holds this playlist.
            case R.id.stop:
                // If this playlist is playing, stop it
                if (isPlayingThisPlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            // Same rewind steps as the context-menu rewind.
            case R.id.rewind:
                if (isPlayingThisPlaylist()) { // If this playlist is playing, rewind
                    // Rewind the playback to the beginning
                    audioService.seekTo(0);
                    // Rewind the cached position to the beginning
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getCurrentItem();
                            if (audioItem != null) {
                                audioCacheService.setPosition(audioItem.uri, 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isSelectedTrackPlaying()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            case R.id.goto_current_track:
                // Jumps to the playlist's current index. A toast explains when there is no current
                // track or no playlist.
                String message = null;
                if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                        return true;
                    } else {
                        message = getString(R.string.no_current_track);
                    }
                } else {
                    message = getString(R.string.error_no_playlist);
                }
                if (message != null) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                return true;
            // Same path as the context-menu download, without auto-play.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getSelectedUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getSelectedUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            // Cancelling needs a bound cache service; otherwise nothing happens.
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getSelectedUri());
                }
                return true;
            // Same direct or intent paths as the context-menu delete.
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getSelectedUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getSelectedUri());
                    startService(intent);
                }
                return true;
            case R.id.preferences:
                // Returning from this screen runs onStart, which reads the player-type preference
                // again.
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns audio service broadcasts into UI changes. Only state changes for this screen's
     * selected track update the buttons and status; other state changes reset the display to not
     * playing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // All of these must hold: player type 2, a playlist, an item in the broadcast, the
                // playlist's current index equal to the selection, and the broadcast item matching
                // that current item.
                if ((playerType == 2) &&
                        (playlist != null) &&
                        (currentItem != null) &&
                        (playlist.getCurrentIndex() == selectedIndex) &&
                        (currentItem.isSameAs(playlist.getCurrentItem()))) {
                    // valueOf throws if the extra is missing or names no PlaybackState constant.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    setPlayButtonState(playbackState == PlaybackState.Playing);
                    // resolveCacheStatus lets a stored cache status win over the playback status.
                    // For example, a downloaded track that starts playing shows DOWNLOADED rather
                    // than PLAYING.
                    CacheStatus cacheStatus = CacheStatus.NONE;
                    if (playbackState == PlaybackState.Playing) {
                        updateSeekBar();
                        // startBlink stops the blink timer and keeps the time visible while
                        // playing; stopBlink, used for Paused, starts the flashing.
                        startBlink();
                        cacheStatus = resolveCacheStatus(getSelectedUri(), CacheStatus.PLAYING);
                    } else if (playbackState == PlaybackState.Paused) {
                        stopBlink();
                        cacheStatus = CacheStatus.PAUSED;
                    } else if (playbackState == PlaybackState.Stopped) {
                        resetProgress();
                        startBlink();
                        cacheStatus = resolveCacheStatus(getSelectedUri(), CacheStatus.STOPPED);
                    } else if (playbackState == PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedIndex);
                            if ((audioItem != null) && audioItem.isRemote()) {
                                if ((audioCacheService == null) || (!audioCacheService.isCached(audioItem.uri))) {
                                    setStatusMessage(getString(R.string.buffering));
                                }
                            }
                        }
                        return;
                    } else {
                        // Any other state leaves the display as it is.
                        return;
                    }
                    updateStatusText(cacheStatus);
                    // Go-to-current visibility is checked again only when playback starts.
                    if (playbackState == PlaybackState.Playing)
                        updateGoToCurrentItem();
                } else {
                    // The broadcast concerns another track or playlist, so the selected track is
                    // shown stopped at zero.
                    resetProgress();
                    setPlayButtonState(false);
                    startBlink();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts name the file, which must match the selected URI. The
                // millisecond position goes to the seek bar, the time text and the stored cache
                // position.
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Only update when the file is the selected track
                boolean updateProgress = isCurrentTrack(file);
                if (updateProgress) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    // Update the position in the cache
                    if (audioCacheService != null)
                        audioCacheService.setPosition(file, position);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to its new track unless that track is already shown or the
                // service is playing another playlist.
                if ((trackIndex != selectedIndex) && isPlayingThisPlaylist())
                    showTrack(trackIndex);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Errors are shown only while bound to the audio service.
                if (audioService != null)
                    updateStatusText(CacheStatus.ERROR);
            }
        }
    }

    /**
     * Shows download progress and results for the selected URI only; broadcasts for other URIs are
     * ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getSelectedUri())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);

                    // With a known total, the bar's max is the total and it hides once progress
                    // reaches it. For example, 5,000,000 of 20,000,000 bytes shows a
                    // quarter-filled bar, and 20,000,000 of 20,000,000 hides it.
                    if (total > 0) {
                        String message = FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(message);
                        int intProgress = FormatUtils.toIntExact(progress);
                        int intTotal = FormatUtils.toIntExact(total);
                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(intTotal);
                            downloadProgress.setProgress(intProgress);
                            downloadProgress.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        String message = FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(message);
                    }

                    // Called on every progress broadcast; updateMenuItems invalidates the menu
                    // only when a visibility actually changes.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getSelectedUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(getSelectedUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A non-empty error message from the broadcast is shown verbatim; otherwise
                    // the generic ERROR label is used.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        setStatusMessage(context.getString(R.string.error_message, errorMessage));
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
     * Follows cache service events for the selected URI and keeps the status text, download bar
     * and menu items in line with them.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // One of the caches was loaded - update the menu items
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Reacts only to the shared cache file and this podcast's file, the two names
                // selected when the service binds.
                if ((filename != null) && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604905449_e3a1aac9ac_cache.dat")))
                    updateMenuItems();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // If the URI is for the current audio file, update the menu items
                    if (uri.equals(getSelectedUri())) {
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                        "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // If the URI is for the current audio file
                    if (uri.equals(getSelectedUri())) {
                        hideDownloadProgress();
                        updateMenuItems();
                        updateStatusText(CacheStatus.DOWNLOADED);
                        // Store the playback position and status in the cache
                        if (uri != null && audioCacheService != null && playlist != null) {
                            int progress = -1;
                            // isSelectedTrackPlaying compares only the playlist and index, so a
                            // paused selected track also has its position kept. -1 means there is
                            // no live position, and only the status is stored.
                            if (isSelectedTrackPlaying())
                                progress = audioService.getPosition();
                            if (progress != -1) {
                                audioCacheService.setPositionAndStatus(uri, progress, CacheStatus.DOWNLOADED);
                            } else {
                                audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // If we deleted the current audio file
                    if (uri.equals(getSelectedUri())) {
                        // Shows the deleted message for 4.5 seconds, then restores a status from
                        // live playback or from the cache.
                        setStatusMessage(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Live playback wins over the stored status. If the screen has
                                    // stopped by then, both service fields are null and only the
                                    // menu refresh runs.
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            updateStatusText(CacheStatus.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            updateStatusText(CacheStatus.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                updateStatusText(audioCacheService.getStatus(getSelectedUri()));
                                            }
                                        }
                                    } else {
                                        if (audioCacheService != null) {
                                            updateStatusText(audioCacheService.getStatus(getSelectedUri()));
                                        }
                                    }
                                    updateMenuItems();
                                }
                            }, 4500);
                        }
                        // The toast appears at once, independent of the delayed status restore.
                        Toast.makeText(Podcast_1604905449_e3a1aac9ac_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // If the URI is for the current audio file
                    if (uri.equals(getSelectedUri())) {
                        updateStatusText(CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0)) {
                    // If the URI is for the current audio file
                    if (uri.equals(getSelectedUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            setStatusMessage(context.getString(R.string.error_message, errorMessage));
                        } else {
                            updateStatusText(CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if ((file != null) && (file.length() > 0)) {
                    if (file.equals(getSelectedUri())) {
                        String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusName != null) {
                            CacheStatus cacheStatus = CacheStatus.valueOf(statusName);
                            updateStatusText(cacheStatus);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills every episode view for the given index and refreshes status, progress, buttons and
     * menus. An index with no item leaves both the selection and the display unchanged.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                // Set first, because the helpers below read the selection through getSelectedUri.
                selectedIndex = index;
                String title = audioItem.title;
                String description = audioItem.description;
                String pubDate = "";
                if ((audioItem.date != null) && (audioItem.date.length() > 0)) {
                    // A parsed date is shown relative to now with minute resolution and
                    // abbreviated units. An unparseable date string is shown as it is.
                    Date date = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (date != null)
                        pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        pubDate = audioItem.date;
                }
                // Show the track title
                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(title);
                // Show the track number
                TextView trackText = (TextView)findViewById(R.id.track_text);
                if ((selectedIndex != -1) && (playlist != null)) {
                    // The selection is zero-based and the display is one-based. For example, index
                    // 0 in a 12-item list passes 1 and 12 to x_of_y.
                    String trackNumberText = getString(R.string.x_of_y, selectedIndex + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackNumberText);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null)
                        trackText.setVisibility(View.GONE);
                }
                // Show the publication date
                TextView dateText = (TextView)findViewById(R.id.date_text);
                if ((pubDate != null) && (pubDate.length() > 0)) {
                    if (dateText != null) {
                        dateText.setText(pubDate);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null)
                        dateText.setVisibility(View.GONE);
                }
                // Show the description
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if (descriptionText != null)
                    descriptionText.setText((description == null) ? getString(R.string.no_description) : description);
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                // artistFullName is empty here, so the artist heading, line and text are hidden.
                String artistFullName = "";
                if (artistFullName.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(artistFullName);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                refreshCacheStatus(audioItem.uri);
                // The download bar stays only while this item is actively downloading.
                if (getCacheStatus(audioItem.uri) != CacheStatus.DOWNLOADING)
                    hideDownloadProgress();
                // Duration is multiplied by 1000 to set the seek bar's millisecond scale. For
                // example, 1800 gives a max of 1,800,000. A zero duration leaves the previous max
                // and total text.
                if (audioItem.duration > 0) {
                    setTotalTimeText(FormatUtils.formatDuration(audioItem.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(audioItem.duration * 1000);
                }
                // Loads the stored position, which the progress updater replaces when the service
                // is playing this track.
                refreshCacheProgress(audioItem.uri);

                updateGoToCurrentItem();
                updateMenuItems();
                updateControls();

                getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
            }
        }
    }

    /**
     * Applies the audio service's current state to the buttons, blink and status text. It uses the
     * same per-state rules as the STATE_CHANGED handler but does not filter by track.
     */
    private void updateControls() {
        if (audioService != null) {
            setPlayButtonState(audioService.isPlaying());
            PlaybackState playbackState = audioService.getState();
            CacheStatus cacheStatus = CacheStatus.NONE;
            if (playbackState == PlaybackState.Playing) {
                updateSeekBar();
                startBlink();
                cacheStatus = resolveCacheStatus(getSelectedUri(), CacheStatus.PLAYING);
            } else if (playbackState == PlaybackState.Paused) {
                stopBlink();
                cacheStatus = CacheStatus.PAUSED;
            } else if (playbackState == PlaybackState.Stopped) {
                resetProgress();
                startBlink();
                cacheStatus = resolveCacheStatus(getSelectedUri(), CacheStatus.STOPPED);
            } else if (playbackState == PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedIndex);
                    if ((audioItem != null) && audioItem.isRemote()) {
                        if ((audioCacheService == null) || (!audioCacheService.isCached(audioItem.uri))) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
                // Preparing keeps the buffering message instead of writing a status label.
                return;
            } else {
                return;
            }
            updateStatusText(cacheStatus);
        }
    }

    /**
     * Recomputes go-to-current visibility and invalidates the menu only when that visibility
     * changes.
     */
    private void updateGoToCurrentItem() {
        if (goToCurrentItem != null) {
            boolean visible = goToCurrentItem.isVisible();
            // Needs a bound service, a selection, the service holding this playlist, and a
            // playlist current index different from the selection.
            boolean show = (audioService != null) && (selectedIndex != -1) && (isPlayingThisPlaylist()) && !(isSelectedIndex());
            if (visible != show) {
                goToCurrentItem.setVisible(show);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Sets the three cache-related items and collects the changes, so the menu is invalidated at
     * most once and only when something changed.
     */
    private void updateMenuItems() {
        boolean invalidate = false;
        if ((audioCacheService != null) && (playlist != null)) {
            String uri = getSelectedUri();
            AudioItem audioItem = playlist.getItem(selectedIndex);
            boolean enableDownload = (audioItem != null) && audioItem.isRemote() && (!audioCacheService.isCached(uri));
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean show = enableDownload && isDownloadable(uri);
                if (visible != show) {
                    downloadItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Only DOWNLOADING shows cancel here.
                boolean show = enableDownload && isDownloading(uri);
                if (visible != show) {
                    cancelDownloadItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean show = (audioItem != null) && audioItem.isDownloadable() && audioCacheService.isCached(getSelectedUri());
                if (visible != show) {
                    deleteItem.setVisible(show);
                    invalidate = true;
                }
            }
        } else {
            // Without a cache service or playlist, all three items are hidden.
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                if (visible) {
                    downloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                if (visible) {
                    cancelDownloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean show = false;
                if (visible != show) {
                    deleteItem.setVisible(show);
                    invalidate = true;
                }
            }
        }
        if (invalidate)
            supportInvalidateOptionsMenu();
    }

    /**
     * Returns the cache service's stored status unless it is NONE or unavailable, and uses the
     * given fallback in those cases. For example, NONE with the fallback PLAYING returns PLAYING.
     */
    private CacheStatus resolveCacheStatus(String uri, CacheStatus status) {
        CacheStatus cacheStatus = CacheStatus.NONE;
        if (audioCacheService != null)
            cacheStatus = audioCacheService.getStatus(uri);
        if (cacheStatus == CacheStatus.NONE)
            cacheStatus = status;
        return cacheStatus;
    }

    private void updateStatusText(CacheStatus status) {
        // Looked up lazily, because onStop clears the reference.
        if (statusText == null)
            statusText = findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the text instead of showing a label.
            if ((status != CacheStatus.STOPPED) && (status != CacheStatus.READY))
                statusText.setText(status.getLabel(this));
            else
                statusText.setText("");
        }
    }

    /**
     * Sets the bar to zero and the time to "0:00"; the total time is left unchanged.
     */
    private void resetProgress() {
        // Reset the progress
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Always looks up the seek bar again. It uses live service values when the service is prepared
     * on the selected track, and the stored cache position otherwise. It then reattaches the drag
     * listener and sets the buttons.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {
            boolean updateProgress = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == selectedIndex));
            if (audioService.isPrepared() && updateProgress) {
                // The max comes from the service's duration in milliseconds and replaces the max
                // that showTrack derived from the item.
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
                setTotalTimeText(duration > 0 ? FormatUtils.formatMilliseconds(duration) : "0:00");
                // Starts the once-a-second progress updater only while playing.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            } else {
                AudioItem audioItem = null;
                if (playlist != null)
                    audioItem = playlist.getItem(selectedIndex);
                // Get the cached position
                if ((audioCacheService != null) && (audioItem != null)) {
                    // Not live: shows the position stored for this URI, so a partly heard episode
                    // reopens where it stopped.
                    int progress = audioCacheService.getPosition(audioItem.uri);
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // Without the cache service, only the bar is zeroed and the time text is kept.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The service seeks only when it is on the selected
                    // track, but the stored position is always updated, so the next play starts
                    // from the dragged point.
                    if (fromUser && (audioService != null)) {
                        if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == selectedIndex))
                            audioService.seekTo(progress);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        // Update the position in the cache
                        if (audioCacheService != null)
                            audioCacheService.setPosition(getSelectedUri(), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The pause button shows only when the service is playing and on the selected track.
            setPlayButtonState(audioService.isPlaying() && updateProgress);
        }
    }

    /**
     * True whenever the service holds this playlist, whatever its playback state.
     */
    private boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    /**
     * Compares only the playlist and the index, so it is also true while paused or stopped on the
     * selected track.
     */
    private boolean isSelectedTrackPlaying() {
        return ((audioService != null) &&
                (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                (audioService.currentIndex == selectedIndex));
    }

    /**
     * Compares the playlist's own current index with the selection, without asking the service.
     */
    private boolean isSelectedIndex() {
        return ((playlist != null) && (playlist.getCurrentIndex() == selectedIndex));
    }

    /**
     * Hands this playlist to the service, then plays the selected item. Local and asset items play
     * directly. Remote, non-live items play a cached copy, stream, or download then play,
     * depending on the cache and playerType.
     */
    private void playSelectedTrack(PlayerType playerType) {
        if ((playlist != null) && playlist.isValidIndex(selectedIndex)) {
            // Send the playlist to the audio service
            if (audioService != null) {
                // This screen's playlist always replaces the service's list here, unlike the
                // matching done when the connection is made.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                // Lets the service play this list's cached copies.
                audioService.setAutoPlay(true);
            }
            // Send the play intent if we have a good uri
            AudioItem audioItem = playlist.getItem(selectedIndex);
            if (audioItem != null) {
                if (audioItem.isLocalFile() || audioItem.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                            null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // Playback resumes from the seek bar position. For example, a bar at 90000
                    // sends SEEK_TO 90000 and stores 90000 in the cache.
                    int seekToProgress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekToProgress);

                    // Store the seek position in the cache
                    if (audioCacheService != null)
                        audioCacheService.setPosition(audioItem.uri, seekToProgress);
                    updateStatusText(CacheStatus.PLAYING);

                    startAudioIntent(intent);
                } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                    if (audioCacheService != null) {
                        if (audioCacheService.isCached(audioItem.uri)) { // Play downloaded copy
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekToProgress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekToProgress);

                            // Store the seek position in the cache
                            audioCacheService.setPosition(audioItem.uri, seekToProgress);
                            // Shows STREAMING if the service is already streaming the selected
                            // track, and PLAYING otherwise.
                            updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);

                            startAudioIntent(intent);
                        } else if (playerType == PlayerType.STREAM) { // Stream
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", selectedIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekToProgress = getSeekProgress();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekToProgress);

                            // Store the seek position in the cache
                            audioCacheService.setPosition(audioItem.uri, seekToProgress);
                            // The reverse choice: PLAYING if the service is already playing a
                            // local file for this track, and STREAMING otherwise.
                            updateStatusText(audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);

                            startAudioIntent(intent);
                        } else { // Download
                            if (isDownloadable(audioItem.uri)) {
                                String uri = audioItem.uri;
                                if ((uri != null) && (uri.length() > 0)) {
                                    // Downloads need external storage. A download that cannot
                                    // start, or missing storage, only shows a toast.
                                    if (StorageUtils.isStorageAvailable()) {
                                        // Store the seek position in the cache
                                        audioCacheService.setPosition(audioItem.uri, getSeekProgress());
                                        // Start the download and play it when done
                                        if (!audioCacheService.download(uri, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * An empty URI never matches, so broadcasts with an empty file or URI, or a screen with no
     * selection, do not update progress.
     */
    private boolean isCurrentTrack(String uri) {
        return ((uri != null) && (uri.length() > 0) && (uri.equals(getSelectedUri())));
    }

    /**
     * Marks the stored status PAUSED before sending PAUSE, and only when the service is on the
     * selected track of this playlist.
     */
    private void pauseTrack() {
        if ((audioService != null) && (playlist != null)) {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.currentIndex == selectedIndex)) {
                if (audioCacheService != null)
                    audioCacheService.setStatus(getSelectedUri(), CacheStatus.PAUSED);
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                        null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Returns "" rather than null when there is no playlist or item, so callers can call equals on
     * the result directly.
     */
    private String getSelectedUri() {
        String uri = "";
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(selectedIndex);
            if (audioItem != null)
                uri = audioItem.uri;
        }
        return uri;
    }

    /**
     * Looks up the view lazily and hides it; it is skipped when the layout has no download bar.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        if (downloadProgress != null)
            downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the cache service is bound.
     */
    private void refreshCacheStatus(String uri) {
        if (audioCacheService != null) {
            updateStatusText(audioCacheService.getStatus(uri));
        }
    }

    /**
     * Shows the stored position, or the start when none is stored. It changes nothing without a
     * cache service.
     */
    private void refreshCacheProgress(String uri) {
        if (audioCacheService != null) {
            // Get the cached position
            int progress = audioCacheService.getPosition(uri);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                }
            } else if (getSeekBar() != null) {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
        }
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        int progress = 0;
        if (getSeekBar() != null)
            progress = seekBar.getProgress();
        return progress;
    }

    /**
     * Writes free text into the same view that updateStatusText uses, so the next status update
     * replaces it.
     */
    private void setStatusMessage(String message) {
        if (statusText == null)
            statusText = findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(message);
    }

    private void setTotalTimeText(String value) {
        if (totalTimeView == null)
            totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(value);
    }

    private void setCurrentTimeText(String value) {
        if (currentTimeView == null)
            currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(value);
    }

    /**
     * Lazy getter; updateSeekBar and onStop reset the field it fills.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * False without a cache service, so the cancel item then stays hidden.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return (cacheStatus == CacheStatus.QUEUED) ||
                (cacheStatus == CacheStatus.DOWNLOADING);
    }

    /**
     * Downloadable unless QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. NONE, PAUSED and STREAMING
     * all allow a download.
     */
    private boolean isDownloadable(String uri) {
        if (audioCacheService == null)
            return false;
        CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return (cacheStatus != CacheStatus.QUEUED) &&
                (cacheStatus != CacheStatus.DOWNLOADING) &&
                (cacheStatus != CacheStatus.DOWNLOADED) &&
                (cacheStatus != CacheStatus.PLAYING);
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null)
            return false;
        CacheStatus cacheStatus = audioCacheService.getStatus(uri);
        return (cacheStatus == CacheStatus.DOWNLOADING);
    }

    /**
     * Reads playerType at the moment of the click, so the latest preference applies.
     */
    final class PlayClickListener implements View.OnClickListener {
        public void onClick(View view) {
            playSelectedTrack(playerType);
            getString(R.string.Podcast_1604905449_e3a1aac9ac_activity_title);
        }
    }

    /**
     * pauseTrack ignores clicks unless the service is on the selected track.
     */
    final class PauseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            pauseTrack();
        }
    }

    /**
     * NONE without a cache service, which makes showTrack hide the download bar.
     */
    private CacheStatus getCacheStatus(String uri) {
        if (audioCacheService != null)
            return audioCacheService.getStatus(uri);
        return CacheStatus.NONE;
    }

    /**
     * Playing shows pause and hides play; the shared buttons area then pauses on click, and plays
     * otherwise.
     */
    private void setPlayButtonState(boolean playing) {
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the blink timer and forces the time visible. It does nothing until currentTimeView has
     * been looked up.
     */
    private void startBlink() {
        if ((blinkTimer != null) && (currentTimeView != null)) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blink timer, which then toggles the current-time visibility on each tick.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * startService keeps playback running apart from the binding. The same PLAY intent is used to
     * bind when the screen is not yet bound; otherwise the seek bar is refreshed straight away.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Skips IDs already in the menu, so branches that add the same item twice produce it once.
     */
    private static void addMenuItem(ContextMenu menu, int item, int titleId) {
        MenuItem menuItem = menu.findItem(item);
        if (menuItem == null)
            menu.add(Menu.NONE, item, Menu.NONE, titleId);
    }

    /**
     * -1 reads the text colour from the toolbar theme, and a resource id of 0 keeps the previous
     * textColor. Any other value is used directly as the colour.
     */
    private void applyTheme(int themeColor) {
        int color;
        if (themeColor == -1) {
            color = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (color != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, color));
                textColor = color;
            }
        } else {
            color = themeColor;
            textColor = themeColor;
        }

        ImageView playImage = (ImageView)findViewById(R.id.play);
        if (playImage != null)
            playImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if (pauseImage != null)
            pauseImage.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        TextView currentTimeText = findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setTextColor(textColor);

        // This local variable hides the statusText field, so the field's lazy lookup is left
        // untouched.
        TextView statusText = findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setTextColor(textColor);

        TextView totalTimeText = findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setTextColor(textColor);

        TextView trackText = findViewById(R.id.track_text);
        if (trackText != null)
            trackText.setTextColor(textColor);

        TextView dateText = findViewById(R.id.date_text);
        if (dateText != null)
            dateText.setTextColor(textColor);
    }
}
