/*
 * Shows one podcast episode from a playlist and lets the user play, pause, seek, rewind, stop,
 * download, cancel, delete and share it. In onStart the activity binds to AudioService and
 * AudioCacheService, both reached through a WeakBinder, and registers three local broadcast
 * receivers; onStop releases the cache, unbinds both services and unregisters every receiver.
 * showTrack is the central path: it fills the header views for trackIndex, then refreshes cache
 * status, seek bar, menu items and play/pause controls. Commands go through the bound service
 * objects when present and otherwise as Intents started on the services, and service broadcasts,
 * filtered by the shown URI or track index, drive the screen back.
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

public class Podcast_1604926647_72600d9a42_Episode extends MivorioActivity {

    /**
     * Starts playback of the shown episode with the player type read from preferences in onStart.
     * The play button uses it, and so does the controls area whenever updatePlayPauseButtons last
     * saw playback as not running.
     */
    final class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            playEpisode(playerType);
            getString(R.string.Podcast_1604926647_72600d9a42_activity_title);
        }
    }

    /**
     * Pauses only when the service holds this playlist and sits on the shown track. The pause
     * button uses it, and so does the controls area while playback runs, as set by
     * updatePlayPauseButtons.
     */
    final class PauseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            pausePlayback();
        }
    }

    /**
     * -1 means not looked up yet. onCreate fills it once from the position of this activity's
     * class in the activity class list, and showTrack passes it to ActivityUtils.getActivityTitle.
     */
    int notificationId = -1;

    /**
     * The singleton Helper instance
     */
    private static MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();

    /**
     * Once the audio service is bound, onServiceConnected may swap this for the service's own
     * Playlist instance, so sameness between the two is checked with isSamePlaylist rather than by
     * reference.
     */
    private Playlist playlist = null;
    /**
     * Index of the episode on screen, -1 when none. showTrack sets it only for an index that has
     * an item, and onSaveInstanceState keeps it under "Track". It can differ from the service's
     * currentIndex, which many checks compare it with.
     */
    private int trackIndex = -1;

    // Toolbar buttons
    private MenuItem gotoTrackItem = null;
    /**
     * Found in onCreateOptionsMenu and null until the menu exists, so every method that toggles
     * them checks for null first.
     */
    private MenuItem downloadItem, cancelDownloadItem, deleteItem;

    // Share toolbar button
    private boolean showShare = true;

    // Player type preference
    private PlayerType playerType = PlayerType.STREAM;

    // Download support
    private static boolean downloadEnabled = true;

    // Broadcast manager
    private LocalBroadcastManager broadcastManager;

    /**
     * Found lazily by getDownloadProgress and kept for later calls.
     */
    private ProgressBar downloadProgress;

    /**
     * onStop clears seekBar and statusText; getSeekBar, resetSeekBar, setupSeekBar and the status
     * methods look them up again, so code reaching for seekBar calls one of those first.
     */
    private SeekBar seekBar;
    private TextView statusText, currentTimeText, totalTimeText;
    private ImageButton playButton, pauseButton;
    private View controlsView;

    /**
     * Tint for the play and pause icons and the color of the five text views; applyColors replaces
     * it with the toolbar theme's text color or with a color it is given.
     */
    private int textColor = 0xdfffffff;

    /**
     * Flipped on each blink tick: a tick shows the current time when true and hides it when false,
     * so the time view alternates.
     */
    private boolean blinkVisible;

    /**
     * Runs the delayed status restore that follows a DELETED broadcast from the cache service.
     */
    private final Handler handler = new Handler();

    /**
     * Kept as single instances so updatePlayPauseButtons can swap the controls area's click
     * listener between them without creating new objects.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * audioServiceBinding marks a bind call already made, so onStart does not bind twice before
     * onServiceConnected sets audioServiceBound; onStop clears both flags.
     */
    private boolean audioServiceBound, audioServiceBinding;

    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheService cacheService;
    /**
     * Same pair of flags for the cache service; onStart checks both before binding and onStop
     * resets both after unbinding.
     */
    private boolean cacheServiceBound, cacheServiceBinding;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Resolves the AudioService and reconciles playlists. With a playlist of its own, the activity
     * installs it in a service that has none, installs it over a different playlist that is not
     * preparing, playing or paused, or takes over the service's instance when both are the same.
     * Without one, the activity adopts the service's playlist under the player type and class name
     * checks below.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder holds only a weak reference, so get() can return null; the method then
            // returns early and audioServiceBound stays false.
            WeakBinder wb = (WeakBinder) binder;
            audioService = (AudioService) wb.reference.get();
            if (audioService == null) return;

            audioServiceBound = true;

            // Runs before the playlist reconciliation below, so it compares against whatever
            // playlist the activity held at bind time; later showTrack and updateControls calls
            // bring the seek bar in line.
            setupSeekBar();

            if (playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Player type 2 is the value this screen puts into every PLAY Intent and
                    // checks for when adopting the service's playlist.
                    audioService.playerType = 2;
                }
                else if (!playlist.isSamePlaylist(servicePlaylist)) {
                    if (servicePlaylist.state == AudioService.PlaybackState.Preparing ||
                        servicePlaylist.state == AudioService.PlaybackState.Playing ||
                        servicePlaylist.state == AudioService.PlaybackState.Paused) {
                        // Do nothing - don't change anything while a "foreign" playlist is being played.
                    }
                    else {
                        // Supplant the service's playlist with our own
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }
                else {
                    // From here the activity and the service share one Playlist object, so current
                    // index changes the service makes are visible through playlist directly.
                    playlist = servicePlaylist; // Switch to the service's instance of the playlist
                }
                // Lets onPrepareOptionsMenu recompute the goto-track item now that the service
                // playlist is known.
                supportInvalidateOptionsMenu();
                // When the service is paused on the shown track with the same item, blinking stops
                // so the paused position stays visible.
                if (audioService != null && playlist.getCurrentIndex() == trackIndex &&
                        audioService.state == AudioService.PlaybackState.Paused) {
                    AudioItem current = playlist.getCurrentItem();
                    if (current != null && current.isSameAs(audioService.getCurrentItem()))
                        stopBlinking();
                }
            }
            else {
                // No playlist

                // Only load the playlist if the service's playlist is of the same type
                // and we are running the same activity class.
                Playlist servicePlaylist = audioService.getPlaylist();
                // With no playlist of our own, the service's playlist is taken over only if its
                // player type is 2 and this class name either equals its activityClassName or
                // contains its activityName.
                if (servicePlaylist != null && servicePlaylist.size() > 0) {
                    if (audioService.getPlayerType() == 2 &&
                        Podcast_1604926647_72600d9a42_Episode.this.getClass().getName().equals(servicePlaylist.activityClassName)) {
                        // Adopting the playlist and showing its current index puts the screen on
                        // whatever the service is on when this activity starts without a playlist
                        // of its own.
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                    else if (audioService.getPlayerType() == 2 &&
                             Podcast_1604926647_72600d9a42_Episode.this.getClass().getName().contains(servicePlaylist.activityName)) {
                        playlist = servicePlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // audioServiceBinding is left as it was, so onStart will not bind again until onStop has
        // cleared both flags.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * Resolves the AudioCacheService, points it at this section's cache data and, for the shown
     * track, shows its cache status, restores its saved position where the audio service is not on
     * that track, and updates the download menu items.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            WeakBinder wb = (WeakBinder) binder;
            cacheService = (AudioCacheService) wb.reference.get();
            // Bound is set before the null check, unlike the audio connection, so onStop unbinds
            // even when the weak reference came back empty.
            cacheServiceBound = true;
            if (cacheService == null) return;

            // Calls mergeAndDelete with the shared name and then setCurrentFile with this
            // section's name; onStart repeats both calls when already bound, and
            // AudioCacheServiceReceiver reacts to LOADED for either name.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926647_72600d9a42_cache.dat");

            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    updateCacheStatus(item.uri);

                    // The saved position is restored only when the audio service is absent, holds
                    // another playlist, or is on another index; otherwise setupSeekBar shows the
                    // service's live position instead.
                    if (audioService == null ||
                        !playlist.isSamePlaylist(audioService.getPlaylist()) ||
                            audioService.currentIndex != trackIndex)
                        restoreProgress(item.uri);
                }

                updateMenuItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            cacheService = null;
        }
    };

    /**
     * Set by applyColors only when a background color other than -1 is passed, and painted on the
     * controls layout and the episode header.
     */
    private int headerColor;

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604926647_72600d9a42_activity_title);
    }

    @Override
    protected final String getActivityType() { return "Podcast Episode"; }

    @Override
    protected final boolean isHomeActivity() { return true; }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isAdEnabled() {
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void applyColors(int backgroundColor, int textColor) {
        // -1 means keep the current background; the text color is applied either way.
        if (backgroundColor != -1) {
            headerColor = backgroundColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null)
                controlsLayout.setBackgroundColor(headerColor);
            LinearLayout headerView = (LinearLayout) findViewById(R.id.episode_header);
            if (headerView != null)
                headerView.setBackgroundColor(headerColor);
        }

        // Goes to the private one-argument overload, which turns -1 into the toolbar theme's text
        // color.
        applyColors(textColor);
    }

    /**
     * Adds an item only when no item with that id exists, so repeated calls for one id leave a
     * single entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleResource) {
        MenuItem item = menu.findItem(id);
        if (item == null)
            menu.add(0, id, 0, titleResource);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // Ad loading
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles the plain int ids 11 to 19 that onCreateContextMenu adds with addMenuItem. Each case
     * reaches the services through the bound objects when present and otherwise sends Intents, and
     * any other id goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 14: // Stream
                playEpisode(PlayerType.STREAM);
                getString(R.string.Podcast_1604926647_72600d9a42_activity_title);
                break;

            case 15: // Play with the preferred player type
                playEpisode(playerType);
                getString(R.string.Podcast_1604926647_72600d9a42_activity_title);
                break;

            case 16: // Pause
                // Acts only when the service holds this playlist on the shown track.
                if (isTrackPlaying())
                    pausePlayback();
                return true;

            case 17: // Stop
                // STOP goes to AudioService as an Intent and is sent only when the service holds
                // this playlist, whatever track it is on.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
                    startService(intent);
                    return true;
                }
                return true;

            case 18: // Rewind
                if (isServicePlayingPlaylist()) {
                    // Seeks the service to 0 and stores 0 for the playlist's current item, which
                    // need not be the shown track; the seek bar and time are reset only when the
                    // shown track is the one the service is on.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null)
                            cacheService.setPosition(current.uri, 0);
                    }
                    if (getSeekBar() != null) {
                        if (isTrackPlaying()) {
                            seekBar.setProgress(0);
                            showCurrentTime("0:00");
                            return true;
                        }
                    }
                    return true;
                }
                return true;

            case 11: // Download and play
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        // The PendingIntent plays the shown track once the download finishes, so
                        // the request still plays after this activity has gone.
                        int requestCode = RequestCodes.next();
                        PendingIntent pi = createPlayPendingIntent(this, playlist, trackIndex, currentItem.title, requestCode);
                        if (cacheService != null) {
                            // With the bound service the PendingIntent goes straight into
                            // download; without it the same URI and PendingIntent travel as a
                            // DOWNLOAD Intent with AUTOPLAY set to true.
                            cacheService.download(getCurrentUri(), false, true, pi);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pi);
                            startService(intent);
                        }
                        getString(R.string.Podcast_1604926647_72600d9a42_activity_title);
                    }
                    return true;
                }
                return true;

            case 12: // Download
                // Plain download without autoplay, the same request the options menu's download
                // item makes.
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case 13: // Cancel download
                // Cancel has no Intent fallback, so it does nothing while the cache service is
                // unbound.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case 19: // Delete
                // Without the bound service the request goes as a DELETE Intent carrying the URI.
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Inflates the controls stub, wires play, pause and the controls area to their click listeners
     * and context menus, records the track index from the saved state or launching Intent, loads
     * the banner and applies colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get a reference to the LocalBroadcastManager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926647_72600d9a42_activity_title);

        // setInflatedId(NO_ID) lets the inflated layout keep the id its own root declares; a null
        // result hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Register the play button and create the context menu on long click.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        // Register the pause button and create the context menu on long click.
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (controlsView == null)
            controlsView = findViewById(R.id.buttons);
        if (controlsView != null)
            registerForContextMenu(controlsView);

        // Checked against -1 so the lookup runs once per instance.
        if (notificationId == -1)
            notificationId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604926647_72600d9a42");

        // Local copy starting at -1, so the launching Intent is consulted only when the bundle
        // gave no index.
        int trackIndex = -1;
        if (savedInstanceState != null) {
            // Stored in the field because onStart later loads the playlist and calls showTrack
            // with it; getInt gives 0 when the key is missing.
            trackIndex = savedInstanceState.getInt("Track");
            this.trackIndex = trackIndex;
            if (playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }

        if (playlist != null && trackIndex == -1) {
            // If there is no track index from the bundle, check if an index is returned by the intent
            Intent intent = getIntent();
            if (intent != null) {
                trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1604926647_72600d9a42_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        // Ad loading
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // -1 asks for the toolbar theme's text color.
        applyColors(-1);
    }

    /**
     * With -1 the color comes from the toolbar theme; when the theme has no toolbar_theme
     * attribute, the previous textColor field is kept. The result tints both buttons and colors
     * the current time, status, total time, track and date views.
     */
    private void applyColors(int textColor) {
        if (textColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                textColor = ThemeUtils.getTextColor(
                        ThemeUtils.getThemedContext(this, toolbarThemeId));
                this.textColor = textColor;
            }
        }
        else
            this.textColor = textColor;

        ImageView ibPlay = (ImageView) findViewById(R.id.play);
        if (ibPlay != null)
            ibPlay.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);

        ImageView ibPause = (ImageView) findViewById(R.id.pause);
        if (ibPause != null)
            ibPause.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);

        TextView statusText = (TextView) findViewById(R.id.time_current);
        if (statusText != null)
            statusText.setTextColor(this.textColor);

        statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setTextColor(this.textColor);

        statusText = (TextView) findViewById(R.id.time_total);
        if (statusText != null)
            statusText.setTextColor(this.textColor);

        statusText = (TextView) findViewById(R.id.track_text);
        if (statusText != null)
            statusText.setTextColor(this.textColor);

        statusText = (TextView) findViewById(R.id.date_text);
        if (statusText != null)
            statusText.setTextColor(this.textColor);
    }

    /**
     * Built on each long press, so the choices follow the cache and playback state at that moment.
     * Nothing is added unless the cache service is bound and a playlist is loaded. Downloadable
     * uncached items get download, cancel, stream, pause and stop choices; other items get play,
     * pause and stop; rewind and delete are checked in both cases.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) return;
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentUri())) {
                // Both download items need downloading enabled and a cache status other than
                // queued, downloading, downloaded or playing.
                if (downloadEnabled && isDownloadable(getCurrentUri()))
                    addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                if (downloadEnabled && isDownloadable(getCurrentUri()))
                    addMenuItem(menu, 12, R.string.audio_context_menu_download);
                // isQueued is also true while downloading, so cancel appears in both states.
                if (isQueued(getCurrentUri()))
                    addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

                // Streaming is offered unless the item is already being streamed, downloaded or played
                boolean streamable = false;
                if (cacheService != null) {
                    CacheItem.CacheStatus status = cacheService.getStatus(getCurrentUri());
                    // For example NONE or CANCELLED offers Stream, while STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING or PAUSED do not.
                    streamable = status != CacheItem.CacheStatus.STREAMING &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING &&
                            status != CacheItem.CacheStatus.PAUSED;
                }
                if (streamable)
                    addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                // Pause needs the service playing on this playlist and track; stop also accepts
                // paused.
                if (isTrackPlaying() && audioService.isPlaying())
                    addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                if (isTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                    addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
            else {
                // With no audio service isTrackPlaying is false, so the short-circuit adds Play
                // without calling audioService.
                if (audioService == null) {
                    if (!isTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                else {
                    if (!isTrackPlaying() || !audioService.isPlaying())
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    if (isTrackPlaying() && audioService.isPlaying())
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    if (isTrackPlaying() && (audioService.isPlaying() ||
                                    audioService.isPaused()))
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                }
            }
            // Rewind is offered only when the seek bar is past 0.
            if (seekBar != null && seekBar.getProgress() > 0)
                addMenuItem(menu, 18, R.string.audio_context_menu_rewind);

            // Delete is offered whenever the shown URI is in the cache, whichever branch ran
            // above.
            if (cacheService.isCached(getCurrentUri()))
                addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Keeps the goto, download, cancel and delete items for later toggling, and either shows share
     * as an always-visible icon or removes it according to showShare; the result comes from the
     * base class's createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

	    return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinker != null)
            blinker.stop();
    }

    /**
     * Reuses this instance for a new launch: the manager's current playlist replaces the old one
     * when there is one, and the Intent's TRACK_INDEX is shown; -1 leaves the shown track
     * unchanged.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist newPlaylist = Podcast_1604926647_72600d9a42_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
                this.playlist = newPlaylist;

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1)
                showTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    // The playlist's current index, which after binding may come from the
                    // service's shared instance; -1 means no current track and brings up a toast.
                    int loc = playlist.getCurrentIndex();
                    if (loc != -1)
                        showTrack(loc);
                    else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return true;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;

            // Builds "title (artist, album, date)" from the non-empty parts and appends the URI.
            // For example artist "A", no album and a parsable date give "T (A, date) uri"; with
            // only a date the date follows the parenthesis directly, and an unparsable date adds
            // nothing. Without a playlist the activity title is shared; with a playlist but no
            // item at trackIndex the text is empty.
            case R.id.share:
                String sharedText = "";
                String headline = getTitle().toString();
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        String title = item2.title;
                        String artist = item2.artist;
                        String album = item2.album;
                        String date = item2.date;

                        boolean showArtist = artist != null && artist.length() > 0;
                        boolean showAlbum = album != null && album.length() > 0;
                        boolean showDate = date != null && date.length() > 0;

                        if (showArtist || showAlbum || showDate) {
                            String detail = title + " (";
                            if (showArtist) {
                                detail += artist;
                                if (showAlbum)
                                    detail += ", " + album;
                                if (showDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                        detail += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (showAlbum) {
                                detail += album;
                                if (showDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                        detail += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else if (showDate) {
                                Date d = DateParser.parse(date);
                                if (d != null)
                                    detail += DateUtils.formatDateTime(this, d.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            detail += ")";
                            title = detail;
                        }
                        sharedText = title + " " + item2.uri;
                    }
                    headline = sharedText;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The headline is filled into the listening_to string and sent as plain text with
                // ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, headline));
                startActivity(intent);
                return true;

            case R.id.download:
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false);
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(intent);
                }
                return true;

            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                return true;

            case R.id.delete:
                if (cacheService != null) {
                    cacheService.delete(getCurrentUri());
                }
                else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    startService(intent);
                }
                return true;

            case R.id.rewind:
                // Same rewind as the context menu: service to 0, stored position 0 for the current
                // item, and a seek bar reset only when the shown track is the one the service is
                // on.
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null)
                            cacheService.setPosition(current.uri, 0);
                    }
                    if (getSeekBar() != null) {
                        if (isTrackPlaying()) {
                            seekBar.setProgress(0);
                            showCurrentTime("0:00");
                        }
                    }
                }
                return true;

            case R.id.stop:
                if (isServicePlayingPlaylist()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP",
                            null, getApplicationContext(), AudioService.class);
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
     * Goto-track shows only when the service holds this playlist, has a current index, and that
     * index differs from the shown one; shown 2 and current 5 shows it, current 2 hides it.
     * Download needs an uncached downloadable item not queued, downloading, downloaded or playing;
     * cancel needs it queued or downloading; delete needs it cached.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int loc = playlist.getCurrentIndex();

                gotoTrackItem.setVisible(
                    playlist != null && samePlaylist &&
                            (loc != -1) && (loc != trackIndex));
            }
            else
                gotoTrackItem.setVisible(false);
        }

        if (downloadEnabled && cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable =
                    item != null && item.isDownloadable() &&
                    ! cacheService.isCached(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueued(uri));
            }
            if (deleteItem != null)
                deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri()));
        }
        else {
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the track index survives recreation; onStart reloads the playlist from the playlist
     * manager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Track", trackIndex);
    }

    /**
     * Loads the playlist from the manager when missing, shows the stored or Intent track, reads
     * the player type, then binds both services and registers three receivers. Each step is
     * guarded by a flag or a null check, so a repeated onStart without onStop does not bind or
     * register twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null)
            playlist = Podcast_1604926647_72600d9a42_PlaylistManager.getCurrentPlaylist();

        if (playlist != null) {
            if (trackIndex != -1)
                showTrack(trackIndex);
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int tempIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (tempIndex != -1)
                        showTrack(tempIndex);
                }
            }
        }

        // Read on every start, so a change made on the preferences screen applies when the user
        // comes back.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            // The audio service is only bound here; startAndBind starts it with a PLAY Intent when
            // playback begins.
            Intent audioStartIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null, getApplicationContext(), AudioService.class);
            audioStartIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioStartIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent cacheStartIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so the cache service keeps running after onStop unbinds
            // it.
            startService(cacheStartIntent);
            bindService(cacheStartIntent, cacheConnection,
                    BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604926647_72600d9a42_cache.dat");
        }
        // Created only when null, and onStop unregisters and nulls each receiver, so one start
        // registers one of each.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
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

        // With audioService still null this only finds the seek bar; onServiceConnected calls it
        // again once the service is known.
        setupSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The cache is saved before unbinding because cacheService is set to null further down; a
        // null here passes on to AudioCacheService.release as it stands.
        AudioCacheService.release(this, cacheService);

        // A bind call in flight is enough to unbind, since bindService has already been called
        // even if onServiceConnected has not yet run.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            cacheService = null;
        }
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

        // Dropped so the next start looks them up again.
        statusText = null;
        seekBar = null;
    }

    /**
     * Progress of the seek bar, or 0 without one; playEpisode sends it as SEEK_TO and stores it in
     * the cache as the resume point.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null)
            return seekBar.getProgress();
        else
            return 0;
    }

    /**
     * The cache status becomes PAUSED before the PAUSE Intent is sent to AudioService; nothing
     * happens unless the service holds this playlist on the shown track.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.currentIndex == trackIndex) {
                if (cacheService != null)
                    cacheService.setStatus(getCurrentUri(), CacheItem.CacheStatus.PAUSED);
                Intent audioPauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE",
                        null, getApplicationContext(), AudioService.class);
                startService(audioPauseIntent);
            }
        }
    }

    /**
     * Shows one of the two buttons and points the controls area's click at the matching action;
     * true hides play, shows pause and makes a tap on the controls pause.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (controlsView == null)
            controlsView = findViewById(R.id.buttons);
        if (controlsView != null)
            controlsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * The play request that download-and-play hands the cache service, built as a list screen
     * builds it: this section has none, so its episode screen holds it. Once the download
     * finishes it plays trackIndex, and its PLAYLIST_LOAD_INTENT reloads the saved playlist.
     */
    private static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926647_72600d9a42_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        Intent loadIntent = Podcast_1604926647_72600d9a42_PlaylistManager.createLoadIntent(context, "Podcast_1604926647_72600d9a42_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        // With flags 0 an existing PendingIntent matching the same Intent and request code would
        // be reused with its old extras, so each call takes a fresh request code.
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Chooses how to play the shown track: local files and assets play at once; downloadable items
     * play at once when cached, stream when the player type is STREAM, or start a download
     * otherwise; live streams do nothing here. Each PLAY Intent carries the track index, player
     * type 2 and the seek bar position, which is also stored in the cache.
     */
    private void playEpisode(PlayerType playerType) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // Installing the playlist first makes the PLAY Intent's TRACK_INDEX refer to this
            // playlist rather than the service's previous one.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null) {
                if (currentItem.isLocalFile() || currentItem.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                            null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seektoPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seektoPosition);
                    if (cacheService != null)
                        cacheService.setPosition(currentItem.uri, seektoPosition);
                    showStatus(CacheItem.CacheStatus.PLAYING);
                    startAndBind(intent);
                }
                else if (currentItem.isLiveStream()) {
                }
                else if (currentItem.isDownloadable()) {
                    // Online and cache enabled
                    if (cacheService != null) {
                        if (cacheService.isCached(currentItem.uri)) {
                            // In cache - can play immediately
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seektoPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seektoPosition);
                            cacheService.setPosition(currentItem.uri, seektoPosition);
                            // The status shows STREAMING when the service is already streaming
                            // this same URI, PLAYING otherwise.
                            boolean streaming = (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isStreaming());
                            showStatus(streaming ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                            startAndBind(intent);
                        }
                        else if (playerType == PlayerType.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                    null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                            int seektoPosition = getSeekPosition();
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seektoPosition);
                            cacheService.setPosition(currentItem.uri, seektoPosition);
                            // The reverse case: PLAYING when the service already plays a local
                            // file for this URI, STREAMING otherwise.
                            boolean playing = (audioService != null && isCurrentTrack(audioService.getCurrentItem().uri) && audioService.isPlayingLocalFile());
                            showStatus(playing ? CacheItem.CacheStatus.PLAYING : CacheItem.CacheStatus.STREAMING);
                            startAndBind(intent);
                        }
                        else if (isDownloadable(currentItem.uri)) {
                            // Download
                            String uri = currentItem.uri;
                            // Empty or null URIs skip the download silently; otherwise the
                            // position is stored first so playback of the download can resume
                            // there.
                            if (uri != null && uri.length() > 0) {
                                if (StorageUtils.isStorageAvailable()) {
                                    cacheService.setPosition(currentItem.uri,
                                            getSeekPosition());
                                    // A false result from download is reported with a toast.
                                    if (!cacheService.download(uri, true))
                                        Toast.makeText(this,
                                                R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                }
                                else
                                    Toast.makeText(this,
                                            R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    else {
                        Toast.makeText(this,
                                R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Prefers the cache service's status and falls back to defaultStatus when it is NONE or the
     * service is unbound; a DOWNLOADED file that starts playing keeps showing DOWNLOADED rather
     * than PLAYING.
     */
    private CacheItem.CacheStatus resolveStatus(final String uri,
                                                final CacheItem.CacheStatus defaultStatus) {
        CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
        if (cacheService != null)
            status = cacheService.getStatus(uri);
        if (status == CacheItem.CacheStatus.NONE)
            status = defaultStatus;
        return status;
    }

    /**
     * Starting keeps the service alive beyond this activity; binding is added only when not yet
     * bound, otherwise the seek bar is refreshed against the bound service.
     */
    private void startAndBind(Intent audioStartIntent) {
        startService(audioStartIntent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(audioStartIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
            setupSeekBar();
    }

    /**
     * Empty when there is no playlist or no item at trackIndex; the receivers reject empty URIs
     * before comparing with this, so an empty result never matches a broadcast.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            if (currentItem != null)
                return currentItem.uri;
        }
        return "";
    }

    /**
     * Null or empty track names never count as the current one.
     */
    private boolean isCurrentTrack(String track) {
        if (track == null || track.length() == 0) return false;
        String currentUri = getCurrentUri();
        return track.equals(currentUri);
    }

    /**
     * False whenever the cache service is unbound, which also keeps the download items hidden.
     */
    private boolean isDownloadable(String uri) {
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            return (   status != CacheItem.CacheStatus.QUEUED &&
                       status != CacheItem.CacheStatus.DOWNLOADING &&
                       status != CacheItem.CacheStatus.DOWNLOADED &&
                       status != CacheItem.CacheStatus.PLAYING);
        }
        else
            return false;
    }

    /**
     * Only DOWNLOADING counts here; updateMenuItems uses it for the cancel item.
     */
    private boolean isDownloading(String uri) {
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            return (status == CacheItem.CacheStatus.DOWNLOADING);
        }
        else
            return false;
    }

    /**
     * DOWNLOADING counts as queued too.
     */
    private boolean isQueued(String uri) {
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            return (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING);
        }
        else
            return false;
    }

    private ProgressBar getDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        return downloadProgress;
    }

    private void hideDownloadProgress() {
        ProgressBar pb = getDownloadProgress();
        if (pb != null) pb.setVisibility(View.GONE);
    }

    /**
     * Shows the item when the service holds this playlist and its current index is not the shown
     * track; visibility changes and the menu is rebuilt only when the answer differs from what is
     * shown.
     */
    private void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean wasShown = gotoTrackItem.isVisible();
            boolean shouldShow = false;
            if (audioService != null && trackIndex != -1) {
                boolean samePlaylist = isServicePlayingPlaylist();
                shouldShow = samePlaylist && ! isOnCurrentTrack();
            }
            if (wasShown != shouldShow) {
                gotoTrackItem.setVisible(shouldShow);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index, not the service's.
     */
    private boolean isOnCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * True when the service holds this playlist and its index equals trackIndex, whether playing,
     * paused or stopped; callers add isPlaying or isPaused where the state matters.
     */
    private boolean isTrackPlaying() {
        return audioService != null && playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist()) &&
               audioService.currentIndex == trackIndex;
    }

    /**
     * Applies the download, cancel and delete visibility rules, but changes only items whose
     * visibility differs and rebuilds the menu once at the end if any did, so frequent PROGRESS
     * broadcasts do not rebuild it each time.
     */
    private void updateMenuItems() {
        boolean needInvalidate = false;

        if (cacheService != null && playlist != null) {
            String uri = getCurrentUri();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadEnabled =
                    item != null && item.isDownloadable() &&
                            ! cacheService.isCached(uri);

            if (downloadItem != null) {
                boolean wasEnabled = downloadItem.isVisible();
                boolean shouldBeEnabled = isDownloadEnabled && isDownloadable(uri);

                if (wasEnabled != shouldBeEnabled) {
                    downloadItem.setVisible(shouldBeEnabled);
                    needInvalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasEnabled = cancelDownloadItem.isVisible();
                boolean shouldBeEnabled = isDownloadEnabled && isDownloading(uri);

                if (wasEnabled != shouldBeEnabled) {
                    cancelDownloadItem.setVisible(shouldBeEnabled);
                    needInvalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean wasEnabled = deleteItem.isVisible();
                boolean shouldBeEnabled = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUri());

                if (wasEnabled != shouldBeEnabled) {
                    deleteItem.setVisible(shouldBeEnabled);
                    needInvalidate = true;
                }
            }
        }
        else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    needInvalidate = true;
                    downloadItem.setVisible(false);
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    needInvalidate = true;
                    cancelDownloadItem.setVisible(false);
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    needInvalidate = true;
                    deleteItem.setVisible(false);
                }
            }
        }

        if (needInvalidate)
            supportInvalidateOptionsMenu();
    }

    /**
     * Maps the service state to the controls: Playing refreshes the seek bar and blinks, Paused
     * stops blinking, Stopped resets the seek bar and blinks, Preparing blinks and shows buffering
     * for uncached downloadable items. Preparing and any other state return without calling
     * showStatus. AudioServiceReceiver repeats the same mapping for broadcasts.
     */
    private void updateControls() {
        if (audioService == null)
            return;

        boolean isPlaying = audioService.isPlaying();
        updatePlayPauseButtons(isPlaying);

        AudioService.PlaybackState state = audioService.getState();

        CacheItem.CacheStatus status = CacheItem.CacheStatus.NONE;
        if (state == AudioService.PlaybackState.Playing) {
            setupSeekBar();
            startBlinking();
            status = resolveStatus(getCurrentUri(),
                                   CacheItem.CacheStatus.PLAYING);
        }
        else if (state == AudioService.PlaybackState.Paused) {
            stopBlinking();
            status = CacheItem.CacheStatus.PAUSED;
        }
        else if (state == AudioService.PlaybackState.Stopped) {
            resetSeekBar();
            startBlinking();
            status = resolveStatus(getCurrentUri(),
                                   CacheItem.CacheStatus.STOPPED);
        }
        else if (state == AudioService.PlaybackState.Preparing) {
            startBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable()) {
                    if (cacheService == null || !cacheService.isCached(item.uri))
                        showStatusText(
                                getString(R.string.buffering));
                }
            }
            return;
        }
        else return;

        showStatus(status);
    }

    private SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Sets free text in the status view, used for buffering, download progress and error messages
     * that have no CacheStatus label.
     */
    private void showStatusText(String text) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(text);
    }

    /**
     * STOPPED and READY clear the status text; every other status shows its label.
     */
    private void showStatus(CacheItem.CacheStatus status) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            String statusString = "";
            if (status != CacheItem.CacheStatus.STOPPED && status != CacheItem.CacheStatus.READY)
                statusString = status.getLabel(this);
            statusText.setText(statusString);
        }
    }

    private void showCurrentTime(String time) {
        if (currentTimeText == null)
            currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setText(time);
    }

    private void showTotalTime(String time) {
        if (totalTimeText == null)
            totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setText(time);
    }

    /**
     * Does nothing while the cache service is unbound, leaving the old status text.
     */
    private void updateCacheStatus(String uri) {
        if (cacheService != null) {
            CacheItem.CacheStatus status = cacheService.getStatus(uri);
            showStatus(status);
        }
    }

    /**
     * Only positive saved positions are applied; a position of 0 puts the seek bar back to 0.
     */
    private void restoreProgress(String uri) {
        // With the cache service unbound the seek bar is left as it is.
        if (cacheService != null) {
            int position = cacheService.getPosition(uri);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    showCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else {
                resetSeekBar();
            }
        }

    }

    /**
     * Also resets the current time text, even when no seek bar is found.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        showCurrentTime("0:00");
    }

    /**
     * Re-fetches the seek bar every call. When the service is prepared on this playlist and track,
     * it takes max, position and total time from the service and starts progressUpdater if
     * playing; otherwise it shows the cache's saved position for the shown item. It then installs
     * the user seek listener and sets the play/pause buttons.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isSameTrack = audioService.currentIndex == trackIndex;
            boolean isPlaying = isSamePlaylist && isSameTrack;

            if (audioService.isPrepared() && isPlaying) {
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    showCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(0);
                    showCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    showTotalTime(FormatUtils.formatMilliseconds(duration));
                }
                else
                    showTotalTime("0:00");
                // Each call made while playing posts another progressUpdater run, and every run
                // reposts itself while playing.
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
            else {
                AudioItem item = null;
                if (playlist != null)
                    item = playlist.getItem(trackIndex);
                if (cacheService != null && item != null) {
                    int position = cacheService.getPosition(item.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                else
                    seekBar.setProgress(0);
            }

            // Listen for user input
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags act. The position is stored for the shown track even when
                    // the service is elsewhere, so a later play on this screen starts from it
                    // through getSeekPosition.
                    if (fromUser && audioService != null) {
                        boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSameTrack = audioService.currentIndex == trackIndex;
                        if (isSamePlaylist && isSameTrack)
                            audioService.seekTo(progress);
                        showCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (cacheService != null)
                            cacheService.setPosition(getCurrentUri(), progress);
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            // Pause is shown only when the service is playing this very track.
            boolean showPause = audioService.isPlaying() && isPlaying;
            updatePlayPauseButtons(showPause);
        }
    }

    /**
     * Updates the bar from the service once a second for the shown track; a run while paused
     * updates once and does not repost, ending the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null && audioService != null &&
               (audioService.isPlaying() ||
                audioService.isPaused())) {
                boolean isSamePlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isSameTrack = audioService.currentIndex == trackIndex;
                if (isSamePlaylist && isSameTrack) {
                    int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        showCurrentTime("0:00");
                    }
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Each tick toggles the current time view between visible and invisible, giving the blinking
     * display used while playing, stopped or preparing.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                if (blinkVisible)
                    currentTimeText.setVisibility(View.VISIBLE);
                else
                    currentTimeText.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Needs currentTimeText to have been found by showCurrentTime; before that it neither starts
     * the timer nor changes visibility. The view is made visible so blinking begins from a shown
     * state.
     */
    private void startBlinking() {
        if (blinker != null && currentTimeText != null) {
            blinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void stopBlinking() {
        if (blinker != null)
            blinker.stop();
    }

    /**
     * An index with no item does nothing and leaves trackIndex unchanged. Otherwise it sets
     * trackIndex, fills title, position, date and description, hides the artist views, then
     * updates cache status, download progress, total time, saved position, goto item, menu items
     * and controls.
     */
    private void showTrack(int location) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(location);
            if (item != null) {
                trackIndex = location;

                String title = item.title;
                String description = item.description;
                String date = item.date;
                String subject = "";
                if (date != null && date.length() > 0) {
                    // Parsed dates become a relative span at minute resolution; dates DateParser
                    // cannot parse are shown as the raw string.
                    Date d = DateParser.parse(date);
                    Date now = new Date();
                    if (d != null)
                        subject = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(),
                            60000L, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    else
                        subject = date;
                }

                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null)
                    titleView.setText(title);

                TextView trackView;
                trackView = (TextView)findViewById(R.id.track_text);
                String trackText = "";
                if (trackIndex != -1 && playlist != null) {
                    // One-based position: trackIndex 0 in a 10-item playlist passes 1 and 10 to
                    // x_of_y.
                    trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackView != null) {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackView != null)
                        trackView.setVisibility(View.GONE);
                }

                trackView = (TextView)findViewById(R.id.date_text);
                if (subject != null && subject.length() > 0) {
                    if (trackView != null) {
                        trackView.setText(subject);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackView != null)
                        trackView.setVisibility(View.GONE);
                }

                trackView = (TextView)findViewById(R.id.description_text);
                if (trackView != null) {
                    // A null description shows the no_description string; an empty one is shown as
                    // empty.
                    if (description == null)
                        description = getString(R.string.no_description);
                    trackView.setText(description);
                }

                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)findViewById(R.id.artist_text);

                String artistText = "";

                // artistText is set to an empty string just above, so this check falls to the else
                // branch and hides the heading, line and text views.
                if (artistText.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(artistText);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }

                updateCacheStatus(item.uri);
                // The download progress bar stays only while this URI is downloading.
                if (getCacheStatus(item.uri) != CacheItem.CacheStatus.DOWNLOADING)
                    hideDownloadProgress();
                // If there is a known duration for this track, show the "Total" time
                // in the controls.
                if (item.duration > 0) {
                    showTotalTime(FormatUtils.formatDuration(item.duration));
                    if (getSeekBar() != null)
                        seekBar.setMax(item.duration * 1000);
                }
                // Runs after the max is set, so a restored position is applied to a bar of the
                // right length.
                restoreProgress(item.uri);

                updateGotoItem();
                updateMenuItems();
                // updateControls returns at once without an audio service, so before binding only
                // the text views and seek bar are filled.
                updateControls();

                String notificationTitle = getString(R.string.Podcast_1604926647_72600d9a42_activity_title);
                String contentText = "Podcast (" + ActivityUtils.getActivityTitle(this, notificationId) +
                        ")";
            }
        }
    }

    private CacheItem.CacheStatus getCacheStatus(String uri) {
        if (cacheService != null)
            return cacheService.getStatus(uri);
        else
            return CacheItem.CacheStatus.NONE;
    }

    /**
     * Reacts to AudioService broadcasts: state changes for the shown track update buttons,
     * blinking and status; position changes move the seek bar and store the position; a track
     * change follows the service to its new index when it holds this playlist; errors show ERROR.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");

                // A state counts for this screen only with player type 2, the playlist's current
                // index on the shown track, and the broadcast item matching that current item; any
                // other state, such as playback from another section, resets the seek bar, shows
                // play and starts blinking.
                boolean fromThisPlaylist = (playerType == 2 &&
                        playlist != null && item != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        item.isSameAs(playlist.getCurrentItem()));

                if (fromThisPlaylist) {
                    // valueOf needs STATE to be an exact constant name; a missing or unknown value
                    // throws instead of being ignored.
                    AudioService.PlaybackState ps =
                            AudioService.PlaybackState.valueOf(state);

                    updatePlayPauseButtons(ps == AudioService.PlaybackState.Playing);

                    if (ps == AudioService.PlaybackState.Playing) {
                        setupSeekBar();
                        startBlinking();
                        showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheStatus.PLAYING));
                    } else if (ps == AudioService.PlaybackState.Paused) {
                        stopBlinking();
                        showStatus(CacheItem.CacheStatus.PAUSED);
                    } else if (ps == AudioService.PlaybackState.Stopped) {
                        resetSeekBar();
                        startBlinking();
                        showStatus(resolveStatus(getCurrentUri(), CacheItem.CacheStatus.STOPPED));
                    } else if (ps == AudioService.PlaybackState.Preparing) {
                        startBlinking();
                        if (playlist != null) {
                            AudioItem aitem = playlist.getItem(trackIndex);
                            if (aitem != null && aitem.isDownloadable()) {
                                if (cacheService == null || !cacheService.isCached(aitem.uri))
                                    showStatusText(
                                            getString(R.string.buffering));
                            }
                        }
                    }
                    // The goto item is checked again only when the new state is Playing.
                    if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
                        updateGotoItem();
                    }
                }
                else {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startBlinking();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String track = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // isCurrentTrack rejects null or empty FILE values, so positions for other URIs
                // are neither shown nor stored.
                if (isCurrentTrack(track)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    }
                    if (cacheService != null)
                        cacheService.setPosition(track, position);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // -1 when the extra is missing; showTrack ignores indexes that have no item.
                int track = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (track != trackIndex && isServicePlayingPlaylist()) {
                    showTrack(track);
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if (audioService != null) {
                    showStatus(CacheItem.CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Shows download progress, cancellation and errors, reacting only to broadcasts whose FROM_URI
     * is the shown URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    long progress = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0);
                    long max = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0);
                    String statusText;
                    // With an unknown size (max 0) only the byte count is shown. Otherwise, for
                    // progress 512000 of max 1024000 the bar gets max 1024000 and progress 512000
                    // and stays visible; once progress reaches max it hides.
                    if (max > 0) {
                        statusText = FormatUtils.formatByteRange(context,
                                    progress, max, context.getString(R.string.downloading_x_of_y_bytesize));
                        showStatusText(statusText);

                        int progressInt = FormatUtils.toIntExact(progress);
                        int maxInt = FormatUtils.toIntExact(max);
                        ProgressBar pb = getDownloadProgress();
                        if (pb != null) {
                            pb.setMax(maxInt);
                            pb.setProgress(progressInt);
                            pb.setVisibility(progressInt < maxInt ? View.VISIBLE : View.GONE);
                        }
                    }
                    else {
                        statusText = FormatUtils.formatByteSize(context,
                                progress, context.getString(R.string.downloading_x_bytesize));
                        showStatusText(statusText);
                    }

                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    showStatus(CacheItem.CacheStatus.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        message = context.getString(R.string.error_message, message);
                        showStatusText(message);
                    }
                    else
                        showStatus(CacheItem.CacheStatus.ERROR);
                    hideDownloadProgress();
                    updateMenuItems();
                }
            }
        }
    }

    /**
     * Follows cache service broadcasts for the shown URI, and LOADED for either cache data name,
     * keeping the status text and download menu items current.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // The two names are the shared one and this section's own, the same pair used when
                // the cache service connects.
                if (filename != null && (filename.equals("audio_cache.dat") ||
                                         filename.equals("Podcast_1604926647_72600d9a42_cache.dat"))) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                     "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    showStatus(CacheItem.CacheStatus.DOWNLOADED);
                    if (cacheService != null && playlist != null) {
                        // -1 stands for "no audio service on this track". The current position is
                        // stored together with DOWNLOADED so the downloaded copy resumes there.
                        int position = -1;
                        // -1 stays when the service is not on this playlist and track, and then
                        // only the status is changed.
                        if (isTrackPlaying())
                            position = audioService.getPosition();
                        if (position != -1)
                            cacheService.setPositionAndStatus(uri, position, CacheItem.CacheStatus.DOWNLOADED);
                        else
                            cacheService.setStatus(uri, CacheItem.CacheStatus.DOWNLOADED);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // Shows the deleted message, then after 4.5 seconds replaces it with the playback
                // or cache status and refreshes the menu; the toast announces the deletion at
                // once.
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String message = context.getString(R.string.status_deleted);
                    showStatusText(message);
                    if (handler != null) {
                        long delayMillis = 4500;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying())
                                        showStatus(CacheItem.CacheStatus.PLAYING);
                                    else if (audioService.isPaused())
                                        showStatus(CacheItem.CacheStatus.PAUSED);
                                    else if (cacheService != null)
                                        showStatus(cacheService.getStatus(getCurrentUri()));
                                }
                                else {
                                    if (cacheService != null)
                                        showStatus(cacheService.getStatus(getCurrentUri()));
                                }
                                updateMenuItems();
                            }
                        }, delayMillis);
                    }
                    Toast.makeText(Podcast_1604926647_72600d9a42_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    showStatus(CacheItem.CacheStatus.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        message = context.getString(R.string.error_message, message);
                        showStatusText(message);
                    }
                    else
                        showStatus(CacheItem.CacheStatus.ERROR);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        // valueOf needs the STATUS extra to be an exact constant name; an unknown
                        // value throws instead of being ignored.
                        CacheItem.CacheStatus status = CacheItem.CacheStatus.valueOf(statusString);
                        showStatus(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }
}
