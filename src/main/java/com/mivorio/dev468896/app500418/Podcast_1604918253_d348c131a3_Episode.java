/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. onStart picks the playlist and the track, binds the
 * playback service and the audio cache service, and registers three local broadcast receivers;
 * onStop releases all of them. When the services connect, the playlist is handed to the playback
 * service and the saved seek position is restored. Broadcasts from playback, the downloader and
 * the cache then drive the play/pause controls, the status text, the seek bar and which menu items
 * are visible. trackIndex names the shown episode, and many helpers compare it and the playlist's
 * identity against what the playback service reports.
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

public class Podcast_1604918253_d348c131a3_Episode extends MivorioActivity {
    /**
     * Static, so every instance of this activity shares it; isAdEnabled asks it with the key
     * "none".
     */
    private static MivorioActivity.AdHelper dialogHelper = new MivorioActivity.AdHelper();
    /**
     * Static and not reassigned in this class, so the download entries in both menus depend only
     * on the cache service state and the item.
     */
    private static boolean downloadEnabled = true;
    /**
     * Position of the podcast activity class among the activity classes; stays -1 until onCreate
     * looks it up, and displayTrack reads it.
     */
    int activityIndex = -1;
    /**
     * Index of the shown episode in playlist, or -1 when none is shown. displayTrack sets it only
     * for an index whose item exists; onCreate restores it from the "Track" entry that
     * onSaveInstanceState writes.
     */
    private int trackIndex = -1;
    /**
     * Runs the delayed status restore that the DELETED cache broadcast schedules.
     */
    private final Handler handler = new Handler();
    // Toggles the visibility of the current time view to make it blink.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Each call flips statusVisible, so successive ticks alternately show and hide the current
        // time.
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
                statusVisible = !statusVisible;
            }
        }
    });
    // Updates the seek bar and current time once a second while playing.
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            // Runs only while the bound service is playing or paused, and reposts itself only
            // while playing, so after a pause it makes one last update and stops.
            if (seekBar != null && audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                boolean samePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                // The position is written only when the service holds this playlist and its index
                // is the shown track; otherwise the bar is left as it is, but the loop still
                // reposts while playing.
                boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
                if (sameTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    else {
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
    /**
     * Visibility that the blink timer applies next; flipped on every tick.
     */
    private boolean statusVisible;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private TextView statusText;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private Playlist playlist;
    private AudioService audioService;
    /**
     * Replaced by applyTextColor, which onCreate calls with -1 to read the toolbar theme's text
     * color.
     */
    private int textColor = 0xDFFFFFFF;
    /**
     * Set before bindService so onStart does not bind a second time while a connection is still
     * pending; onStop clears it.
     */
    private boolean serviceBindRequested;
    /**
     * True only after onServiceConnected got a live service from the binder.
     */
    private boolean serviceBound;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private int accentColor;
    /**
     * Not reassigned here, so onCreateOptionsMenu always takes the branch that pins the share item
     * to the action bar.
     */
    private boolean shareEnabled = true;

    /**
     * One instance is reused by the play button and by buttonsView while playback is not running.
     */
    private PlayClickListener playClickListener = new PlayClickListener();

    final class PlayClickListener implements View.OnClickListener{
        public void onClick(View v) {
            // Uses playerType, which onStart reloads from PodcastPreferences, so the preference
            // decides between streaming and downloading.
            startPlayback(playerType);
            getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
        }
    }

    /**
     * Attached to the pause button, and to buttonsView by updateControls while playing.
     */
    private PauseClickListener pauseClickListener = new PauseClickListener();

    final class PauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioCacheService audioCacheService;
    /**
     * True once the cache connection has been established, even when the weak reference inside the
     * binder turned out to be empty.
     */
    private boolean cacheBound;
    /**
     * Keeps onStart from starting and binding the cache service twice while the bind is pending.
     */
    private boolean cacheBindRequested;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is handed over as a WeakBinder; its reference can already be empty, in
            // which case audioCacheService stays null and every cache-dependent branch below is
            // skipped.
            WeakBinder binder = (WeakBinder) service;
            audioCacheService = (AudioCacheService) binder.reference.get();
            cacheBound = true;
            if (audioCacheService != null) {
                // Calls mergeAndDelete with the shared file name and then setCurrentFile with this
                // podcast's file name; onStart repeats the same pair when the cache is already
                // bound.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604918253_d348c131a3_cache.dat");
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        refreshCacheStatus(currentItem.uri);
                        // A stored position is restored only when the playback service is not on
                        // this very episode; if it is, refreshPlaybackUi and progressUpdater show
                        // the live position instead.
                        boolean samePlayingEpisode = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
                        if (!samePlayingEpisode) {
                            restoreProgress(currentItem.uri);
                        }
                    }
                    // The menu could not know the cache state before this point, so download,
                    // cancel and delete visibility is recomputed now.
                    updateMenuItems();
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            audioCacheService = null;
        }
    };
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder) service;
            audioService = (AudioService) binder.reference.get();
            // Returning here leaves serviceBound false while serviceBindRequested stays true, so
            // onStart will not bind again until onStop resets both flags.
            if (audioService == null) {
                return;
            }
            serviceBound = true;
            refreshPlaybackUi();
            if (playlist != null) {
                Playlist serviceList = audioService.getPlaylist();
                // Three cases. An empty service gets this playlist. A service already holding the
                // same playlist has its instance adopted, so the current index and state are
                // shared. A service holding another playlist is taken over only when that playlist
                // is not preparing, playing or paused, so an active podcast elsewhere keeps
                // playing.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }
                else if (playlist.isSamePlaylist(serviceList)) {
                    // Adopts the service's own Playlist object, so getCurrentIndex here reflects
                    // the index the service advances.
                    playlist = serviceList;
                } else {
                    if (!(serviceList.state == PlaybackState.Preparing || serviceList.state == PlaybackState.Playing || serviceList.state == PlaybackState.Paused)) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                // Rebuilds the options menu so onPrepareOptionsMenu can re-evaluate the
                // go-to-current-track item against the new service state.
                supportInvalidateOptionsMenu();
                if (audioService != null) {
                    // When the service is paused on the shown episode, blinking stops so the
                    // paused time stays visible.
                    if (playlist.getCurrentIndex() == trackIndex) {
                        if (audioService.state == PlaybackState.Paused) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if (currentItem != null) {
                                AudioItem playingItem = audioService.getCurrentItem();
                                if (currentItem.isSameAs(playingItem)) {
                                    stopBlink();
                                }
                            }
                        }
                    }
                }
            }
            else {
                // With no playlist of its own, the activity adopts the service's playlist only if
                // its player type is 2 and the playlist records this activity, either by exact
                // class name or by activityName appearing in it; the service's current index is
                // then displayed.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String className2 = Podcast_1604918253_d348c131a3_Episode.this.getClass().getName();
                    if (className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName)) {
                        playlist = servicePlaylist;
                        displayTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            audioService = null;
        }
    };

    @Override
    public final String[] getActivityClasses() {
        // Reads the class list from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {
        // Fixed to true for this activity.
        return true;
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads depend only on the shared static helper queried with the key "none".
        return dialogHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // This layout holds the music_controls ViewStub that onCreate inflates with the episode
        // controls.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Puts a banner into the in-content layout after the base class loads its own ads;
        // onCreate makes the same call.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

    @Override
    protected final void applyColors(int accentColor, int textColor) {
        // An accent of -1 keeps the current accent and backgrounds; the text color is applied in
        // either case.
        if (accentColor != -1) {
            this.accentColor = accentColor;
            // Both layouts are null-checked, so a layout without these ids only skips the
            // background change.
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.accentColor);
            }
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(this.accentColor);
            }
        }
        applyTextColor(textColor);
    }

    @Override
    public void onBackPressed() {
        // finish is called before the base handler so the activity closes even when the base class
        // would otherwise handle back.
        finish();
        super.onBackPressed();
    }

    // Context menu item ids: 11 download and play, 12 download, 13 cancel download, 14 stream,
    // 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent;
        // The ids are the ones onCreateContextMenu adds through addMenuItem.
        switch (menuItem.getItemId()) {
            case 15:
                startPlayback(playerType);
                getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
                return true;
            case 12:
                // With the cache bound the call is direct; otherwise the same request goes as a
                // DOWNLOAD intent to AudioCacheService with autoplay off.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case 11:
                // Does nothing when no playlist or no item is shown at trackIndex.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        int playCode = RequestCodes.next();
                        // A fresh request code from RequestCodes.next keeps this PendingIntent
                        // from matching one created earlier with an equal intent. It is fired when
                        // the download completes.
                        PendingIntent playPendingIntent = Podcast_1604918253_d348c131a3.createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, playCode);
                        if (audioCacheService != null) {
                            // Passes autoplay true together with the pending intent, so playback
                            // can be started after the download completes.
                            audioCacheService.download(getCurrentUri(), false, true, playPendingIntent);
                        }
                        else {
                            intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
                    }
                }
                return true;
            case 13:
                // Cancel only works through a bound cache; there is no intent route for it.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case 14:
                startPlayback(PlayerType.STREAM);
                getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
                return true;
            case 16:
                // Pause is sent only when the service is on this playlist and on the shown track.
                if (isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                return true;
            case 17:
                // Stop needs only the same playlist, so it also stops another episode of this
                // playlist that is playing.
                if (isCurrentPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            case 18:
                if (isCurrentPlaylistPlaying()) {
                    // Rewinds the service and zeroes the stored position of the playlist's current
                    // item, which can differ from the shown track; the seek bar and time text are
                    // zeroed only when the shown track is the one playing.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (audioCacheService != null) {
                    // With no bound cache the delete is sent as a DELETE intent carrying the URI.
                    audioCacheService.delete(getCurrentUri());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls and click handlers; playlist and track selection mostly happen in
        // onStart, which runs after this.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604918253_d348c131a3_activity_title);
        // Inflates the episode controls into the stub; if inflation returns null the stub is
        // hidden so no empty space remains.
        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.episode_controls);
            controlsView.setInflatedId(-1);
            View controlsInflated = controlsView.inflate();
            if (controlsInflated == null) {
                controlsView.setVisibility(View.GONE);
            }
        }
        // Views are kept in fields so updateControls can toggle them later, and each is registered
        // for a long-press context menu.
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
        // Looked up once per instance; displayTrack uses it for the activity title.
        if (activityIndex == -1) {
            activityIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604918253_d348c131a3");
        }
        if (savedInstanceState != null) {
            // A restored index is displayed only when playlist is already set; otherwise onStart
            // displays it once the playlist is loaded.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                displayTrack(trackIndex);
            }
        }
        // Runs only with a playlist and no restored index; the playlist is reloaded from the
        // manager and the intent's TRACK_INDEX, default -1, is shown, an invalid index showing
        // nothing.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604918253_d348c131a3_PlaylistManager.getCurrentPlaylist();
                displayTrack(index);
            }
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 makes applyTextColor take the color from the toolbar theme.
        applyTextColor(-1);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Without a bound cache service or a playlist the menu gets only its header and no items.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) {
            return;
        }
        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            // First branch: items that are not downloadable or are already cached get plain
            // playback items. Second branch: everything else gets download, cancel and stream
            // items as the cache status allows.
            if (currentItem == null || !currentItem.isDownloadable() || audioCacheService.isCached(getCurrentUri())) {
                // With no playback service only Play can be offered, since pause and stop need a
                // running service.
                if (audioService == null) {
                    if (! isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }
                else {
                    if (! isPlayingCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    // Stop is offered when this track is loaded in the service and either playing
                    // or paused.
                    if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            else {
                if (downloadEnabled) {
                    // Both download entries appear only when canDownload accepts the current cache
                    // status.
                    if (canDownload(getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                }
                // Cancel appears for a queued download as well as one in progress.
                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                }
                String uri = getCurrentUri();
                CacheStatus status = getCacheStatus(uri);
                // Streaming is offered only when the item is not already streaming, downloading,
                // downloaded, playing or paused. For example, with status QUEUED the menu shows
                // both Stream and Cancel download.
                boolean canStream = audioCacheService != null && (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING  && status != CacheStatus.PAUSED);
                if (canStream) {
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                }
                if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind depends only on the seek bar having progress, not on which track is playing.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }
            // Delete is offered for any cached URI, in either branch above.
            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
        // An id is added at most once, so a repeated call or an item the base class already added
        // is not duplicated.
        if (menu.findItem(itemId) == null) {
            menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // References to these items are kept so updateMenuItems and updateGotoItem can toggle them
        // outside menu callbacks.
        gotoItem = menu.findItem(R.id.goto_current_track);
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
        }
        else {
            // Without sharing the item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        // Finishes through the base class's createOptionsMenu, passing the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        if (blinkTimer != null) {
            // Stops the blink timer so its runnable no longer touches the view after the activity
            // is destroyed.
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // Replaces the intent so a later getIntent in onStart sees the new TRACK_INDEX.
            setIntent(intent);
            Playlist currentPlaylist = Podcast_1604918253_d348c131a3_PlaylistManager.getCurrentPlaylist();
            // The manager's current playlist replaces the held one only when it is not null.
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            // An intent without TRACK_INDEX keeps the episode already shown.
            if (index != -1) {
                displayTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.download:
                // Same download path as context menu item 12: direct call when bound, DOWNLOAD
                // intent otherwise.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                return true;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;
            case R.id.goto_current_track:
                // 0 means no message; each failure path below sets a string id that is shown as a
                // long toast.
                int messageId = 0;
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    // -1 means the playlist has no current track, so a toast explains instead of
                    // switching.
                    if (currentTrack != -1) {
                        displayTrack(currentTrack);
                        return true;
                    }
                    else {
                        messageId = R.string.no_current_track;
                    }
                }
                else {
                    messageId = R.string.error_no_playlist;
                }
                if (messageId != 0) {
                    Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG);
                    toast.show();
                }
                return true;
            case R.id.rewind:
                // Same rewind steps as context menu item 18.
                if (isCurrentPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setPosition(currentItem.uri, 0);
                        }
                    }
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case R.id.stop:
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            case R.id.share:
                // Builds "title (artist, album, date) uri" from the non-empty parts. For example,
                // with title "Ep 5", artist "Host", no album and a parsable date, the text is "Ep
                // 5 (Host, <short date>) " followed by the URI.
                String title = "";
                String subject = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        title = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String date = audioItem.date;
                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (date != null && date.length() > 0);
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum)  title += ", " + album;
                                if (hasDate)
                                {
                                    // A date that DateParser cannot parse is dropped, leaving only
                                    // the parts already appended.
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null)
                                    {
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    // A date with no artist or album is written without a leading
                                    // comma.
                                    title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += audioItem.uri;
                    }
                    // Replaces the window title as the subject whenever a playlist exists; with no
                    // item at trackIndex the subject becomes the empty title.
                    subject = title;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Sends plain text through the system chooser, wrapped in the listening_to format
                // string.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
                startActivity(intent);
                return true;
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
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
        if (gotoItem != null) {
            // Go-to is visible only when the service holds this playlist, has a current index, and
            // that index is not the one shown.
            if (playlist != null && audioService != null) {
                boolean currentPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoItem.setVisible(currentPlaylistPlaying && currentTrack != -1 && currentTrack != trackIndex);
            }
            else {
                gotoItem.setVisible(false);
            }
        }
        // All three cache items are hidden unless downloads are enabled and both the cache service
        // and a playlist exist.
        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = (item != null && item.isDownloadable());
            isDownloadable = isDownloadable && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                // Here cancel shows for queued or downloading items, while updateMenuItems shows
                // it only for DOWNLOADING.
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                // Delete shows only for downloadable items whose URI is cached.
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
            }
        }
        else {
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "Track", the key onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The playlist comes from the manager only when none is held yet, so an adopted service
        // playlist is kept.
        if (playlist == null) {
            playlist = Podcast_1604918253_d348c131a3_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            int currentIndex = -1;
            // A known trackIndex wins over the intent's TRACK_INDEX; the intent is read only when
            // no track has been chosen yet.
            if (trackIndex != -1) {
                currentIndex = trackIndex;
                displayTrack(currentIndex);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        displayTrack(index);
                    }
                }
            }
        }
        // Reloaded on every start so a preference changed on the preferences screen takes effect
        // when the user returns.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with a START action and player type 2; BIND_AUTO_CREATE creates the service if
        // needed without a separate startService call.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, so it keeps running after onStop unbinds.
        // When already bound, the merge and current-file setup from onServiceConnected is
        // repeated.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604918253_d348c131a3_cache.dat");
            }
        }
        // Each receiver is registered only while its field is null; onStop unregisters and clears
        // it, so each start registers exactly one of each.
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
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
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
        // If neither service has connected yet, this only looks up the seek bar again; the
        // connection callbacks fill in the rest.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cache is handed to AudioCacheService.release before it is unbound and the field is
        // cleared.
        AudioCacheService.release(this, audioCacheService);
        // Unbinds even when the bind was requested but not yet connected, because bindService has
        // already registered the connection.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
            audioService = null;
        }
        // The cache is unbound only after it has connected.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Clears cached view references so the lookup helpers find them again after the next
        // start.
        statusText = null;
        seekBar = null;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch except LOADED acts only when the broadcast URI equals the shown track's
            // URI.
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only the two cache file names used in the setup calls above trigger a menu
                    // refresh.
                    if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604918253_d348c131a3_cache.dat")) {
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        // A finished download and an already-cached file are treated alike: the
                        // progress bar is hidden and DOWNLOADED is shown and saved.
                        hideDownloadProgress();
                        updateMenuItems();
                        showCacheStatus(CacheStatus.DOWNLOADED);
                        // saveStatus stores the playback position along with the status when this
                        // track is the one playing.
                        saveStatus(uri, CacheStatus.DOWNLOADED);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        // The deleted message shows for 4.5 seconds; then the status is recomputed
                        // from the playback state, or from the cache when nothing plays, and the
                        // menu is refreshed.
                        showStatusText(context.getString(R.string.status_deleted));
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showCacheStatus(CacheStatus.PLAYING);
                                        }
                                        else if (audioService.isPaused()) {
                                            showCacheStatus(CacheStatus.PAUSED);
                                        }
                                        else if (audioCacheService != null){
                                            showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                        }
                                    }
                                    else if (audioCacheService != null){
                                        showCacheStatus(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                    updateMenuItems();
                                }

                            }, 4500);
                        }
                        Toast.makeText(Podcast_1604918253_d348c131a3_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        showCacheStatus(CacheStatus.CANCELLED);
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusText(context.getString(R.string.error_message, errorMessage));
                        }
                        else {
                            showCacheStatus(CacheStatus.ERROR);
                        }
                        updateMenuItems();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                        if (statusStr != null) {
                            // Enum.valueOf throws IllegalArgumentException for a name that is not
                            // a CacheStatus constant.
                            CacheStatus status = CacheStatus.valueOf(statusStr);
                            showCacheStatus(status);
                            updateMenuItems();
                        }
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Like the cache receiver, each branch acts only for the shown track's URI.
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                        // With a known total the text reads "x of y" and the bar is updated; for
                        // example 1048576 of 4194304 bytes sets max 4194304 and progress 1048576.
                        // A total of 0 means unknown size, so only the byte count is shown.
                        if (total > 0) {
                            showStatusText(FormatUtils.formatByteRange(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                            showDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
                        }
                        else {
                            showStatusText(FormatUtils.formatByteSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                        }
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        showCacheStatus(CacheStatus.CANCELLED);
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    String currentUri = getCurrentUri();
                    if (uri.equals(currentUri)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            showStatusText(context.getString(R.string.error_message, errorMessage));
                        }
                        else {
                            showCacheStatus(CacheStatus.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenuItems();
                    }
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                // Player type 0 is assumed when the extra is missing, which fails the type == 2
                // check below.
                int type = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state change counts only for player type 2 and for this playlist's current
                // item, when that index is the shown track; any other broadcast resets the seek
                // bar, shows the play button and starts blinking.
                if (type == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameAs(playlist.getCurrentItem())) {
                    PlaybackState state = PlaybackState.valueOf(stateStr);
                    // The pause button shows only for Playing; every other state shows play.
                    updateControls(state == PlaybackState.Playing);
                    CacheStatus status;
                    if (state == PlaybackState.Playing) {
                        refreshPlaybackUi();
                        startBlink();
                        // The cache status wins when it is known; PLAYING is the fallback.
                        status = resolveStatus(getCurrentUri(), CacheStatus.PLAYING);
                        showCacheStatus(status);
                        updateGotoItem();
                    } else if (state == PlaybackState.Paused) {
                        stopBlink();
                        status = CacheStatus.PAUSED;
                        showCacheStatus(status);
                    } else if (state == PlaybackState.Stopped) {
                        // Stopped zeroes the bar and the time, and the time blinks.
                        resetSeekBar();
                        startBlink();
                        status = resolveStatus(getCurrentUri(), CacheStatus.STOPPED);
                        showCacheStatus(status);
                    } else if (state == PlaybackState.Preparing) {
                        startBlink();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            if (currentItem != null) {
                                // Buffering is shown only for downloadable items that are not
                                // cached, since a cached or local file needs no buffering.
                                if (currentItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
                                    showStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                else {
                    resetSeekBar();
                    updateControls(false);
                    startBlink();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String currentUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // A position update counts only for the shown track; it moves the bar and is also
                // stored in the cache so the episode resumes there later.
                if (isCurrentTrack(currentUri)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(currentUri, position);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update for now-playing text changes.
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Follows the service to another track only while it holds this playlist and only
                // when the index actually changed.
                if (index != trackIndex && isCurrentPlaylistPlaying()) {
                    displayTrack(index);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error status is shown only while the playback service is bound.
                if (audioService != null) {
                    showCacheStatus(CacheStatus.ERROR);
                }
            }
        }
    }

    private void applyTextColor(int color) {
        // -1 means take the text color from the toolbar theme; when that attribute resolves to 0
        // the previous textColor is kept.
        if (color == -1) {
            int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                Context value = ThemeUtils.getThemedContext(this, resId);
                textColor = ThemeUtils.getTextColor(value);
            }
        }
        else {
            textColor = color;
        }
        ImageView playBtn = (ImageView)findViewById(R.id.play);
        if (playBtn != null) {
            // SRC_IN tints the button icons with the text color.
            playBtn.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseBtn = (ImageView)findViewById(R.id.pause);
        if (pauseBtn != null) {
            pauseBtn.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(textColor);
        }
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(textColor);
        }
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(textColor);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(textColor);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(textColor);
        }
    }

    private void startAndBind(Intent intent) {
        // The service is started as well as bound, so playback keeps running after onStop unbinds;
        // when already bound the UI is refreshed at once instead of waiting for a connection.
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshPlaybackUi();
        }
    }

    private CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
        // Example: when the cache reports NONE and the default is PLAYING, PLAYING is returned;
        // when it reports DOWNLOADED, DOWNLOADED is returned. An unbound cache always yields the
        // default.
        CacheStatus status = CacheStatus.NONE;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        }
        return (status != CacheStatus.NONE) ? status : defaultStatus;
    }

    // Stores the status in the cache, together with the playback position when one is known.
    private void saveStatus(String uri, CacheStatus status) {
        // Nothing is stored without a URI, a bound cache and a playlist.
        if (uri != null && audioCacheService != null && playlist != null) {
            int position;
            // -1 marks an unknown position, meaning this track is not loaded in the service, so
            // only the status is stored.
            if (isPlayingCurrentTrack()) {
                position = audioService.getPosition();
            }
            else {
                position = -1;
            }
            if (position != -1) {
                audioCacheService.setPositionAndStatus(uri, position, status);
                return;
            }
            audioCacheService.setStatus(uri, status);
        }
    }

    /**
     * Chooses one of three routes for the displayed track. A local file or an asset plays at
     * once. A downloadable item that is not a live stream plays from the cache, streams when the
     * player type is STREAM, or else downloads with autoplay. Any other item does nothing.
     */
    private void startPlayback(PlayerType type) {
        // A playlist and a valid trackIndex are required; otherwise nothing happens.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The playlist is handed over first so the TRACK_INDEX sent in the PLAY intent
                // refers to this playlist, with autoplay on.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem currentItem = playlist.getItem(trackIndex);

            // Local files and assets play at once and need no cache lookup.
            if (currentItem != null && (currentItem.isLocalFile() || currentItem.isAsset())) {
                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                // Playback starts at the seek bar position, which is either restored from the
                // cache or set by dragging; the same value is stored as the item's position.
                int seekTo = getSeekProgress();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                if (audioCacheService != null) {
                    audioCacheService.setPosition(currentItem.uri, seekTo);
                }
                showCacheStatus(CacheStatus.PLAYING);
                startAndBind(intent);
            }
            else if (currentItem != null && !currentItem.isLiveStream() && currentItem.isDownloadable()) {
                if (audioCacheService != null) {
                    if (audioCacheService.isCached(currentItem.uri)) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        audioCacheService.setPosition(currentItem.uri, seekTo);
                        CacheStatus status = CacheStatus.PLAYING;
                        // A cached item normally shows PLAYING, but STREAMING when the service
                        // reports it is streaming this track.
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
                            if (audioService.isStreaming()) {
                                status = CacheStatus.STREAMING;
                            }
                        }
                        showCacheStatus(status);
                        startAndBind(intent);
                    }
                    else if (type == PlayerType.STREAM) {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                        int seekTo = getSeekProgress();
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                        audioCacheService.setPosition(currentItem.uri, seekTo);
                        CacheStatus status = CacheStatus.STREAMING;
                        // Streaming normally shows STREAMING, but PLAYING when the service is
                        // playing a local file for this track.
                        if (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri)) {
                            if (audioService.isPlayingLocalFile()) {
                                status = CacheStatus.PLAYING;
                            }
                        }
                        showCacheStatus(status);
                        startAndBind(intent);
                    }
                    else {
                        // Otherwise a download with autoplay starts, but only when canDownload
                        // accepts the status, the URI is non-empty and storage is available.
                        if (canDownload(currentItem.uri)) {
                            String uri = currentItem.uri;
                            if (uri != null && uri.length() > 0) {
                                boolean isMounted = StorageUtils.isStorageAvailable();
                                if (isMounted) {
                                    // The seek position is stored before the download starts, so
                                    // it is saved under the item's URI.
                                    audioCacheService.setPosition(currentItem.uri, getSeekProgress());
                                    // A false result means the download did not start, and a toast
                                    // reports it.
                                    boolean started = audioCacheService.download(uri, true);
                                    if (!started) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                else {
                    // Downloadable items need the cache service; when it is not bound a toast
                    // reports it.
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private boolean isCurrentIndex() {
        // True when the playlist's own current index is the shown track, whatever the service is
        // doing.
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    private boolean isCurrentPlaylistPlaying() {
        // True whenever the bound service holds the same playlist, in any playback state,
        // including stopped.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isPlayingCurrentTrack() {
        // Adds the index check to isCurrentPlaylistPlaying; the playback state is not checked here
        // either.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex;
    }

    private void pausePlayback() {
        // PAUSED is written to the cache before the PAUSE intent is sent, and only when the
        // service is on this track.
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == trackIndex) {
            String uri = getCurrentUri();
            if (audioCacheService != null) {
                audioCacheService.setStatus(uri, CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    private int getSeekProgress() {
        SeekBar seekBar = getSeekBar();
        // 0 when there is no seek bar, so playback then starts from the beginning.
        return seekBar != null ? seekBar.getProgress() : 0;
    }

    /**
     * Returns an empty string when no playlist or item exists; isCurrentTrack never matches an
     * empty URI.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null) {
                return currentItem.uri;
            }
        }
        return "";
    }

    private boolean canDownload(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        // Any status other than these four allows a download, including NONE, CANCELLED, ERROR and
        // PAUSED.
        CacheStatus status = audioCacheService.getStatus(uri);
        return status != CacheStatus.QUEUED
            && status != CacheStatus.DOWNLOADING
            && status != CacheStatus.DOWNLOADED
            && status != CacheStatus.PLAYING;
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(uri);
        // Used by the context menu and onPrepareOptionsMenu to offer cancel.
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }
        CacheStatus status = audioCacheService.getStatus(uri);
        // Excludes QUEUED, unlike isQueuedOrDownloading; updateMenuItems uses this one for the
        // cancel item.
        return status == CacheStatus.DOWNLOADING;
    }

    private void updateMenuItems() {
        // Visibility is compared before setting, and the menu is invalidated only when an item
        // changed, so frequent progress broadcasts do not keep rebuilding it.
        boolean itemsChanged = false;
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = (item != null && item.isDownloadable());
            // An item counts as downloadable only if it is not already cached.
            isDownloadable = isDownloadable && !audioCacheService.isCached(uri);
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean visible2 = isDownloadable && canDownload(uri);
                if (visible != visible2) {
                    itemsChanged = true;
                    downloadItem.setVisible(visible2);
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean visible2 = isDownloadable && isDownloading(uri);
                if (visible != visible2) {
                    itemsChanged = true;
                    cancelDownloadItem.setVisible(visible2);
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean visible2 = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUri());
                if (visible != visible2) {
                    itemsChanged = true;
                    deleteItem.setVisible(visible2);
                }
            }
        }
        else {
            // Without a cache or a playlist, all three items are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                itemsChanged = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                itemsChanged = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                itemsChanged = true;
                deleteItem.setVisible(false);
            }
        }
        if (itemsChanged) {
            supportInvalidateOptionsMenu();
        }
    }

    private boolean isCurrentTrack(String uri) {
        // Null or empty URIs never match.
        if (uri != null && uri.length() > 0) {
            String currentUri = getCurrentUri();
            return uri.equals(currentUri);
        }
        return false;
    }

    private void refreshCacheStatus(String uri) {
        // Does nothing while the cache is unbound.
        if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(uri);
            showCacheStatus(status);
        }
    }

    private CacheStatus getCacheStatus(String uri) {
        // NONE stands in for every status while the cache is unbound.
        return (audioCacheService != null) ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
    }

    private void updateGotoItem() {
        if (gotoItem != null) {
            boolean visible = gotoItem.isVisible();
            // Visible only when the service holds this playlist and its current index differs from
            // the shown track.
            boolean visible2 = audioService != null && trackIndex != -1 && isCurrentPlaylistPlaying() && !isCurrentIndex();
            if (visible != visible2) {
                gotoItem.setVisible(visible2);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void showCacheStatus(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY clear the text; every other status shows its label from getLabel.
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                statusText.setText(status.getLabel(this));
            }
            else {
                statusText.setText("");
            }
        }
    }

    /**
     * Shows free text such as errors, byte counts or buffering in the same view as the cache
     * status.
     */
    private void showStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    private void restoreProgress(String uri) {
        if (audioCacheService != null) {
            int seekPosition = audioCacheService.getPosition(uri);
            // A stored position of 0 or less puts the seek bar back to 0.
            if (seekPosition > 0) {
                SeekBar seekBar = getSeekBar();
                if (seekBar != null) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else {
                resetSeekBar();
            }
        }
    }

    private void showDownloadProgress(int progress, int total) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            // The bar hides once progress reaches total; for example 500 of 500 sets it GONE,
            // while 499 of 500 keeps it visible.
            downloadProgress.setMax(total);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void setTotalTime(String timeStr) {
        // The view is looked up on first use and then kept.
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }

    private void setCurrentTime(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    private SeekBar getSeekBar() {
        // Looked up lazily; onStop clears the field so the next call finds the view again.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private void updateControls(boolean playing) {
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
            // A tap on the button area pauses while playing and plays otherwise.
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            // Exactly one of play and pause is visible.
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void displayTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            // An index without an item changes nothing, so trackIndex keeps its previous value.
            if (item != null) {
                trackIndex = index;
                String title = item.title;
                String description = item.description;
                String date = item.date;
                String dateStr = "";
                if (date != null && date.length() > 0) {
                    Date dateTime = DateParser.parse(date);
                    Date now = new Date();
                    if (dateTime != null) {
                        // A parsable date is shown relative to now with minute resolution and
                        // abbreviated months; an unparsable one is shown as given.
                        dateStr = DateUtils.getRelativeTimeSpanString(dateTime.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                    else {
                        dateStr = date;
                    }
                }
                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView trackView = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // Shown 1-based; for example trackIndex 0 in a 12-item playlist gives the
                    // arguments 1 and 12.
                    String trackStr = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackView != null) {
                        trackView.setText(trackStr);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackView != null) {
                        trackView.setVisibility(View.GONE);
                    }
                }
                TextView dateView = (TextView)findViewById(R.id.date_text);
                if (dateStr != null && dateStr.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(dateStr);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }
                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if (descriptionView != null) {
                    if (description == null) {
                        // A missing description is replaced by the no_description string.
                        description = getString(R.string.no_description);
                    }
                    descriptionView.setText(description);
                }
                String albumPseudoArtistName = "";
                String artistStr = albumPseudoArtistName;
                TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView)findViewById(R.id.artist_text);
                if (artistStr.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(artistStr);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                String uri = item.uri;
                refreshCacheStatus(uri);
                // The progress bar stays only while this URI is downloading.
                if (getCacheStatus(uri) != CacheStatus.DOWNLOADING) hideDownloadProgress();
                // The duration is multiplied by 1000 to match the seek bar's millisecond
                // positions; for example 1800 gives a max of 1800000. refreshPlaybackUi later
                // replaces the max with the service's own duration.
                if (item.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(item.duration));
                    SeekBar seekBar = getSeekBar();
                    if (seekBar != null) {
                        seekBar.setMax(item.duration * 1000);
                    }
                }
                // The stored position is applied first, then syncPlaybackUi can override it with
                // the live service state.
                restoreProgress(uri);
                updateGotoItem();
                updateMenuItems();
                syncPlaybackUi();
                getString(R.string.Podcast_1604918253_d348c131a3_activity_title);
                StringBuilder sb = new StringBuilder("Podcast (");
                sb.append(ActivityUtils.getActivityTitle(this, activityIndex)).append(")");
            }
        }
    }

    private void syncPlaybackUi() {
        if (audioService != null) {
            // Works from the service's current state, the same mapping the STATE_CHANGED broadcast
            // uses, but without checking the item.
            updateControls(audioService.isPlaying());
            CacheStatus status;
            PlaybackState state = audioService.getState();
            if (state == PlaybackState.Playing) {
                refreshPlaybackUi();
                startBlink();
                status = resolveStatus(getCurrentUri(), CacheStatus.PLAYING);
            } else if (state == PlaybackState.Paused) {
                stopBlink();
                status = CacheStatus.PAUSED;
            } else {
                if (state == PlaybackState.Stopped) {
                    resetSeekBar();
                    startBlink();
                    status = resolveStatus(getCurrentUri(), CacheStatus.STOPPED);
                }
                else if (state == PlaybackState.Preparing) {
                    startBlink();
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if (currentItem != null) {
                            if (currentItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isCached(currentItem.uri))) {
                                showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                    return;
                }
                else {
                    return;
                }
            }
            showCacheStatus(status);
        }
    }

    private void resetSeekBar() {
        SeekBar seekBar = getSeekBar();
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text is reset even when no seek bar exists.
        setCurrentTime("0:00");
    }

    private void refreshPlaybackUi() {
        // Always looks the seek bar up again rather than trusting the cached field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean samePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
            // With the service prepared on this track, live duration and position are used;
            // otherwise the position stored in the cache is shown.
            if (audioService.isPrepared() && sameTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                setTotalTime((duration > 0) ? FormatUtils.formatMilliseconds(duration) : "0:00");
                if (audioService.isPlaying()) {
                    // Starts the once-a-second progressUpdater loop only while playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
                if (audioCacheService != null && item != null) {
                    int position = audioCacheService.getPosition(item.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    // Without a cache or an item only the bar is zeroed; the time text keeps its
                    // value.
                    seekBar.setProgress(0);
                }
            }

            // The listener is installed again on every refresh. A user drag seeks the service only
            // on the same track, but always stores the position, so a drag on an idle episode sets
            // where startPlayback will begin.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        boolean samePlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                        boolean sameTrack = samePlaylist && audioService.currentIndex == trackIndex;
                        if (sameTrack) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(getCurrentUri(), progress);
                        }
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The pause button shows only when the service is playing this same track.
            updateControls(!audioService.isPlaying() || !sameTrack ? false : true);
        }
    }

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Blinking starts only once currentTimeView has been looked up, and the view is made visible
     * so each blink cycle begins from a shown state.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
