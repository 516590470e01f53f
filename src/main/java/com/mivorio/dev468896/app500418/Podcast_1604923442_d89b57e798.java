/*
 * Shows one podcast's episode list in a RecyclerView and lets the user play, stream, download,
 * delete, rewind, share and inspect episodes, or set them as ringtones. The playlist is either
 * built at once from resource arrays or requested from the playlist manager service, which answers
 * LOAD and EXPAND requests with local broadcasts; PlaylistManagerReceiver turns those into a new
 * playlist field, an adapter update and a save. onStart binds AudioService and AudioCacheService
 * and registers four local receivers, and onStop saves, cancels the cache refresh, unbinds and
 * unregisters, so every callback must cope with null services. The playlist field is shared by the
 * UI, the receivers, both ServiceConnections and CacheRefreshTask, which reconciles cache records
 * with files on storage and with the service's playback state.
 */
package com.mivorio.dev468896.app500418;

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
import android.media.RingtoneManager;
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
 * The activity is its own click, context-menu and item-click listener: updateAdapter passes this
 * instance three times to PlaylistAdapter2, so row taps arrive in onItemClick, long presses in
 * onCreateItemContextMenu, and button presses in onClick.
 */
public class Podcast_1604923442_d89b57e798 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
    // - - - - Dialogs - - - -
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    // - - - - Context menu groups - - - -
    private static final int CONTEXT_GROUP_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_GROUP_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_SET_AS_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_STREAM = 14;
    private static final int CONTEXT_GROUP_PLAY = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_REWIND = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;

    // - - - - Permission requests - - - -
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // - - - - Constants - - - -
    private static boolean cacheEnabled = true;
    // - - - - Ad Settings - - - -
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Updated by applyColors whenever a new list row is selected.
     */
    private int seekPosition;
    /**
     * Last text put in the track title view; onSaveInstanceState stores it and onCreate puts it
     * back through setTrackTitle.
     */
    private String statusText;
    // - - - - Private Status - - - -
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * audioServiceBinding is raised before bindService so repeated onStart calls do not bind twice
     * while a connection is pending; audioServiceBound becomes true in onServiceConnected. onStop
     * clears both after unbinding so the next onStart binds again.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The most recently started refresh; onStop cancels it and drops the reference, and each
     * service connection and the cache LOADED broadcast replace it with a new task.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog writes into it and onSaveInstanceState
     * reads its scroll offset while the dialog is showing.
     */
    private View trackInfoView;
    /**
     * Content of the track info dialog. The fields are written by showTrackInfo, read by
     * onPrepareDialog, and saved and restored with the instance state so the dialog can be
     * refilled after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being loaded. It is set before showDialog(DIALOG_PROGRESS) so
     * onPrepareDialog can find it, and cleared when showTrackInfo runs, the load fails or the
     * progress dialog is cancelled; it is saved as GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * Running loader for track details; the progress dialog's cancel listener and onDestroy cancel
     * it with interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose status download came back null or empty. isNewBadHtml
     * compares against it so onPrepareDialog does not fetch the same stream again; it is saved
     * under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays say the list has to be produced by the playlist manager; it
     * decides whether onCreate loads or builds, whether onStop saves, and whether onRestart
     * reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, updateAdapter or audioConnection plays track 0 once the service is known;
     * onCreate resets it to false.
     */
    private boolean autoPlayPending;
    /**
     * Raised in onRetainCustomNonConfigurationInstance and lowered again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action from the options menu; null until onCreateOptionsMenu runs or when that
     * menu removes the refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request for refresh progress made before the options menu existed;
     * onCreateOptionsMenu starts the progress and clears it. It is saved with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and saved
     * with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is on screen; the dialog's OK and cancel handlers clear it,
     * and onSaveInstanceState stores its scroll position only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Replaced by PlaylistManagerReceiver and, when the service already holds the same list, by
     * audioConnection with the service's own instance; CacheRefreshTask reads it from a background
     * thread.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSource;

    // - - - - User interface - - - -
    private SeekBar progressSeekBar;
    /**
     * Looked up lazily by setTrackTitle and setCurrentTimeText, so they still work after onStop
     * sets the title view to null.
     */
    private TextView currentTimeView;
    private TextView trackTitleView;

    // - - - - Context Menu State - - - -
    int contextPosition = -1;
    /**
     * Carry a ringtone request across the permission dialog, the system permission prompt and the
     * write-settings screen. Both are -1 when no request is pending and are reset after each
     * request ends, whether granted, refused or cancelled.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemPosition = -1;

    // - - - - Adaptive Preferences - - - -
    private PlayerType playerType = PlayerType.STREAM;

    // - - - - Status - - - -
    private Toast toast = null;
    private int normalFlags = -536870913;
    private int hiddenFlags = -536870913;

    // - - - - Feature flags - - - -
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean showShareAction = true;
    private boolean blinkVisible = false;

    // - - - - Android resources - - - -
    private final Handler handler = new Handler();

    // - - - - Screen rotation - - - -
    private int displayRotation = -1;
    /**
     * Track index from the AutoPlayTrack extra, or -1 for none; whichever of
     * audioConnection.onServiceConnected and updateAdapter sees a connected service first consumes
     * it and resets it to -1.
     */
    private int pendingAutoPlayTrack = -1;

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isAdEnabled() {
        // Decided by the shared static helper under the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        // The base class loads its own ads first, then the banner is placed in contentAdLayout.
        super.loadAds();

        // Load the content ad
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void applyColors(int selected, int previous) {
        // -1 means no new row was chosen, so seekPosition keeps its previous value.
        if (selected != -1) {
            // User selected a new list item
            seekPosition = selected;
        }
    }

    /**
     * Opens the episode screen for the tapped row. Negative positions are ignored; CLEAR_TOP
     * reuses an existing episode activity in the back stack, the playlist is published through the
     * manager's setCurrentPlaylist before launch, and the start is handed to
     * AdLoader.showInterstitial through an IntentLauncher listener.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;

        Intent i = new Intent(this, Podcast_1604923442_d89b57e798_Episode.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("TRACK_INDEX", position);

        Podcast_1604923442_d89b57e798_PlaylistManager.setCurrentPlaylist(playlist);

        IntentLauncher interstitialListener = new IntentLauncher(this, i);
        AdLoader.showInterstitial(this, interstitialListener);
    }

    /**
     * Builds the long-press menu for one row from the item's cache status and the audio service's
     * state. Example for a downloadable, non-live, uncached item with status NONE that is not the
     * service's current track: Download and Play, Download and Stream are added, Rewind is added
     * if the cache holds a saved position above 0, and Share is added when canShare is true.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        // An invalid position or missing playlist adds nothing, not even Share, so the menu can
        // end up empty.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                contextMenu.setHeaderTitle(selectedItem.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Every entry except Share needs the cache service, so while it is not bound only
            // Share can appear.
            if (audioCacheService != null) {
                // First branch: items that can still be downloaded. The else branch covers cached
                // items, live streams and items that are not downloadable.
                if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.isLiveStream()
                        && !audioCacheService.isCached(selectedItem.uri)) {
                    if (cacheEnabled) {
                        boolean isNotInCache = false;

                        if (audioCacheService != null) {
                            CacheItem.CacheStatus status = audioCacheService.getStatus(selectedItem.uri);
                            // Any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
                            // counts as not in the cache, so a STREAMING item still gets Download,
                            // while the check below keeps Download and Play away from it.
                            isNotInCache = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        }

                        if (isNotInCache) {
                            if (audioCacheService.getStatus(selectedItem.uri) != CacheItem.CacheStatus.STREAMING) {
                                contextMenu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }

                            contextMenu.add(CONTEXT_GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isDownloading = audioCacheService != null
                            && audioCacheService.getStatus(selectedItem.uri) == CacheItem.CacheStatus.DOWNLOADING;

                    if (isDownloading) {
                        contextMenu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean isNotStreaming = false;

                    if (audioCacheService != null) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(selectedItem.uri);
                        // Stream is offered only when the item is not already streaming,
                        // downloading, downloaded or playing; for example a QUEUED item gets
                        // Stream but not Download.
                        isNotStreaming = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }

                    if (isNotStreaming) {
                        contextMenu.add(CONTEXT_GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }

                    // A row is selected only when the service holds this same playlist and the
                    // playlist's current index equals the row, so the service's play and pause
                    // state applies to that row alone.
                    boolean isSelected = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                    if (isSelected && audioService.isPlaying()) {
                        contextMenu.add(CONTEXT_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop needs the selected row to be playing or paused; Rewind uses the service
                    // position for that row, and for any other row the position the cache saved
                    // for its URI.
                    if (isSelected && (audioService.isPlaying() || audioService.isPaused())) {
                        contextMenu.add(CONTEXT_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(selectedItem.uri) > 0) {
                        contextMenu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Here the playback state comes from the playlist's state field, which
                    // mergeWithServicePlaylist copies from the service, rather than from the
                    // service calls used in the first branch.
                    boolean isSelected = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    AudioService.PlaybackState state = playlist.state;

                    // Play is hidden only when this row is the current track and the state is
                    // Playing; every other row or state gets Play.
                    if (!isSelected || state != AudioService.PlaybackState.Playing) {
                        contextMenu.add(CONTEXT_GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                    }

                    if (isSelected) {
                        // Pause also appears while Preparing, so playback can be stopped before it
                        // starts; Stop appears in every state except Stopped.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(CONTEXT_GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(CONTEXT_GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            contextMenu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(selectedItem.uri) > 0) {
                        contextMenu.add(CONTEXT_GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete only appears for items whose file is cached.
                    if (selectedItem != null && audioCacheService.isCached(selectedItem.uri)) {
                        contextMenu.add(CONTEXT_GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is offered whenever canShare is set, whether or not the cache service is
            // bound.
            if (canShare) {
                contextMenu.add(CONTEXT_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so the base activity sets up its layout before findViewById is used below.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604923442_d89b57e798_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // A fixed-size RecyclerView with a vertical LinearLayoutManager; the manager is kept
        // because saveScrollState and restoreScrollPosition need it.
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when the activity is recreated while the track info dialog was showing or
        // its details were still loading; it then forces a load with maximum age 0 below.
        boolean gettingTrackInfo = false;

        // Restore any saved state
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            // Each key read here is written by onSaveInstanceState; missing keys yield null
            // strings, false and 0.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); // default to top
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restore the track title
                setTrackTitle(statusText);
            }

            // Restore UI state that might be lost
            // if the call to onCreateOptionsMenu is delayed
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Read the state of the Intent passed in to the activity
        Intent intent = getIntent();
        // Extras are read only on a fresh start, so a recreation after rotation does not repeat
        // the auto-play request.
        if (intent != null && savedInstanceState == null) {
            // Does the activity want us to start play back
            // at a specific track in the playlist?
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

            // Did the user tap on a notification?
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared on every creation, so only pendingAutoPlayTrack can request play when the
        // activity starts.
        autoPlayPending = false;

        // When the manager is not busy the activity picks its own source; otherwise the running
        // load or expand answers later through PlaylistManagerReceiver.
        if (!Podcast_1604923442_d89b57e798_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923442_d89b57e798_track_types, R.array.Podcast_1604923442_d89b57e798_track_files);

            if (playlistExpandable) {
                // Start the asynchronous operation to load the
                // playlist from a file.
                needRefreshAction = true;
                // 86400000 ms is 24 hours; when the track info dialog was showing or loading, 0 is
                // passed instead of that limit.
                long maxAgeMs = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAgeMs);
            } else {
                // Get the playlist from static resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Uses the same id string as expandPlaylist, with repeat OFF and the episode
                // activity class, and builds all tracks directly from the four resource arrays.
                expander.id = "Podcast_1604923442_d89b57e798/podcast_playlist_148";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Podcast_1604923442_d89b57e798_track_files, R.array.Podcast_1604923442_d89b57e798_track_titles, R.array.Podcast_1604923442_d89b57e798_track_descriptions, R.array.Podcast_1604923442_d89b57e798_track_types);
                tracks.source = Playlist.PlaylistSource.MANUAL;
                tracks.shuffleMode = resolveShuffleMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.activityClassName = Podcast_1604923442_d89b57e798_Episode.class.getName();

                playlist = tracks.build();

                // Creates or refreshes the adapter at once, since no broadcast will follow for a
                // list built from resources.
                updateAdapter();
            }
        } else {
            // After recreation the saved playlistExpandable and needRefreshAction are kept; only a
            // fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604923442_d89b57e798_track_types, R.array.Podcast_1604923442_d89b57e798_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the playlist manager is getting the playlist,
            // show the progress
            if (Podcast_1604923442_d89b57e798_PlaylistManager.isExpanding(this)) {
                // If the options menu does not exist yet, showRefreshProgress only records the
                // request in startProgressWhenReady.
                showRefreshProgress();
            }
        }

        // Lets the hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load the content ad
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Store the display orientation in case the
        // user switches between portrait and landscape
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            // Rotation constants are kept as Display.getRotation returns them; no value is stored
            // when there is no default display.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read each time the activity becomes visible, so a change made in the preferences
        // screen takes effect on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService (and start the service if it is not already running)
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            // The extra carries the same player type value, 2, that every other play and bind
            // request in this activity sets.
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to the AudioCacheService (and start the service if it is not already running)
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            // Need to call startService so the service will stick around
            // when unbindService gets called.
            startService(intent);

            // BIND_IMPORTANT asks the system to treat the cache service as important to this
            // client while it is bound.
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923442_d89b57e798_cache.dat");
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and sets it back to null, so registration and unregistration stay paired.
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        if (audioCacheReceiver == null) {
            // Listen for broadcasts from the AudioCacheService
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver();

            if (audioCacheReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheReceiver, filter);
            }
        }

        // Receives state, text, position, track and error broadcasts from the audio service;
        // AudioServiceReceiver drops all of them unless the service is playing this activity's
        // playlist.
        if (audioServiceReceiver == null) {
            // Create the filter
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                // Register the audioServiceReceiver to listen for events from the service
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Create the ringtoneReceiver filter
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the ringtoneReceiver
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                // Register the ringtoneReceiver to listen for events from the service
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Receives the playlist manager's loaded, not-loaded, saved, expanded and error
        // broadcasts, which is how results of loadPlaylist and expandPlaylist come back.
        if(playlistReceiver == null) {
            // Create the playlistReceiver filter
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the playlistReceiver
            playlistReceiver = new PlaylistManagerReceiver();

            if(playlistReceiver != null) {
                // Register with the local broadcast manager to listen for
                // events from the playlist manager
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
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
    public void onStop() {
        super.onStop();

        // Save the playlist on exit
        if (playlistExpandable && !Podcast_1604923442_d89b57e798_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            // Cancelled with interruption allowed; its onPostExecute checks isCancelled so the
            // list is not redrawn afterwards.
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unregister from audio service
        if(audioServiceBound) {
            // Disconnect from the audio service
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter drops its cache before the cache service is released and unbound, so rows
        // drawn later do not read from it.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        // Unregister from cache service
        AudioCacheService.release(this, audioCacheService);

        // audioCacheService is cleared here, so CacheRefreshTask and menu code see null until the
        // next connection.
        if(cacheServiceBound) {
            // Disconnect from the audio cache service
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }

        // Unregister the broadcast receivers
        if(audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Release references to any widgets
        trackTitleView = null;
        progressSeekBar = null;

        // Release the refresh action button
        clearRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDestroy() {
        // A running loader is cancelled so its callback does not post dialog work for a destroyed
        // activity.
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true); // Interrupt if running
            trackInfoTask = null;
        }

        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The scroll position and playlist state are written to preferences each time the activity
        // leaves the foreground.
        super.onPause();

        // Save the UI state
        saveScrollState();

        this.retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        // Runs when the activity comes back after onStop. For expandable playlists the manager's
        // stored status decides: EXPANDED sends a fresh expand, which also shows progress, and
        // SAVED reloads the saved file if it is at most 24 hours old; other statuses do nothing.
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Podcast_1604923442_d89b57e798_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist, but only if it was not saved
                // more than 24 hours ago.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For the track info dialog each of the five sections is handled alike: a non-empty field
        // shows header, divider and text, while an empty or null field hides all three with GONE
        // so no blank heading is left.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // Update UI elements in the track info portion
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle: getString(R.string.track_has_no_title);
                    titleView.setText(title);
                }

                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    // Update UI elements in the track info portion
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide UI elements in the track info portion
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    // Update UI elements in the track info portion
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide UI elements in the track info portion
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    // Update UI elements in the track info portion
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide UI elements in the track info portion
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                // Shoutcast description section
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clear the shoutcast section
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scroll the scroll view
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scroll to the previous scroll position
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    // Clear the description section
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            final AudioItem metadataItem = pendingItem;

            if (metadataItem != null) {
                if (metadataItem.type.isLiveStream()) {
                    // If this stream's URI equals lastBadHtml, its status page came back empty
                    // before, so no download is made and showTrackInfo gets
                    // DownloadResult.empty(); the dialog then shows only the item title and
                    // description.
                    if (isNewBadHtml(metadataItem.uri)) {
                        pendingItem = metadataItem;

                        Downloader.DownloadListener2 listener = new LiveStreamTrackInfoListener(metadataItem);

                        Downloader trackInfoDownloader = new Downloader(listener);
                        trackInfoTask = trackInfoDownloader;

                        trackInfoDownloader.execute(new String[]{metadataItem.uri});
                        return;
                    }

                    showTrackInfo(metadataItem, DownloadResult.empty());
                    return;
                }

                pendingItem = metadataItem;

                MetadataListener listener = new AssetFileTrackInfoListener(metadataItem);

                // Items loaded from assets are read through an AssetFileDescriptor
                if (metadataItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                    trackInfoTask = assetInfoTask;

                    try {
                        String assetPath = metadataItem.uri;

                        // Prepend the asset folder to the file path
                        String assetFolder = playlist != null ? playlist.folder : null;
                        // Example: folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null or
                        // empty folder leaves the URI unchanged.
                        String path = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + assetPath : assetPath;

                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_PROGRESS);
                                }
                            });
                        }
                        return;
                    }
                }

                // The item is read from its stream
                MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
                trackInfoTask = metadataLoadTask;
                metadataLoadTask.execute(new String[]{metadataItem.uri});
                return;
            }

            // With no pending item there is nothing to load, so the progress dialog is removed on
            // the next pass of the main loop.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch(id) {
            case DIALOG_TRACK_INFO:
                // Inflate the layout
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                // Build the dialog
                result = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear showingTrackInfo, so a later save does
                                // not record the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Acts only while a loader is running: it cancels it with interruption and
                        // uses removeDialog instead of dismiss, so the next showDialog builds a
                        // new progress dialog through onCreateDialog.
                        if(trackInfoTask != null) {
                            // Cancel the task
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When sharing is shown, the share item is forced into the action bar with its icon;
        // otherwise it is removed from the menu.
        if (showShareAction) {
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

        // The refresh item stays only for expandable playlists; a progress request made before the
        // menu existed is started now that refreshMenuItem is set.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current track is visible only when both the playlist and the service exist, the
        // service holds this same playlist and its current index is not -1.
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        if (gotoCurrentTrackItem != null) {
            boolean currentPlaylistAndItem = playlist != null && audioService != null;
            boolean isCurrentPlaylist = false;
            int currentTrackIndex = -1;

            if (currentPlaylistAndItem) {
                isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrackIndex = playlist.getCurrentIndex();
            }

            gotoCurrentTrackItem.setVisible(currentPlaylistAndItem && isCurrentPlaylist && currentTrackIndex != -1);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh the playlist
                saveScrollState();
                expandPlaylist();

                String eventName = getEventName();
                String eventLabel = getString(R.string.Podcast_1604923442_d89b57e798_activity_title);

                handled = true;
                break;
            // Share text. With a prepared service it is listening_to applied to the now-playing
            // text, unless that text is empty or equals no_track, followed by a space and the
            // current item's URI; without one it is describeItem of the playlist's current item.
            // If both give nothing, it falls back to listening_to with the activity title.
            case R.id.share:
                // Describe the track that is playing
                String trackDesc = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();

                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        // Describe the title
                        trackDesc = getString(R.string.listening_to, title);
                    }

                    // Describe the currently playing track
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (trackDesc.length() > 0) {
                            trackDesc = trackDesc + " ";
                        }
                        trackDesc = trackDesc + item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackDesc = describeItem(playlist.getCurrentItem());
                }

                if (trackDesc.length() == 0) {
                    trackDesc = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, contextPosition));
                }

                // Start an activity to let the user share the name
                // of the currently playing track
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDesc);
                startActivity(shareIntent);

                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();

                    // When there is a current track the episode screen opens for it and break
                    // skips the toast; every other case falls through to the no_current_track
                    // toast.
                    if (isCurrentPlaylist && currentTrackIndex != -1) {
                        Intent i = new Intent(this, Podcast_1604923442_d89b57e798_Episode.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", currentTrackIndex);

                        Podcast_1604923442_d89b57e798_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(i);

                        handled = true;
                        break;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            case R.id.stop:
                // Stop is delivered as a start request with the service's stop action rather than
                // a direct call.
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }

                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            // Each repeat item changes the mode only when a playlist exists; the null message
            // means no toast is shown.
            case R.id.repeat_mode_off:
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
            case R.id.preferences:
                Intent prefsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefsIntent);

                handled = true;
                break;
        }

        // Items not handled here go to the base activity's handler.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pendingItem is written only when set; its presence in onCreate marks a details load as
        // in progress.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read live only while it is showing; otherwise the key is
        // absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Track if the playlist was expanded or just
        // built from static resources.
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the track status
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();

            if(id == R.id.play) {
                // Play hands this playlist to the service and sends the play action with the
                // playlist's current index, or 0 when there is no playlist; nothing happens until
                // the service is connected.
                if (audioService != null) {
                    // Store a reference to the playlist in the AudioService
                    audioService.setPlaylist(playlist);

                    audioService.playerType = 2;

                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack = playlist != null?playlist.getCurrentIndex(): 0;
                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", currentTrack);
                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(audioIntent);

                    String eventName = getEventName();
                    String eventLabel = getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if(id == R.id.prev) {
                // When the service is playing this playlist it moves to the previous track itself;
                // otherwise only the local playlist moves and the list is redrawn; with no
                // playlist at all a toast is shown.
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.previous();

                    // Find the adapter for the recycler view
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                // Same three cases as previous: the service advances when it plays this list,
                // otherwise the local list advances with reason MANUAL and is redrawn, and without
                // a playlist a toast is shown.
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    // Find the adapter for the recycler view
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    // Turning on
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    String msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    // Turning off
                    Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                    String msg = getString(R.string.audio_shuffle_is_off);
                }
            } else if(id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                switch (mode) {
                case OFF:
                    // If repeat is off, turn it on and
                    // repeat the current song
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    // If repeat one is on, turn on repeat for the entire playlist
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    // If repeat all is on, turn off repeat
                    mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position given to contextMenu.add; -1 means the item was not
        // added by this menu, so the base class handles it.
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);

        switch(item.getGroupId()) {
            case CONTEXT_GROUP_PLAY: { // Play
                playTrack(position);

                String eventName = getEventName();
                String eventLabel = getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
                break;
            }

            // Download and Play passes a PendingIntent that starts playback when the download
            // ends. With the cache service bound the request is a direct call; otherwise the
            // service is started with the DOWNLOAD action and the URI, autoplay flag and
            // PendingIntent as extras.
            case CONTEXT_GROUP_DOWNLOAD_AND_PLAY: { // Download and Play
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);
                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                        // A fresh request code from RequestCodes.next() keeps each PendingIntent
                        // separate; with flags 0 and a reused code, an equal intent would give
                        // back an earlier PendingIntent whose extras name another track.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent = createPlayPendingIntent(this, playlist, position, item1.title, requestCode);

                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                // Use the synchronous interface...
                                audioCacheService.download(item1.uri, false, true, autoPlayIntent);
                            } else {
                                // The cache service is not connected, so start it
                                // with the download. Pass a pending intent to
                                // start playback when done downloading.
                                Intent regIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                regIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                regIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                regIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(regIntent);
                            }

                            String eventName = getEventName();
                            String eventLabel = getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
                        } else {
                            // A null PendingIntent means playback could not be arranged, so the
                            // download is not started either.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case CONTEXT_GROUP_DOWNLOAD: { // Download
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);

                    if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                        // Same two paths as Download and Play, but the autoplay flag is false and
                        // no PendingIntent is sent.
                        if (audioCacheService != null) {
                            // Use the synchronous interface...
                            audioCacheService.download(item1.uri, false);
                        } else {
                            // The cache service is not connected, so start it
                            // with the download
                            Intent regIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            regIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            regIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(regIntent);
                        }
                    }
                }
                break;
            }

            case CONTEXT_GROUP_CANCEL_DOWNLOAD: { // Cancel Download
                // Cancelling needs the bound cache service; unlike download and delete there is no
                // fallback start intent.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item1 = playlist.getItem(position);

                    if(item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            }

            case CONTEXT_GROUP_PAUSE: { // Pause
                // Pause and Stop act only when the row is the service's current track in this
                // playlist.
                if (audioService != null && playlist !=null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                break;
            }

            case CONTEXT_GROUP_STOP: { // Stop
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                break;
            }

            case CONTEXT_GROUP_STREAM: { // Stream
                playTrack(position);

                String eventName = getEventName();
                String eventLabel = getString(R.string.Podcast_1604923442_d89b57e798_activity_title);
                break;
            }

            // For the current track the service seeks to 0 and the cache position is reset; for
            // any other row only the cache position is reset. The list is redrawn when either
            // happened.
            case CONTEXT_GROUP_REWIND: { // Rewind
                if (audioService != null && playlist != null) {
                    boolean rewound = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        rewound = true;
                    }

                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case CONTEXT_GROUP_DELETE: { // Delete
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);

                    if (item1 != null) {
                        // The bound service deletes directly; otherwise the cache service is
                        // started with the DELETE action and the URI.
                        if (audioCacheService != null) {
                            audioCacheService.delete(item1.uri);
                        } else {
                            Intent regIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            regIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                            startService(regIntent);
                        }
                    }
                }
                break;
            }

            case CONTEXT_GROUP_SHARE: { // Share
                if(canShare) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);

                        // describeItem builds the text; the intent is started only when an item
                        // was found.
                        if (item1 != null) {
                            String text = describeItem(item1);

                            if (text.length() == 0) {
                                String title = ActivityUtils.getActivityTitle(this, contextPosition);
                                text = getString(R.string.listening_to, title);
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }

            case CONTEXT_GROUP_TRACK_INFO: {// Track info
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);

                    if (item1 != null) {
                        // pendingItem must be set before showDialog, because onPrepareDialog reads
                        // it to start the loader.
                        pendingItem = item1;

                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            }

            // Ringtone, notification and alarm follow one path: if the app may already write
            // system settings, the storage permission is checked next; otherwise the
            // write-settings screen is offered first and onActivityResult continues from there.
            case CONTEXT_GROUP_SET_AS_RINGTONE: {
                if(canSetRingtone) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PERMISSION_REQUEST_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, position);
                    }
                }
                break;
            }

            case CONTEXT_GROUP_SET_AS_NOTIFICATION: {
                if(canSetNotification) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PERMISSION_REQUEST_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, position);
                    }
                }
                break;
            }

            case CONTEXT_GROUP_SET_AS_ALARM: {
                if(canSetAlarm) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(PERMISSION_REQUEST_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, position);
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant sets the sound from pendingItemPosition with the type that matches the request
        // code. An empty grantResults array, as when the prompt is interrupted, counts as refusal.
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared whatever the result, so a later result cannot reuse it.
        pendingRingtoneType = -1;
        pendingItemPosition = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings screen, the permission is checked again; if granted and a
        // request is pending, the storage permission step runs, otherwise the pending request is
        // dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemPosition != -1) {
                    requestRingtonePermission(pendingRingtoneType, pendingItemPosition);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the request first because the permission callbacks read it from these fields. There
     * are three outcomes: a rationale dialog that asks again on OK, a direct permission request,
     * or, when storage access is already granted, setting the sound at once.
     */
    private void requestRingtonePermission(int requestType, int position) {
        pendingRingtoneType = requestType;
        pendingItemPosition = position;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604923442_d89b57e798.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingRingtoneType);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemPosition = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingItemPosition = -1;
                            }
                        });
                return;
            }

            // requestType is used as the request code, so onRequestPermissionsResult can tell
            // which kind of sound was asked for.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
            return;
        }

        // Only the three request codes map to a RingtoneManager type; any other value does
        // nothing.
        switch (requestType) {
            case PERMISSION_REQUEST_RINGTONE:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSION_REQUEST_ALARM:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingRingtoneType = -1;
        pendingItemPosition = -1;
    }

    /**
     * Shows an explanation first; OK opens the system MANAGE_WRITE_SETTINGS screen for this
     * package with REQUEST_WRITE_SETTINGS, and the pending request waits in the fields until
     * onActivityResult. Cancel, the negative button or dismissing the dialog clears it.
     */
    private void requestWriteSettingsPermission(int requestType, int position) {
        pendingRingtoneType = requestType;
        pendingItemPosition = position;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                return;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingItemPosition = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemPosition = -1;
                    }
                });
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by the which argument; the cancel
        // listener covers the back key and touches outside the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Applies the mode to the service and to the local playlist, then stores its enum name under
     * REPEAT_MODE in shared preferences; commit writes synchronously. A null or empty message
     * shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        // Set the repeat mode
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // Store the new state in the shared preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            if (msg != null && msg.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Builds "title (album, artist, date) uri" from whichever parts are non-empty and wraps it in
     * the listening_to string. Example: title "T", artist "A", no album or date, URI "u" gives "T
     * (A) u". With no title only the URI is used; with neither, an empty text goes into
     * listening_to.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;

                if (hasAlbum || hasArtist || hasDate) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append(" (");

                    if (hasAlbum) {
                        sb.append(album);
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (hasDate) {
                            Date startDate = DateParser.parse(date);
                            sb.append(", ");
                            // The date string is parsed with DateParser and shown as an
                            // abbreviated date without a time.
                            sb.append(DateUtils.formatDateTime(this, startDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                        if (hasDate) {
                            Date startDate = DateParser.parse(date);
                            sb.append(", ");
                            sb.append(DateUtils.formatDateTime(this, startDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                        }
                    } else if (hasDate) {
                        Date startDate = DateParser.parse(date);
                        sb.append(DateUtils.formatDateTime(this, startDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                    }

                    sb.append(")");
                    title = sb.toString();
                }

                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Reacts to audio service broadcasts for this activity's playlist only: state changes redraw
     * the list, position changes move the seek bar and time text, and errors replace the track
     * title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The playlist check comes before the action check, so even errors from another
            // playlist's playback are not shown here.
            if(!isPlayingPlaylist()) {
                // This broadcast is for someone else
                return;
            }

            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerTypeExtra = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // Find the adapter for the recycler view
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0; nothing happens while the seek bar is not set.
                if(progressSeekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    progressSeekBar.setProgress(seekPos);

                    // Update the play back position text
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if(msg != null) {
                    // setTrackTitle also stores the message in statusText, so it is shown again
                    // after recreation.
                    setTrackTitle(msg);
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts: status changes redraw the list, deletion of one of this
     * list's files shows a toast, loading a cache file starts a refresh, and errors with text are
     * shown as toasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Find the adapter for the recycler view
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // Get the URI of the file just downloaded
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(uri);
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // Get the URI of the file just deleted
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (playlist != null) {
                        int position = playlist.indexOfUri(uri);

                        if (position != -1) {
                            Toast.makeText(Podcast_1604923442_d89b57e798.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Get data about the cache file just loaded
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null) {
                    // Only the shared audio_cache.dat and this activity's own cache file start a
                    // refresh; cache files of other lists are ignored.
                    if (fileName.equals("audio_cache.dat") ||
                            fileName.equals("Podcast_1604923442_d89b57e798_cache.dat")) {
                        // Refresh the UI to update the download
                        // and play indicators.
                        cacheRefreshTask = new CacheRefreshTask();
                        if (cacheRefreshTask != null) {
                            cacheRefreshTask.execute();
                        }

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
                // Nothing to update
            } else if("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if(msg != null && msg.length() > 0) {
                    Toast.makeText(Podcast_1604923442_d89b57e798.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }


    /**
     * Turns playlist manager results into the activity's playlist: loaded or expanded lists are
     * installed, a failed load falls back to expanding, and an expansion error stops the refresh
     * progress and shows a toast.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old playlist before it is replaced; a service with no
                // playlist also counts as playing this one, so it receives the new list.
                boolean isPlayingPlaylist = false;

                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(playlist)) {
                        isPlayingPlaylist = true;
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

                Playlist newPlaylist = Podcast_1604923442_d89b57e798_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The new list always starts with repeat OFF and the resolved shuffle mode,
                    // then mergeWithServicePlaylist carries the current track and playback state
                    // over from the service.
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Merge the state of the playing playlist into the new one
                    mergeWithServicePlaylist(playlist);

                    // Update the user interface
                    updateAdapter();

                    // Store the updated playlist
                    savePlaylist();

                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    // The menu is rebuilt so go to current track reflects the new list.
                    supportInvalidateOptionsMenu();
                }
            } else if("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load, for example a saved file older than the allowed age, falls back
                // to expanding from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Check to see if the audio service was
                // playing a previous version of the playlist
                boolean isPlayingPlaylist = false;

                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    if (currentPlaylist == null || currentPlaylist.isSamePlaylist(playlist)) {
                        isPlayingPlaylist = true;
                    }
                }

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();

                Playlist newPlaylist = Podcast_1604923442_d89b57e798_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Merge the state of the playing playlist into the new one
                    mergeWithServicePlaylist(playlist);

                    // Update the user interface
                    updateAdapter();

                    if (isPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                // The refresh progress stops whether or not the manager returned a playlist.
                clearRefreshAction();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR broadcast reaches this branch. The status extra is parsed with
                // PlaylistStatus.valueOf, which throws IllegalArgumentException for a string that
                // names no constant.
                String s = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (s != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(s);
                    switch (status) {
                        case ERROR_EXPANDING:
                            clearRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604923442_d89b57e798.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs off the main thread and brings cache records in line with files on storage and with the
     * service's playback state; it returns whether any record changed so onPostExecute redraws the
     * list only then.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Both service references are copied into locals, so a field cleared on the main
            // thread during the run, as onStop does, is not seen as null partway through the loop.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604923442_d89b57e798.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                // Check to see if external storage is available
                boolean externalStorageAvailable = StorageUtils.isStorageAvailable();
                boolean storageWriteable = StorageUtils.isStreamAllowed();

                // With the audio service known, the full pass runs, covering downloads, queued
                // items and playing marks; without it only the downloaded flags are checked.
                if (audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    int n = playlist.size();
                    // The loop checks isCancelled before each item, so cancellation in onStop ends
                    // the pass early.
                    for (int index = 0; index < n && !isCancelled(); index++) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null) {
                            String uri = item.uri;
                            boolean itemPlaying = item.isSameAs(playingItem);

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);

                                // A record marked downloaded whose file is gone, or whose storage
                                // is unavailable, is unmarked. A record with status DOWNLOADED but
                                // no flag gets the flag when the file exists and drops to status
                                // NONE when it does not. Both cases count as a change.
                                if (cacheItem.downloaded) {
                                    boolean fileExists = externalStorageAvailable && isCachedFileAvailable(cache, cacheItem.fileName);

                                    if (!fileExists) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean fileExists = externalStorageAvailable && isCachedFileAvailable(cache, cacheItem.fileName);

                                    if (fileExists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        // The file doesn't exist.
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }

                                // Fix up playback states
                                CacheItem.CacheStatus status = cacheItem.status;

                                // Start downloads that are queued
                                if (storageWriteable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                        status == CacheItem.CacheStatus.STREAMING) &&
                                        (!isPlayingPlaylist || !itemPlaying)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item gets STREAMING or PLAYING while the service plays,
                            // or PAUSED while paused; in any other state the record is left
                            // unchanged through continue.
                            if (isPlayingPlaylist && itemPlaying) {
                                // Mark the playing track with its current state
                                CacheItem.CacheStatus status;

                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        status = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        status = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheStatus.PAUSED;
                                }

                                cache.setStatus(uri, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int n = playlist.size();
                    for (int index = 0; index < n && !isCancelled(); index++) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null) {
                            String uri = item.uri;

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);

                                // Without the service: a downloaded item whose file still exists,
                                // and any non-downloaded item whose status is not DOWNLOADED, are
                                // skipped; every other item ends with a change.
                                if (cacheItem.downloaded) {
                                    if (externalStorageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }

                                    if (externalStorageAvailable && isCachedFileAvailable(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        // The file doesn't exist.
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService cacheService = cache;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redraws only when the run was not cancelled, something changed and the view still
            // exists.
            if (!isCancelled() && result && recyclerView != null) {
                // Find the adapter for the recycler view
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * False for a null cache or an empty file name; otherwise it checks on disk whether the path
     * the cache service gives for the name exists, which is why it is called from the background
     * task.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Carries the service's current track and playback state over to a freshly loaded list, then
     * installs that list in the service. When the service holds a different playlist the method
     * returns without installing anything.
     */
    private void mergeWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist existingPlaylist = audioService.getPlaylist();

            if (existingPlaylist != null) {
                Playlist.prepare();

                // When the service's list matches the activity's playlist field, the current index
                // search below is skipped and only the state is copied.
                if (!existingPlaylist.matches((Object) playlist)) {
                    if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Find the currently playing track
                    int currentIndex = existingPlaylist.getCurrentIndex();
                    // The old index is kept if the new list has the same item there; otherwise the
                    // service's current item is searched for, first as an item and then by URI.
                    // Example: the current item was at 3 and one new episode was added at the top;
                    // index 3 now holds another item, indexOf finds it at 4, and 4 becomes the
                    // current index.
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem selectedItem = audioService.getCurrentItem();
                        if (selectedItem != null) {
                            currentIndex = newPlaylist.indexOf(selectedItem);

                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(selectedItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // If we found the previous track in the new list,
                    // then remember the index
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        // An index of -1 or one outside the list leaves the new list's own current
                        // index in place.
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // Pass the state of the currently playing track to the new playlist
                newPlaylist.state = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Publishes the playlist through setCurrentPlaylist before sending the SAVE request, so it is
     * in place when the request is made; the file is Podcast_1604923442_d89b57e798_playlist.json.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.SAVE", null, this, Podcast_1604923442_d89b57e798_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923442_d89b57e798_playlist.json");

        Podcast_1604923442_d89b57e798_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Asks the manager to build the list again from the four resource arrays and save it
     * afterwards. A template built without addTracks, carrying the id, repeat, shuffle and
     * activity class, is published first; the result arrives as a PLAYLIST_EXPANDED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604923442_d89b57e798_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604923442_d89b57e798/podcast_playlist_148";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = Podcast_1604923442_d89b57e798_Episode.class.getName();

        Podcast_1604923442_d89b57e798_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604923442_d89b57e798_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604923442_d89b57e798_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604923442_d89b57e798_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604923442_d89b57e798_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923442_d89b57e798_playlist.json");
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // Start the service
        startService(expandIntent);

        // Let the UI refresh
        showRefreshProgress();
    }

    /**
     * Asks the manager to read the saved playlist file if it is not older than maxAgeMs; the
     * answer comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604923442_d89b57e798.PlaylistManager.action.LOAD", null, this, Podcast_1604923442_d89b57e798_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604923442_d89b57e798_playlist.json");
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(loadIntent);
    }

    /**
     * Makes the row the playlist's current track, then starts playback only when the adapter
     * returns an item for it and the service is connected. The play request carries the index and,
     * when the cache service knows a saved position of 0 or more, a SEEK_TO value so playback
     * resumes there.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // Get the item the user selected
        AudioItem trackToPlay = null;

        // Find the adapter to play from
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            trackToPlay = adapter.getItem(trackIndex);
        }

        if (trackToPlay != null && audioService != null) {
            // Set the playlist
            audioService.setPlaylist(playlist);

            // Set the player type
            audioService.playerType = 2;

            audioService.setAutoPlay(true);

            // Start the audio playback service
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null) {
                int playbackPosition = audioCacheService.getPosition(trackToPlay.uri);

                if (playbackPosition >= 0) {
                    audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", playbackPosition);
                }
            }

            startService(audioIntent);
            // The title view is found again on its next use by setTrackTitle.
            trackTitleView = null;

            // If the service is known but not bound, as after onStop, it is bound again using the
            // play intent.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * False when either the service or the playlist is missing.
     */
    private boolean isPlayingPlaylist() {
        // Check to see if the list we are displaying is
        // currently playing
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before Android 6.0 the write-settings permission is granted at install time, so true is
        // returned without asking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Called from the loader callbacks. The task and pending item are cleared at once, and the
     * dialog work is posted to the main thread: remove the progress dialog, fill the fields, then
     * show DIALOG_TRACK_INFO.
     */
    private void showTrackInfo(final AudioItem selectedItem, final DownloadResult result) {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);

                    // Store the new track info properties
                    if (result != null && result != DownloadResult.empty()) {
                        String sep = System.getProperty("line.separator");
                        // Example: item title "Show" and song title "Song" give "Show", two line
                        // separators, then "Song"; an empty song title leaves just "Show".
                        trackInfoTitle = result.getSongTitle().length() > 0 ?
                                selectedItem.title + sep + sep + result.getSongTitle() :
                                selectedItem.title;

                        // Shoutcast description section
                        StringBuilder sb = new StringBuilder();

                        // The stream section has five lines: online or offline, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate. A zero online
                        // value shows the offline text.
                        boolean isLive = result.online != 0;
                        String status = isLive?
                                getString(R.string.metadata_status_online):
                                getString(R.string.metadata_status_offline);
                        sb.append(status);
                        sb.append(sep);
                        String text = getString(R.string.metadata_current_listeners, result.currentListeners,
                                result.uniqueListeners);
                        sb.append(text);
                        sb.append(sep);
                        text = getString(R.string.metadata_peak_listeners, result.peakListeners);
                        sb.append(text);
                        sb.append(sep);
                        text = getString(R.string.metadata_max_listeners, result.maxListeners);
                        sb.append(text);
                        sb.append(sep);
                        text = getString(R.string.metadata_bitrate, result.bitrate);

                        // Set the shoutcast section contents
                        sb.append(text);
                        trackInfoShoutcast = sb.toString();
                    } else {
                        // With a null or empty result the stream section is empty, and
                        // onPrepareDialog hides it.
                        trackInfoTitle = selectedItem.title;
                        trackInfoShoutcast = "";
                    }

                    // Clear the metadata section
                    trackInfoArtist = "";
                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those three sections.
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    // Save the description so it is still available
                    // after a screen rotation.
                    trackInfoDescription = selectedItem.description;

                    // Reset the scroll
                    trackInfoScrollY = 0;

                    // Show the track info dialog
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(selectedItem.uri);
                }
            });
        }
    }

    /**
     * Stores the text first so it survives recreation even when the view cannot be found yet.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Expands the refresh action view as the progress indicator; if the menu does not exist yet,
     * the request waits in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            // Set a flag so onCreateOptionsMenu
            // can start the progress when the refresh action item is ready
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh action if it exists and drops any waiting progress request.
     */
    private void clearRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, position valid, item
     * not a live stream, and either a phone radio or a type other than TYPE_RINGTONE. Only then is
     * SetRingtoneService started with the item, its folder and the type. Example: a device without
     * telephony asking for TYPE_NOTIFICATION proceeds, while TYPE_RINGTONE gets a toast.
     */
    private void setAsRingtone(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Only allow the user to set items that are not streamed
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            // Start the background task to set the ringtone
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        } else {
                            // Devices without telephony can't
                            // set the phone ringtone.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Live streams can't be used as ringtones.
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Selected item is not in the playlist
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                // No playlist set
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // No external storage means we can't set the ringtone
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Callers pass only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneLabel(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                result = getString(R.string.alarm_sound);
                break;
            }

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    private class AssetFileTrackInfoListener implements MetadataListener {
        AudioItem item;

        public AssetFileTrackInfoListener(final AudioItem item) {
            this.item = item;
        }

        @Override
        public void onMetadataLoaded(TrackInfo result) {
            // showTrackInfo receives null, so the dialog shows the item title and description
            // without a stream section.
            showTrackInfo(item, null);
        }
    }

    private class LiveStreamTrackInfoListener implements Downloader.DownloadListener2 {
        AudioItem item;

        public LiveStreamTrackInfoListener(final AudioItem item) {
            this.item = item;
        }

        @Override
        public void onDownloadComplete(DownloadResult result) {
            // A null or empty result records the stream in lastBadHtml so the next request for it
            // skips the download.
            if (result == null || result == DownloadResult.empty()) {
                // Remember the stream so its status page is not requested again
                lastBadHtml = item.uri;
            }
            showTrackInfo(item, result);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void restoreScrollPosition() {
        // Restore the Activity UI state
        SharedPreferences savedState = getPreferences(MODE_PRIVATE);

        if (savedState != null) {
            // Scroll to the remembered position
            int position = savedState.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveScrollState() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example on an empty list, and is stored as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (position == -1) {
                position = 0;
            }

            SharedPreferences savedState = getPreferences(MODE_PRIVATE);

            if (savedState != null) {
                SharedPreferences.Editor editor = savedState.edit();

                if (editor != null) {
                    editor.putInt("listIndex", position);

                    // Remember the playlist state
                    if (playlist != null) {
                        // The playlist's state name and current index are stored next to the
                        // scroll index; commit writes synchronously.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private boolean isNewBadHtml(String html) {
        // True for a non-null URI other than the last failed one; null gives false.
        return html != null && !html.equals(lastBadHtml);
    }

    private static String getEventName() {
        // Yields "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * A service PendingIntent for the play intent below; with flags 0, a distinct requestCode is
     * what keeps separate PendingIntents from being merged.
     */
    static PendingIntent createPlayPendingIntent(Context ctxt, Playlist listToPlay, int indexToPlay, String title, int requestCode) {
        return PendingIntent.getService(ctxt, requestCode, createPlayIntent(ctxt, listToPlay, indexToPlay, title), 0);
    }

    /**
     * Builds a play request for AudioService that names the playlist by its id and carries the
     * manager's action prefix, an optional non-empty title and a PendingIntent that loads the
     * saved playlist file, rather than the Playlist object itself.
     */
    private static Intent createPlayIntent(Context ctxt, Playlist listToPlay, int indexToPlay, String title) {
        Intent i = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, ctxt, AudioService.class);
        i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", indexToPlay);
        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (listToPlay != null) {
            i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", listToPlay.id);
        }

        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604923442_d89b57e798_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty()) {
            i.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        // Add an intent to load the playlist
        Intent loadIntent =
                Podcast_1604923442_d89b57e798_PlaylistManager.createLoadIntent(ctxt, "Podcast_1604923442_d89b57e798_playlist.json");

        PendingIntent playlistLoadIntent = PendingIntent.getService(
                ctxt,
                RequestCodes.next(),
                loadIntent,
                0);

        i.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);

        return i;
    }

    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;

        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    result = audioService.getShuffleMode();
                } else {
                    result = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    // Toggles the visibility of the current time text
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each run flips blinkVisible, so successive runs alternate between showing and hiding
            // the time text; nothing happens while the view is null.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Updates the seek bar and time text once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (progressSeekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 still goes to the seek bar, but the time text shows 0:00
                    // instead of a formatted value.
                    if (position != -1) {
                        progressSeekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        progressSeekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Reschedules itself one second later only while the service plays, so the
                    // updates stop on pause or stop.
                    if (audioService.isPlaying()) {
                        progressSeekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to WeakBinder and the service is read from its reference.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            audioServiceBound = true;

            if(playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();

                // A service with an empty list counts as having none and is given this activity's
                // playlist. When its list is the same playlist, the activity adopts the service's
                // instance, so the list on screen and the service share one object.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        // Find the adapter for the recycler view
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // The audio service has no playlist
                    audioService.setPlaylist(playlist);

                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }

                // Build the cache refresh task (which needs the playlist,
                // audio cache service connection and the audio service connection).
                cacheRefreshTask = new CacheRefreshTask();

                if (cacheRefreshTask != null) {
                    cacheRefreshTask.execute();
                }

                // Check for auto-play
                if (pendingAutoPlayTrack >= 0) {
                    playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The menu is rebuilt so go to current track reflects the connected service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService still refers to the old service until
            // onDestroy or the next connection.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // audio_cache.dat is merged first and then this activity's own cache file is made
            // current, the same two steps onStart repeats when already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604923442_d89b57e798_cache.dat");

            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // Tell the view about the new cache
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                // The adapter gets the cache so rows can show download and play indicators; the
                // refresh below then fixes records that are out of date.
                adapter.setCache(audioCacheService);
            }

            // Build the cache refresh task (which needs the playlist,
            // audio cache service connection and the audio service connection).
            cacheRefreshTask = new CacheRefreshTask();
            if (cacheRefreshTask != null) {
                cacheRefreshTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheSource = null;

            // Tell the view the cache is gone
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                // The adapter drops its cache so rows stop reading from a service that is gone.
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Creates the adapter the first time and afterwards swaps in the new playlist and, when bound,
     * the cache; then restores the saved scroll position and handles any pending auto-play.
     */
    private void updateAdapter() {
        if(recyclerView == null) {
            return;
        }
        if(recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604923442_d89b57e798));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        // Restore the activity UI state (after
        // building a new adapter).
        restoreScrollPosition();

        // Check for auto-play...
        if (playlist != null) {
            if (audioService !=  null) {
                if (pendingAutoPlayTrack >= 0) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Play starts when the service is stopped, or when it is paused on another
                    // playlist. Example: paused on this same list with pendingAutoPlayTrack 2
                    // gives shouldPlay false, and the request is dropped as the field is reset to
                    // -1.
                    boolean shouldPlay = audioService.isStopped();
                    if (!shouldPlay && audioService.isPaused()) {
                        // Paused on another playlist
                        shouldPlay = !isCurrentPlaylist;
                    }
                    if (shouldPlay) {
                        playTrack(pendingAutoPlayTrack);
                    }
                    pendingAutoPlayTrack = -1;
                } else if (autoPlayPending) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean shouldPlay = audioService.isStopped();

                    if (!shouldPlay && audioService.isPaused()) {
                        // Paused on another playlist
                        shouldPlay = !isCurrentPlaylist;
                    }

                    if (shouldPlay) {
                        playTrack(0);
                    }
                }

                // autoPlayPending is cleared only when the service is known; otherwise it waits
                // for audioConnection.
                autoPlayPending = false;
            }
        }
    }

    /**
     * Follow the same protocol as the audio flags: binding is set in onStart, bound in
     * cacheConnection, and both are cleared in onStop after unbinding.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBinding;
}
