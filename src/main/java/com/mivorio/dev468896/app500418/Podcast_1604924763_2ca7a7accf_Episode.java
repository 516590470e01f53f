/*
 * Shows one podcast episode from a playlist and lets the user stream it, play it, download it,
 * pause, stop, rewind, delete or share it. In onStart the activity binds to AudioService and
 * AudioCacheService and registers three local broadcast receivers; onStop releases all of them, so
 * every service-dependent step checks for a null service. The shared state is the playlist and the
 * currentTrack index. The screen counts as "on its track" when the service holds the same playlist
 * and the service's currentIndex equals currentTrack. Service callbacks and broadcasts update the
 * seek bar, status text, play/pause buttons and menu visibility, and they only act on broadcasts
 * whose file URI matches the shown episode.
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

/**
 * The overrides supply the title, type, layout, colours and ad settings that MivorioActivity asks
 * for. The rest of the class manages the episode screen and its two service bindings.
 */
public class Podcast_1604924763_2ca7a7accf_Episode extends MivorioActivity {

    private MenuItem cancelDownloadItem;
    /**
     * A static flag, so it is shared by every instance. When it is false, the context menu offers
     * no download entries and onPrepareOptionsMenu hides the Download, Cancel Download and Delete
     * options.
     */
    private static boolean downloadEnabled = true;
    private MenuItem downloadItem;

    /**
     * Consulted only by isAdEnabled, with the key "none".
     */
    private static AdHelper optionsHelper = new AdHelper();

    // === SERVICE CONNECTION TO MUSIC SERVICE ===
    private boolean audioServiceBound;
    /**
     * Set when bindService has been issued but onServiceConnected has not run yet. It stops
     * onStart from binding twice, and it lets onStop unbind a connection that is still pending.
     */
    private boolean bindRequested;
    /**
     * Taken from the WeakBinder's reference when the service connects. It is null before the
     * connection, after a disconnect and after onStop, which is why almost every use is guarded.
     */
    private AudioService audioService;
    /**
     * A non-null value means the receiver is registered with broadcastManager. onStart creates and
     * registers it once, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioReceiver;

    /**
     * Same lifecycle as audioReceiver; it receives the FileDownloader broadcasts.
     */
    private FileDownloaderReceiver downloaderReceiver;

    private boolean cacheServiceBound;
    /**
     * The cache counterpart of bindRequested. onStop clears it only when the cache service had
     * actually connected.
     */
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Stays -1 until onCreate resolves it through ActivityUtils.indexOfActivityClass. showTrack
     * passes it to ActivityUtils.getActivityTitle.
     */
    int styleId=-1;
    private LocalBroadcastManager broadcastManager;
    /**
     * After the audio service connects, this may be the very instance held by the service, so the
     * service's current index and state are read from the same object.
     */
    private Playlist playlist;

    /**
     * Index of the episode being shown, or -1 when none is shown. It is saved under "Track" and
     * compared with the service's currentIndex to tell whether the service is on this episode.
     */
    private int currentTrack = -1;
    /**
     * These MenuItem fields are captured in onCreateOptionsMenu and are null until the options
     * menu has been created. Every visibility update checks them for null.
     */
    private MenuItem gotoTrackItem;
    private MenuItem deleteItem;
    /**
     * When true, the share action stays in the action bar with its icon; when false, it is removed
     * from the menu.
     */
    private boolean shareEnabled = true;

    // === MUSIC CONTROLS ===
    private ProgressBar downloadProgress;
    /**
     * Its progress and max are in milliseconds. onStop nulls it, and getSeekBar, resetSeekBar and
     * setupSeekBar look it up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;

    // === MUSIC BUTTONS ===
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Re-read from PodcastPreferences on every onStart. The play button and the Play context entry
     * use it, while the Stream entry always passes STREAM.
     */
    private PlayerType playMode = PlayerType.STREAM;

    /**
     * Toggled on each blink tick, so the elapsed-time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkOn;
    /**
     * Created with the activity on the main thread. It posts the delayed status refresh that
     * follows a DELETED cache broadcast.
     */
    private final Handler handler = new Handler();
    /**
     * The initial value is replaced by applyTextColor whenever a theme colour or a caller colour
     * is available.
     */
    private int textColor = 0xDFFFFFFF;

    /**
     * Holds the last background colour given to applyColors, which paints it on the controls and
     * header layouts.
     */
    private int headerColor;

    /**
     * Starts playback in the preferred playMode, so a tap behaves like the Play context entry
     * rather than the forced Stream entry.
     */
    private final class PlayClickListener implements View.OnClickListener {
        public void onClick(View view) {
            startPlayback(playMode);
            getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
        }
    }

    /**
     * A single instance of each listener is kept so updatePlayPauseButtons can swap the buttons
     * row's click target between them.
     */
    private PlayClickListener playListener = new PlayClickListener();

