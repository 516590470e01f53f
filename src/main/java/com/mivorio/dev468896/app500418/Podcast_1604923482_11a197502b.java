/*
 * Shows a podcast episode list and drives playback, downloads and ringtone setting through
 * separate services. onStart binds an audio playback service, starts and binds an audio cache
 * service, and registers four local broadcast receivers; onStop saves the playlist, cancels
 * background work, unbinds both services and unregisters every receiver. The playlist is either
 * built at once from resource arrays or, when the track types call for expansion, requested from a
 * playlist manager service whose LOADED and EXPANDED broadcasts replace the playlist field and
 * redraw the list. Each time either service connects, a background CacheSyncTask reconciles every
 * track's cache status with the files on disk and with the current playback state. Context menu
 * groups and managed dialogs carry per-track actions to those services.
 */
package com.mivorio.dev468896.app500418;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Receives the transport-button clicks plus the adapter's per-row context menu and item click
 * callbacks; refreshPlaylistView passes this activity to PlaylistAdapter2 in all three listener
 * roles.
 */
public class Podcast_1604923482_11a197502b extends MivorioActivity implements
    View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
    PlaylistAdapter2.ItemClickListener
{

    /**
     * Sound type codes 1, 2 and 4 are sent to SetRingtoneService as its RINGTONE_TYPE extra and
     * turned into labels by getSoundTypeName. The context-menu groups 1, 2 and 3 are mapped onto
     * these codes in setRingtoneWithPermission, so group 3 becomes code 4.
     */
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;

    /**
     * Ids for the managed dialogs: DIALOG_GET_TRACK_INFO is the progress dialog whose
     * onPrepareDialog starts the metadata fetch, and DIALOG_TRACK_INFO shows what that fetch
     * produced.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    public static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * The same file name goes to the playlist manager for load, expand and save, and into the load
     * intent nested in createPlayIntent, so all of them read and write one file.
     */
    private static final String PLAYLIST_FILENAME =
            "Podcast_1604923482_11a197502b_playlist.json";
    /**
     * Selected as the cache service's current file on every connect; a LOADED broadcast naming
     * this file or the shared "audio_cache.dat" triggers a resync.
     */
    private static final String CACHE_FILENAME = "Podcast_1604923482_11a197502b_cache.dat";

    /**
     * Gates the download entries (groups 11 and 12) in onCreateItemContextMenu; being static it
     * holds for every instance of this activity.
     */
    private static boolean downloadEnabled = true;
    private static MivorioActivity.AdHelper adChecker = new MivorioActivity.AdHelper();

    /**
     * Written by applyColors whenever its start position is not -1.
     */
    private int seekPosition;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Most recently started sync task; onStop cancels it and drops the reference, and
     * startCacheSync replaces it on every call.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated track-info layout, reused by onPrepareDialog to fill the fields and by
     * onSaveInstanceState to read the scroll offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the info dialog shows; all of them are written to the
     * saved-state bundle and read back in onCreate so the dialog can be rebuilt after a
     * configuration change.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; a non-null value restored in onCreate counts as an open
     * info dialog when choosing the playlist load age.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live stream's uri by hasChangedHtml to decide whether to download fresh
     * metadata; it is saved and restored under the "LastBad7Html" key.
     */
    volatile String lastHtml;
    /**
     * When true the playlist comes from the manager service: it is loaded or re-expanded on
     * restart and saved on stop.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to be played once both the playlist and the service exist; cleared by
     * whichever path consumes it.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected
    LinearLayoutManager layoutManager;
    private MenuItem mRefreshMenuItem;
    /**
     * Records that refresh progress was asked for before the refresh menu item existed;
     * onCreateOptionsMenu replays the request once it does.
     */
    private boolean startProgressWhenCanRefresh;
    /**
     * Decides whether the refresh action stays in the options menu; it follows playlistExpandable
     * when set in onCreate.
     */
    private boolean needRefresh;
    /**
     * True while the info dialog is meant to be visible; both dialog buttons clear it so a
     * restored activity does not reopen it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    private SeekBar seekBar;
    private TextView startTimeView;
    private TextView titleView;
    /**
     * Starts at -1 and is passed to ActivityUtils.getActivityTitle when a share text comes out
     * empty; the locals of the same name in onPrepareOptionsMenu and onOptionsItemSelected shadow
     * it.
     */
    int currentIndex = -1;
    /**
     * The ringtone request carried across the rationale dialog, the system settings screen and the
     * permission prompt; -1 in either field means nothing is pending.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused so repeated repeat-mode taps replace its text instead of stacking new
     * toasts.
     */
    private Toast statusToast = null;
    private int sentinelA = -536870913;
    private int sentinelB = -536870913;
    /**
     * serviceBindRequested stops a second bindService while the first connection is still pending;
     * onStop clears both flags together after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Each flag must be true for its context group (1 ringtone, 2 notification, 3 alarm) to do
     * anything in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareEnabled adds the per-track share entry (group 4) and lets it run; showShareAction keeps
     * the share action pinned in the action bar.
     */
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, the main thread, so runnables posted from
     * task callbacks touch dialogs and fields there.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read once in onCreate; -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; consumed by the
     * audio connection callback or by refreshPlaylistView, whichever finds both playlist and
     * service first.
     */
    private int autoPlayTrack = -1;

    /**
     * On connect the binder is a WeakBinder whose reference yields the service. A non-empty
     * service playlist that isSamePlaylist ours is adopted so both sides share one current index
     * and state; an empty or missing one receives ours; a different non-empty one is left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The weak reference can yield null, which is why the block below also tests
            // audioService.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;

            if (playlist != null && audioService != null) {
                PlaylistAdapter2 adapter;
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null &&
                        activePlaylist.size() != 0) {
                    // Adopting the service's own instance keeps the list rows showing the index
                    // and state the service moves.
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        // Update the reference to the active playlist
                        playlist = activePlaylist;

                        audioService.playerType = 2;
                        // Reclaim this as the current playlist
                        audioService.setAutoPlay(true);
                        // The adapter may still be null when the playlist has not been built yet;
                        // refreshPlaylistView creates it later.
                        adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(activePlaylist);
                        }
                    }
                } else {
                    // Nothing loaded in the service, hand it this playlist
                    audioService.setPlaylist(playlist);
                    // Same player type 2 and auto-play that every other hand-over in this class
                    // sets.
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Runs on every audio connection so cache statuses reflect the item the service is
                // now holding.
                startCacheSync();

                // An explicit track from the intent takes precedence over the generic first-track
                // request; both are cleared so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Forces onPrepareOptionsMenu to run again, since the go-to-current-track item depends
            // on the service now being known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the audioService reference lasts until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Wires the cache service into the adapter and the sync task once the binder arrives; the
        // same merge and file selection is repeated in onStart when the service is already bound.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;

            // Load the shared and this activity's audio caches
            audioCacheService.mergeAndDelete("audio_cache.dat");
            // Must follow the merge so this activity's file is the one the service works on
            // afterwards.
            audioCacheService.setCurrentFile(CACHE_FILENAME);

            // If the service is playing this playlist, mark it active
            if (audioService != null &&
                    playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist())) {
                // Re-asserts auto-play only when the service is already on this playlist; nothing
                // is handed over here.
                audioService.setAutoPlay(true);
            }

            PlaylistAdapter2 adapter2;
            // When the adapter does not exist yet, refreshPlaylistView passes audioCacheService to
            // its constructor instead.
            adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setCache(audioCacheService);
            }

            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The adapter's cache is cleared too so rows stop reading a disconnected service.
            cacheServiceBound = false;
            cacheListener = null;

            PlaylistAdapter2 adapter2;
            adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setCache((CacheSnapshot) null);
            }
        }
    };

    // Toggles the visibility of the current time view
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Shows or hides the view according to the flag, then inverts it; blinkVisible starts
            // false, so the first tick hides the time, the second shows it, and so on.
            if (startTimeView != null) {
                if (blinkVisible) {
                    startTimeView.setVisibility(View.VISIBLE);
                } else {
                    startTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Puts the service position on the seek bar and time label, then reposts itself every 1000 ms,
     * but only while the service reports playing, so pausing ends the cycle until something posts
     * it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none; the label then reads "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        showCurrentTime(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        showCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604923482_11a197502b.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Only a start position other than -1 is stored; endPos is not used here.
     */
    @Override
    protected final void applyColors(int startPos, int endPos) {
        if (startPos != -1) {
            seekPosition = startPos;
        }
    }

    /**
     * Shows go_to_current_track only when the service holds this playlist and it has a current
     * index, the same test its handler in onOptionsItemSelected applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean present = false;
            if (playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isPlaylistPlaying &&
                        currentIndex != -1) {
                    present = true;
                }
            }
            item.setVisible(present);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Class list from a resource array, returned as-is.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923482_11a197502b_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Asks the shared static AdHelper with the key "none".
     */
    @Override
    protected final boolean isAdEnabled() {
        return adChecker.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Restores state, then gets a playlist by one of three routes: ask the manager to load the
     * saved file, build it inline from resource arrays, or wait for a load already in progress to
     * broadcast its result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923482_11a197502b_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // RecyclerView needs a layout manager before it will lay out rows; saveListState and
        // restoreListScroll use the same manager.
        recyclerView.setLayoutManager(layoutManager);

        boolean restoredTrackInfo = false;

        if (savedInstanceState != null) {
            // A restored info dialog or pending info fetch changes the max age used when loading
            // the playlist below.
            restoredTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoredTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            // A fetch that was still running counts as showing track info even if the dialog flag
            // was false.
            pendingTrackItem =  (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoredTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The last status or error line is put back into the title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenCanRefresh = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Extras are read only on a fresh start, so a rotation does not replay the auto-play
        // request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // The manager service is not already busy with this playlist, so this activity starts the
        // work itself.
        if (!Podcast_1604923482_11a197502b_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923482_11a197502b_track_types,
                    R.array.Podcast_1604923482_11a197502b_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // With the info dialog in play the saved file is accepted at max age 0, otherwise
                // at up to 86400000 ms (24 × 3600 × 1000, one day).
                loadPlaylist(showingTrackInfo || restoredTrackInfo ? 0L : 86400000L);
            } else {
                // Non-expandable tracks: the playlist is built synchronously from the four
                // resource arrays with the same id and settings expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604923482_11a197502b/podcast_playlist_149";
                Playlist.PlaylistExpander loaded = expander.addTracks(
                        this,
                        R.array.Podcast_1604923482_11a197502b_track_files,
                        R.array.Podcast_1604923482_11a197502b_track_titles,
                        R.array.Podcast_1604923482_11a197502b_track_descriptions,
                        R.array.Podcast_1604923482_11a197502b_track_types
                );
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = getPlayOrder();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b_Episode";
                playlist = loaded.build();
                // audioService is always null on a new instance this early, so any auto-play waits
                // for the connection callback.
                refreshPlaylistView();
            }
        } else {
            // The flags are derived only on a fresh start; after a configuration change they come
            // from the bundle read above.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604923482_11a197502b_track_types,
                        R.array.Podcast_1604923482_11a197502b_track_files);
            }

            // A running expansion shows its progress now; the PLAYLIST_EXPANDED or ERROR broadcast
            // hides it.
            if (Podcast_1604923482_11a197502b_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Binds playback, starts and binds caching, and registers the four receivers; each step is
     * guarded by a flag or null check so repeated onStart calls do not double up, and onStop
     * reverses each.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Check if we need to bind to audio service or start it
        if (!serviceBound && !serviceBindRequested) {
            // Set before binding so a second onStart before the callback arrives does not bind
            // again.
            serviceBindRequested = true;

            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            // Player type 2 is what every intent and service hand-over in this class uses.
            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            // The cache service is both started and bound; a started service keeps running after
            // unbind, which lets downloads continue once this screen stops.
            final Intent cacheServiceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

            // Start the service, then bind to it
            startService(cacheServiceIntent);
            // BIND_IMPORTANT asks the system to treat the bound service with the client's
            // foreground priority.
            bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            // Already bound: only the cache file selection is repeated.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }

        // Set up filters and listeners for events of interest
        if (cacheReceiver == null) {
            // Receivers go through LocalBroadcastManager, so only broadcasts sent inside this
            // process reach them.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

    }

    /**
     * Runs only for expandable playlists: status EXPANDED makes the manager fetch again, SAVED
     * reloads the file at up to one day's age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604923482_11a197502b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally empty
    }

    /**
     * Scroll position and playback state are written on every pause so restoreListScroll can
     * return to them later.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retainingInstance = false;
    }

    /**
     * Tears down in a fixed order: save the playlist, cancel the sync, unbind playback, detach and
     * release the cache, unbind caching, then unregister receivers.
     */
    @Override
    public void onStop() {

        super.onStop();

        // Saving is skipped while the manager is already saving or expanding, presumably because
        // its own save will follow.
        if (playlistExpandable) {
            if (!Podcast_1604923482_11a197502b_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancelling makes the task's loop check isCancelled and stop early, and its onPostExecute
        // skip the redraw.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the playback service
        if (serviceBound) {
            // Clearing serviceBindRequested lets the next onStart bind again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The adapter drops its cache before the service is released and unbound.
        PlaylistAdapter2 adapter;
        adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);

        // cacheServiceStarted is cleared too, so the next onStart starts and binds the cache
        // service again.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        // Stop listening for events from the services
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These views are looked up again lazily by setTrackTitle and the progress path.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();

    }

    /**
     * Cancels any running metadata task so its callback does not post dialog work after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Request code 50 is the system write-settings screen opened by
     * requestWriteSettingsPermission. If writing is now allowed and a request is pending, it
     * continues to the storage permission check; otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(permissionRequestCode, pendingTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the info dialog's fields and the refresh and expansion flags; the scroll offset is
     * read live from the dialog only while it is shown, otherwise no offset is written and
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenCanRefresh);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Marks that the activity is being kept across a configuration change; onPause resets it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Transport buttons. Play hands this playlist to the service; prev and next go to the service
     * only while it plays this playlist, otherwise they move the playlist's own cursor without
     * starting playback.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always replaces the service's playlist with this one before starting.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;

                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Starts at index 0 and takes the playlist's current index when a playlist
                    // exists.
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                    play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(play);
                    getEventName();
                    getString(R.string.Podcast_1604923482_11a197502b_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With another playlist in the service only the highlighted row moves; the adapter
                // is redrawn to show the new cursor.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle) {
                if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat) {
                // Steps the mode from getRepeatMode one place around OFF, ONE_TRACK, ALL_TRACKS,
                // back to OFF, and shows the matching status string.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the episode screen for the tapped row; CLEAR_TOP reuses an episode screen already on
     * the stack, and the playlist is published through the manager's static holder before launch.
     */
    @Override
    public void onItemClick(int i) {
        if (i < 0) return;
        Intent intent = new Intent(this, Podcast_1604923482_11a197502b_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", i);

        Podcast_1604923482_11a197502b_PlaylistManager.setCurrentPlaylist(playlist);
        // The launch goes through AdLoader.showInterstitial, wrapped in an IntentLauncher, instead
        // of a direct startActivity.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Builds the row's menu. The group id encodes the action and the item id is the track index:
     * 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17
     * stop, 18 rewind, 19 delete, 4 share. onContextItemSelected decodes the same numbers.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int id) {
        // An invalid index leaves the menu empty, without even the header title.
        if (playlist == null || !playlist.isValidIndex(id))
            return;
        AudioItem item = playlist.getItem(id);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Without the cache service no playback or download entries are offered; only share can
        // still appear.
        if (audioCacheService != null) {
            // Remote, non-local tracks not yet in the cache get download and stream entries; local
            // or cached tracks go to the else branch.
            if (item != null && item.isRemote() && !item.isLocalFile() &&
                    !audioCacheService.isCached(item.uri)) {

                if (downloadEnabled) {
                    CacheItem.CacheStatus status;
                    boolean canDownload;
                    // Download is offered unless the uri is QUEUED, DOWNLOADING, DOWNLOADED or
                    // PLAYING. For example a STREAMING track qualifies, but the next check then
                    // keeps only plain download and drops download-and-play.
                    if (audioCacheService != null &&
                            (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED &&
                            status != CacheItem.CacheStatus.DOWNLOADING &&
                            status != CacheItem.CacheStatus.DOWNLOADED &&
                            status != CacheItem.CacheStatus.PLAYING) {
                        canDownload = true;
                    } else {
                        canDownload = false;
                    }

                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) !=
                                CacheItem.CacheStatus.STREAMING) {
                            menu.add(
                                    11,
                                    id,
                                    0,
                                    R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(
                                12,
                                id,
                                0,
                                R.string.audio_context_menu_download);
                    }
                }

                // Cancel appears only while the uri is actually downloading.
                if (audioCacheService != null &&
                        audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                    menu.add(
                            13,
                            id,
                            0,
                            R.string.audio_context_menu_cancel_download);
                }

                CacheItem.CacheStatus status;
                boolean canStream;
                // Streaming is blocked by STREAMING, DOWNLOADING, DOWNLOADED or PLAYING; a QUEUED
                // track may still be streamed.
                if (audioCacheService != null &&
                        (status = audioCacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING &&
                        status != CacheItem.CacheStatus.DOWNLOADING &&
                        status != CacheItem.CacheStatus.DOWNLOADED &&
                        status != CacheItem.CacheStatus.PLAYING) {
                    canStream = true;
                } else {
                    canStream = false;
                }

                if (canStream) {
                    menu.add(14, id,
                            0,
                            R.string.audio_context_menu_stream);
                }

                // The row is the current track only when the service holds this same playlist and
                // its index matches this row.
                boolean currentTrack = audioService != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(id);

                if (currentTrack && audioService.isPlaying()) {
                    menu.add(16, id,
                            0, R.string.audio_context_menu_pause);
                }
                // Stop and rewind need a playing or paused current track, and rewind also needs a
                // position above 0; for other rows rewind depends on the position the cache
                // remembers for the uri.
                if (currentTrack &&
                        (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(17, id,
                            0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, id,
                                0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, id,
                            0, R.string.audio_context_menu_rewind);
                }
            } else {
                // Cached or local track: the menu reads playlist.state, which attachPlaylist
                // copies from the service.
                boolean currentTrack = audioService != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(id);

                AudioService.PlaybackState state = playlist.state;
                // Play is hidden only when this row is current and already Playing.
                if (!currentTrack ||
                        state != AudioService.PlaybackState.Playing) {
                    menu.add(15,
                            id,
                            0,
                            R.string.audio_context_menu_play);
                }

                if (currentTrack) {
                    if (state == AudioService.PlaybackState.Playing ||
                            state == AudioService.PlaybackState.Preparing) {
                        menu.add(16, id,
                                0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track in any state except Stopped, so Paused
                    // and Preparing both qualify.
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(17,
                                id,
                                0,
                                R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(18, id,
                                0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(18, id,
                            0, R.string.audio_context_menu_rewind);
                }

                // Delete appears only when the cache service already holds the file.
                if (item != null && audioCacheService.isCached(item.uri)) {
                    menu.add(
                            19,
                            id,
                            0,
                            R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added whether or not the cache service is bound.
        if (shareEnabled) {
            menu.add(4,
                    id,
                    0,
                    R.string.audio_context_menu_share
            );
        }

    }

    /**
     * Inflates the menu, then removes the share and refresh actions when their flags are off. The
     * refresh item is kept in mRefreshMenuItem so progress can be shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When kept, share is pinned to the action bar with an icon.
        if (showShareAction) {
            boolean addShareIcon = true;
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (addShareIcon) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Remove share entry
            menu.removeItem(R.id.share);
        }

        // A progress request made before the menu existed is replayed now that the refresh item
        // can be expanded.
        if (needRefresh) {
            mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenCanRefresh) {
                showRefreshProgress();
            }
        } else {
            // With the item removed the reference is nulled, so showRefreshProgress and
            // hideRefreshProgress only flip the flag.
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Ends through the base class helper createOptionsMenu, not super.onCreateOptionsMenu.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Each case sets handled; anything left unhandled, including the shuffle items, goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.goto_current_track:
                // Same test as onPrepareOptionsMenu; when it fails a toast is shown and the item
                // still counts as handled.
                if (playlist != null && audioService != null) {
                    boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (isPlaylistPlaying &&
                            currentIndex != -1) {
                        // Unlike a row tap this launch is direct, with no interstitial.
                        Intent intent = new Intent(this, Podcast_1604923482_11a197502b_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);

                        Podcast_1604923482_11a197502b_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                        handled = true;
                    }
                }

                if (!handled) {
                    Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
            case R.id.shuffle_mode_off:
                break;

            case R.id.repeat_mode_off:
                // Repeat choices need a playlist and pass a null status, so setRepeatMode shows no
                // toast for them.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                // Counted as handled even when there is no service to stop.
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first because the expanded playlist will rebuild
                // the list.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string
                        .Podcast_1604923482_11a197502b_activity_title);
                handled = true;
                break;

            case R.id.share:
                // Builds the share text. A prepared service gives "listening to" its now-playing
                // text, unless that text is empty or equals the no-track string, followed by a
                // space and the current item's uri; otherwise describeTrack formats the playlist's
                // current item.
                String nowPlaying = "";

                if (audioService != null &&
                        audioService.isPrepared()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null &&
                            nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        // For example, now-playing text "Ep 3" and uri U give listening_to("Ep 3")
                        // + " " + U; with no usable text the result is U alone.
                        nowPlaying += item2.uri;
                    }
                } else {
                    if (playlist != null &&
                            playlist.getCurrentIndex() != -1) {
                        nowPlaying = describeTrack(playlist.getCurrentItem());
                    }
                }

                // When nothing usable was found, the activity title from ActivityUtils is shared
                // instead.
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this,
                                    currentIndex));
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(share);
                handled = true;
                break;

            default:
                break;
        }
        // Anything this switch did not handle is passed to the base class.
        return handled || super.onOptionsItemSelected(item);

    }

    /**
     * Decodes the group numbers assigned in onCreateItemContextMenu; the item id is the track
     * index, and -1 goes straight to the base class.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == -1) {
            return super.onContextItemSelected(item);
        }
        int g = item.getGroupId();

        // Group 6 stores the track and opens the progress dialog, whose onPrepareDialog starts the
        // fetch.
        if (g == 6) {
            if (playlist != null) {
                AudioItem item3 = playlist.getItem(i);
                if (item3 != null) {
                    pendingTrackItem = item3;
                    showDialog(DIALOG_GET_TRACK_INFO);
                }
            }
        } else if (g == 1) {
            // Groups 1 to 3 act only when their allowed flag is set; when system settings cannot
            // be written yet, the user is first sent to the settings screen, and the request code
            // carries the sound type through.
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    setRingtoneWithPermission(1, i);
                } else {
                    requestWriteSettingsPermission(1, i);
                }
            }
        } else if (g == 2) {
            if (notificationAllowed) {
                if (canWriteSettings()) {
                    setRingtoneWithPermission(2, i);
                } else {
                    requestWriteSettingsPermission(2, i);
                }
            }
        } else if (g == 3) {
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    setRingtoneWithPermission(3, i);
                } else {
                    requestWriteSettingsPermission(3, i);
                }
            }
        } else if (g == 4) {
            Intent intent = null;

            if (shareEnabled) {
                if (playlist != null) {
                    AudioItem item6;
                    if ((item6 = playlist.getItem(i)) != null) {
                        String toShare = describeTrack(item6);
                        // An empty description falls back to the activity title.
                        if (toShare.length() == 0) {
                            toShare = getString(R.string.listening_to,
                                    ActivityUtils.getActivityTitle(this,
                                            currentIndex));
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, toShare);
                    } else {
                        Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        } else if (g == 11) {
            if (playlist != null) {
                AudioItem item2 = playlist.getItem(i);
                // Only remote tracks that are not live streams can be downloaded.
                if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                    // A fresh request code keeps each PendingIntent distinct, since extras are not
                    // compared when the system matches PendingIntents.
                    int requestCode = RequestCodes.next();
                    PendingIntent playIntent = createPlayPendingIntent(this, playlist, i, item2.title, requestCode);
                    if (playIntent != null) {
                        // A bound cache is called directly; otherwise the same download goes to
                        // the service as a DOWNLOAD intent carrying the uri, the auto-play flag
                        // and the play PendingIntent.
                        if (audioCacheService != null) {
                            audioCacheService.download(item2.uri, false, true, playIntent);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    item2.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }
                        getEventName();
                        getString(R.string.Podcast_1604923482_11a197502b_activity_title);
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (g == 12) {
            if (playlist != null) {
                AudioItem item2 = playlist.getItem(i);
                if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                    // Download without auto-play, by the same two routes: an intent when unbound,
                    // a direct call when bound.
                    if (audioCacheService == null) {
                        Intent intent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        intent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item2.uri);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    } else {
                        audioCacheService.download(item2.uri, false);
                    }
                }
            }
        } else if (g == 13) {
            // Cancel needs the bound service; there is no intent fallback for it.
            if (playlist != null &&
                    audioCacheService != null) {
                AudioItem item3 = playlist.getItem(i);
                if (item3 != null) {
                    audioCacheService.cancelDownload(item3.uri);
                }
            }
        } else if (g == 14 || g == 15) {
            playTrack(i);
            getEventName();
            getString(R.string.Podcast_1604923482_11a197502b_activity_title);
        } else if (g == 16 || g == 17) {
            // Pause or stop are sent only if the row is still the service's current track, since
            // the menu may have been built before playback moved on.
            if (audioService != null &&
                    playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(i)) {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                Intent serviceIntent = new Intent(
                        g == 16 ? audioService.getPauseAction() : audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(serviceIntent);
            }
        } else if (g == 18) {
            // Rewind on the current track seeks the service to 0 and clears the cached position;
            // on any other row only the cached position is reset. The list is redrawn either way.
            if (audioService != null &&
                    playlist != null) {
                boolean update = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(i), 0);
                    }
                    update = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(i), 0);
                    update = true;
                }

                if (update) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (g == 19) {
            if (playlist != null) {
                AudioItem item5 = playlist.getItem(i);
                if (item5 != null) {

                    // Delete goes to the service as an intent when unbound, or as a direct call
                    // when bound.
                    if (audioCacheService == null) {
                        Intent intent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        intent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item5.uri);
                        startService(intent);
                    } else {
                        audioCacheService.delete(item5.uri);
                    }
                }
            }
        } else {
            return super.onContextItemSelected(item);
        }

        // Every recognised group reports the item as consumed, even when its guards let nothing
        // happen.
        return true;
    }

    /**
     * Managed dialogs are created once per id and then reused; removeDialog discards one so the
     * next showDialog builds it anew.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both clear showingTrackInfo so a restored activity does not reopen
                // the dialog.
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the running fetch and discards the dialog;
                // with no task running the cancel changes nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills the info dialog from the trackInfo fields each time it is shown, or starts the
     * metadata fetch for the pending track.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the no-title string instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, rule and text are hidden with GONE when the value is
                // empty, so no blank heading appears; the artist, album, year, stream and
                // description blocks all follow this pattern.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, when the scroll view knows
                        // its content height; it is restored only when a description is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the saved scroll position once laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Chooses a fetcher by track type: live streams use Downloader, assets use
            // AssetInfoTask, everything else uses MetadataLoadTask. Each callback ends in
            // showTrackInfoDialog.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream uri equal to lastHtml skips the download and shows the dialog with
                    // DownloadResult.empty().
                    if (hasChangedHtml(item.uri)) {
                        pendingTrackItem = item;
                        Downloader task = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult info) {
                                showTrackInfoDialog(item, info);
                            }
                        });
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfoDialog(item, DownloadResult.empty());
                    return;
                }
                pendingTrackItem = item;
                // The listener ignores the loaded TrackInfo and passes null, so setTrackInfo takes
                // its plain-title branch.
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo info) {
                        showTrackInfoDialog(item, null);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The folder is prefixed only when non-empty; folder "sounds" with uri
                        // "a.mp3" opens "sounds/a.mp3", while a null or empty folder opens
                        // "a.mp3".
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    setTrackInfo(item, DownloadResult.empty());
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // No pending item, for example after a restore without one: the progress dialog is
            // discarded in a posted runnable that runs after this method returns.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GET_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Shuffle order given to built and reloaded playlists; order starts as SEQUENTIAL, and that is
     * the value returned.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode order = Playlist.ShuffleMode.SEQUENTIAL;

        if (order == null) {
            if (playlist != null) {
                order = playlist.shuffleMode;
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Repeat mode applied to loaded and expanded playlists and read by the repeat button; it
     * returns OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Applies the mode to the service and the playlist, then stores mode.name() under
     * "REPEAT_MODE" so it can be read back with valueOf; commit writes synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Save in shared preferences
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                        MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }


        // The toast appears only for a non-empty status; the options-menu path passes null and
        // stays silent.
        if (status != null && status.length() > 0 &&
                status != null && status.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Sets the playlist's index first so the service sees it. The item comes from the adapter, so
     * with no adapter or no service nothing starts.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter;
        AudioItem item;
        adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item != null && audioService != null) {
            int seekTo;

            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            // A remembered cache position of 0 or more is sent as SEEK_TO so playback resumes
            // where it stopped.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                if ((seekTo = audioCacheService.getPosition(item.uri)) >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            // Start playing the track
            startService(intent);
            // Dropping the title view makes setTrackTitle look it up again.
            titleView = null;
            // The play intent also binds when not yet bound, so the connection callback follows
            // this start.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent,
                        audioConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Publishes a playlist built with no tracks added, using this playlist's id and settings, then
     * asks the manager to fill it from the four resource arrays and save it to PLAYLIST_FILENAME.
     * Progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Podcast_1604923482_11a197502b_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604923482_11a197502b/podcast_playlist_149";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlayOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b_Episode";
        Podcast_1604923482_11a197502b_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604923482_11a197502b_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604923482_11a197502b_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604923482_11a197502b_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604923482_11a197502b_track_types);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshProgress();
    }

    /**
     * The outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
     * expand instead.
     */
    private void loadPlaylist(long expirationTime) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.action.LOAD",
                null,
                this,
                Podcast_1604923482_11a197502b_PlaylistManager.class);
        // Indicate the playlist to load
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTime);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.action.SAVE",
                null,
                this,
                Podcast_1604923482_11a197502b_PlaylistManager.class);

        // Indicate the playlist and file name
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist travels through the manager's static holder, not the intent, so it must be
        // set before the service starts.
        Podcast_1604923482_11a197502b_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Records the pending request, then makes sure WRITE_EXTERNAL_STORAGE is granted, showing a
     * rationale dialog first when the system advises one. With the permission held, request codes
     * 1, 2 and 3 apply ringtone, notification and alarm sounds.
     */
    private void setRingtoneWithPermission(int requestCode, int index) {
        permissionRequestCode = requestCode;
        pendingTrackIndex = index;

        // The request code sent with the permission prompt is the same 1, 2 or 3, so
        // onRequestPermissionsResult can map it back to a sound type.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel button handler
                                        permissionRequestCode = -1;
                                        // Cancel, an unknown button or dismissing the dialog all
                                        // drop the pending request.
                                        pendingTrackIndex = -1;
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK button handler
                                        ActivityCompat.requestPermissions(Podcast_1604923482_11a197502b.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    default:
                                        permissionRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface
                                                         dialogInterface) {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission is already available, change the ringtone, etc.
            switch (requestCode) {
                // Example: group 3 arrives as request code 3 and is applied as
                // RINGTONE_TYPE_ALARM, value 4.
                case 1:
                    applyRingtoneOrSound(index, RINGTONE_TYPE_RINGTONE);
                    break;
                case 2:
                    applyRingtoneOrSound(index, RINGTONE_TYPE_NOTIFICATION);
                    break;
                case 3:
                    applyRingtoneOrSound(index, RINGTONE_TYPE_ALARM);
                    break;
                default:
                    break;
            }

            // Reset state
            permissionRequestCode = -1;
            // Cleared after a direct apply; when a prompt was shown, onRequestPermissionsResult
            // clears them instead.
            pendingTrackIndex = -1;
        }
    }

    /**
     * Applies the stored track for codes 1 to 3 when the first result is a grant; an empty result
     * array means the prompt was dismissed. Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, apply the ringtone, etc.
                    applyRingtoneOrSound(pendingTrackIndex, RINGTONE_TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, apply the ringtone, etc.
                    applyRingtoneOrSound(pendingTrackIndex, RINGTONE_TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, apply the ringtone, etc.
                    applyRingtoneOrSound(pendingTrackIndex, RINGTONE_TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

        }

        // Reset permission request state
        permissionRequestCode = -1;
        // The pending request is cleared for every code, including those passed to the base class.
        pendingTrackIndex = -1;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * telephony for ringtones, toasting at the first failure. A request passing all of them goes
     * to SetRingtoneService with the item, folder and type.
     */
    private void applyRingtoneOrSound(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem selectedItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG
                        ).show();
                    } else if (!hasTelephony() && ringtoneType == RINGTONE_TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG
                    ).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Counts as present when no TelephonyManager is returned; only PHONE_TYPE_NONE reports no
     * telephony.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    /**
     * Turns one of the three sound type codes into a label and throws for any other value.
     */
    private String getSoundTypeName(int soundType) {
        int labelRsrc;

        switch (soundType) {
            case RINGTONE_TYPE_ALARM:
                labelRsrc = R.string.alarm_sound;
                break;

            case RINGTONE_TYPE_NOTIFICATION:
                labelRsrc = R.string.notification_sound;
                break;

            case RINGTONE_TYPE_RINGTONE:
                labelRsrc = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(labelRsrc);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()
        );
    }

    /**
     * Formats an item for sharing. With title T, artist A, album B and a date D the text is "T (A,
     * B, D) uri"; with only a date it is "T (D) uri"; without a title it is the uri alone. The
     * result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String friendlyForm = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveDate = date != null && date.length() > 0;

                if (haveArtist || haveAlbum || haveDate) {
                    String details = title + " (";
                    if (haveArtist) {
                        details += artist;
                        if (haveAlbum) {
                            details += ", " + album;
                        }
                        if (haveDate) {
                            Date releaseDate = DateParser.parse(date);
                            // Dates are parsed by DateParser and shown as an abbreviated date
                            // without time.
                            details += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (haveAlbum) {
                            details += album;
                            if (haveDate) {
                                Date releaseDate = DateParser.parse(date);
                                details += ", " + DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (haveDate) {
                                Date releaseDate = DateParser.parse(date);
                                details += DateUtils.formatDateTime(this, releaseDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title = details + ")";
                }

                // With a non-empty title a single space separates it from the uri.
                friendlyForm = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    friendlyForm = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, friendlyForm);
    }

    /**
     * Fills the dialog fields. A real download result appends its song title after two line
     * separators and builds a five-line block: status, current and unique listeners, peak,
     * maximum, and bitrate. Artist, album and year are always cleared, so those sections stay
     * hidden.
     */
    private void setTrackInfo(AudioItem item, DownloadResult info) {
        String shoutcastInfo;
        // DownloadResult.empty() is compared by identity, so only that exact instance counts as
        // having no result.
        if (info != null && info != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // An empty song title leaves just the item title.
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;
            shoutcastInfo = new StringBuilder()
                    .append(getString(info.online != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Called from task callbacks: the task and pending item are cleared at once, and the dialog
     * swap is posted to the main thread in order (drop progress, fill fields, scroll to top,
     * show).
     */
    @SuppressWarnings("deprecation")
    private void showTrackInfoDialog(final AudioItem item, final DownloadResult info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    hasChangedHtml(item.uri);
                }
            });
        }
    }

    /**
     * Creates the adapter on the first call, possibly with a null cache, and afterwards only swaps
     * the playlist and cache in. It then restores the scroll and handles any pending auto-play.
     */
    private void refreshPlaylistView() {
        // Initialize the UI with the playlist
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(
                    this, this,
                    this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast_1604923482_11a197502b
            ));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);

                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        restoreListScroll();

        // Auto-play starts only when the service is stopped, or paused on a different playlist, so
        // it never interrupts playback or replaces a pause on this playlist. autoPlayTrack is
        // consumed even when it does not play.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !isPlaylistPlaying);

                if (canAutoPlay) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !isPlaylistPlaying);
                if (canAutoPlay) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;

        }
    }

    /**
     * Stores the first fully visible row (0 when none is), the playlist's state name and its
     * current index in this activity's private preferences; commit writes synchronously.
     */
    private void saveListState() {
        int startIndex;
        // Save the scroll position
        if (layoutManager != null) {
            startIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (startIndex == RecyclerView.NO_POSITION) {
                startIndex = 0;
            }

            // Save in SharedPreferences
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", startIndex);

                    if (playlist != null) {
                            editor.putString("playerState",
                                    playlist.state.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListScroll() {
        // Restore the saved list scroll position
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Defaults to row 0 when nothing was saved yet.
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * True only when the service's playlist isSamePlaylist this one.
     */
    private boolean isPlaylistPlaying() {
        boolean isPlaying = false;
        if (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist())) {
            isPlaying = true;
        }
        return isPlaying;
    }

    /**
     * Explains the need, then opens the system write-settings screen for this package with request
     * code 50; the answer comes back in onActivityResult, where the stored request continues.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {
        permissionRequestCode = type;
        pendingTrackIndex = index;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Go to the configuration settings
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * One click listener serves both buttons; the listeners tell them apart by the which argument.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Before API 23 the WRITE_SETTINGS permission is granted at install, so true is returned
     * there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Builds "podcast_event" by lower-casing the activity type.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase()
                + "_event";
    }

    /**
     * Wraps createPlayIntent in a service PendingIntent with flags 0; callers pass a fresh request
     * code so intents for different tracks do not collapse into one.
     */
    static PendingIntent createPlayPendingIntent(Context context,
                                                 Playlist playlist,
                                                 int trackIndex,
                                                 String activityTitle,
                                                 int requestCode) {
        return PendingIntent.getService(
                context,
                requestCode,
                createPlayIntent(context, playlist, trackIndex, activityTitle),
                0
        );
    }

    /**
     * A PLAY intent for the audio service carrying the track index, player type 2, the playlist id
     * when known, the manager's action prefix and an optional title. It also carries a
     * PendingIntent that, when sent, starts the manager's load of PLAYLIST_FILENAME.
     */
    private static Intent createPlayIntent(Context context,
                                                 Playlist playlist,
                                                 int trackIndex,
                                                 String activityTitle) {
        Intent playIntent = new Intent(
                "com.mivorio.dev468896.app500418.audio.action.PLAY",
                null,
                context,
                AudioService.class
        );

        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra(
                "com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604923482_11a197502b_PlaylistManager.getActionPrefix()
        );

        if (activityTitle != null && !activityTitle.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", activityTitle);
        }

        Intent loadPlaylistIntent = Podcast_1604923482_11a197502b_PlaylistManager.createLoadIntent(
                context,
                PLAYLIST_FILENAME
        );

        playIntent.putExtra(
                "com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(
                        context,
                        RequestCodes.next(),
                        loadPlaylistIntent,
                        0
                )
        );

        return playIntent;
    }

    /**
     * Background reconciliation of cache entries against files on disk and the service's playback
     * state; it returns Boolean.TRUE when any entry changed.
     */
    final class CacheSyncTask extends AsyncTask {
        public CacheSyncTask() {
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The service references are copied once at the start, since the task runs off the
            // main thread while onStop may null the fields.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604923482_11a197502b.this.audioService;
            Playlist current = playlist;
            boolean refresh = false;

            if (current != null && cache != null) {
                // storageReadable comes from StorageUtils.isCacheAllowed and storageWritable from
                // StorageUtils.isStreamAllowed.
                boolean storageReadable = StorageUtils.isCacheAllowed();
                boolean storageWritable = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    boolean isCurrentPlaylist =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service holds another playlist, AudioItem.empty() is used for
                    // currentItem, and isCurrent is also combined with isCurrentPlaylist below.
                    AudioItem currentItem = isCurrentPlaylist ?
                            audioService.getCurrentItem() :
                            AudioItem.empty();
                    int tracks = playlist.size();
                    // The loop checks isCancelled on every step so onStop ends it early.
                    for (int i = 0; i < tracks && !isCancelled(); i++) {
                        AudioItem item;
                        if ((item = playlist.getItem(i)) == null) continue;

                        String url = item.uri;
                        boolean isCurrent = item.isSameAs(currentItem);

                        if (cache.contains(url)) {
                            CacheItem cacheItem = cache.getCacheItem(url);

                            // An entry marked downloaded whose file is missing, or whose storage
                            // is not allowed, loses the flag. An entry in DOWNLOADED status
                            // without the flag gains it when the file exists and falls back to
                            // NONE when it does not.
                            if (cacheItem.downloaded) {
                                if (!(storageReadable && hasCachedFile(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(url, false);
                                    refresh = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (storageReadable && hasCachedFile(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(url, true);
                                } else {
                                    cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                }
                                refresh = true;
                            }

                            CacheItem.CacheStatus status = cacheItem.status;
                            // Queued remote, non-live tracks are sent to download again when
                            // storage allows it.
                            if (storageWritable && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                    status == CacheItem.CacheStatus.STREAMING) &&
                                    (!isCurrentPlaylist || !isCurrent)) {
                                cache.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                refresh = true;
                            }
                        }

                        // The current item gets STREAMING or PLAYING while the service plays, or
                        // PAUSED when it is paused; in any other state its status is left as it
                        // is.
                        if (isCurrentPlaylist &&
                                isCurrent) {
                            CacheItem.CacheStatus playbackStatus;
                            if (audioService.isPlaying()) {
                                playbackStatus = audioService.isStreaming() ?
                                        CacheItem.CacheStatus.STREAMING :
                                        CacheItem.CacheStatus.PLAYING;
                            } else {
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                playbackStatus = CacheItem.CacheStatus.PAUSED;
                            }
                            cache.setStatus(url, playbackStatus);
                            refresh = true;
                        }
                    }
                } else {
                    // Without a playback service only the downloaded-flag and file checks run,
                    // with the same rules as above.
                    int tracks = playlist.size();
                    for (int i = 0; i < tracks && !isCancelled(); i++) {
                        AudioItem item;
                        if ((item = playlist.getItem(i)) == null) continue;

                        String url = item.uri;
                        if (cache.contains(url)) {
                            CacheItem cacheItem = cache.getCacheItem(url);

                            if (cacheItem.downloaded) {
                                if (storageReadable && hasCachedFile(cache, cacheItem.fileName)) {
                                    continue;
                                }
                                cache.setDownloaded(url, false);
                            } else {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (storageReadable && hasCachedFile(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(url, true);
                                } else {
                                    cache.setStatus(url, CacheItem.CacheStatus.NONE);
                                }
                            }
                            refresh = true;
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return refresh;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is redrawn only when something changed and the task was not cancelled.
            Boolean refresh = (Boolean) result;
            if (!isCancelled() && refresh && recyclerView != null) {
                RecyclerView.Adapter adapter;
                if ((adapter = recyclerView.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True only for a bound cache, a non-empty name and an existing file at the cache's path for
     * that name.
     */
    private boolean hasCachedFile(AudioCacheService cache, String name) {
        return cache != null &&
                name != null && name.length() > 0 &&
                new File(cache.getFilePath(name)).exists();
    }

    /**
     * Reacts to cache service broadcasts: status changes redraw the list, deletions of one of this
     * playlist's uris show a toast, loading either cache file starts a resync and redraws, and
     * errors show their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter;
                if ((adapter = recyclerView.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                       "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUrl =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUrl);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String deletedUrl =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (deletedUrl != null && deletedUrl.length() > 0) {
                    if (playlist != null &&
                            playlist.indexOfUri(deletedUrl) != -1) {
                        Toast.makeText(
                                Podcast_1604923482_11a197502b.this,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only this activity's cache file or the shared one triggers a resync.
                boolean syncCache = fileName != null &&
                        (fileName.equals("audio_cache.dat") ||
                                fileName.equals(CACHE_FILENAME));
                if (syncCache) {
                    startCacheSync();

                    RecyclerView.Adapter adapter;
                    if ((adapter = recyclerView.getAdapter()) != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null &&
                        error.length() > 0) {
                    Toast.makeText(
                            Podcast_1604923482_11a197502b.this,
                            error,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

    /**
     * Broadcasts from the playback service are ignored unless the service is playing this
     * playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistPlaying()) return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is updated only while a bar view is held; onStop sets it to null.
                if (seekBar != null) {
                    int androidPosition = intent.getIntExtra(
                            "com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(androidPosition);
                    showCurrentTime(FormatUtils.formatMilliseconds(androidPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra(
                        "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Service errors are shown in the title line, and through statusText they survive
                // a configuration change.
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Keeps the text in statusText for saved state and finds the title view lazily, since onStop
     * and playTrack drop it.
     */
    private void setTrackTitle(String status) {
        statusText = status;

        if (titleView == null) {
            titleView = (TextView)
                    findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(status);
        }
    }

    /**
     * The time view is found lazily on first use and then kept.
     */
    private void showCurrentTime(String time) {
        if (startTimeView == null) {
            startTimeView =
                    (TextView) findViewById(R.id.time_current);
        }
        if (startTimeView != null) {
            startTimeView.setText(time);
        }
    }

    /**
     * True for a non-null value that differs from lastHtml; a null value always gives false, and a
     * null lastHtml makes any non-null value count as changed.
     */
    private boolean hasChangedHtml(String check) {
        return check != null && !check.equals(lastHtml);
    }

    /**
     * Starts a new sync task and replaces the reference each time, so onStop cancels only the
     * latest one.
     */
    private void startCacheSync() {
        cacheTask = new CacheSyncTask();
        if (cacheTask != null) {
            cacheTask.execute(new Void[0]);
        }
    }

    /**
     * Applies results from the playlist manager. Loaded and expanded playlists replace the field,
     * receive the repeat and shuffle modes, are attached to the service and redrawn; a load that
     * found nothing usable falls back to expanding.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced: the service gets the new playlist only if
                // it holds none or holds the one being replaced.
                boolean isPlayingPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist()
                                        .isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlayOrder();

                Playlist loaded = Podcast_1604923482_11a197502b_PlaylistManager.getCurrentPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylist(playlist);
                    refreshPlaylistView();
                    // Only the loaded path saves; expansion was already told to save through
                    // SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayingPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist()
                                        .isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getPlayOrder();

                Playlist expanded = Podcast_1604923482_11a197502b_PlaylistManager.getCurrentPlaylist();

                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylist(playlist);
                    refreshPlaylistView();
                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
                // Progress is hidden even when the manager returned no playlist.
                hideRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923482_11a197502b.PlaylistManager.broadcast.ERROR".equals(action)) {
                String extra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    // valueOf needs the exact name of a PlaylistStatus constant, or it throws
                    // IllegalArgumentException.
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604923482_11a197502b.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands a new playlist to the service while keeping its position. A service playlist that is a
     * different list makes the method return with nothing changed. For the same list the service's
     * index is kept when the item there matches the service's current item; otherwise the item is
     * searched by identity, then by uri.
     */
    private void attachPlaylist(Playlist playlist) {
        if (audioService != null &&
                playlist != null) {
            Playlist service = audioService.getPlaylist();
            if (service != null) {
                int currentIndex;
                AudioItem currentItem;
                Playlist.prepare();
                if (!service.matches((Object) this.playlist)) {
                    if (!service.isSamePlaylist(playlist)) return;

                    if ((currentIndex = service.getCurrentIndex()) == -1 ||
                            !AudioItem.areSame(playlist.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        currentIndex = -1;
                        if ((currentItem = audioService.getCurrentItem()) != null) {
                            // For example, if a new episode was inserted at the top, the service's
                            // index 5 now points at a different item; indexOf finds the playing
                            // item at 6 and that becomes the current index.
                            currentIndex = playlist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(currentItem.uri);
                            }
                        }
                    }
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                // The state is copied so context menus for this playlist reflect playback.
                playlist.state = audioService.getState();
            }

            // A service without a playlist also receives this one.
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
        }
    }

    /**
     * Expands the refresh item's action view; if the menu has not been built yet, the flag makes
     * onCreateOptionsMenu do it later.
     */
    private void showRefreshProgress() {
        startProgressWhenCanRefresh = false;

        if (mRefreshMenuItem != null) {
            MenuItemCompat.expandActionView(mRefreshMenuItem);
        } else {
            // Set flag to show progress on action bar refresh action
            startProgressWhenCanRefresh = true;
        }
    }

    /**
     * Also clears the deferred flag, so a menu built afterwards does not show progress.
     */
    private void hideRefreshProgress() {
        if (mRefreshMenuItem != null) {
            MenuItemCompat.collapseActionView(mRefreshMenuItem);
        }
        startProgressWhenCanRefresh = false;
    }
}
