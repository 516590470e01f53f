/*
 * Shows one podcast episode from a playlist and lets the user play, pause, seek, rewind, stream,
 * download, cancel or delete it. onStart fetches the playlist and shows a track, then binds
 * AudioService and AudioCacheService and registers three local broadcast receivers; onStop unbinds
 * and unregisters them, so connections and receivers live between those two calls. The shared
 * state is playlist plus trackIndex: showTrack sets them, getCurrentUri derives the shown
 * episode's uri from them, and most callbacks compare an incoming uri, playlist or index against
 * them before changing the screen. Playback is driven by intents sent to AudioService, while the
 * cache status and saved positions from AudioCacheService decide which menu items show and what
 * the seek bar and status text read.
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

public class Podcast_1604927410_6348eccba2_Episode extends MivorioActivity {
    /**
     * Only read here, never assigned after its declaration; when false, onPrepareOptionsMenu hides
     * the download, cancel and delete options and onCreateContextMenu leaves out the two download
     * entries.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Static, so one instance is shared by every instance of this screen; isAdEnabled asks it with
     * the key "none".
     */
    private static AdHelper accessChecker = new AdHelper();
    /**
     * Taken from the WeakBinder's reference in onServiceConnected and set back to null on
     * disconnect and in onStop, so every use must be null-checked; many helpers read currentIndex
     * and the playlist from it directly.
     */
    private AudioService audioService;
    private boolean audioServiceBound;
    /**
     * audioBindRequested is set before bindService so a second onStart does not bind again while
     * the connection is pending; audioServiceBound turns true only once a live service arrives.
     * onStop unbinds when either is set and clears both.
     */
    private boolean audioBindRequested;
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Same pairing for the cache service, except that onStop unbinds only when cacheServiceBound
     * is set.
     */
    private boolean cacheBindRequested;
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it only if
     * the field is null, and onStop unregisters it and nulls the field, which keeps register and
     * unregister calls paired across restarts.
     */
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Obtained in onCreate; onStart and onStop rely on it being set before they register or
     * unregister receivers.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Stays -1 until onCreate looks up this section's activity class index; showTrack passes it to
     * ActivityUtils.getActivityTitle.
     */
    int notificationId = -1;
    /**
     * -1 means no episode is shown. showTrack assigns it only after the playlist returns an item
     * for the index, so it never stores an index whose lookup failed; it is saved under "Track"
     * and restored in onCreate.
     */
    private int trackIndex = -1;
    /**
     * Can be replaced by the playlist manager (onCreate, onStart, onNewIntent) or by the service's
     * playlist (onServiceConnected); it is compared with the service's playlist through
     * isSamePlaylist rather than by reference.
     */
    private Playlist playlist;
    /**
     * Set only when applyColors gets a color other than -1, then painted on the controls and
     * header layouts.
     */
    private int headerColor;
    /**
     * These four references are captured in onCreateOptionsMenu and stay null until the options
     * menu is inflated; the update helpers skip them while null and call
     * supportInvalidateOptionsMenu after changing visibility.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * The view fields below are looked up lazily on first use and cached; onStop nulls statusText
     * and seekBar so the next lookup finds them again.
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
     * Read in onCreateOptionsMenu: when true the share action is pinned to the action bar,
     * otherwise it is removed from the menu.
     */
    private boolean showShareItem = true;
    /**
     * Player type used by the play button and the context menu's play entry; onStart overwrites
     * this default with the value from PodcastPreferences on every start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on the thread that builds the activity, so the delayed status refresh it posts after
     * a delete runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * One instance of each listener is reused so updatePlayPauseButtons can swap them on the
     * buttons container by reference.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Color used for the control icons and text; applyTint replaces it with the theme's text color
     * or an explicit color.
     */
    private int tintColor = 0xDFFFFFFF;

    /**
     * Reconciles the activity's playlist with the service's when the audio service connects: the
     * activity's playlist is pushed to the service unless the service is preparing, playing or
     * paused on a different one, and an activity with no playlist adopts the service's playlist if
     * it belongs to this screen.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder only holds a reference to the service, which may already be gone; in that
            // case the method returns without marking the service bound, so audioServiceBound
            // stays false.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (audioService == null) {
                return;
            }
            // Marked bound before refreshSeekBar, which needs audioService to show the live
            // position and duration.
            audioServiceBound = true;
            refreshSeekBar();
            if (playlist != null) {
                // The activity knows the playlist for this activity. The
                // audioService may have a playlist, but not necessarily the
                // same one.
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service playlist is treated like no playlist, so the service is simply
                // handed this activity's playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // The audio service has a playlist, but is it the same
                    // playlist as the appActivity or an empty playlist?
                    if (!playlist.isSamePlaylist(servicePlaylist)) {
                        // Not the same playlist, so determine if it's reasonable
                        // to change it to the appActivity's playlist.
                        if (servicePlaylist.state != PlaybackState.Preparing
                                && servicePlaylist.state != PlaybackState.Playing
                                && servicePlaylist.state != PlaybackState.Paused) {
                            // Probably ok to set service playlist to appActivity's
                            // playlist.
                            audioService.setPlaylist(playlist);
                            // Player type 2 is written together with every setPlaylist call in
                            // this class; the adoption branch below and the STATE_CHANGED receiver
                            // accept only service playlists and broadcasts carrying that type.
                            audioService.playerType = 2;
                        }
                    } else {
                        // It's the same playlist.
                        playlist = servicePlaylist;
                    }
                } else {
                    // There's no playlist in the service, so it should be equal
                    // to the appActivity's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                }

                // Rebuilds the options menu because goto-current visibility in
                // onPrepareOptionsMenu depends on whether the service now holds the same playlist.
                supportInvalidateOptionsMenu();

                // If the audioService is paused...
                if (audioService != null
                        && playlist.getCurrentIndex() == trackIndex
                        && audioService.state == PlaybackState.Paused) {
                    // ...and the appActivity corresponds to the track paused in
                    // the audioService...
                    AudioItem playlistItem = playlist.getCurrentItem();
                    // isSameAs guards against an index match on a different item; only when both
                    // agree is the blink stopped, matching the paused look that applyPlaybackState
                    // gives.
                    if (playlistItem != null
                            && playlistItem.isSameAs(audioService.getCurrentItem())) {
                        stopTitleBlink();
                    }
                }
            } else {
                // The activity doesn't know the current playlist. But the
                // audioService may have a current song...
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service's playlist is adopted only when it is non-empty, was set with player
                // type 2, and names this activity class through either activityClassName or
                // activityName.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String activityName = Podcast_1604927410_6348eccba2_Episode.this.getClass().getName();
                    if (activityName.equals(servicePlaylist.activityClassName) || activityName.contains(servicePlaylist.activityName)) {
                        // ...and it's likely to be ours. So use the audioService's
                        // song as ours.
                        playlist = servicePlaylist;
                        // showTrack validates the index itself; if the service's current index has
                        // no item, nothing is shown and trackIndex keeps its old value.
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Only the bound flag and reference are cleared; audioBindRequested stays true, so onStart
        // does not rebind until onStop has unbound and reset it.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * When the cache service connects it is pointed at this section's cache file, then the shown
     * episode's status, saved position and menu items are refreshed from it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, cacheServiceBound becomes true even if the reference is
            // already gone, so onStop still unbinds; the work below needs a live service.
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            if (audioCacheService != null) {
                // The same pair of calls runs in onStart when the service is already bound, so
                // each start of this screen points the cache at its own file.
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604927410_6348eccba2_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // Same test as isServicePlayingTrack, written out inline.
                        boolean playingInService = audioService != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                audioService.currentIndex == trackIndex;
                        // The cached position is shown only when the service is not on this track;
                        // when it is, refreshSeekBar has already shown the live position, which
                        // must not be overwritten.
                        if (!playingInService) {
                            restoreCachedProgress(item.uri);
                        }
                    }
                    updateCacheMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Returns the cache's status for the uri unless it is NONE or the cache service is unbound, in
     * which case defStatus is used. Example: cache reports DOWNLOADED and defStatus is PLAYING,
     * giving DOWNLOADED; cache reports NONE, giving PLAYING.
     */
    private CacheStatus statusOrDefault(String uri, CacheStatus defStatus) {
        final CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
        return status != CacheStatus.NONE ? status : defStatus;
    }

    /**
     * A primaryColor of -1 leaves the header and controls backgrounds unchanged; headerText is
     * always passed on to applyTint, where -1 means use the toolbar theme's text color.
     */
    @Override
    protected final void applyColors(int primaryColor, int headerText) {
        if (primaryColor != -1) {
            headerColor = primaryColor;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(headerColor);
            }
            final LinearLayout header = (LinearLayout) findViewById(R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(headerColor);
            }
        }
        applyTint(headerText);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    /**
     * Gets the activity class names.
     * @return the array of activity class names.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604927410_6348eccba2_activity_title);
    }

    /**
     * Ads depend on the shared static checker, not on any state of this instance.
     */
    @Override
    protected final boolean isAdEnabled() {
        return accessChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Lets the base class load first, then adds a banner to the content layout; onCreate also
     * loads a banner into the same layout directly.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Handles the ids 11 to 19 that onCreateContextMenu adds; any other id goes to the base class,
     * and every handled id returns true even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;

        // Context menu item ids are the ones added in onCreateContextMenu.
        switch (item.getItemId()) {
            // Stream ignores the preferred player type and forces PlayerType.STREAM, while play
            // (15) uses the preference.
            case 14: // stream
                playEpisode(PlayerType.STREAM);
                break;

            case 15: // play
                playEpisode(playerType);
                break;

            case 16: // pause
                // Pause applies only when the service holds this playlist at the shown index;
                // otherwise the selection does nothing.
                if (isServicePlayingTrack()) {
                    pausePlayback();
                }
                break;

            case 18: // rewind
                // Rewind needs the service to hold this playlist, but not necessarily at the shown
                // track: the service seeks its own current item and the cached position reset goes
                // to the playlist's current item, while the seek bar is zeroed only when the
                // service is on the shown track.
                if (!isServicePlaylistCurrent()) {
                    break;
                }
                audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    final AudioItem playlistItem = playlist.getCurrentItem();
                    if (playlistItem != null) {
                        audioCacheService.setPosition(playlistItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isServicePlayingTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                break;

            case 17: // stop
                if (!isServicePlaylistCurrent()) {
                    break;
                }
                // Stop is sent as a start command rather than a direct call, so it reaches the
                // service through its intent handling whether or not this activity is bound.
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                this.startService(intent);
                break;

            case 11: // download and play
                if (playlist == null) {
                    break;
                }
                // The item at trackIndex supplies the title for the play request; without it
                // nothing is queued.
                final AudioItem downloadItem = playlist.getItem(trackIndex);
                if (downloadItem == null) {
                    break;
                }
                // A fresh request code keeps this PendingIntent from being matched to an earlier
                // one for the same service, so its extras are not replaced.
                final int autoPlayNotificationId = RequestCodes.next();
                final PendingIntent playEpisodePendingIntent = createPlayPendingIntent(this, playlist, trackIndex, downloadItem.title, autoPlayNotificationId);
                // With a bound cache service the download is queued directly; otherwise the same
                // request goes out as a DOWNLOAD intent whose AUTOPLAY extras carry the play
                // request, and the service is started to handle it.
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false, true, playEpisodePendingIntent);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playEpisodePendingIntent);
                    this.startService(intent);
                }
                break;

            case 12: // download
                if (audioCacheService != null) {
                    // Plain download: the same two routes as above, with auto-play off and no play
                    // request.
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;

            case 13: // cancel download
                // Cancel has no intent fallback, so it does nothing while the cache service is
                // unbound.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;

            case 19: // delete
                // Delete uses the bound service when available, else a DELETE intent carrying the
                // uri.
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    this.startService(intent);
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        getString(R.string.Podcast_1604927410_6348eccba2_activity_title);

        return true;
    }

    /**
     * Builds the controls, wires the buttons and their context menus, then tries to show a track;
     * onStart shows the track again and binds the services.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched first because the receivers registered in onStart use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604927410_6348eccba2_activity_title);
        // The controls come from a ViewStub; setInflatedId(-1), the value of View.NO_ID, lets the
        // inflated layout keep its own root id, and the stub is hidden if inflation yields
        // nothing.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }
        // The play and pause buttons, and the container holding them, open the context menu on
        // long press; their click listeners are swapped later by updatePlayPauseButtons.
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
            this.registerForContextMenu(buttonsView);
        }

        // Index of this section's activity class, later passed by showTrack to
        // ActivityUtils.getActivityTitle.
        if (notificationId == -1) {
            notificationId = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604927410_6348eccba2");
        }
        if (savedInstanceState != null) {
            // Restores the index written by onSaveInstanceState; onStart then shows it, because it
            // calls showTrack whenever trackIndex is not -1.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                final int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1604927410_6348eccba2_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        // Loads the banner, routes the hardware volume keys to the music stream, and applies the
        // theme tint (-1) before any explicit color arrives through applyColors.
        final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applyTint(-1);
    }

    /**
     * The menu is rebuilt on every long press from the cache status of the shown uri and from
     * whether the service is on this track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Without the cache service or a playlist the menu shows only its header, because every
        // entry depends on cache status.
        if (audioCacheService == null || playlist == null) {
            return;
        }

        final AudioItem playlistItem = playlist.getItem(trackIndex);
        // Playback entries are offered when there is no item, the item is not downloadable, or it
        // is already cached; otherwise the download entries are offered. Example: a downloadable
        // episode not yet cached goes to the second branch, and after its download it moves to the
        // first.
        if (playlistItem == null || !playlistItem.isDownloadable()
                || audioCacheService.isCached(getCurrentUri())) {
            // With no audio service isServicePlayingTrack is false, so only play is added and
            // audioService is never dereferenced.
            if (audioService == null) {
                if (!isServicePlayingTrack()
                        || !audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                }
            } else {
                // Play appears unless this track is playing in the service; pause only while it
                // plays; stop while it plays or is paused.
                if (!isServicePlayingTrack()
                        || !audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, 15, R.string.audio_context_menu_play);
                }
                if (isServicePlayingTrack()
                        && audioService.isPlaying()) {
                    addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
                }
                if (isServicePlayingTrack()
                        && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
                }
            }
        } else {
            // Both download entries need downloads enabled and a status that canDownload accepts,
            // such as NONE or PAUSED.
            if (downloadsEnabled && canDownload(getCurrentUri())) {
                addMenuItemIfMissing(menu, 11,
                                     R.string.audio_context_menu_download_and_play);
                addMenuItemIfMissing(menu, 12,
                                     R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri())) {
                addMenuItemIfMissing(menu, 13,
                                     R.string.audio_context_menu_cancel_download);
            }
            final String fromUri = getCurrentUri();
            // Streaming is offered only when the uri is not already streaming, downloading,
            // downloaded, playing or paused in the cache's records.
            final boolean canStream;
            if (audioCacheService != null) {
                final CacheStatus status = audioCacheService.getStatus(fromUri);
                canStream = status != CacheStatus.STREAMING
                        && status != CacheStatus.DOWNLOADING
                        && status != CacheStatus.DOWNLOADED
                        && status != CacheStatus.PLAYING
                        && status != CacheStatus.PAUSED;
            } else {
                canStream = false;
            }
            if (canStream) {
                addMenuItemIfMissing(menu, 14,
                                     R.string.audio_context_menu_stream);
            }
            // Pause and stop follow the same rules as in the first branch.
            if (isServicePlayingTrack() &&
                    audioService.isPlaying()) {
                addMenuItemIfMissing(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isServicePlayingTrack() &&
                    (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfMissing(menu, 17, R.string.audio_context_menu_stop);
            }
        }
        // Rewind is independent of the branch: it appears whenever the seek bar shows a position
        // above 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItemIfMissing(menu, 18, R.string.audio_context_menu_rewind);
        }
        // Delete appears whenever the uri is cached, including a cached item that is not
        // downloadable.
        if (audioCacheService.isCached(getCurrentUri())) {
            addMenuItemIfMissing(menu, 19, R.string.audio_context_menu_delete);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to the four items that later visibility updates change, so
        // onPrepareOptionsMenu and the update helpers can work without searching the menu.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // The share item is forced to show as an action with a share icon; if the menu has no
        // share item nothing is changed.
        if (showShareItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The inherited createOptionsMenu decides the return value.
        return super.createOptionsMenu(mi, menu);
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer after the base teardown so its runnable no longer toggles the time
        // text.
        super.onDestroy();
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so the TRACK_INDEX read in onStart sees it, swaps in the manager's
        // playlist only if it has one, and shows the requested index when the extra is present.
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = Podcast_1604927410_6348eccba2_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.playlist = playlist;
            }
            final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // Download, cancel, delete and rewind mirror the context menu entries, while share,
        // goto-current and preferences exist only here.
        switch (item.getItemId()) {
            case R.id.stop:
                if (isServicePlaylistCurrent()) {
                    intent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;

            case R.id.share:
                // The share text is the shown item's title, then in parentheses whichever of
                // artist, album and publication date are non-empty, joined by commas, then its
                // uri. Example: title "Ep 5", artist "Ann", empty album and a parseable date give
                // "Ep 5 (Ann, <short date>) <uri>"; with no metadata it is "Ep 5 <uri>".
                String title = "";
                // Without a playlist the activity title is shared instead.
                String contentText = getTitle().toString();
                intent = null;
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        title = item2.title;
                        final String artist = item2.artist;
                        final String album = item2.album;
                        final String dateText = item2.date;
                        boolean hasArtist = false;
                        boolean hasAlbum = false;
                        boolean hasPubDate = false;
                        Date pubDate = null;
                        if (artist != null && artist.length() > 0)
                            hasArtist = true;
                        if (album != null && album.length() > 0)
                            hasAlbum = true;
                        if (dateText != null && dateText.length() > 0)
                            hasPubDate = true;
                        if (hasArtist || hasAlbum || hasPubDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) {
                                    title += ", " + album;
                                }
                                if (hasPubDate) {
                                    // The date appears only if DateParser can read it; an
                                    // unreadable date is left out while the other parts stay.
                                    pubDate = DateParser.parse(dateText);
                                    if (pubDate != null) {
                                        // FORMAT_ABBREV_ALL with FORMAT_SHOW_DATE gives a short,
                                        // locale-formatted date without the time.
                                        title += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                title += album;
                                if (hasPubDate) {
                                    pubDate = DateParser.parse(dateText);
                                    if (pubDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasPubDate) {
                                pubDate = DateParser.parse(dateText);
                                if (pubDate != null) {
                                    title += DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += item2.uri;
                    }
                    contentText = title;
                }
                // Sends the text through ACTION_SEND as plain text, wrapped by the listening_to
                // string resource.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.listening_to, contentText));

                startActivity(intent);
                break;

            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUri(), false);
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;

            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }
                break;

            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.delete(getCurrentUri());
                } else {
                    intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentUri());
                    this.startService(intent);
                }
                break;

            case R.id.rewind:
                if (!isServicePlaylistCurrent()) {
                    break;
                }
                audioService.seekTo(0);
                if (audioCacheService != null && playlist != null) {
                    final AudioItem playlistItem = playlist.getCurrentItem();
                    if (playlistItem != null) {
                        audioCacheService.setPosition(playlistItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isServicePlayingTrack()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                break;

            case R.id.goto_current_track:
                // Jumps to the playlist's current index, which can differ from the shown track; -1
                // means there is no current track and a toast is shown instead.
                if (playlist != null) {
                    final int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputes visibility each time the menu is prepared. Goto-current shows only when the
        // service holds this playlist, the playlist has a current index, and that index is not the
        // shown one.
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        // Set the download menu options.
        if (!downloadsEnabled || audioCacheService == null || playlist == null) {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        } else {
            // isDownloadable means a downloadable item that is not yet cached. Example: an
            // uncached episode with status NONE shows download; while QUEUED or DOWNLOADING it
            // shows cancel instead; once cached both hide and delete shows.
            final String uri = getCurrentUri();
            final AudioItem playlistItem = playlist.getItem(trackIndex);
            final boolean isDownloadable = playlistItem != null && playlistItem.isDownloadable()
                    && !audioCacheService.isCached(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(playlistItem != null && playlistItem.isDownloadable() && audioCacheService.isCached(getCurrentUri()));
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
        // Saves trackIndex under "Track", the key onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onStart() {
        // Shows the episode first, then binds the services, registers the receivers and refreshes
        // the seek bar; the service-dependent parts are filled in again when each connection
        // arrives.
        super.onStart();
        if (playlist == null) {
            // The activity doesn't already know what it should be showing...
            playlist = Podcast_1604927410_6348eccba2_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            // A trackIndex from saved state or an earlier start takes priority over the intent's
            // TRACK_INDEX.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                // Check to see if we were started with a trackIndex intent.
                final Intent intent = getIntent();
                if (intent != null) {
                    final int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Re-read on every start so a change made in the preferences screen applies when the user
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding alone creates the audio service through BIND_AUTO_CREATE; the START intent tags
        // the request with player type 2.
        if (!audioServiceBound && !audioBindRequested) {
            audioBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                                             null, this.getApplicationContext(),
                                             AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is both started and bound, so it keeps running after onStop unbinds;
        // BIND_IMPORTANT raises its importance to match this activity while bound.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                                             null, this.getApplicationContext(),
                                             AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604927410_6348eccba2_cache.dat");
        }

        // The audio receiver listens for state, now-playing text, position, track and error
        // broadcasts; all three receivers use the local broadcast manager, so only broadcasts sent
        // through it inside this app reach them.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(AudioServiceReceiver.ACTION_STATE_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.ACTION_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.ACTION_POSITION_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.ACTION_TRACK_CHANGED);
            intentFilter.addAction(AudioServiceReceiver.ACTION_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
        }

        // Download progress, completion, cancel and error broadcasts from the file downloader.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(FileDownloaderReceiver.ACTION_DOWNLOADED);
            intentFilter.addAction(FileDownloaderReceiver.ACTION_PROGRESS);
            intentFilter.addAction(FileDownloaderReceiver.ACTION_CANCELLED);
            intentFilter.addAction(FileDownloaderReceiver.ACTION_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }

        // Cache service events: a cache file loaded, a status change, a download started or
        // finished, an already-cached uri, a delete, a cancel and an error.
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(AudioCacheServiceReceiver.ACTION_DOWNLOADED);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_STATUS_CHANGE);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_LOADED);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_DOWNLOADING);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_ALREADY_IN_CACHE);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_DELETED);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_CANCELLED);
            intentFilter.addAction(AudioCacheServiceReceiver.ACTION_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                broadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

        // With no audio service yet this only looks up the seek bar; onServiceConnected calls it
        // again once audioService is set.
        refreshSeekBar();
    }

    @Override
    public void onStop() {
        // Tears down what onStart set up: releases the cache service, unbinds both services,
        // unregisters the receivers and drops two cached views.
        super.onStop();

        // Release runs before unbinding, while audioCacheService still holds the reference.
        AudioCacheService.release(this, audioCacheService);

        // Unbinding also covers a bind that was requested but never connected, and clearing both
        // flags lets the next onStart bind again.
        if (audioServiceBound || audioBindRequested) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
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
        // Nulling seekBar also ends the progressUpdater loop, which returns early when seekBar is
        // null.
        statusText = null;
        seekBar = null;
    }

    /**
     * An id already present is left alone, so each entry appears once even when several conditions
     * would add it.
     */
    private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleId) {
        if (menu.findItem(itemId) == null)
            menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
    }

    /**
     * STOPPED and READY leave the status line empty; every other status shows its own label from
     * CacheStatus.getLabel.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (status == CacheStatus.STOPPED ||
                status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Maps a broadcast playback state onto the buttons, seek bar, time blink and status text.
     * Preparing shows the buffering message only for a downloadable item not yet cached and
     * returns before updateStatusText so that message stays; any other state changes only the
     * buttons.
     */
    private void applyPlaybackState(PlaybackState playbackState) {
        updatePlayPauseButtons(playbackState == PlaybackState.Playing);
        CacheStatus cacheStatus = null;
        if (playbackState == PlaybackState.Playing) {
            refreshSeekBar();
            startTitleBlink();
            // Playing keeps a more specific cache status if one exists, such as STREAMING or
            // DOWNLOADING, and falls back to PLAYING when the cache reports NONE.
            cacheStatus = statusOrDefault(getCurrentUri(), CacheStatus.PLAYING);
        } else if (playbackState == PlaybackState.Paused) {
            stopTitleBlink();
            // Paused ignores the cache status and always shows PAUSED.
            cacheStatus = CacheStatus.PAUSED;
        } else if (playbackState == PlaybackState.Stopped) {
            resetSeekBar();
            startTitleBlink();
            cacheStatus = statusOrDefault(getCurrentUri(), CacheStatus.STOPPED);
        } else if (playbackState == PlaybackState.Preparing) {
            startTitleBlink();
            if (playlist != null) {
                final AudioItem playlistItem = playlist.getItem(trackIndex);
                if (playlistItem != null
                        && playlistItem.isDownloadable()
                        && (audioCacheService == null ||
                            !audioCacheService.isCached(playlistItem.uri))) {
                    setStatusMessage(getString(R.string.buffering));
                }
            }
            return;
        } else {
            return;
        }
        updateStatusText(cacheStatus);
    }

    /**
     * Exactly one of play and pause is visible, and a tap anywhere on the buttons container does
     * what the visible button does.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * False without a cache service; otherwise downloading is allowed unless the uri is queued,
     * downloading, already downloaded or playing. Example: PAUSED, STREAMING or NONE all return
     * true.
     */
    private boolean canDownload(String fromUri) {
        if (audioCacheService == null) {
            return false;
        }
        final CacheStatus status = audioCacheService.getStatus(fromUri);
        return (status != CacheStatus.QUEUED
                && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED
                && status != CacheStatus.PLAYING);
    }

    /**
     * Only DOWNLOADING counts here; QUEUED does not.
     */
    private boolean isDownloading(String fromUri) {
        if (audioCacheService == null) {
            return false;
        }
        final CacheStatus status = audioCacheService.getStatus(fromUri);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * Covers both stages before a download completes; drives the cancel entries in the context
     * menu and in onPrepareOptionsMenu.
     */
    private boolean isQueuedOrDownloading(String fromUri) {
        if (audioCacheService == null) {
            return false;
        }
        final CacheStatus status = audioCacheService.getStatus(fromUri);
        return status == CacheStatus.QUEUED
                || status == CacheStatus.DOWNLOADING;
    }

    /**
     * startService keeps the service running independently of the binding; a bind is requested
     * only if not already bound, and when already bound no new connection callback will come, so
     * the seek bar is refreshed here.
     */
    private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshSeekBar();
        }
    }

    // A color of -1 means the tint is taken from the toolbar theme.
    private void applyTint(int color) {
        // When the theme has no toolbar attribute (resource id 0) the previous tintColor stays.
        // The color is applied with SRC_IN to the play and pause icons and as text color to five
        // text views.
        if (color == -1) {
            final int resId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                final Context value = ThemeUtils.getThemedContext(this, resId);
                color = ThemeUtils.getTextColor(value);
                tintColor = color;
            }
        } else {
            tintColor = color;
        }
        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView;
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        textView = (TextView) findViewById(R.id.track_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (textView != null) {
            textView.setTextColor(tintColor);
        }
    }

    /**
     * Shows the item at index: title, position text, date, description, cache status, download
     * bar, duration and saved position, then syncs the menus and playback UI. It does nothing, and
     * keeps trackIndex, when there is no playlist or no item at index.
     */
    private void showTrack(int index) {
        if (playlist == null) {
            return;
        }
        final AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }

        trackIndex = index;

        String title = item.title;
        String description = item.description;
        String dateText = "";
        // Parseable dates become relative text such as "3 days ago" in minute steps with
        // abbreviated units; unparseable text is shown as is, and an empty date hides the date
        // line.
        if (item.date != null && item.date.length() > 0) {
            final Date date = DateParser.parse(item.date);
            final Date nowDate = new Date();
            if (date != null) {
                dateText = DateUtils.getRelativeTimeSpanString(date.getTime(),
                                                               nowDate.getTime(),
                                                               DateUtils.MINUTE_IN_MILLIS,
                                                               DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateText = item.date;
            }
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.title_text);
        if (textView != null) {
            textView.setText(title);
        }

        textView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // The position is 1-based for display. Example: trackIndex 0 in a playlist of 12 items
            // fills x_of_y with 1 and 12.
            final String pageTitle = getString(R.string.x_of_y, trackIndex + 1,
                                               playlist.size());
            if (textView != null) {
                textView.setText(pageTitle);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        textView = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (textView != null) {
                textView.setText(dateText);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        textView = (TextView) findViewById(R.id.description_text);
        if (textView != null) {
            // A null description is replaced by the no_description string; an empty one is shown
            // empty.
            if (description == null) {
                description = getString(R.string.no_description);
            }
            textView.setText(description);
        }

        TextView heading = (TextView) findViewById(R.id.artist_heading);
        View line = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        String metadata = "";
        boolean showMeta = metadata != null && metadata.length() > 0;
        if (showMeta) {
            if (heading != null) {
                heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(metadata);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (heading != null) {
                heading.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        // The download bar stays only while the uri is DOWNLOADING, which needs a bound cache
        // service, since getCacheStatus reports NONE otherwise.
        updateCacheStatus(item.uri);
        final CacheStatus status = getCacheStatus(item.uri);
        if (status != CacheStatus.DOWNLOADING) {
            hideDownloadProgress();
        }

        // Duration is treated as seconds here: it is formatted by formatDuration and multiplied by
        // 1000 for the seek bar, whose units are milliseconds. Example: 1800 gives a max of
        // 1800000. A zero or negative duration leaves the old text and max.
        if (item.duration > 0) {
            setTotalTimeText(FormatUtils.formatDuration(item.duration));
            if (getSeekBar() != null) {
                seekBar.setMax(item.duration * 1000);
            }
        }
        // The saved position is applied after setMax, since a seek bar clamps progress to its
        // current max.
        restoreCachedProgress(item.uri);
        updateGotoCurrentItem();
        updateCacheMenuItems();
        updatePlaybackUi();

        this.getString(R.string.Podcast_1604927410_6348eccba2_activity_title);
        new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, notificationId)).append(")");
    }

    /**
     * Compares only with the playlist's own current index; the service is not consulted.
     */
    private boolean isCurrentTrack() {
        return playlist != null && playlist.getCurrentIndex() == trackIndex;
    }

    /**
     * Changes visibility only when it differs from the wanted state and then invalidates the menu,
     * so repeated calls do not rebuild the menu each time.
     */
    private void updateGotoCurrentItem() {
        if (gotoCurrentItem != null) {
            final boolean isVisible = gotoCurrentItem.isVisible();
            final boolean shouldBeVisible = audioService != null
                    && trackIndex != -1 && isServicePlaylistCurrent()
                    && !isCurrentTrack();
            if (isVisible != shouldBeVisible) {
                gotoCurrentItem.setVisible(shouldBeVisible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Brings the three download items in line with the cache status and collects all changes into
     * a single invalidate; here the cancel item follows isDownloading.
     */
    private void updateCacheMenuItems() {
        boolean invalidateOptions = false;
        if (audioCacheService != null && playlist != null) {
            final AudioItem playlistItem = playlist.getItem(trackIndex);
            final boolean isDownloadable = playlistItem != null
                    && playlistItem.isDownloadable()
                    && !audioCacheService.isCached(getCurrentUri());
            if (downloadItem != null) {
                final boolean isVisible = downloadItem.isVisible();
                final boolean shouldBeVisible = isDownloadable
                        && canDownload(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    invalidateOptions = true;
                    downloadItem.setVisible(shouldBeVisible);
                }
            }
            if (cancelDownloadItem != null) {
                final boolean isVisible = cancelDownloadItem.isVisible();
                final boolean shouldBeVisible = isDownloadable
                        && isDownloading(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    invalidateOptions = true;
                    cancelDownloadItem.setVisible(shouldBeVisible);
                }
            }
            if (deleteItem != null) {
                final boolean isVisible = deleteItem.isVisible();
                final boolean shouldBeVisible = playlistItem != null && playlistItem.isDownloadable()
                        && audioCacheService.isCached(getCurrentUri());
                if (isVisible != shouldBeVisible) {
                    invalidateOptions = true;
                    deleteItem.setVisible(shouldBeVisible);
                }
            }
        } else {
            // Without a cache service or playlist all three are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                invalidateOptions = true;
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null
                    && cancelDownloadItem.isVisible()) {
                invalidateOptions = true;
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                invalidateOptions = true;
                deleteItem.setVisible(false);
            }
        }
        if (invalidateOptions) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * True when the service holds this playlist and its current index is the shown track; the
     * playback state is not checked, so callers test isPlaying or isPaused themselves.
     */
    private boolean isServicePlayingTrack() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.currentIndex == trackIndex;
    }

    /**
     * Null and empty uris never match, even when getCurrentUri is also empty.
     */
    private boolean isCurrentUri(String uri) {
        return uri != null && uri.length() > 0
                && uri.equals(getCurrentUri());
    }

    /**
     * Playlist match only, ignoring which track the service is on.
     */
    private boolean isServicePlaylistCurrent() {
        return (audioService != null) && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Returns an empty string, never null, when there is no playlist or no item at trackIndex;
     * callers use the result as the key for every cache call.
     */
    private String getCurrentUri() {
        if (playlist != null) {
            final AudioItem playlistItem = playlist.getItem(trackIndex);
            if (playlistItem != null) {
                return playlistItem.uri;
            }
        }
        return "";
    }

    /**
     * NONE when the cache service is unbound.
     */
    private CacheStatus getCacheStatus(String uri) {
        return audioCacheService != null ? audioCacheService.getStatus(uri) : CacheStatus.NONE;
    }

    /**
     * Same mapping as applyPlaybackState, but the state comes from the bound service rather than a
     * broadcast, and nothing happens without a service. The buttons follow audioService.isPlaying
     * whichever track the service is on.
     */
    private void updatePlaybackUi() {
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());
            final PlaybackState playbackState = audioService.getState();
            CacheStatus cacheStatus = null;
            if (playbackState == PlaybackState.Playing) {
                refreshSeekBar();
                startTitleBlink();
                cacheStatus = statusOrDefault(getCurrentUri(), CacheStatus.PLAYING);
            } else if (playbackState == PlaybackState.Paused) {
                stopTitleBlink();
                cacheStatus = CacheStatus.PAUSED;
            } else if (playbackState == PlaybackState.Stopped) {
                resetSeekBar();
                startTitleBlink();
                cacheStatus = statusOrDefault(getCurrentUri(), CacheStatus.STOPPED);
            } else if (playbackState == PlaybackState.Preparing) {
                startTitleBlink();
                if (playlist != null) {
                    final AudioItem playlistItem = playlist.getItem(trackIndex);
                    if (playlistItem != null
                            && playlistItem.isDownloadable()
                            && (audioCacheService == null ||
                                !audioCacheService.isCached(playlistItem.uri))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
                return;
            } else {
                return;
            }
            updateStatusText(cacheStatus);
        }
    }

    /**
     * Free text for the status line, used for buffering, download progress, errors and the deleted
     * notice.
     */
    private void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * No-op while the cache service is unbound.
     */
    private void updateCacheStatus(String uri) {
        if (audioCacheService != null) {
            updateStatusText(audioCacheService.getStatus(uri));
        }
    }

    /**
     * Only positive positions are applied. A position of 0 puts the seek bar back to 0.
     */
    private void restoreCachedProgress(String uri) {
        // Does nothing while the cache service is unbound; positions are milliseconds and are
        // formatted for the current-time text.
        if (audioCacheService != null) {
            final int position = audioCacheService.getPosition(uri);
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

    /**
     * Looked up lazily and cached like the other views.
     */
    private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Seek bar progress in milliseconds, or 0 without a seek bar; playEpisode passes it as SEEK_TO
     * and saves it to the cache.
     */
    private int getSeekPosition() {
        int position = 0;
        if (getSeekBar() != null) {
            position = this.seekBar.getProgress();
        }
        return position;
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Lazy lookup; refreshSeekBar and resetSeekBar may also assign the field.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Same test as isServicePlayingTrack. The cache status is set to PAUSED before the PAUSE
     * intent is sent, so the status the screen reads back already matches.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null
                && (playlist.isSamePlaylist(audioService.getPlaylist()))
                && (audioService.currentIndex == trackIndex)) {
            if (audioCacheService != null) {
                audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null,
                                             getApplicationContext(),
                                             AudioService.class);
            startService(intent);
        }
    }

    /**
     * The play request that download-and-play hands the cache service, built as a list screen
     * builds it: this section has none, so its episode screen holds it. Once the download
     * finishes it plays trackIndex, and its PLAYLIST_LOAD_INTENT reloads the saved playlist.
     */
    private static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        // Built against AudioService with player type 2, flags 0 and the caller's request code;
        // the inner load intent gets its own fresh request code. The playlist id and title extras
        // are added only when present.
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604927410_6348eccba2_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        final Intent loadIntent = Podcast_1604927410_6348eccba2_PlaylistManager.createLoadIntent(context, "Podcast_1604927410_6348eccba2_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Chooses how to play the shown item: local files and assets play directly; downloadable
     * non-live items play from the cache when cached, stream when the preferred type is STREAM, or
     * else start a download. Each play path sends PLAY with TRACK_INDEX, player type 2 and the
     * seek bar position as SEEK_TO, and saves that position in the cache first.
     */
    private void playEpisode(PlayerType playerType) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        // The service is handed this playlist before any PLAY intent so TRACK_INDEX refers to it;
        // when the service is not yet bound this is skipped and the intent alone carries the
        // index.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
        }
        final AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }
        if (item.isLocalFile() || item.isAsset()) {
            final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                             null,
                                             getApplicationContext(),
                                             AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            final int position = getSeekPosition();
            intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            if (audioCacheService != null) {
                audioCacheService.setPosition(item.uri, position);
            }
            updateStatusText(CacheStatus.PLAYING);
            startAudioService(intent);
        } else if (!item.isLiveStream() && item.isDownloadable()) {
            if (audioCacheService == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            } else if (audioCacheService.isCached(item.uri)) {
                final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                                 null,
                                                 getApplicationContext(),
                                                 AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                final int position = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                audioCacheService.setPosition(item.uri, position);
                // The status shown is set ahead of the service: STREAMING if the service is
                // already streaming this uri, otherwise PLAYING.
                updateStatusText(audioService != null && isCurrentUri(audioService.getCurrentItem().uri)
                        && audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                startAudioService(intent);
            } else if (playerType == PlayerType.STREAM) {
                final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                                 null,
                                                 getApplicationContext(),
                                                 AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                final int position = getSeekPosition();
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
                audioCacheService.setPosition(item.uri, position);
                // For the stream route the status is PLAYING only if the service is already
                // playing a local file for this uri, otherwise STREAMING.
                updateStatusText(audioService != null && isCurrentUri(audioService.getCurrentItem().uri)
                        && audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                startAudioService(intent);
            } else if (canDownload(item.uri)) {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    if (StorageUtils.isStorageAvailable()) {
                        // The current position is stored before the download starts. A false
                        // result from download is reported as a toast.
                        audioCacheService.setPosition(item.uri, getSeekPosition());
                        if (!audioCacheService.download(uri, true)) {
                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void stopTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
    }

    /**
     * The blink starts only once currentTimeText has been found, which happens the first time
     * setCurrentTimeText runs; before that the call does nothing.
     */
    private void startTitleBlink() {
        if (titleBlinker != null && currentTimeText != null) {
            titleBlinker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick flips the current-time text between visible and invisible, with titleVisible
     * holding which one comes next.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    private boolean titleVisible;

    /**
     * Once-a-second seek bar update: it copies the service position when the service is on this
     * track and reposts itself only while the service is playing. It ends after one last update on
     * pause, or when seekBar or audioService is null, which onStop causes.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (seekBar == null || audioService == null) {
                return;
            }
            if (audioService.isPlaying() || audioService.isPaused()) {
                boolean isTrack = playlist != null
                        && playlist.isSamePlaylist(audioService
                                                           .getPlaylist())
                        && audioService.currentIndex == trackIndex;

                if (isTrack) {
                    final int position = audioService.getPosition();
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    // Repeat every second.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Always looks the seek bar up again rather than using the cached field. With a prepared
     * service on this track it shows the live duration and position and starts progressUpdater;
     * otherwise it shows the cache's saved position for the shown uri, or 0.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isTrack = playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.currentIndex == trackIndex;
            if (audioService.isPrepared() && isTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                position = audioService.getDuration();
                setTotalTimeText(position > 0 ? FormatUtils.formatMilliseconds(position) : "0:00");
                if (audioService.isPlaying()) {
                    // Repeat every second.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                final AudioItem playlistItem = playlist != null ?
                        playlist.getItem(trackIndex) : null;
                if (audioCacheService != null && playlistItem != null) {
                    final int position = audioCacheService.getPosition(playlistItem.uri);
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // Without a cache service or item only the bar is zeroed; the time text keeps
                    // its value.
                    seekBar.setProgress(0);
                }
            }

            // The listener is replaced on each refresh. Only user drags act: they seek the service
            // when it is on this track, and always update the time text and the cache's saved
            // position, so a drag while stopped sets where the next play starts.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (!fromUser || audioService == null) {
                        return;
                    }
                    boolean isTrack = playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && audioService.currentIndex == trackIndex;

                    if (isTrack) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    if (audioCacheService != null) {
                        final String uri = getCurrentUri();
                        audioCacheService.setPosition(uri, progress);
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Shows pause only when the service is playing this track.
            updatePlayPauseButtons(audioService.isPlaying() && isTrack);
        }
    }

    /**
     * The time text is reset even when no seek bar is found.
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
     * Keeps the screen in step with the audio service's broadcasts; as an inner class it reads and
     * updates the activity's playlist, trackIndex and views directly.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public static final String ACTION_STATE_CHANGED = "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED";
        public static final String ACTION_POSITION_CHANGED = "com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED";
        public static final String ACTION_TRACK_CHANGED = "com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED";
        public static final String ACTION_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED";
        public static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.broadcast.ERROR";

        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_STATE_CHANGED.equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                // A state change counts for this screen only if it carries player type 2, names an
                // item, and that item is the playlist's current one at the shown index; anything
                // else resets the screen to its stopped look. The STATE extra must name a
                // PlaybackState constant, since valueOf accepts nothing else.
                if (playerType != 2
                        || playlist == null
                        || item == null
                        || playlist.getCurrentIndex() != trackIndex
                        || !item.isSameAs(playlist.getCurrentItem())) {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    startTitleBlink();
                } else {
                    applyPlaybackState(PlaybackState.valueOf(stateString));
                    if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                        updateGotoCurrentItem();
                    }
                }
            } else if (ACTION_POSITION_CHANGED.equals(action)) {
                // Positions arrive in milliseconds for a file uri; only the shown uri is applied,
                // and the position is also saved in the cache so it is there for the next play.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (isCurrentUri(uri)) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(uri, position);
                    }
                }
            } else if (ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                // Nothing to update for the now playing text.
            } else if (ACTION_TRACK_CHANGED.equals(action)) {
                // Follows the service to a new track only while it holds this playlist; showTrack
                // ignores an index with no item.
                int index = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                if (index != trackIndex && isServicePlaylistCurrent()) {
                    showTrack(index);
                }
            } else if (ACTION_ERROR.equals(action)) {
                // Errors are not filtered by uri; the ERROR status is shown whenever the audio
                // service is bound.
                if (audioService != null) {
                    updateStatusText(CacheStatus.ERROR);
                }
            }
        }

    }

    /**
     * Reports download progress for the shown uri only; broadcasts for other episodes are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public static final String ACTION_DOWNLOADED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED";
        public static final String ACTION_PROGRESS = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS";
        public static final String ACTION_CANCELLED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED";
        public static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR";

        public FileDownloaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PROGRESS.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(getCurrentUri())) {
                    final long progressBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    final long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    // With a known total the text shows both sizes and the bar tracks bytes.
                    // Example: 512 of 2048 bytes sets max 2048 and progress 512 and shows the bar,
                    // which hides once progress reaches max. A total of 0 shows only the
                    // downloaded size.
                    if (totalBytes > 0) {
                        final String status = FormatUtils.formatByteRange(context, progressBytes, totalBytes,
                                                                          context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusMessage(status);
                        final int progress = FormatUtils.toIntExact(progressBytes);
                        final int max = FormatUtils.toIntExact(totalBytes);
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        final String status = FormatUtils.formatByteSize(context, progressBytes,
                                                                         context.getString(R.string.downloading_x_bytesize));
                        setStatusMessage(status);
                    }
                    updateCacheMenuItems();
                }
            } else if (ACTION_CANCELLED.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(getCurrentUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    // Cancel and error both hide the bar and refresh the menu items.
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            } else if (ACTION_ERROR.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(getCurrentUri())) {
                    final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    hideDownloadProgress();
                    updateCacheMenuItems();
                }
            }
        }
    }

    /**
     * Reacts to cache service events for the shown uri, or for the two cache files this screen
     * uses, by refreshing the status text and menu items.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public static final String ACTION_LOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED";
        public static final String ACTION_DOWNLOADING = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING";
        public static final String ACTION_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED";
        public static final String ACTION_ALREADY_IN_CACHE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE";
        public static final String ACTION_DELETED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED";
        public static final String ACTION_CANCELLED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED";
        public static final String ACTION_STATUS_CHANGE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE";
        public static final String ACTION_ERROR = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR";

        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_LOADED.equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null) {
                    // Only the shared file and this section's file, the two the connection merges
                    // and selects, trigger a menu refresh.
                    if (filename.equals("audio_cache.dat") ||
                        filename.equals("Podcast_1604927410_6348eccba2_cache.dat")) {
                        updateCacheMenuItems();
                    }
                }
            } else if (ACTION_DOWNLOADING.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        fromUri.equals(getCurrentUri())) {
                    updateCacheMenuItems();
                }
            } else if (ACTION_DOWNLOADED.equals(action) || ACTION_ALREADY_IN_CACHE.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentUri())) {
                        // The downloaded file is for this activity.
                        hideDownloadProgress();
                        updateCacheMenuItems();
                        updateStatusText(CacheStatus.DOWNLOADED);

                        if (audioCacheService != null && playlist != null) {
                            // -1 marks that no audio service is on this track. In that case only
                            // the status is stored, without a position.
                            int position = -1;
                            if (isServicePlayingTrack()) {
                                position = audioService.getPosition();
                            }

                            if (position != -1) {
                                audioCacheService.setPositionAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                            } else {
                                audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if (ACTION_DELETED.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The deleted notice is shown, then after 4500 ms replaced by a status from the
                // service's state: PLAYING, PAUSED, or the cache's own status; a toast confirms
                // the delete right away.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    setStatusMessage(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        updateStatusText(CacheStatus.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        updateStatusText(CacheStatus.PAUSED);
                                    } else if (audioCacheService != null) {
                                        updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                    }
                                } else if (audioCacheService != null) {
                                    updateStatusText(audioCacheService.getStatus(getCurrentUri()));
                                }
                                updateCacheMenuItems();
                            }
                        }, 4500);
                    }
                    Toast.makeText(Podcast_1604927410_6348eccba2_Episode.this,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if (ACTION_CANCELLED.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    updateStatusText(CacheStatus.CANCELLED);
                    updateCacheMenuItems();
                }
            } else if (ACTION_ERROR.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        updateStatusText(CacheStatus.ERROR);
                    }
                    updateCacheMenuItems();
                }
            } else if (ACTION_STATUS_CHANGE.equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                // Status changes carry the uri in the FILE extra, not FROM_URI; the STATUS extra
                // must be a CacheStatus constant name for valueOf.
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
                    final String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (statusString != null) {
                        final CacheStatus status = CacheStatus.valueOf(statusString);
                        updateStatusText(status);
                        updateCacheMenuItems();
                    }
                }
            }
        }

    }

    /**
     * Plays with the preferred player type read in onStart.
     */
    final class PlayClickListener implements android.view.View.OnClickListener {
        @Override
        public final void onClick(View view) {
            playEpisode(playerType);
            getString(R.string.Podcast_1604927410_6348eccba2_activity_title);
        }
    }

    /**
     * Pause is ignored unless the service is on this track.
     */
    final class PauseClickListener implements android.view.View.OnClickListener {
        @Override
        public final void onClick(View view) {
            pausePlayback();
        }
    }

}