    private final class PauseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            pausePlayback();
        }
    }

    private PauseClickListener pauseListener = new PauseClickListener();

    /**
     * Synchronises this screen's playlist with whatever the audio service already holds once the
     * binding completes.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service hands back a WeakBinder, and reference.get() can be null if the service
            // object is gone. In that case the method returns without marking the service as
            // bound.
            WeakBinder binder = (WeakBinder)service;
            audioService = (AudioService)binder.reference.get();
            if (audioService == null)
                return;
            audioServiceBound = true;

            // Runs before the playlist reconciliation below, so it uses the playlist and
            // currentTrack as they stand at connection time.
            setupSeekBar();

            if (playlist != null) {
                // See if the playlist is already playing, in which case make sure we're using the same copy
                Playlist activePlaylist = audioService.getPlaylist();
                // The service has nothing loaded, so this screen's playlist becomes the service's
                // playlist, marked with player type 2.
                if (activePlaylist == null || activePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else {
                    // When both objects describe the same playlist, the service's copy replaces
                    // ours, so indexes and state read here follow the service.
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        playlist = activePlaylist;
                    } else if (activePlaylist.state != PlaybackState.Preparing &&
                            activePlaylist.state != PlaybackState.Playing &&
                            activePlaylist.state !=	PlaybackState.Paused) {
                        // A different playlist replaces the service's only when the service is not
                        // preparing, playing or paused; a playlist that is still active in the
                        // service is left in place.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                // The service is now known, so onPrepareOptionsMenu has to run again to decide
                // whether "go to current track" should show.
                supportInvalidateOptionsMenu();
                // Example: if the playlist's current index is 3, the shown track is 3, the service
                // is Paused and its item is the same one, then the elapsed time starts blinking to
                // show the paused state.
                if (audioService != null && playlist.getCurrentIndex() == currentTrack) {
                    if (audioService.state == PlaybackState.Paused) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            if (currentItem.isSameAs(audioService.getCurrentItem())) {
                                startBlinking();
                            }
                        }
                    }
                }
            } else {
                // This screen has no playlist of its own yet. It adopts the service's playlist
                // only when that playlist was started under player type 2 and belongs to this
                // activity: the class name equals the recorded activityClassName or contains its
                // activityName. In that case the screen jumps to the service's current track.
                Playlist activePlaylist = audioService.getPlaylist();
                // An empty or missing service playlist leaves this screen without a playlist until
                // onStart or a new intent supplies one.
                if (activePlaylist != null && activePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2) {
                        String activityName = Podcast_1604924763_2ca7a7accf_Episode.this.getClass()
                                .getName();
                        if (activityName.equals(activePlaylist.activityClassName)
                                || activityName.contains(activePlaylist.activityName)) {
                            playlist = activePlaylist;
                            showTrack(playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference. The binding flags that onStart checks are reset in
            // onStop.
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * Configures the cache service once it connects and brings the status, position and menus up
     * to date for the shown episode.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            final WeakBinder binder = (WeakBinder)service;
            // cacheServiceBound becomes true even when the weak reference is empty, so onStop will
            // still unbind this connection.
            cacheService = (AudioCacheService) binder.reference.get();
            cacheServiceBound = true;

            if (cacheService != null) {

                // This call is made before setCurrentFile, and the same two calls run in onStart
                // when the service is already bound, so the current cache file is set on each
                // start.
                cacheService.mergeAndDelete("audio_cache.dat");
                cacheService.setCurrentFile("Podcast_1604924763_2ca7a7accf_cache.dat");


                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        // Shows the stored cache status of the shown episode now that the cache
                        // service can be queried.
                        updateCacheStatus(currentItem.uri);
                        // When the service is on this episode, the live position comes from
                        // setupSeekBar and progressUpdater. The stored cache position is applied
                        // only when it is not, so it never replaces the live position.
                        boolean isOnCurrentTrack = audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == currentTrack;
                        if (!isOnCurrentTrack)
                            updateCacheProgress(currentItem.uri);
                    }
                    // The Download, Cancel and Delete items depend on the cache service, which has
                    // only just become available.
                    updateMenuItems();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference; cacheBindRequested is reset in onStop.
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Each tick flips the current-time text between visible and invisible. startBlinking and
     * stopBlinking drive it according to the paused state.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Refreshes the seek bar and elapsed time from the service once per second while playback
     * runs. It re-posts itself through the seek bar's handler.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // The runnable stops quietly once onStop has nulled seekBar or audioService, or once
            // the service is neither playing nor paused.
            if (seekBar != null && audioService != null &&
                    (audioService.isPlaying() ||
                            audioService.isPaused())) {

                // When the service is playing another episode, the bar is left alone, but the loop
                // still continues while the service plays.
                boolean isOnCurrentTrack = playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.currentIndex == currentTrack;
                if (isOnCurrentTrack) {
                    int seekPosition = audioService.getPosition();
                    // A position of 0 or below shows as "0:00". For example, 125000 ms goes
                    // through FormatUtils.formatMilliseconds instead.
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        String currentTime = FormatUtils.formatMilliseconds(seekPosition);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                // While paused the position is updated once and the loop ends. setupSeekBar starts
                // it again on the next Playing state.
                if (audioService.isPlaying()) {
                    // Update once per second, so schedule to run again in 1 sec
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    public Podcast_1604924763_2ca7a7accf_Episode() {
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from the resource array activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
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
    protected final void applyColors(int nmBackgroundColor, int nmTextColor) {
        // A value of -1 leaves the background colours untouched. The text colour is always passed
        // on, and applyTextColor treats its own -1 as "use the theme".
        if (nmBackgroundColor != -1) {
            headerColor = nmBackgroundColor;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(headerColor);
            }
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(headerColor);
            }
        }
        applyTextColor(nmTextColor);
    }

    @Override
    protected final boolean isAdEnabled() {
        // The decision is delegated to the shared static helper with the key "none".
        return optionsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        // The layout must contain the views looked up elsewhere by id, such as music_controls,
        // seekbar, play, pause and status_text.
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        // The base class loads first, then a banner goes into contentAdLayout. onCreate also calls
        // AdLoader.loadBanner on that same layout.
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Takes its colour either from the toolbar theme (when passed -1) or from the caller. It then
     * tints the play and pause icons with SRC_IN and colours the time, status, track and date
     * texts.
     */
    private void applyTextColor(int nmEditorTextColor) {
        if (nmEditorTextColor == -1) {
            // If the theme defines no toolbar_theme attribute, the id is 0 and the previous
            // textColor is kept.
            int iconTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (iconTheme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, iconTheme));
            }
        } else {
            textColor = nmEditorTextColor;
        }
        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null)
            playView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null)
            pauseView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        TextView timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setTextColor(textColor);
        TextView statusTextView = (TextView)findViewById(R.id.status_text);
        if (statusTextView != null)
            statusTextView.setTextColor(textColor);
        TextView timeTotalView = (TextView)findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setTextColor(textColor);
        TextView trackView = (TextView)findViewById(R.id.track_text);
        if (trackView != null)
            trackView.setTextColor(textColor);
        TextView dateTextView = (TextView)findViewById(R.id.date_text);
        if (dateTextView != null)
            dateTextView.setTextColor(textColor);

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids 11 to 19 are the ones onCreateContextMenu adds through addMenuItemIfAbsent, so
        // the two methods must stay in step.
        switch(item.getItemId()) {
            case 11: // Download and play...
            {
                // Nothing is downloaded when there is no playlist or no item at currentTrack.
                AudioItem currentItem = null;
                if (playlist != null)
                    currentItem = playlist.getItem(currentTrack);
                if (currentItem != null) {
                    // A fresh request code keeps this PendingIntent distinct from earlier ones
                    // built with the same intent, so each download carries its own auto-play
                    // target.
                    int requestCode = RequestCodes.next();
                    PendingIntent autoPlayIntent = Podcast_1604924763_2ca7a7accf.buildPlayPendingIntent(this, playlist, currentTrack, currentItem.title, requestCode);
                    // With a bound service the call is direct. Otherwise a DOWNLOAD intent
                    // carrying the same URI and auto-play data starts the service.
                    if (cacheService != null) {
                        cacheService.download(getCurrentFileUri(), false, true, autoPlayIntent);
                    } else {
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                        startService(intent);
                    }
                    getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                }
            }
            return true;
            case 12: // Download...
            {
                // The same as option 11, but without auto-play and without a PendingIntent.
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;
            case 13: // Cancel download
            {
                // Cancelling needs the bound service; when it is not bound, the item is consumed
                // without effect.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUri());
                }
            }
            return true;
            case 14: // Stream
                startPlayback(PlayerType.STREAM);
                getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                return true;
            case 15: // Play
                startPlayback(playMode);
                getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                return true;
            case 16: // Pause
                // Pausing is sent only when the service is on the shown episode, so a different
                // episode of the same playlist keeps playing.
                if (isServicePlayingTrack()) {
                    pausePlayback();
                }
                return true;
            case 17: // Stop
                // Stop only checks that the service holds this playlist, so it also stops another
                // episode of the playlist that is playing.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;
            case 18: // Rewind
                if (isPlaylistPlaying()) {
                    // The service is rewound, and then the stored position of the playlist's
                    // current item is reset. That item can differ from the shown one, so the seek
                    // bar is reset only when the service is on the shown track.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        // This is the AudioItem for the episode that is being played
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null) {
                            cacheService.setPosition(playingItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isServicePlayingTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19: // Delete...
            {
                // The direct call is used when the service is bound; otherwise a DELETE intent
                // with the URI starts the service.
                if (cacheService != null) {
                    cacheService.delete(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
            }
            return true;
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, because onStart registers the receivers through it and
        // onStop unregisters them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924763_2ca7a7accf_activity_title);

        // The stub is replaced with episode_controls. setInflatedId(-1) (View.NO_ID) lets the
        // inflated root keep its own id, so findViewById on music_controls can later find it as a
        // LinearLayout.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.episode_controls);
            controlsStub.setInflatedId(-1);
            View controlsView = controlsStub.inflate();
            if (controlsView == null)
                controlsStub.setVisibility(View.GONE);
        }

        // The buttons are also looked up lazily in updatePlayPauseButtons. Each one gets a click
        // listener and a long-press context menu.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        if (styleId==-1)
            styleId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604924763_2ca7a7accf");
        // The restored index makes onStart show that episode again, because onStart prefers
        // currentTrack over the intent's TRACK_INDEX.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1)
                showTrack(currentTrack);
        }
        // A missing TRACK_INDEX extra gives -1, which showTrack passes to playlist.getItem.
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604924763_2ca7a7accf_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -1 means the toolbar theme's text colour is used for the controls.
        applyTextColor(-1);
    }

    /**
     * The context menu can be built more than once for the same id, for example by the base class.
     * Checking findItem first keeps each entry from appearing twice. Items go in group 0 with
     * order 0.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleId) {
        MenuItem item = menu.findItem(id);
        if (item == null) {
            menu.add(0, id, 0, titleId);
        }
    }

    /**
     * Entries are offered only when both the cache service and a playlist are present; otherwise
     * the menu holds just its header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null)
            return;

        int menuTitle = R.string.audio_context_menu_title;
        menu.setHeaderTitle(menuTitle);

        if (cacheService != null && playlist != null) {
            AudioItem currentItem = playlist.getItem(currentTrack);
            // See if the request is to download first or stream/play
            if (currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(getCurrentFileUri())) {

                // Don't allow this option if the current file is already
                // downloading or in the queue
                if (downloadEnabled && isDownloadable(getCurrentFileUri())) {
                    // Both download entries require a downloadable item that is not cached and
                    // whose status is not queued, downloading, downloaded or playing.
                    addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
                    addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
                }

                // For an active download, display an option to cancel
                if (isQueuedOrDownloading(getCurrentFileUri())) {
                    addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
                }

                CacheStatus status = getCacheStatus(getCurrentFileUri());
                // Example: a status of NONE or QUEUED allows streaming, while DOWNLOADED,
                // DOWNLOADING, STREAMING, PLAYING or PAUSED suppresses the Stream entry.
                boolean canStream = (status != CacheStatus.STREAMING   &&
                        status != CacheStatus.DOWNLOADING &&
                        status != CacheStatus.DOWNLOADED &&
                        status != CacheStatus.PLAYING &&
                        status != CacheStatus.PAUSED);
                if (canStream) {
                    addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
                }

                // Pause and stop are available only if a track from this episode is playing
                if (isServicePlayingTrack() && audioService.isPlaying()) {
                    addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
                }

            } else {
                // Not audio that can be cached, either web or local
                if (audioService == null) {
                    // With no service, isServicePlayingTrack is false, so the condition is true
                    // and Play is added without reaching audioService.isPlaying().
                    if (!isServicePlayingTrack() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if (!isServicePlayingTrack() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isServicePlayingTrack() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
            }
            // Rewind is offered whenever the bar shows a position, whether that is live or a
            // stored cache position.
            if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
            }

            // Delete the file if cached
            if (cacheService.isCached(getCurrentFileUri())) {
                addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items are kept in fields so later updates can toggle their visibility
        // without waiting for the next menu build.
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

        // The base class finishes the menu with the inflater and menu.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stopping the timer keeps its runnable from firing after the activity is destroyed.
        if (blinkTimer != null) blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as the one in onStart, read the new
            // TRACK_INDEX.
            setIntent(intent);
            Playlist newPlaylist = Podcast_1604924763_2ca7a7accf_PlaylistManager.getCurrentPlaylist();
            // The current playlist is replaced only when the manager has one; a missing
            // TRACK_INDEX leaves the shown episode unchanged.
            if (newPlaylist != null)
                playlist = newPlaylist;

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
                showTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track:
            {
                if (playlist != null) {
                    // This local shadows the field. It holds the playlist's current index, and
                    // showTrack then stores it into the field.
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            return true;

            case R.id.download:
            {
                if (cacheService != null) {
                    // The same flow as context option 12: a direct download without auto-play, or
                    // a DOWNLOAD intent when the service is not bound.
                    cacheService.download(getCurrentFileUri(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
            }
            return true;

            case R.id.cancel_download:
            {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUri());
                }
            }
            return true;
            case R.id.stop:
                // Like context option 17, this applies to whatever episode of this playlist the
                // service holds.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    startService(intent);
                }
                return true;
            case R.id.rewind:
                // The same steps as context option 18.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        // This is the AudioItem for the episode that is being played
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null) {
                            cacheService.setPosition(playingItem.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isServicePlayingTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;

            case R.id.delete:
            {
                if (cacheService != null) {
                    cacheService.delete(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
            }
            return true;

            case R.id.share: {
                // Without a playlist the shared text is the activity title. With a playlist it
                // becomes "title (author, album, date) uri", built from the shown item.
                String channelTitle = "";
                String shareText = channelTitle;
                shareText = getTitle().toString();
                Playlist currentPlaylist = playlist;

                if (currentPlaylist != null) {
                    AudioItem currentItem = currentPlaylist.getItem(currentTrack);

                    String trackTitle = "";
                    String authorName = "";
                    String albumName = "";
                    String releaseDate = "";

                    if (currentItem != null) {
                        trackTitle = currentItem.title;
                        authorName = currentItem.artist;
                        albumName = currentItem.album;
                        releaseDate = currentItem.date;
                    }

                    // Null and empty values are both treated as absent.
                    boolean includeAuthor = authorName != null && authorName.length() > 0;
                    boolean includeAlbum = albumName != null && albumName.length() > 0;
                    boolean includeReleaseDate = releaseDate != null && releaseDate.length() > 0;

                    // Example: title T, artist A and album B give "T (A, B)". A date alone gives
                    // "T (formatted date)". A date that does not parse gives "T ()". The URI is
                    // appended after a space.
                    if (includeAuthor || includeAlbum || includeReleaseDate) {
                        trackTitle += " (";

                        if (includeAuthor) {
                            trackTitle += authorName;
                            if (includeAlbum) {
                                trackTitle += ", ";
                                trackTitle += albumName;
                            }
                            if (includeReleaseDate) {
                                // A parsed date is formatted with an abbreviated date, and an
                                // unparseable one is skipped.
                                Date releaseDateInstant = DateParser.parse(releaseDate);
                                if (releaseDateInstant != null) {
                                    trackTitle += ", ";
                                    trackTitle += DateUtils.formatDateTime(this, releaseDateInstant.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else {
                            if (includeAlbum) {
                                trackTitle += albumName;
                                if (includeReleaseDate) {
                                    Date releaseDateInstant = DateParser.parse(releaseDate);
                                    if (releaseDateInstant != null) {
                                        trackTitle += ", ";
                                        trackTitle += DateUtils.formatDateTime(this, releaseDateInstant.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                        }

                        // Only the release date is known
                        if (includeReleaseDate && !includeAuthor && !includeAlbum) {
                            Date releaseDateInstant = DateParser.parse(releaseDate);
                            if (releaseDateInstant != null) {
                                trackTitle += DateUtils.formatDateTime(this, releaseDateInstant.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }

                        trackTitle += ")";
                    }

                    // With no item at currentTrack, trackTitle stays empty, so the shared text is
                    // an empty string.
                    if (currentItem != null) {
                        trackTitle += " ";
                        trackTitle += currentItem.uri;
                    }
                    shareText = trackTitle;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // shareText fills the listening_to format, and the system picks the receiving app
                // for the plain-text ACTION_SEND.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                startActivity(shareIntent);
            }
            return true;
            case R.id.preferences:
            {
                // Opens the podcast preferences. The player type chosen there is read back into
                // playMode on the next onStart.
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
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
        // Recomputed each time the menu is prepared, including after every
        // supportInvalidateOptionsMenu call.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {

                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int serviceTrack = playlist.getCurrentIndex();

                // Example: the service holds this playlist at index 5 while index 2 is shown, so
                // "go to current track" appears; at index 5 or -1 it is hidden.
                gotoTrackItem.setVisible(currentPlaylist &&
                        serviceTrack != -1 &&
                        serviceTrack != currentTrack);
            } else {
                // Disable if the service is not connected or if there is no current playlist
                gotoTrackItem.setVisible(false);
            }
        }
        if (downloadEnabled) {
            if (cacheService != null && playlist != null) {
                String fileUri = getCurrentFileUri();
                AudioItem currentItem = playlist.getItem(currentTrack);
                // Cancel here also shows for a QUEUED status, because isQueuedOrDownloading is
                // used. This result overrides what updateMenuItems set before it invalidated the
                // menu.
                boolean canCacheCurrentItem = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(fileUri);
                if (downloadItem != null) {
                    downloadItem.setVisible(canCacheCurrentItem && isDownloadable(fileUri));
                }
                if (cancelDownloadItem != null) {
                    cancelDownloadItem.setVisible(canCacheCurrentItem && isQueuedOrDownloading(fileUri));
                }
                if (deleteItem != null) {
                    // Delete is shown only for a downloadable item that is already cached.
                    deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFileUri()));
                }
            } else {
                if (downloadItem != null)
                    downloadItem.setVisible(false);
                if (cancelDownloadItem != null)
                    cancelDownloadItem.setVisible(false);
                if (deleteItem != null)
                    deleteItem.setVisible(false);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved. The playlist itself comes back from
        // Podcast_1604924763_2ca7a7accf_PlaylistManager in onStart.
        outState.putInt("Track", currentTrack);
    }

    @Override
    public void onStart() {
        // The order matters: the playlist and track are shown first, then the services are bound
        // and the receivers registered, and finally the seek bar is set up from whatever is known
        // so far.
        super.onStart();

        if (playlist == null) {
            // The manager's current playlist is taken only when this screen has none, so a
            // playlist adopted from the service is kept.
            playlist = Podcast_1604924763_2ca7a7accf_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            int trackIndex = -1;
            // An index kept from an earlier start or restored from saved state wins over the
            // launching intent's TRACK_INDEX.
            if (currentTrack != -1) {
                trackIndex = currentTrack;
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1)
                        showTrack(trackIndex);
                }
            }
        }
        // Read on every start, so a preference change made in PodcastPreferences applies when
        // returning here.
        playMode = PodcastPreferences.getPlayerType(this);

        // === CONNECT TO AUDIO SERVICE ===
        if (!audioServiceBound && !bindRequested) {
            // Set before the call, so a second onStart before the connection arrives does not bind
            // again.
            bindRequested = true;
            Intent readyIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    getApplicationContext(),
                    AudioService.class);
            // Player type 2 is the value this activity also writes into audioService.playerType
            // and expects in STATE_CHANGED broadcasts.
            readyIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(readyIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            // Start the download service to make sure it is running
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            // Starting the service as well as binding it means it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises the binding's priority.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && cacheService != null) {
            // The service was still bound, so onServiceConnected will not run again. The
            // cache-file calls are therefore repeated here.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924763_2ca7a7accf_cache.dat");
        }

        // Each receiver is registered only when its field is null, so repeated onStart calls never
        // register it twice. They are registered with the local broadcast manager, so they only
        // hear broadcasts from this app.
        if (audioReceiver == null) {		// Register broadcast receivers
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (downloaderReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
        }

        if (cacheReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Runs even before the audio service connects; it then only looks up the bar.
        // onServiceConnected calls it again with the service.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cache service reference is handed to AudioCacheService.release before the binding is
        // dropped.
        AudioCacheService.release(this, cacheService);

        // A pending bind is unbound too, because bindService has already registered
        // audioConnection even when onServiceConnected has not run.
        if (audioServiceBound || bindRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
            bindRequested = false;
            audioService = null;
        }
        // Clearing both flags lets the next onStart start and bind the cache service again.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        // Unregistering and nulling each receiver lets onStart register a new one next time.
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The views are forgotten so they are looked up again after the next start.
        statusText = null;
        seekBar = null;
    }

    /**
     * Asks the cache first and falls back to defaultStatus only when the answer is NONE. Example:
     * an uncached file that is playing shows PLAYING, while a downloaded file that is playing
     * shows DOWNLOADED.
     */
    private CacheStatus resolveCacheStatus(final String fileUri, final CacheStatus defaultStatus) {
        CacheStatus cacheStatus = CacheStatus.NONE;
        if (cacheService != null) {
            cacheStatus = cacheService.getStatus(fileUri);
        }
        if (cacheStatus == CacheStatus.NONE)
            cacheStatus = defaultStatus;
        return cacheStatus;
    }

    private CacheStatus getCacheStatus(final String fileUri) {
        // Without a bound cache service every file reads as NONE.
        return cacheService != null ? cacheService.getStatus(fileUri) : CacheStatus.NONE;
    }

    private void updateStatusText(final CacheStatus status) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the status line; every other status shows its localised
            // label.
            boolean clearStatus = (status == CacheStatus.STOPPED || status == CacheStatus.READY);
            if (clearStatus)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * The position comes from the audio service only when it is on this track. Otherwise the
     * position is -1 and only the status is stored.
     */
    private void storeCacheStatus(final String fileUri, final CacheStatus status) {
        // Nothing is stored without a file URI, a cache service and a playlist.
        if (fileUri != null && cacheService != null && playlist != null) {
            int seekPosition;
            if (isServicePlayingTrack()) {
                seekPosition = audioService.getPosition();
            } else {
                seekPosition = -1;
            }
            if (seekPosition != -1) {
                cacheService.setPositionAndStatus(fileUri, seekPosition, status);
            } else {
                cacheService.setStatus(fileUri, status);
            }
        }
    }

    /**
     * Shows free text, such as a buffering or error message, in the same view updateStatusText
     * uses.
     */
    private void setStatusMessage(String message) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * True when the service holds this playlist, whatever episode it is on and whether or not it
     * is playing.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Also requires the service's current index to be the shown episode. It does not check whether
     * the service is actually playing.
     */
    private boolean isServicePlayingTrack() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.currentIndex == currentTrack;
    }

    /**
     * Uses only the playlist's own current index, which, once the service's copy has been adopted,
     * is the one the service advances.
     */
    private boolean isOnCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == currentTrack;
    }

    /**
     * Local files and assets are played directly. Downloadable, non-live items play from the cache
     * when cached, stream in STREAM mode, or are downloaded first in other modes. Any other item,
     * such as a live stream, starts nothing here.
     */
    private void startPlayback(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            // The service gets this playlist before the PLAY intent, so the intent's TRACK_INDEX
            // refers to the same list.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }

            AudioItem currentTrackItem = playlist.getItem(currentTrack);
            if (currentTrackItem != null) {

                if ((currentTrackItem.isLocalFile() || currentTrackItem.isAsset())) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    // The seek bar's millisecond position becomes the start point, and it is
                    // stored in the cache so the same point is remembered for the file.
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    if (cacheService != null)
                        cacheService.setPosition(currentTrackItem.uri, seekPosition);
                    updateStatusText(CacheStatus.PLAYING);
                    startPlaybackService(intent);
                } else if (!currentTrackItem.isLiveStream() && currentTrackItem.isDownloadable()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(currentTrackItem.uri)) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null,
                                    getApplicationContext(),
                                    AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                            cacheService.setPosition(currentTrackItem.uri, seekPosition);
                            // The label is STREAMING only when the service is already streaming
                            // this very episode; otherwise it is PLAYING.
                            boolean isStreaming = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming();
                            updateStatusText(isStreaming ? CacheStatus.STREAMING :CacheStatus.PLAYING);
                            startPlaybackService(intent);
                        } else {
                            if (playerType == PlayerType.STREAM) {
                                // Stream the file
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                        null,
                                        getApplicationContext(),
                                        AudioService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                cacheService.setPosition(currentTrackItem.uri, seekPosition);
                                // The mirror case: the label is PLAYING if the service is already
                                // playing this episode from a local file, otherwise STREAMING.
                                boolean isPlayingCached = audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile();
                                updateStatusText(isPlayingCached ?  CacheStatus.PLAYING : CacheStatus.STREAMING);
                                startPlaybackService(intent);
                            } else if (isDownloadable(currentTrackItem.uri)) {

                                // Download the file and play it from the cache
                                String desiredFileUri = currentTrackItem.uri;
                                // A labelled block: break canDownload leaves it at once, so no
                                // position is stored and no download starts when external storage
                                // is missing.
                                canDownload:
                                {
                                    if (desiredFileUri != null && desiredFileUri.length() > 0) {
                                        if (!StorageUtils.isStorageAvailable()) {
                                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                            break canDownload;
                                        }
                                        cacheService.setPosition(currentTrackItem.uri, getSeekPosition());
                                        // A false result means the cache service did not accept
                                        // the download, and the user is told so.
                                        if (!cacheService.download(desiredFileUri, true))
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Downloadable items need the cache service, so without it the user only
                        // sees an error toast.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The intent is started, and the same intent is used to bind when not yet bound. When already
     * bound, only the seek bar is refreshed, because the connection callback will not run again.
     */
    private void startPlaybackService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else  {
            setupSeekBar();
        }
    }

    /**
     * Does nothing unless the service is on the shown episode. PAUSED is stored in the cache
     * before the PAUSE command is sent.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean isOnCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.currentIndex == currentTrack);
            if (isOnCurrentTrack) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentFileUri(), CacheStatus.PAUSED);
                }
                startService(new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                        null,
                        getApplicationContext(),
                        AudioService.class));
            }
        }
    }

    private boolean isCurrentTrack(final String fileUri) {
        // Null and empty URIs never match, so a broadcast without a URI is not mistaken for an
        // episode with no item.
        return fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri());
    }

    private boolean isQueuedOrDownloading(final String fileUri) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(fileUri);
        // QUEUED and DOWNLOADING both count as an active download for the Cancel entries.
        return	(status == CacheStatus.QUEUED ||
                status == CacheStatus.DOWNLOADING);
    }

    private boolean isDownloading(final String fileUri) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(fileUri);
        // Narrower than isQueuedOrDownloading: only an active download counts, which
        // updateMenuItems uses for the cancel item.
        return	status == CacheStatus.DOWNLOADING;
    }

    private boolean isDownloadable(final String fileUri) {
        if (cacheService == null)
            return false;
        CacheStatus status = cacheService.getStatus(fileUri);
        // Example: NONE, PAUSED or STREAMING allow a download; QUEUED, DOWNLOADING, DOWNLOADED or
        // PLAYING do not. With no service the answer is always false.
        return	status != CacheStatus.QUEUED &&
                status != CacheStatus.DOWNLOADING &&
                status != CacheStatus.DOWNLOADED &&
                status != CacheStatus.PLAYING;
    }

    /**
     * Fills every view for the episode at trackIndex and makes it the shown track. When the
     * playlist has no item there, nothing changes, not even currentTrack.
     */
    private void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentTrack = trackIndex;

                String trackTitle = item.title;
                String description = item.description;
                String dateText = "";
                // A parsed date becomes a relative span, rounded to minutes and abbreviated. A
                // date that does not parse is shown as it is written, and a missing date hides the
                // date view.
                if (item.date != null && item.date.length() > 0) {
                    Date itemDate = DateParser.parse(item.date);
                    Date now = new Date();
                    if (itemDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(itemDate.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = item.date;
                    }
                }
                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackTitle);
                }
                TextView trackText = (TextView)findViewById(R.id.track_text);
                String text = null;
                if (currentTrack != -1 && playlist != null) {
                    // The count is 1-based. Example: index 0 in a 12-item playlist gives x_of_y
                    // with 1 and 12.
                    int trackNumber = currentTrack + 1;
                    int trackCount = playlist.size();
                    text = getString(R.string.x_of_y, trackNumber, trackCount);
                    if (trackText != null) {
                        trackText.setText(text);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateTextView = (TextView)findViewById(R.id.date_text);
                if (dateText != null && dateText.length() > 0) {
                    if (dateTextView != null) {
                        dateTextView.setText(dateText);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateTextView != null) {
                        dateTextView.setVisibility(View.GONE);
                    }
                }

                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if (descriptionView != null) {
                    // Only null gets the placeholder; an empty description is shown as empty.
                    if (description == null)
                        description = getString(R.string.no_description);
                    descriptionView.setText(description);
                }

                TextView artistHeaderView = (TextView)findViewById(R.id.artist_heading);
                View artistDivView = findViewById(R.id.artist_line);
                TextView artistListView = (TextView)findViewById(R.id.artist_text);
                String actorText = "";

                // actorText is empty here, so the else branch hides the artist heading, divider
                // and text.
                if (actorText.length() > 0) {
                    if (artistHeaderView != null)
                        artistHeaderView.setVisibility(View.VISIBLE);
                    if (artistDivView != null)
                        artistDivView.setVisibility(View.VISIBLE);
                    if (artistListView != null) {
                        artistListView.setText(actorText);
                        artistListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeaderView != null)
                        artistHeaderView.setVisibility(View.GONE);
                    if (artistDivView != null)
                        artistDivView.setVisibility(View.GONE);
                    if (artistListView != null)
                        artistListView.setVisibility(View.GONE);
                }

                // Display the cache status
                updateCacheStatus(item.uri);
                // The download progress bar stays visible only while this episode is downloading.
                if (getCacheStatus(item.uri) != CacheStatus.DOWNLOADING)
                    hideDownloadProgress();
                // item.duration is in seconds, while the seek bar works in milliseconds. Example:
                // 1800 becomes a max of 1800000. A duration of 0 leaves the old total and max in
                // place.
                int totalTime = item.duration;
                if (totalTime > 0) {
                    String totalText = FormatUtils.formatDuration(totalTime);
                    setTotalTime(totalText);
                    if (getSeekBar() != null) {
                        int duration = totalTime * 1000;
                        seekBar.setMax(duration);
                    }
                }
                // The stored position of this episode is put on the bar. refreshPlaybackState
                // below replaces it with the live position when the service is playing.
                updateCacheProgress(item.uri);

                // The goto item is updated before the other items, and then the buttons and status
                // are synced from the service.
                updateGotoMenuItem();
                updateMenuItems();
                refreshPlaybackState();

                String activityTitle = getString(R.string.Podcast_1604924763_2ca7a7accf_activity_title);
                String activitySubTitle = "Podcast (" + ActivityUtils.getActivityTitle(this, styleId) + ")";
            }
        }
    }

    /**
     * A saved position above 0 is put on the bar. Otherwise the bar goes back to the start.
     */
    private void updateCacheProgress(final String fileUri) {
        // Without a cache service the bar is left untouched, not reset.
        if (cacheService != null) {
            int seekPosition = cacheService.getPosition(fileUri);
            if (seekPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(seekPosition);
                String currentTime = FormatUtils.formatMilliseconds(seekPosition);
                setCurrentTime(currentTime);
            } else {
                resetSeekBar();
            }
        }
    }

    private void updateCacheStatus(final String fileUri) {
        // With no cache service the status text keeps whatever it showed before.
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(fileUri);
            updateStatusText(status);
        }
    }

    /**
     * Returns the seek bar progress in milliseconds, or 0 when the bar cannot be found.
     * startPlayback uses it as the start position.
     */
    private int getSeekPosition() {
        int position = 0;
        if (getSeekBar() != null) {
            position = seekBar.getProgress();
        }
        return position;
    }

    private String getCurrentFileUri() {
        // Returns an empty string when there is no playlist or no item at currentTrack.
        // isCurrentTrack and the receivers' checks never match an empty string.
        String trackUri = "";
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                trackUri = item.uri;
            }
        }
        return trackUri;
    }

    private void hideDownloadProgress() {
        // The progress bar is looked up once and then cached in downloadProgress.
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private void setTotalTime(String totalText) {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setText(totalText);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * The menu is invalidated only when the visibility actually flips, which avoids redrawing it
     * on every track display or state broadcast.
     */
    private void updateGotoMenuItem() {
        if (gotoTrackItem != null) {
            boolean mustHaveVisibilityChange = gotoTrackItem.isVisible();
            // Visible when the service holds this playlist and its current index is a different
            // episode from the one shown.
            boolean mustBeVisible = audioService != null && currentTrack != -1 && isPlaylistPlaying() && !isOnCurrentTrack();
            // Check for state change
            mustHaveVisibilityChange = (mustHaveVisibilityChange != mustBeVisible);
            if (mustHaveVisibilityChange) {
                gotoTrackItem.setVisible(mustBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Each item is compared with its wanted visibility, and the menu is invalidated once at the
     * end if any item changed. onPrepareOptionsMenu then applies its own rules to the same items.
     */
    private void updateMenuItems() {
        boolean mustInvalidate = false;
        if (cacheService != null && playlist != null) {
            String fileUri = getCurrentFileUri();
            AudioItem currentItem = playlist.getItem(currentTrack);
            // Download and Cancel are considered only for downloadable items not yet cached; any
            // other case hides them.
            boolean canCacheCurrentItem = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(fileUri);
            if (canCacheCurrentItem && downloadItem != null) {
                // Make the Download menu item visible if the item can be downloaded.
                boolean mustHaveVisibilityChange = downloadItem.isVisible();
                // Example: an uncached item in NONE makes Download visible; once it is QUEUED or
                // DOWNLOADING, Download hides.
                boolean mustBeVisible = isDownloadable(fileUri);
                mustHaveVisibilityChange = (mustHaveVisibilityChange != mustBeVisible);
                if (mustHaveVisibilityChange) {
                    downloadItem.setVisible(mustBeVisible);
                    mustInvalidate = true;
                }
            } else if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                mustInvalidate = true;
            }

            if (canCacheCurrentItem && cancelDownloadItem != null) {
                // Make the Cancel Download menu item visible if the item is downloading
                boolean mustHaveVisibilityChange = cancelDownloadItem.isVisible();
                boolean mustBeVisible = isDownloading(fileUri);
                mustHaveVisibilityChange = (mustHaveVisibilityChange != mustBeVisible);
                if (mustHaveVisibilityChange) {
                    cancelDownloadItem.setVisible(mustBeVisible);
                    mustInvalidate = true;
                }
            } else if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                mustInvalidate = true;
            }

            // Make the Delete menu item visible if the item can be deleted (is downloaded)
            if (deleteItem != null) {
                boolean mustHaveVisibilityChange = deleteItem.isVisible();
                // Delete is visible only when the downloadable item is in the cache.
                boolean mustBeVisible = currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFileUri());
                mustHaveVisibilityChange = (mustHaveVisibilityChange != mustBeVisible);
                if (mustHaveVisibilityChange) {
                    deleteItem.setVisible(mustBeVisible);
                    mustInvalidate = true;
                }
            }

        } else {
            // No cache service, so none of the options should be visible
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                mustInvalidate = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                mustInvalidate = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                mustInvalidate = true;
            }
        }
        if (mustInvalidate) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Reads the state straight from the bound service and applies the same mapping that
     * AudioServiceReceiver applies to STATE_CHANGED broadcasts.
     */
    private void refreshPlaybackState() {
        if (audioService != null) {
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
            PlaybackState mediaStatus = audioService.getState();
            if (mediaStatus == PlaybackState.Playing) {
                setupSeekBar();
                stopBlinking();
                // A cached status such as DOWNLOADED wins over the PLAYING fallback.
                CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUri(), CacheStatus.PLAYING);
                updateStatusText(cacheStatus);
            } else if (mediaStatus == PlaybackState.Paused) {
                startBlinking();
                updateStatusText(CacheStatus.PAUSED);
            } else if (mediaStatus == PlaybackState.Preparing) {
                stopBlinking();
                // Check the cache status (Preparing generally means "downloading" for this activity)
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrack);
                    // Buffering is shown only for a downloadable item that is not cached, or when
                    // the cache cannot be asked. A cached file keeps its cache label.
                    boolean isStreamingFile = (item != null &&
                            item.isDownloadable() &&
                            (cacheService == null ||
                                    !cacheService.isCached(item.uri)));
                    if (isStreamingFile) {
                        setStatusMessage(getString(R.string.buffering));
                    } else {
                        // Don't update the status message, let the cache status continue to
                        // reflect the state
                    }
                }
            } else if (mediaStatus == PlaybackState.Stopped) {
                // A stopped service returns the bar to the start, and the cache status or STOPPED
                // replaces the label.
                resetSeekBar();
                stopBlinking();
                CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUri(), CacheStatus.STOPPED);
                updateStatusText(cacheStatus);
            }
        }
    }

    /**
     * Moves the bar to 0 and shows "0:00". The text is set even when the seek bar cannot be found.
     */
    private void resetSeekBar()  {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always looks the bar up again. When the service is prepared on this episode, the live
     * duration and position are used and progressUpdater starts; otherwise the stored cache
     * position is shown. Nothing happens without a service.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {

            boolean isOnCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            isOnCurrentTrack = isOnCurrentTrack && audioService.currentIndex == currentTrack;

            if (audioService.isPrepared() && isOnCurrentTrack) {
                // The duration is in milliseconds, unlike the seconds that showTrack multiplies by
                // 1000.
                int duration = audioService.getDuration();
                seekBar.setMax(duration);
                int seekPosition = audioService.getPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    String currentTime = FormatUtils.formatMilliseconds(seekPosition);
                    setCurrentTime(currentTime);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                // The total time is formatted from the live duration, replacing the value that
                // showTrack derived from the item.
                int totalTime = audioService.getDuration();
                String totalText = "0:00";
                if (totalTime > 0) {
                    totalText = FormatUtils.formatMilliseconds(totalTime);
                }
                setTotalTime(totalText);

                // The once-per-second loop starts only while playing. progressUpdater keeps
                // re-posting itself until playback stops.
                if (audioService.isPlaying()) {
                    // Schedule the progress updater to run once per second
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                // Show the saved position of the selected file in the seek bar
                AudioItem item = null;
                if (playlist != null)
                    item = playlist.getItem(currentTrack);
                // Example: a stored position of 90000 shows 90000 on the bar and its formatted
                // time; 0 or no entry shows "0:00".
                if (cacheService != null && item != null) {
                    int seekPosition = cacheService.getPosition(item.uri);
                    if (seekPosition > 0) {
                        seekBar.setProgress(seekPosition);
                        String currentTime = FormatUtils.formatMilliseconds(seekPosition);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // The listener is attached again on every call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only drags by the user count, so progress set by code does not seek. When
                    // the service is on another episode, the new position is still stored in the
                    // cache for the next start.
                    if (fromUser && audioService != null) {
                        // Make sure we are on the current track first
                        boolean isOnCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                        isOnCurrentTrack = isOnCurrentTrack && audioService.currentIndex == currentTrack;
                        if (isOnCurrentTrack) {
                            audioService.seekTo(progress);
                        }
                        String elapsedTime = FormatUtils.formatMilliseconds(progress);
                        setCurrentTime(elapsedTime);
                        if (cacheService != null) {
                            cacheService.setPosition(getCurrentFileUri(), progress);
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
            // The pause button shows only when the service is playing this episode.
            updatePlayPauseButtons(audioService.isPlaying() && isOnCurrentTrack);
        }
    }

    /**
     * Exactly one of play and pause is visible. The whole buttons row also switches its click
     * handler to match.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Resumes the timer that toggles the elapsed-time text.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopBlinking() {
        // When the time view has not been looked up yet, neither the timer nor the view is
        // touched.
        if (blinkTimer != null && currentTimeText != null) {
            blinkTimer.stop();

            // Leave the time visible once blinking stops
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    // === MUSIC SERVICE RECEIVER ===
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Each broadcast is handled only when it concerns the shown episode. STATE_CHANGED is
         * matched on player type and item, and the others on file URI, track index or service
         * presence.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // The state is applied only when it comes from player type 2 and concerns the
                // playlist's current item, and that item is the shown one. Any other state resets
                // this screen to the not-playing look.
                if (playerType == 2 && playlist != null && currentItem != null
                        && playlist.getCurrentIndex() == currentTrack
                        && currentItem.isSameAs(playlist.getCurrentItem())) {
                    // The state name has to be a PlaybackState constant, because valueOf maps it
                    // back to the enum.
                    updatePlayPauseButtons(PlaybackState.valueOf(stateName) == PlaybackState.Playing);
                    PlaybackState mediaStatus = PlaybackState.valueOf(stateName);
                    if (mediaStatus == PlaybackState.Playing) {
                        setupSeekBar();
                        stopBlinking();
                        CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUri(), CacheStatus.PLAYING);
                        updateStatusText(cacheStatus);
                    } else if (mediaStatus == PlaybackState.Paused) {
                        startBlinking();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if (mediaStatus == PlaybackState.Preparing) {
                        stopBlinking();
                        // Check the cache status (Preparing generally means "downloading" for this activity)
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(currentTrack);
                            boolean isStreamingFile = (item != null &&
                                    item.isDownloadable() &&
                                    (cacheService == null ||
                                            !cacheService.isCached(item.uri)));
                            if (isStreamingFile) {
                                setStatusMessage(getString(R.string.buffering));
                            } else {
                                // Don't update the status message, let the cache status continue to
                                // reflect the state
                            }
                        }
                    } else if (mediaStatus == PlaybackState.Stopped) {
                        resetSeekBar();
                        stopBlinking();
                        CacheStatus cacheStatus = resolveCacheStatus(getCurrentFileUri(), CacheStatus.STOPPED);
                        updateStatusText(cacheStatus);
                    }
                    // The goto item is only re-evaluated when playback starts.
                    if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
                        updateGotoMenuItem();
                    }
                } else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // The position is applied to the bar and stored in the cache only when the
                // broadcast's file is the shown episode.
                if (isCurrentTrack(fileName)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);
                        String elapsedTime = FormatUtils.formatMilliseconds(seekPosition);
                        setCurrentTime(elapsedTime);
                    }
                    if (cacheService != null) {
                        cacheService.setPosition(fileName, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Not shown on this screen
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // The screen follows the service when it moves to another track of this playlist.
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // The screen follows the service only while it holds this playlist, and an index
                // equal to the shown one is ignored.
                if (trackIndex != currentTrack && isPlaylistPlaying()) {
                    showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error is shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Mirrors download progress, cancellation and errors for the shown episode in the status line,
     * progress bar and menu items.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    long bytesDownloaded = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    // With a known total, the bar shows bytes. Example: 5000000 of 20000000 leaves
                    // it visible at a quarter, and it hides once progress reaches the max. With no
                    // total, only the downloaded size is shown.
                    if (totalBytes > 0L) {
                        setStatusMessage(FormatUtils.formatByteRange(context, bytesDownloaded, totalBytes,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        int progress = FormatUtils.toIntExact(bytesDownloaded);
                        int maxProgress = FormatUtils.toIntExact(totalBytes);
                        if (downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if (downloadProgress != null) {
                            downloadProgress.setMax(maxProgress);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < maxProgress ?  View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(FormatUtils.formatByteSize(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // The menu items are updated on every progress broadcast, but the menu is
                    // invalidated only when a visibility changes.
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A supplied message is shown inside the error_message format; otherwise the
                    // generic ERROR label is shown.
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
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
     * Reacts to cache events for the shown episode and keeps the status text and the
     * download-related menu items in step with them.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the two cache file names passed to mergeAndDelete and setCurrentFile in
                // this class count as a load that affects this screen.
                boolean loadedPlaylist = (filename != null &&
                        (filename.equals("audio_cache.dat") ||
                                filename.equals("Podcast_1604924763_2ca7a7accf_cache.dat")));
                if (loadedPlaylist) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished download and a file that is already cached are handled the same way.
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    updateStatusText(CacheStatus.DOWNLOADED);
                    // DOWNLOADED is also stored in the cache, together with the service's live
                    // position when the service is on this episode.
                    storeCacheStatus(downloadUrl, CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    // The deleted notice stays for 4.5 seconds. After that the playing or paused
                    // state wins, and otherwise the cache status is shown.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Replace the deleted notice with the current status
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatusText(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatusText(CacheStatus.PAUSED);
                                    } else if (cacheService != null) {
                                        updateStatusText(cacheService.getStatus(getCurrentFileUri()));
                                    }
                                } else {
                                    if (cacheService != null)
                                        updateStatusText(cacheService.getStatus(getCurrentFileUri()));
                                }
                                updateMenuItems();
                            }
                        }, 4500L);
                    }
                    // The toast uses the activity as its context, not the context the receiver was
                    // given.
                    Toast.makeText(Podcast_1604924763_2ca7a7accf_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String downloadUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(getCurrentFileUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String fileUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusName != null) {
                        // The status name has to be a CacheStatus constant for valueOf to map it
                        // back.
                        CacheStatus status = CacheStatus.valueOf(statusName);
                        updateStatusText(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }
}
