/*
 * Shows one episode of a playlist and lets the user play, pause, stream, download, cancel, delete,
 * rewind and share it. The playlist comes from Podcast_1604925879_e8eac40671_PlaylistManager or is
 * taken over from the audio service. Playback goes through AudioService and downloads through
 * AudioCacheService; both are bound in onStart and unbound in onStop, and while a service is not
 * bound the same commands go out as start intents instead. Three local broadcast receivers,
 * registered in onStart and dropped in onStop, feed service events back into the seek bar, time
 * labels, status text, play/pause buttons and menu items. The shared state is the playlist plus
 * trackIndex, which loadTrack sets and most helpers read through getCurrentFile.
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

public class Podcast_1604925879_e8eac40671_Episode extends MivorioActivity {
    /**
     * Shared by all instances. When false, onCreateContextMenu adds no download entries and
     * onPrepareOptionsMenu hides the download, cancel and delete items.
     */
    private static boolean downloadEnabled = true;
    /**
     * Static, so one helper serves every instance; isAdEnabled asks it with the key "none".
     */
    private static AdHelper dialogHelper = new AdHelper();
    /**
     * Set as soon as bindService is called for the audio service, so onStart does not bind a
     * second time while that connection is still pending. onStop clears it together with
     * audioBound.
     */
    private boolean audioBindRequested;
    /**
     * The same guard for the cache service binding. onStop clears it only in the branch that runs
     * when cacheBound is set.
     */
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private LocalBroadcastManager localBroadcastManager;
    private Playlist playlist;
    private ProgressBar downloadProgress;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Flipped on every blink tick. The time label is shown when this is true before the flip and
     * hidden when it is false.
     */
    private boolean blinkVisible;
    /**
     * Position of this screen among the activity classes. It is looked up in onCreate while still
     * -1 and later passed to ActivityUtils.getActivityTitle in loadTrack.
     */
    int selectedIndex = -1;
    /**
     * Index in the playlist of the episode on screen, -1 until loadTrack accepts an index. It is
     * saved under "Track" and read back in onCreate. getCurrentFile, isTrackPlaying and the menu
     * logic all read it.
     */
    private int trackIndex = -1;
    private boolean shareEnabled = true;
    /**
     * Player choice passed to playTrack by the play button and by the context menu play item.
     * onStart overwrites it from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Main-thread handler that the cache receiver uses to restore the status text 4500 ms after a
     * delete.
     */
    private final Handler handler = new Handler();
    /**
     * Tint for the player controls. applyTintColor keeps it when the toolbar theme attribute
     * cannot be resolved.
     */
    private int tintColor = -536870913;
    private AudioCacheService audioCacheService = null;
    /**
     * Menu item references captured in onCreateOptionsMenu. refreshCacheState and
     * updateGotoMenuItemVisibility change their visibility directly, and they do nothing while
     * these are still null, before the menu exists.
     */
    private MenuItem gotoCurrentItem = null;
    private MenuItem downloadItem = null;
    private MenuItem cancelDownloadItem = null;
    private MenuItem deleteItem = null;
    private int headerColor;
    /**
     * One instance of each listener is reused, so updatePlayButtons can swap the container's click
     * handler between them.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    /**
     * Null whenever unregistered. onStart creates and registers a receiver only while its field is
     * null, and onStop unregisters it and sets the field back to null, so each receiver is
     * registered at most once per start.
     */
    private AudioServiceReceiver audioReceiver = null;
    private FileDownloaderReceiver downloadReceiver = null;
    private AudioCacheServiceReceiver cacheReceiver = null;
    private boolean audioBound = false;
    private AudioService audioService = null;
    /**
     * Receives the bound AudioService through a WeakBinder and reconciles its playlist with this
     * screen's. An empty service playlist gets ours, an equal one replaces our instance, and an
     * idle different one is overwritten. A different one that is preparing, playing or paused is
     * left alone. Without a playlist of our own, the service's playlist is adopted under the
     * conditions checked below, and its current track is loaded.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds only a weak reference. If the service object is already gone, the
            // callback returns early and audioBound stays false.
            Podcast_1604925879_e8eac40671_Episode.this.audioService = (AudioService) ((WeakBinder) service).reference.get();
            if (Podcast_1604925879_e8eac40671_Episode.this.audioService == null) {
                return;
            }
            Podcast_1604925879_e8eac40671_Episode.this.audioBound = true;
            // Runs before the playlist checks, so the seek bar reflects the service even when the
            // playlist is left unchanged below.
            Podcast_1604925879_e8eac40671_Episode.this.refreshPlaybackState();
            if (Podcast_1604925879_e8eac40671_Episode.this.playlist != null) {
                Playlist sp = Podcast_1604925879_e8eac40671_Episode.this.audioService.getPlaylist();
                if (sp == null || sp.size() == 0) {
                    // The service had nothing queued, so this screen's playlist becomes the
                    // service playlist. It is tagged with player type 2, the value that the
                    // STATE_CHANGED receiver and the adoption branch below check for.
                    Podcast_1604925879_e8eac40671_Episode.this.audioService.setPlaylist(Podcast_1604925879_e8eac40671_Episode.this.playlist);
                    Podcast_1604925879_e8eac40671_Episode.this.audioService.playerType = 2;
                } else if (Podcast_1604925879_e8eac40671_Episode.this.playlist.isSamePlaylist(sp)) {
                    // Same playlist: the service's instance is kept, so both sides share its
                    // current index and state.
                    Podcast_1604925879_e8eac40671_Episode.this.playlist = sp;
                } else if (sp.state != PlaybackState.Preparing && sp.state != PlaybackState.Playing && sp.state != PlaybackState.Paused) {
                    // The service holds another playlist that is idle, so this one can take its place.
                    Podcast_1604925879_e8eac40671_Episode.this.audioService.setPlaylist(Podcast_1604925879_e8eac40671_Episode.this.playlist);
                    Podcast_1604925879_e8eac40671_Episode.this.audioService.playerType = 2;
                }
                // Visibility of the goto-current item depends on the service playlist, so the
                // options menu is rebuilt after the reconciliation.
                Podcast_1604925879_e8eac40671_Episode.this.supportInvalidateOptionsMenu();
                // Applies when the service is paused, the playlist's current index is the shown
                // track, and the service's current item is that same item. The blink timer is then
                // stopped so the paused time stops flashing.
                if (Podcast_1604925879_e8eac40671_Episode.this.audioService != null && Podcast_1604925879_e8eac40671_Episode.this.playlist.getCurrentIndex() == Podcast_1604925879_e8eac40671_Episode.this.trackIndex && Podcast_1604925879_e8eac40671_Episode.this.audioService.state == PlaybackState.Paused) {
                    AudioItem item = Podcast_1604925879_e8eac40671_Episode.this.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(Podcast_1604925879_e8eac40671_Episode.this.audioService.getCurrentItem())) {
                        Podcast_1604925879_e8eac40671_Episode.this.stopBlinking();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist sp2 = Podcast_1604925879_e8eac40671_Episode.this.audioService.getPlaylist();
            // Adoption path. Only a non-empty service playlist started with player type 2 is taken
            // over. Its stored activityClassName must equal this class's name, or this class's
            // name must contain its stored activityName.
            if (sp2 != null && sp2.size() > 0 && Podcast_1604925879_e8eac40671_Episode.this.audioService.getPlayerType() == 2) {
                String s = Podcast_1604925879_e8eac40671_Episode.this.getClass().getName();
                if (!s.equals(sp2.activityClassName)) {
                    if (!s.contains(sp2.activityName)) {
                        return;
                    }
                }
                Podcast_1604925879_e8eac40671_Episode.this.playlist = sp2;
                // loadTrack shows the service's current track and sets trackIndex to it.
                Podcast_1604925879_e8eac40671_Episode.this.loadTrack(Podcast_1604925879_e8eac40671_Episode.this.playlist.getCurrentIndex());
            }
        }

        // The service reference is dropped. audioBindRequested is left set, so onStart does not
        // issue another bind while this connection is still registered.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Podcast_1604925879_e8eac40671_Episode.this.audioBound = false;
            Podcast_1604925879_e8eac40671_Episode.this.audioService = null;
        }
    };

    /**
     * Prefers the cache service's status for the URL over the caller's default. NONE from the
     * service, or no bound service, yields the default. For example, a bound service that reports
     * DOWNLOADED while audio plays makes the status line show DOWNLOADED rather than PLAYING.
     */
    private CacheStatus resolveCacheStatus(String urlString, CacheStatus defaultStatus) {
        CacheStatus result = this.audioCacheService != null ? this.audioCacheService.getStatus(urlString) : CacheStatus.NONE;
        return result == CacheStatus.NONE ? defaultStatus : result;
    }

    /**
     * Starts the service with the command so it keeps running on its own, then binds if not yet
     * bound. When already bound, the UI is refreshed at once, because no connection callback will
     * follow.
     */
    private void startAudioService(Intent command) {
        startService(command);
        if (!this.audioBound) {
            this.audioBindRequested = true;
            bindService(command, this.audioConnection, 1);
        } else {
            refreshPlaybackState();
        }
    }

    /**
     * Each tick alternates the current-time label between shown and hidden. currentTimeView is
     * filled in only by setCurrentTime, so nothing blinks before a time has been written once.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1604925879_e8eac40671_Episode.this.currentTimeView != null) {
                Podcast_1604925879_e8eac40671_Episode.this.currentTimeView.setVisibility(Podcast_1604925879_e8eac40671_Episode.this.blinkVisible ? 0 : 4);
                Podcast_1604925879_e8eac40671_Episode.this.blinkVisible = !Podcast_1604925879_e8eac40671_Episode.this.blinkVisible;
            }
        }
    });
    /**
     * Connection to AudioCacheService. On connect it calls mergeAndDelete with the shared
     * "audio_cache.dat" name and then selects this screen's own cache file. It then updates the
     * status, saved position and menu items for the shown episode. onStart runs the same two calls
     * in the same order when the service is already bound.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Podcast_1604925879_e8eac40671_Episode.this.audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            // cacheBound is set even when the weak reference turned out empty, so onStop still
            // unbinds this connection.
            Podcast_1604925879_e8eac40671_Episode.this.cacheBound = true;
            if (Podcast_1604925879_e8eac40671_Episode.this.audioCacheService != null) {
                Podcast_1604925879_e8eac40671_Episode.this.audioCacheService.mergeAndDelete("audio_cache.dat");
                Podcast_1604925879_e8eac40671_Episode.this.audioCacheService.setCurrentFile("Podcast_1604925879_e8eac40671_cache.dat");
                if (Podcast_1604925879_e8eac40671_Episode.this.playlist != null) {
                    // trackIndex may still be -1 at this point. Status and position are updated
                    // only when getItem returns an item.
                    AudioItem item = Podcast_1604925879_e8eac40671_Episode.this.playlist.getItem(Podcast_1604925879_e8eac40671_Episode.this.trackIndex);
                    if (item != null) {
                        Podcast_1604925879_e8eac40671_Episode.this.refreshCacheStatus(item.uri);
                        // Only restore the saved position when this track is not the one being played.
                        if (Podcast_1604925879_e8eac40671_Episode.this.audioService == null || !(Podcast_1604925879_e8eac40671_Episode.this.playlist.isSamePlaylist(Podcast_1604925879_e8eac40671_Episode.this.audioService.getPlaylist()) && Podcast_1604925879_e8eac40671_Episode.this.audioService.currentIndex == Podcast_1604925879_e8eac40671_Episode.this.trackIndex)) {
                            Podcast_1604925879_e8eac40671_Episode.this.restoreCacheProgress(item.uri);
                        }
                    }
                    // Menu visibility is synced whenever a playlist exists, even if getItem found
                    // nothing for trackIndex.
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Podcast_1604925879_e8eac40671_Episode.this.cacheBound = false;
            Podcast_1604925879_e8eac40671_Episode.this.audioCacheService = null;
        }
    };
    /**
     * Poll for playback position. While the service is playing or paused on the shown track of
     * this playlist, it copies the service position in milliseconds into the seek bar and the time
     * label. It schedules itself again only while the service reports playing, whichever track
     * that is.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public final void run() {
            boolean isCurrentPlaying = false;
            if (Podcast_1604925879_e8eac40671_Episode.this.seekBar != null && Podcast_1604925879_e8eac40671_Episode.this.audioService != null && (Podcast_1604925879_e8eac40671_Episode.this.audioService.isPlaying() || Podcast_1604925879_e8eac40671_Episode.this.audioService.isPaused())) {
                if (Podcast_1604925879_e8eac40671_Episode.this.playlist != null && Podcast_1604925879_e8eac40671_Episode.this.playlist.isSamePlaylist(Podcast_1604925879_e8eac40671_Episode.this.audioService.getPlaylist()) && Podcast_1604925879_e8eac40671_Episode.this.audioService.currentIndex == Podcast_1604925879_e8eac40671_Episode.this.trackIndex) {
                    isCurrentPlaying = true;
                }
                if (isCurrentPlaying) {
                    int i = Podcast_1604925879_e8eac40671_Episode.this.audioService.getPosition();
                    // A position of zero or below is shown as 0:00 rather than being formatted.
                    if (i > 0) {
                        Podcast_1604925879_e8eac40671_Episode.this.seekBar.setProgress(i);
                        Podcast_1604925879_e8eac40671_Episode.this.setCurrentTime(FormatUtils.formatMilliseconds(i));
                    } else {
                        Podcast_1604925879_e8eac40671_Episode.this.seekBar.setProgress(0);
                        Podcast_1604925879_e8eac40671_Episode.this.setCurrentTime("0:00");
                    }
                }
                if (Podcast_1604925879_e8eac40671_Episode.this.audioService.isPlaying()) {
                    // Posted on the seek bar's queue, so the next tick runs on the UI thread 1000
                    // ms later. A paused service gets no further ticks until refreshPlaybackState
                    // posts the poll again.
                    Podcast_1604925879_e8eac40671_Episode.this.seekBar.postDelayed(Podcast_1604925879_e8eac40671_Episode.this.positionUpdater, 1000L);
                }
            }
        }
    };

    @Override
    protected final void setContentLayout() {
        setContentView(com.mivorio.dev468896.app500418.R.layout.audio_episode_main);
    }

    /**
     * A background color of -1 leaves the header colors as they are, and only the tint is applied.
     * The toolbar text color is passed on to applyTintColor, where -1 again means reading the
     * color from the theme.
     */
    @Override
    protected final void applyColors(int backgroundColor, int toolbarTextColor) {
        if (backgroundColor != -1) {
            this.headerColor = backgroundColor;
            // The controls strip and the episode header both take the same color, which is kept in
            // headerColor.
            LinearLayout rl = (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.music_controls);
            if (rl != null) {
                rl.setBackgroundColor(this.headerColor);
            }
            LinearLayout header = (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.episode_header);
            if (header != null) {
                header.setBackgroundColor(this.headerColor);
            }
        }
        applyTintColor(toolbarTextColor);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(com.mivorio.dev468896.app500418.R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {
        return true;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast Episode";
    }

    @Override
    protected final boolean isAdEnabled() {
        // Whether ads are shown is left to the shared static helper.
        return dialogHelper.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
    }

    /**
     * Inflates the controls stub and wires the play, pause and container views to their click
     * listeners and the context menu. It restores trackIndex from the saved state and applies the
     * toolbar tint. A new instance starts with no playlist, so the episode is normally loaded
     * later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
        // The controls layout is inflated into the stub found under the music_controls id. If
        // inflation yields no view, the stub is hidden.
        android.view.ViewStub stub = (android.view.ViewStub) findViewById(com.mivorio.dev468896.app500418.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.mivorio.dev468896.app500418.R.layout.episode_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each lookup happens only while the field is null. A button missing from the layout is
        // simply left unwired.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(com.mivorio.dev468896.app500418.R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(com.mivorio.dev468896.app500418.R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(com.mivorio.dev468896.app500418.R.id.buttons);
        }
        if (this.buttonsView != null) {
            registerForContextMenu(this.buttonsView);
        }
        // Looked up once per instance, keyed by the base activity class name.
        if (this.selectedIndex == -1) {
            this.selectedIndex = ActivityUtils.indexOfActivityClass(this, "com.mivorio.dev468896.app500418.Podcast_1604925879_e8eac40671");
        }
        // After recreation the saved track index comes back. loadTrack needs a playlist, which
        // this fresh instance does not hold yet, so onStart loads the track once it has fetched
        // the playlist.
        if (savedInstanceState != null) {
            this.trackIndex = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.trackIndex != -1) {
                loadTrack(this.trackIndex);
            }
        }
        // When a playlist is held but no index was restored, the intent's TRACK_INDEX extra (-1
        // when absent) picks the episode, and the playlist is re-read from the manager first.
        if (this.playlist != null && this.trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast_1604925879_e8eac40671_PlaylistManager.getCurrentPlaylist();
                loadTrack(index);
            }
        }
        AdLoader.loadBanner(this, (LinearLayout) findViewById(com.mivorio.dev468896.app500418.R.id.contentAdLayout));
        setVolumeControlStream(3);
        applyTintColor(-1);
    }

    /**
     * Applies c as the tint of the play and pause icons and of the time, status, track and date
     * labels. A value of -1 asks for the toolbar theme's text color; if that theme attribute is
     * not found, the tint already held in tintColor is reused. Any other value is stored and used
     * as given.
     */
    private void applyTintColor(int c) {
        if (c == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, com.mivorio.dev468896.app500418.R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                c = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.tintColor = c;
            }
        } else {
            this.tintColor = c;
        }
        ImageView play = (ImageView) findViewById(com.mivorio.dev468896.app500418.R.id.play);
        if (play != null) {
            // SRC_IN replaces the icon's colors with the tint while keeping its alpha shape.
            play.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(com.mivorio.dev468896.app500418.R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView current = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_current);
        if (current != null) {
            current.setTextColor(this.tintColor);
        }
        TextView status = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.status_text);
        if (status != null) {
            status.setTextColor(this.tintColor);
        }
        TextView total = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_total);
        if (total != null) {
            total.setTextColor(this.tintColor);
        }
        TextView heading = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.track_text);
        if (heading != null) {
            heading.setTextColor(this.tintColor);
        }
        TextView heading2 = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.date_text);
        if (heading2 != null) {
            heading2.setTextColor(this.tintColor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters here. The playlist and track are loaded first, then the services are bound and
     * the receivers registered. refreshPlaybackState runs last so it sees any service that is
     * already connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The playlist field survives stop and start, so the manager is asked only while none is
        // held.
        if (this.playlist == null) {
            this.playlist = Podcast_1604925879_e8eac40671_PlaylistManager.getCurrentPlaylist();
        }
        if (this.playlist != null) {
            // A track already shown is loaded again to refresh its labels. Otherwise the intent's
            // TRACK_INDEX extra selects one, and -1 skips loading.
            if (this.trackIndex != -1) {
                loadTrack(this.trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        loadTrack(index);
                    }
                }
            }
        }
        // Read on every start, so a change made on the preferences screen takes effect on return.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is only bound here, not started. startAudioService starts it when
        // playback is requested.
        if (!this.audioBound && !this.audioBindRequested) {
            this.audioBindRequested = true;
            Intent command = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, getApplicationContext(), AudioService.class);
            command.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(command, this.audioConnection, 1);
        }
        // The cache service is started as well as bound, so it keeps running after onStop unbinds.
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent command2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(command2);
            bindService(command2, this.cacheConnection, 65);
        } else if (this.cacheBound && this.audioCacheService != null) {
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604925879_e8eac40671_cache.dat");
        }
        // AudioService state, now-playing text, position, track and error broadcasts arrive
        // through LocalBroadcastManager, which delivers only broadcasts sent within this process.
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        // Progress, completion, cancellation and error broadcasts from the file downloader.
        if (this.downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloadReceiver = new FileDownloaderReceiver();
            if (this.downloadReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.downloadReceiver, filter);
            }
        }
        // Cache service events. The receiver filters LOADED by file name and the others by the
        // shown URL.
        if (this.cacheReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter2.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, filter2);
            }
        }
        // When the audio service is not connected yet, this only looks up the seek bar, and
        // onServiceConnected calls it again later.
        refreshPlaybackState();
    }

    /**
     * Releases the cache service handle, unbinds both connections, unregisters all three receivers
     * and drops two cached view references. The next onStart then binds and registers again from a
     * clean state.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Called while the cache service reference is still held, before the unbind below clears
        // it.
        AudioCacheService.release(this, this.audioCacheService);
        // Unbinding also happens when a bind was only requested, because bindService registered
        // the connection at the moment of the request.
        if (this.audioBound || this.audioBindRequested) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.audioCacheService = null;
        }
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.downloadReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // The next start looks these views up again lazily.
        this.statusText = null;
        this.seekBar = null;
    }

    /**
     * Builds the context menu for the play, pause and controls views. Without both a cache service
     * and a playlist, the menu gets only its header title. A remote episode that is not cached
     * gets different entries from a local or cached one; rewind and delete are checked for both.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(com.mivorio.dev468896.app500418.R.string.audio_context_menu_title);
            if (this.audioCacheService != null && this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.trackIndex);
                // Remote and not cached: offer the download choices, cancel, streaming and, when
                // the service holds this track, pause and stop.
                if (item != null && item.isRemote() && !this.audioCacheService.isCached(getCurrentFile())) {
                    if (downloadEnabled && canDownload(getCurrentFile())) {
                        addMenuItem(menu, 11, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, com.mivorio.dev468896.app500418.R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, 13, com.mivorio.dev468896.app500418.R.string.audio_context_menu_cancel_download);
                    }
                    String url = getCurrentFile();
                    CacheStatus urlStatus;
                    // Streaming is offered unless the URL is already streaming, downloading,
                    // downloaded, playing or paused. A QUEUED URL, for example, still gets the
                    // stream entry.
                    boolean streamAvailable = this.audioCacheService != null && (urlStatus = this.audioCacheService.getStatus(url)) != CacheStatus.STREAMING && urlStatus != CacheStatus.DOWNLOADING && urlStatus != CacheStatus.DOWNLOADED && urlStatus != CacheStatus.PLAYING && urlStatus != CacheStatus.PAUSED;
                    if (streamAvailable) {
                        addMenuItem(menu, 14, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stream);
                    }
                    // isTrackPlaying only means the service holds this track. The isPlaying and
                    // isPaused checks decide whether pause and stop are added.
                    if (isTrackPlaying() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                    }
                    if (isTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                    }
                } else if (this.audioService == null) {
                    // Local or cached episode without a bound audio service: only play is offered.
                    // isTrackPlaying is false here and short-circuits before the service is
                    // touched.
                    if (!isTrackPlaying() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                    }
                } else {
                    // With a bound service, play is hidden only while this exact track is playing.
                    // Pause needs it playing, and stop needs it playing or paused.
                    if (!isTrackPlaying() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, com.mivorio.dev468896.app500418.R.string.audio_context_menu_play);
                    }
                    if (isTrackPlaying() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, com.mivorio.dev468896.app500418.R.string.audio_context_menu_pause);
                    }
                    if (isTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, com.mivorio.dev468896.app500418.R.string.audio_context_menu_stop);
                    }
                }
                // Rewind appears once the bar has moved past 0.
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, com.mivorio.dev468896.app500418.R.string.audio_context_menu_rewind);
                }
                if (this.audioCacheService.isCached(getCurrentFile())) {
                    addMenuItem(menu, 19, com.mivorio.dev468896.app500418.R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Each id is added at most once, so repeated calls on the same menu do not create duplicate
     * entries.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleResId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleResId);
        }
    }

    /**
     * Handles the context menu ids added above. Download and delete go to the bound cache service,
     * or to a start intent carrying the URL when it is not bound. Cancel does nothing without a
     * bound service.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11:
                if (this.playlist != null) {
                    AudioItem currentItem = this.playlist.getItem(this.trackIndex);
                    if (currentItem != null) {
                        // The PendingIntent built for the shown track reaches the cache service
                        // with the download request. It goes either as a call argument or as the
                        // AUTOPLAY_INTENT extra next to AUTOPLAY true.
                        int progressNotificationId = RequestCodes.next();
                        PendingIntent autoPlayIntent = Podcast_1604925879_e8eac40671.buildPlayPendingIntent(this, this.playlist, this.trackIndex, currentItem.title, progressNotificationId);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(getCurrentFile(), false, true, autoPlayIntent);
                        } else {
                            Intent command2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            command2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                            command2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            command2.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(command2);
                        }
                        getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
                    }
                }
                return true;
            case 12:
                if (this.audioCacheService != null) {
                    this.audioCacheService.download(getCurrentFile(), false);
                } else {
                    Intent command3 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    command3.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    command3.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(command3);
                }
                return true;
            case 13:
                if (this.audioCacheService != null) {
                    this.audioCacheService.cancelDownload(getCurrentFile());
                }
                return true;
            case 14:
                // Streaming ignores the preferred player type.
                playTrack(PlayerType.STREAM);
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
                return true;
            case 15:
                // Play uses the player type read from the preferences in onStart.
                playTrack(this.playerType);
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
                return true;
            case 16:
                // Pause applies only when the service holds this track, and pausePlayback checks
                // this again.
                if (isTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            case 17:
                // Stop is sent whenever the service plays this playlist, even if it is on a
                // different track.
                if (isCurrentPlaylistPlaying()) {
                    Intent command4 = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(command4);
                }
                return true;
            case 18:
                // The service seeks to 0, and the stored position of the playlist's current item
                // is reset. The bar and label return to 0 only when that item is the shown track,
                // because otherwise they belong to a different episode.
                if (isCurrentPlaylistPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.audioCacheService != null && this.playlist != null) {
                        AudioItem currentItem2 = this.playlist.getCurrentItem();
                        if (currentItem2 != null) {
                            this.audioCacheService.setPosition(currentItem2.uri, 0);
                        }
                    }
                    if (getSeekBar() != null && isTrackPlaying()) {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (this.audioCacheService != null) {
                    this.audioCacheService.delete(getCurrentFile());
                } else {
                    Intent command5 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    command5.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                    startService(command5);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * trackIndex is stored under "Track", the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", this.trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Stops the blink timer so it no longer touches the time label after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (this.blinkHelper != null) this.blinkHelper.stop();
        super.onDestroy();
    }

    /**
     * For an instance that is already running. The new intent replaces the old one, so a later
     * onStart reads its TRACK_INDEX. The playlist is refreshed when the manager has one, and the
     * track is loaded at once when the extra is present.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist locatedPlaylist = Podcast_1604925879_e8eac40671_PlaylistManager.getCurrentPlaylist();
            if (locatedPlaylist != null) {
                this.playlist = locatedPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                loadTrack(index);
            }
        }
    }

    /**
     * Inflates the options menu and keeps the goto, download, cancel and delete items so their
     * visibility can change later without rebuilding. The share item is forced onto the action bar
     * with its icon, or removed when shareEnabled is false. The return value comes from the base
     * class createOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev468896.app500418.R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.goto_current_track);
        this.downloadItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.download);
        this.cancelDownloadItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.cancel_download);
        this.deleteItem = menu.findItem(com.mivorio.dev468896.app500418.R.id.delete);
        if (this.shareEnabled) {
            MenuItem item = menu.findItem(com.mivorio.dev468896.app500418.R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(com.mivorio.dev468896.app500418.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev468896.app500418.R.id.share);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Recomputes option visibility each time the menu is prepared. Goto shows only when the
     * service holds this playlist and its current index is set and differs from the shown track.
     * For example, current index 4 with shown track 2 shows it, while equal indices or -1 hide it.
     * Download, cancel and delete need downloads enabled, a bound cache service and a playlist.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoCurrentItem != null) {
            if (!(this.playlist == null || this.audioService == null)) {
                boolean isPlaylistPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int cp = this.playlist.getCurrentIndex();
                this.gotoCurrentItem.setVisible(isPlaylistPlaying && cp != -1 && cp != this.trackIndex);
            } else {
                this.gotoCurrentItem.setVisible(false);
            }
        }
        if (downloadEnabled && this.audioCacheService != null && this.playlist != null) {
            String url = getCurrentFile();
            AudioItem audioItem = this.playlist.getItem(this.trackIndex);
            // Download and cancel apply only to a remote item that is not cached yet. Delete needs
            // a remote item that is cached.
            boolean cacheable = audioItem != null && audioItem.isRemote() && !this.audioCacheService.isCached(url);
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(cacheable && canDownload(url));
            }
            if (this.cancelDownloadItem != null) {
                // Here cancel covers queued as well as downloading URLs; refreshCacheState uses
                // isDownloading for the same item.
                this.cancelDownloadItem.setVisible(cacheable && isQueuedOrDownloading(url));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(audioItem != null && audioItem.isRemote() && this.audioCacheService.isCached(getCurrentFile()));
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Options menu actions. Stop, rewind, download, cancel and delete behave like their context
     * menu counterparts. Goto loads the playlist's current index, and share sends plain text
     * through an ACTION_SEND intent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.preferences) {
            Intent i = new Intent(this, PodcastPreferences.class);
            startActivity(i);
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.stop) {
            if (isCurrentPlaylistPlaying()) {
                Intent stopIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.rewind) {
            if (isCurrentPlaylistPlaying()) {
                this.audioService.seekTo(0);
                if (this.audioCacheService != null && this.playlist != null) {
                    AudioItem currentItem = this.playlist.getCurrentItem();
                    if (currentItem != null) {
                        this.audioCacheService.setPosition(currentItem.uri, 0);
                    }
                }
                if (getSeekBar() != null && isTrackPlaying()) {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.goto_current_track) {
            if (this.playlist != null) {
                // -1 means the playlist has no current track, which a toast reports instead of
                // loading anything.
                int cp = this.playlist.getCurrentIndex();
                if (cp == -1) {
                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    loadTrack(cp);
                }
                return true;
            }
            Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.download) {
            if (this.audioCacheService != null) {
                this.audioCacheService.download(getCurrentFile(), false);
            } else {
                Intent command = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                command.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                command.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                startService(command);
            }
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.cancel_download) {
            if (this.audioCacheService != null) {
                this.audioCacheService.cancelDownload(getCurrentFile());
            }
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.delete) {
            if (this.audioCacheService != null) {
                this.audioCacheService.delete(getCurrentFile());
            } else {
                Intent command2 = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                command2.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", getCurrentFile());
                startService(command2);
            }
            return true;
        } else if (item.getItemId() == com.mivorio.dev468896.app500418.R.id.share) {
            // Share text has the form title (artist, album, date) followed by the uri, with
            // missing parts left out. For example, title "Ep 7" with no artist, album "Show" and a
            // parsable date gives "Ep 7 (Show, <date>) <uri>". Without a playlist the activity
            // title is shared; with no item at trackIndex the text is empty. The result is wrapped
            // with the listening_to string.
            String shareText = "";
            String title = getTitle().toString();
            if (this.playlist != null) {
                AudioItem item2 = this.playlist.getItem(this.trackIndex);
                if (item2 != null) {
                    String title2 = item2.title;
                    String name = item2.artist;
                    String author = item2.album;
                    String date = item2.date;
                    boolean hasName = name != null && name.length() > 0;
                    boolean hasAuthor = author != null && author.length() > 0;
                    boolean hasDate = date != null && date.length() > 0;
                    if (hasName || hasAuthor || hasDate) {
                        String title3 = title2 + " (";
                        if (hasName) {
                            title3 = title3 + name;
                            if (hasAuthor) {
                                title3 = title3 + ", " + author;
                            }
                            if (hasDate) {
                                // The date goes through DateParser and DateUtils formatting. A
                                // date that does not parse is left out, and the raw date string is
                                // never shared.
                                Date d = DateParser.parse(date);
                                if (d != null) {
                                    title3 = title3 + ", " + DateUtils.formatDateTime(this, d.getTime(), 524304);
                                }
                            }
                        } else if (hasAuthor) {
                            title3 = title3 + author;
                            if (hasDate) {
                                Date d2 = DateParser.parse(date);
                                if (d2 != null) {
                                    title3 = title3 + ", " + DateUtils.formatDateTime(this, d2.getTime(), 524304);
                                }
                            }
                        } else if (hasDate) {
                            Date d3 = DateParser.parse(date);
                            if (d3 != null) {
                                title3 = title3 + DateUtils.formatDateTime(this, d3.getTime(), 524304);
                            }
                        }
                        title2 = title3 + ")";
                    }
                    shareText = title2 + " " + item2.uri;
                }
                title = shareText;
            }
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", getString(com.mivorio.dev468896.app500418.R.string.listening_to, title));
            startActivity(shareIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * STOPPED and READY clear the status line. Any other status is shown through its getLabel
     * text.
     */
    private void updateStatusText(CacheStatus status) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.status_text);
        }
        if (this.statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                this.statusText.setText("");
            } else {
                this.statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Without an audio service on this track the position is -1 and only the status is stored.
     * Any earlier stored position is left as it was.
     */
    private void updateCacheStatus(String urlString, CacheStatus status) {
        // Called when a download of the shown URL finishes. Nothing is stored without a URL, a
        // bound cache service and a playlist.
        if (urlString != null && this.audioCacheService != null && this.playlist != null) {
            int seekPosition = isTrackPlaying() ? this.audioService.getPosition() : -1;
            if (seekPosition != -1) {
                this.audioCacheService.setPositionAndStatus(urlString, seekPosition, status);
            } else {
                this.audioCacheService.setStatus(urlString, status);
            }
        }
    }

    /**
     * Maps a PlaybackState from a STATE_CHANGED broadcast onto the UI. Playing refreshes the bar,
     * makes the time label blink and shows the cache status or PLAYING. Paused stops the blinking,
     * and Stopped resets the bar to 0. Preparing shows buffering only for a remote item that is
     * not cached. refreshPlaybackButtons applies the same mapping to the service's own state.
     */
    private void updatePlaybackState(PlaybackState state) {
        updatePlayButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            refreshPlaybackState();
            startBlinking();
            updateStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            stopBlinking();
            updateStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            resetSeekBar();
            startBlinking();
            updateStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            startBlinking();
            if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.trackIndex);
                if (item != null && item.isRemote() && (this.audioCacheService == null || !this.audioCacheService.isCached(item.uri))) {
                    setStatusMessage(getString(com.mivorio.dev468896.app500418.R.string.buffering));
                }
            }
        }
    }

    /**
     * Starts the shown track. A bound service first receives this playlist with autoplay, so the
     * TRACK_INDEX in the PLAY intent refers to it. Local files and live streams play directly.
     * Remote items need the cache service: they play the cached copy if there is one, stream when
     * STREAM is requested, and otherwise download first. Each PLAY carries the bar position as
     * SEEK_TO, which is also stored as the item's position when the cache service is bound.
     */
    private void playTrack(PlayerType playerType) {
        // An index outside the playlist does nothing.
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 2;
                this.audioService.setAutoPlay(true);
            }
            AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item != null) {
                if (!item.isLocalFile() && !item.isLiveStream()) {
                    if (!item.isAsset() && item.isRemote()) {
                        if (this.audioCacheService != null) {
                            if (this.audioCacheService.isCached(item.uri)) {
                                // Already downloaded: play the cached copy.
                                Intent command = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                command.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
                                command.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                command.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                this.audioCacheService.setPosition(item.uri, seekPosition);
                                // The first status shown is STREAMING only if the service is
                                // already streaming this very file, and PLAYING otherwise.
                                updateStatusText(this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                                startAudioService(command);
                                return;
                            }
                            if (playerType == PlayerType.STREAM) {
                                Intent command = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                command.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
                                command.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                command.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                                this.audioCacheService.setPosition(item.uri, seekPosition);
                                // The reverse case: an already playing local copy of this file
                                // shows PLAYING, and anything else shows STREAMING.
                                updateStatusText(this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().uri) && this.audioService.isPlayingLocalFile() ? CacheStatus.PLAYING : CacheStatus.STREAMING);
                                startAudioService(command);
                                return;
                            }
                            // Download first and let the cache service start playback when done.
                            if (canDownload(item.uri)) {
                                String url = item.uri;
                                // An empty or null URI starts nothing. Missing external storage
                                // gives one toast, and a refused download request gives another.
                                if (url != null && url.length() > 0) {
                                    if (StorageUtils.isStorageAvailable()) {
                                        // The current bar position is saved before the download
                                        // starts, so restoreCacheProgress can show it again.
                                        this.audioCacheService.setPosition(item.uri, getSeekPosition());
                                        if (!this.audioCacheService.download(url, true)) {
                                            Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        } else {
                            // A remote item with no bound cache service is not played, and a toast
                            // reports it.
                            Toast.makeText(this, com.mivorio.dev468896.app500418.R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Local files and live streams skip all cache checks.
                    Intent command = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    command.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.trackIndex);
                    command.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    command.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekPosition);
                    if (this.audioCacheService != null) {
                        this.audioCacheService.setPosition(item.uri, seekPosition);
                    }
                    updateStatusText(CacheStatus.PLAYING);
                    startAudioService(command);
                }
            }
        }
    }

    /**
     * True for any status other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, including NONE
     * for an unknown URL. False when the cache service is not bound.
     */
    private boolean canDownload(String url) {
        if (this.audioCacheService == null) {
            return false;
        }
        CacheStatus status = this.audioCacheService.getStatus(url);
        return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) ? false : true;
    }

    /**
     * Decides whether the cancel entries of the context and options menus are shown.
     */
    private boolean isQueuedOrDownloading(String url) {
        if (this.audioCacheService == null) {
            return false;
        }
        CacheStatus status = this.audioCacheService.getStatus(url);
        return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
    }

    /**
     * Narrower test that refreshCacheState uses for the cancel item.
     */
    private boolean isDownloading(String url) {
        if (this.audioCacheService == null) {
            return false;
        }
        CacheStatus status = this.audioCacheService.getStatus(url);
        return status == CacheStatus.DOWNLOADING;
    }

    /**
     * True when the service holds this playlist and its index is the shown track, whether it is
     * playing, paused or stopped. Callers add isPlaying or isPaused when they need the actual
     * state.
     */
    private boolean isTrackPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex;
    }

    /**
     * Looser check used by stop and rewind: the service holds this playlist, on any track.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Compares the playlist's own current index, not the service's. updateGotoMenuItemVisibility
     * uses it to hide goto when goto would load the shown track.
     */
    private boolean isAtPlaylistPosition() {
        return this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex;
    }

    private void hideDownloadProgress() {
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar) findViewById(com.mivorio.dev468896.app500418.R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The bar stays visible while progress is below max. For example, 500 of 1000 bytes shows it,
     * 1000 of 1000 hides it, and 0 of 0 hides it too.
     */
    private void setDownloadProgress(int progress, int max) {
        if (this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar) findViewById(com.mivorio.dev468896.app500418.R.id.download_progress);
        }
        if (this.downloadProgress != null) {
            this.downloadProgress.setMax(max);
            this.downloadProgress.setProgress(progress);
            this.downloadProgress.setVisibility(progress < max ? 0 : 8);
        }
    }

    /**
     * The URL is marked PAUSED in the cache before the PAUSE intent is sent. Nothing happens
     * unless the service holds the shown track.
     */
    private void pausePlayback() {
        if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.currentIndex == this.trackIndex) {
            if (this.audioCacheService != null) {
                this.audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * The bar's progress is in milliseconds, the same unit as the positions stored in the cache
     * and sent as SEEK_TO. Returns 0 when no bar exists.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return this.seekBar.getProgress();
        }
        return 0;
    }

    /**
     * Goto is wanted when a track is shown, the service holds this playlist, and the playlist's
     * current index differs from the shown track. The menu is invalidated only when that answer
     * changes, not on every track load.
     */
    private void updateGotoMenuItemVisibility() {
        if (this.gotoCurrentItem != null) {
            boolean currentVisible = this.gotoCurrentItem.isVisible();
            boolean currentPlaylistIsPlaying = this.audioService != null && this.trackIndex != -1 && isCurrentPlaylistPlaying();
            if (currentVisible != (currentPlaylistIsPlaying && !isAtPlaylistPosition())) {
                this.gotoCurrentItem.setVisible(currentPlaylistIsPlaying && !isAtPlaylistPosition());
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Looked up lazily. Callers read this.seekBar directly once this returns non-null.
     */
    private SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(com.mivorio.dev468896.app500418.R.id.seekbar);
        }
        return this.seekBar;
    }

    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * A stored position of 0 or below puts the bar and time back to 0.
     */
    private void restoreCacheProgress(String urlString) {
        // Without a bound cache service, the bar and the time label are left untouched, not reset.
        if (this.audioCacheService != null) {
            int position = this.audioCacheService.getPosition(urlString);
            if (position > 0 && getSeekBar() != null) {
                this.seekBar.setProgress(position);
                setCurrentTime(FormatUtils.formatMilliseconds(position));
            } else {
                resetSeekBar();
            }
        }
    }

    /**
     * Without a bound cache service the status line keeps its text.
     */
    private void refreshCacheStatus(String urlString) {
        if (this.audioCacheService != null) {
            updateStatusText(this.audioCacheService.getStatus(urlString));
        }
    }

    /**
     * Writes raw text to the status line instead of a CacheStatus label. Used for buffering, byte
     * progress, error messages and the deleted notice.
     */
    private void setStatusMessage(String message) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(message);
        }
    }

    /**
     * Shows playlist item trackNo: its title, the x-of-y heading, relative date, description,
     * cache status, duration and saved position. It then syncs the goto item, the download menu
     * items and the buttons. An index with no item leaves everything unchanged, including
     * trackIndex.
     */
    private void loadTrack(int trackNo) {
        if (this.playlist != null) {
            AudioItem currentItem = this.playlist.getItem(trackNo);
            if (currentItem != null) {
                // Set first, because getCurrentFile and the menu and playback helpers called below
                // all read trackIndex.
                this.trackIndex = trackNo;
                String trackTitle = currentItem.title;
                String summary = currentItem.description;
                String dateText = "";
                if (currentItem.date != null && currentItem.date.length() > 0) {
                    Date date = DateParser.parse(currentItem.date);
                    Date now = new Date();
                    if (date != null) {
                        // Relative to the current time with one-minute resolution. A date that
                        // DateParser cannot read is shown as stored.
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
                    } else {
                        dateText = currentItem.date;
                    }
                }
                TextView viewText = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.title_text);
                if (viewText != null) {
                    viewText.setText(trackTitle);
                }
                TextView heading = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.track_text);
                if (this.trackIndex == -1 || this.playlist == null) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                } else {
                    // The heading counts from 1. For example, trackIndex 0 in a 12-item playlist
                    // fills x_of_y with 1 and 12.
                    String tracks = getString(com.mivorio.dev468896.app500418.R.string.x_of_y, new Object[]{Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size())});
                    if (heading != null) {
                        heading.setText(tracks);
                        heading.setVisibility(View.VISIBLE);
                    }
                }
                TextView text2 = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.date_text);
                if (dateText == null || dateText.length() <= 0) {
                    if (text2 != null) {
                        text2.setVisibility(View.GONE);
                    }
                } else {
                    if (text2 != null) {
                        text2.setText(dateText);
                        text2.setVisibility(View.VISIBLE);
                    }
                }
                TextView contentText = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.description_text);
                if (contentText != null) {
                    // A null description shows the no_description string, while an empty one is
                    // shown as empty.
                    contentText.setText(summary == null ? getString(com.mivorio.dev468896.app500418.R.string.no_description) : summary);
                }
                TextView artistHeading = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.artist_heading);
                View artistLine = findViewById(com.mivorio.dev468896.app500418.R.id.artist_line);
                TextView artist = (TextView) findViewById(com.mivorio.dev468896.app500418.R.id.artist_text);
                // This test is false, so the artist heading, line and text are set to GONE.
                if ("".length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText("");
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }
                refreshCacheStatus(currentItem.uri);
                // The download bar stays only while this URL is downloading, so progress
                // broadcasts can keep updating it.
                if (getCacheStatus(currentItem.uri) != CacheStatus.DOWNLOADING) {
                    hideDownloadProgress();
                }
                // The item's duration is multiplied by 1000 to match the millisecond bar; for
                // example, 1800 gives a max of 1800000. A duration of 0 keeps the previous total
                // and max.
                if (currentItem.duration > 0) {
                    setTotalTime(FormatUtils.formatDuration(currentItem.duration));
                    if (getSeekBar() != null) {
                        this.seekBar.setMax(currentItem.duration * 1000);
                    }
                }
                // Runs after setMax, so the stored position is not clamped to the previous track's
                // maximum.
                restoreCacheProgress(currentItem.uri);
                updateGotoMenuItemVisibility();
                refreshCacheState();
                refreshPlaybackButtons();
                getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
                new StringBuilder("Podcast (").append(ActivityUtils.getActivityTitle(this, this.selectedIndex)).append(")");
            }
        }
    }

    /**
     * Brings the buttons, blinking and status into line with the service's current state, using
     * the same mapping as updatePlaybackState. The buttons follow the service's playing flag
     * whichever track it holds. Nothing happens without a bound service.
     */
    private void refreshPlaybackButtons() {
        if (this.audioService != null) {
            updatePlayButtons(this.audioService.isPlaying());
            PlaybackState playerState = this.audioService.getState();
            if (playerState == PlaybackState.Playing) {
                refreshPlaybackState();
                startBlinking();
                updateStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.PLAYING));
            } else if (playerState == PlaybackState.Paused) {
                stopBlinking();
                updateStatusText(CacheStatus.PAUSED);
            } else if (playerState == PlaybackState.Stopped) {
                resetSeekBar();
                startBlinking();
                updateStatusText(resolveCacheStatus(getCurrentFile(), CacheStatus.STOPPED));
            } else if (playerState == PlaybackState.Preparing) {
                startBlinking();
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(this.trackIndex);
                    if (item != null && item.isRemote() && (this.audioCacheService == null || !this.audioCacheService.isCached(item.uri))) {
                        setStatusMessage(getString(com.mivorio.dev468896.app500418.R.string.buffering));
                    }
                }
            }
        }
    }

    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(com.mivorio.dev468896.app500418.R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Syncs the seek bar with the service. For the shown track, once the service is prepared, max
     * and progress come from the service, and the one-second poll starts while it plays. Otherwise
     * the position stored in the cache service is shown. It also installs the drag listener and
     * shows pause only when this track is playing. Without a seek bar or a bound service nothing
     * changes.
     */
    private void refreshPlaybackState() {
        // Looked up anew on every call, since onStop drops the reference.
        this.seekBar = (SeekBar) findViewById(com.mivorio.dev468896.app500418.R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean isPlayingThisTrack = (this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) ? false : this.audioService.currentIndex == this.trackIndex;
            if (this.audioService.isPrepared() && isPlayingThisTrack) {
                this.seekBar.setMax(this.audioService.getDuration());
                int currentPosition = this.audioService.getPosition();
                if (currentPosition > 0) {
                    this.seekBar.setProgress(currentPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(currentPosition));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalPosition = this.audioService.getDuration();
                if (totalPosition > 0) {
                    setTotalTime(FormatUtils.formatMilliseconds(totalPosition));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                AudioItem item = null;
                if (this.playlist != null) {
                    item = this.playlist.getItem(this.trackIndex);
                }
                // Not prepared or not the shown track: the bar shows where the episode was left
                // off, or 0 when nothing is stored or the cache service is missing.
                if (this.audioCacheService == null || item == null) {
                    this.seekBar.setProgress(0);
                } else {
                    int currentPosition2 = this.audioCacheService.getPosition(item.uri);
                    if (currentPosition2 > 0) {
                        this.seekBar.setProgress(currentPosition2);
                        setCurrentTime(FormatUtils.formatMilliseconds(currentPosition2));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            }
            // Replaced on every refresh. A drag by the user seeks the service only when it holds
            // this track. The label and the stored cache position follow the drag in any case, so
            // a later play starts from the dragged point through getSeekPosition.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    boolean isPlaying = false;
                    if (fromUser && Podcast_1604925879_e8eac40671_Episode.this.audioService != null) {
                        if (Podcast_1604925879_e8eac40671_Episode.this.playlist != null && Podcast_1604925879_e8eac40671_Episode.this.playlist.isSamePlaylist(Podcast_1604925879_e8eac40671_Episode.this.audioService.getPlaylist()) && Podcast_1604925879_e8eac40671_Episode.this.audioService.currentIndex == Podcast_1604925879_e8eac40671_Episode.this.trackIndex) {
                            isPlaying = true;
                        }
                        if (isPlaying) {
                            Podcast_1604925879_e8eac40671_Episode.this.audioService.seekTo(progress);
                        }
                        Podcast_1604925879_e8eac40671_Episode.this.setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        if (Podcast_1604925879_e8eac40671_Episode.this.audioCacheService != null) {
                            Podcast_1604925879_e8eac40671_Episode.this.audioCacheService.setPosition(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile(), progress);
                        }
                    }
                }
            });
            // Pause shows only when the service is playing and holds this track. A paused service
            // or another track shows play.
            if (this.audioService.isPlaying() && isPlayingThisTrack) {
                isPlayingThisTrack = true;
            } else {
                isPlayingThisTrack = false;
            }
            updatePlayButtons(isPlayingThisTrack);
        }
    }

    /**
     * One of play and pause is visible at a time, and a tap on the surrounding container does what
     * the visible button does.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(com.mivorio.dev468896.app500418.R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(com.mivorio.dev468896.app500418.R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(com.mivorio.dev468896.app500418.R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(isPlaying ? 8 : 0);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(isPlaying ? 0 : 8);
        }
    }

    private void stopBlinking() {
        if (this.blinkHelper != null) {
            this.blinkHelper.stop();
        }
    }

    private void startBlinking() {
        // Blinking needs the time label to have been found by setCurrentTime. The label is made
        // visible right after the start, so it begins in the shown state.
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.start();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the download, cancel and delete items in line with the cache state of the shown URL.
     * refreshApiSafe records whether any visibility changed, and the options menu is invalidated
     * only then. Without a cache service or a playlist, any visible item among the three is
     * hidden.
     */
    private void refreshCacheState() {
        int refreshApiSafe;
        if (this.audioCacheService == null || this.playlist == null) {
            refreshApiSafe = 0;
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                refreshApiSafe = 1;
            }
            if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                refreshApiSafe = 1;
            }
            if (this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                refreshApiSafe = 1;
            }
        } else {
            String url = getCurrentFile();
            AudioItem audioItem = this.playlist.getItem(this.trackIndex);
            boolean cacheable = audioItem != null && audioItem.isRemote() && !this.audioCacheService.isCached(url);
            refreshApiSafe = 0;
            if (this.downloadItem != null) {
                boolean visible = this.downloadItem.isVisible();
                boolean displayed = cacheable && canDownload(url);
                if (visible != displayed) {
                    this.downloadItem.setVisible(cacheable && canDownload(url));
                    refreshApiSafe = 1;
                }
            }
            if (this.cancelDownloadItem != null) {
                boolean visible2 = this.cancelDownloadItem.isVisible();
                boolean displayed2 = cacheable && isDownloading(url);
                if (visible2 != displayed2) {
                    this.cancelDownloadItem.setVisible(cacheable && isDownloading(url));
                    refreshApiSafe = 1;
                }
            }
            if (this.deleteItem != null) {
                boolean visible3 = this.deleteItem.isVisible();
                boolean displayed3 = audioItem != null && audioItem.isRemote() && this.audioCacheService.isCached(getCurrentFile());
                if (visible3 != displayed3) {
                    this.deleteItem.setVisible(audioItem != null && audioItem.isRemote() && this.audioCacheService.isCached(getCurrentFile()));
                    refreshApiSafe = 1;
                }
            }
        }
        if (refreshApiSafe != 0) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * NONE when the cache service is not bound, which loadTrack treats like any state other than
     * downloading.
     */
    private CacheStatus getCacheStatus(String file) {
        if (this.audioCacheService != null) {
            return this.audioCacheService.getStatus(file);
        }
        return CacheStatus.NONE;
    }

    /**
     * Returns "" when there is no playlist or no item at trackIndex. The receivers and
     * isCurrentFile reject empty strings, so broadcasts never match a screen that has no track
     * loaded.
     */
    private String getCurrentFile() {
        if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item != null) {
                return item.uri;
            }
            return "";
        }
        return "";
    }

    private boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * Handles AudioService broadcasts. STATE_CHANGED applies the new state only when it comes with
     * player type 2 and its item is the playlist's current item at the shown index; anything else
     * puts the screen into its not-playing look. POSITION_CHANGED moves the bar and stores the
     * position for the shown URL. TRACK_CHANGED follows the service to another track of this
     * playlist, and ERROR shows the error status while the service is bound.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String serviceState = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev468896.app500418.extra.CURRENT_ITEM");
                if (playerType == 2 && Podcast_1604925879_e8eac40671_Episode.this.playlist != null && currentItem != null && Podcast_1604925879_e8eac40671_Episode.this.playlist.getCurrentIndex() == Podcast_1604925879_e8eac40671_Episode.this.trackIndex && currentItem.isSameAs(Podcast_1604925879_e8eac40671_Episode.this.playlist.getCurrentItem())) {
                    // The STATE extra must be the name of a PlaybackState constant. Enum.valueOf
                    // throws for a null or unknown name.
                    Podcast_1604925879_e8eac40671_Episode.this.updatePlaybackState(PlaybackState.valueOf(serviceState));
                    if (PlaybackState.valueOf(serviceState) == PlaybackState.Playing) {
                        Podcast_1604925879_e8eac40671_Episode.this.updateGotoMenuItemVisibility();
                        return;
                    }
                    return;
                }
                // Another player, item or track is active, so the bar resets to 0, play is shown
                // and the time label blinks.
                Podcast_1604925879_e8eac40671_Episode.this.resetSeekBar();
                Podcast_1604925879_e8eac40671_Episode.this.updatePlayButtons(false);
                Podcast_1604925879_e8eac40671_Episode.this.startBlinking();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (Podcast_1604925879_e8eac40671_Episode.this.isCurrentFile(fileUrl)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    if (Podcast_1604925879_e8eac40671_Episode.this.getSeekBar() != null) {
                        Podcast_1604925879_e8eac40671_Episode.this.seekBar.setProgress(seekPosition);
                        Podcast_1604925879_e8eac40671_Episode.this.setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    }
                    if (Podcast_1604925879_e8eac40671_Episode.this.audioCacheService != null) {
                        Podcast_1604925879_e8eac40671_Episode.this.audioCacheService.setPosition(fileUrl, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", -1);
                // Loaded only when the service's index differs from the shown one and the service
                // holds this playlist. For example, the service moving from 2 to 3 while 2 is
                // shown makes this screen show 3.
                if (trackIndex != Podcast_1604925879_e8eac40671_Episode.this.trackIndex && Podcast_1604925879_e8eac40671_Episode.this.isCurrentPlaylistPlaying()) {
                    Podcast_1604925879_e8eac40671_Episode.this.loadTrack(trackIndex);
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                if (Podcast_1604925879_e8eac40671_Episode.this.audioService != null) {
                    Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.ERROR);
                }
            }
        }
    }

    /**
     * Handles file downloader broadcasts for the shown URL only. PROGRESS updates the status text
     * and the download bar, while CANCELLED and ERROR hide the bar. Each of the three then
     * refreshes the menu items.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String currentUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (currentUrl != null && currentUrl.length() > 0 && currentUrl.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    long totalBytes = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES", 0L);
                    long fileSize = intent.getLongExtra("com.mivorio.dev468896.app500418.extra.TOTAL_BYTES", 0L);
                    // With a known total size, the text shows bytes done of total and the bar
                    // follows the byte counts converted through toIntExact. With an unknown size,
                    // only the byte count is shown and the bar is left as it is.
                    if (fileSize > 0) {
                        Podcast_1604925879_e8eac40671_Episode.this.setStatusMessage(FormatUtils.formatByteRange(context, totalBytes, fileSize, context.getString(com.mivorio.dev468896.app500418.R.string.downloading_x_of_y_bytesize)));
                        Podcast_1604925879_e8eac40671_Episode.this.setDownloadProgress(FormatUtils.toIntExact(totalBytes), FormatUtils.toIntExact(fileSize));
                    } else {
                        Podcast_1604925879_e8eac40671_Episode.this.setStatusMessage(FormatUtils.formatByteSize(context, totalBytes, context.getString(com.mivorio.dev468896.app500418.R.string.downloading_x_bytesize)));
                    }
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String currentUrl2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (currentUrl2 != null && currentUrl2.length() > 0 && currentUrl2.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.CANCELLED);
                    Podcast_1604925879_e8eac40671_Episode.this.hideDownloadProgress();
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            } else if ("com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR".equals(action)) {
                String currentUrl3 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (currentUrl3 != null && currentUrl3.length() > 0 && currentUrl3.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    // A missing or empty message falls back to the ERROR status label.
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.ERROR);
                    } else {
                        Podcast_1604925879_e8eac40671_Episode.this.setStatusMessage(context.getString(com.mivorio.dev468896.app500418.R.string.error_message, errorMessage));
                    }
                    Podcast_1604925879_e8eac40671_Episode.this.hideDownloadProgress();
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            }
        }
    }

    /**
     * Handles AudioCacheService broadcasts, each for the shown URL except LOADED, which reacts to
     * either of the two cache file names this screen uses. DOWNLOADED and ALREADY_IN_CACHE also
     * store DOWNLOADED through updateCacheStatus, together with the playback position when the
     * service holds this track.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (name != null && (name.equals("audio_cache.dat") || name.equals("Podcast_1604925879_e8eac40671_cache.dat"))) {
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String downloadedUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadedUrl != null && downloadedUrl.length() > 0 && downloadedUrl.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    Podcast_1604925879_e8eac40671_Episode.this.hideDownloadProgress();
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                    Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.DOWNLOADED);
                    Podcast_1604925879_e8eac40671_Episode.this.updateCacheStatus(downloadedUrl, CacheStatus.DOWNLOADED);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String deletedPath = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (!(deletedPath == null || deletedPath.length() <= 0 || !deletedPath.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile()))) {
                    // The deleted message stays for 4500 ms before the delayed task replaces it.
                    // The toast below appears at once.
                    Podcast_1604925879_e8eac40671_Episode.this.setStatusMessage(context.getString(com.mivorio.dev468896.app500418.R.string.status_deleted));
                    if (Podcast_1604925879_e8eac40671_Episode.this.handler != null) {
                        // Show the "deleted" status for a while, then restore the regular status.
                        Podcast_1604925879_e8eac40671_Episode.this.handler.postDelayed(new Runnable() {
                            // Picks the status from live playback first, PLAYING or PAUSED, and
                            // otherwise from the cache service's status for the URL. It then
                            // re-syncs the menu items.
                            @Override
                            public void run() {
                                if (Podcast_1604925879_e8eac40671_Episode.this.audioService != null) {
                                    if (Podcast_1604925879_e8eac40671_Episode.this.audioService.isPlaying()) {
                                        Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.PLAYING);
                                    } else if (Podcast_1604925879_e8eac40671_Episode.this.audioService.isPaused()) {
                                        Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.PAUSED);
                                    } else if (Podcast_1604925879_e8eac40671_Episode.this.audioCacheService != null) {
                                        Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(Podcast_1604925879_e8eac40671_Episode.this.audioCacheService.getStatus(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile()));
                                    }
                                } else if (Podcast_1604925879_e8eac40671_Episode.this.audioCacheService != null) {
                                    Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(Podcast_1604925879_e8eac40671_Episode.this.audioCacheService.getStatus(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile()));
                                }
                                Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                            }
                        }, 4500L);
                    }
                    Toast.makeText(Podcast_1604925879_e8eac40671_Episode.this, context.getString(com.mivorio.dev468896.app500418.R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                String currentUrl = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (currentUrl != null && currentUrl.length() > 0 && currentUrl.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.CANCELLED);
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri2 = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri2 != null && fromUri2.length() > 0 && fromUri2.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage == null || errorMessage.length() <= 0) {
                        Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.ERROR);
                    } else {
                        Podcast_1604925879_e8eac40671_Episode.this.setStatusMessage(context.getString(com.mivorio.dev468896.app500418.R.string.error_message, errorMessage));
                    }
                    Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String currentFile = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILE");
                if (currentFile != null && currentFile.length() > 0 && currentFile.equals(Podcast_1604925879_e8eac40671_Episode.this.getCurrentFile())) {
                    String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATUS");
                    if (status != null) {
                        // The STATUS extra must name a CacheStatus constant. A null extra is
                        // skipped, and an unknown name makes valueOf throw.
                        Podcast_1604925879_e8eac40671_Episode.this.updateStatusText(CacheStatus.valueOf(status));
                        Podcast_1604925879_e8eac40671_Episode.this.refreshCacheState();
                    }
                }
            }
        }
    }

    /**
     * Tap on play, or on the container while nothing plays: starts the shown track with the
     * preferred player type.
     */
    final class PlayClickListener implements View.OnClickListener {
        private PlayClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Podcast_1604925879_e8eac40671_Episode.this.playTrack(Podcast_1604925879_e8eac40671_Episode.this.playerType);
            Podcast_1604925879_e8eac40671_Episode.this.getString(com.mivorio.dev468896.app500418.R.string.Podcast_1604925879_e8eac40671_activity_title);
        }
    }

    /**
     * Tap on pause, or on the container while this track plays. pausePlayback acts only when the
     * service holds the shown track.
     */
    final class PauseClickListener implements View.OnClickListener {
        private PauseClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Podcast_1604925879_e8eac40671_Episode.this.pausePlayback();
        }
    }
}
