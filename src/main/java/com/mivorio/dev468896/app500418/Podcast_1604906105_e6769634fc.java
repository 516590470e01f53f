/*
 * Shows a podcast episode list in a RecyclerView, plays episodes through a bound AudioService and
 * manages downloads through a bound AudioCacheService. onStart binds both services and registers
 * local broadcast receivers. When each service connects, its callback shares the activity's
 * Playlist with the player, starts a CacheSyncTask that reconciles cache records with files on
 * disk, and plays a track named by the launching intent. The playlist is built directly from
 * resource arrays or, when expandable, loaded, expanded and saved by the playlist manager service,
 * whose broadcasts replace the playlist and refresh the list. Context-menu group ids select the
 * download, stream, play, pause, stop, rewind, delete, ringtone and share actions, and onStop
 * saves the playlist and undoes the bindings and receivers.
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
import android.content.res.AssetFileDescriptor;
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

/**
 * Implements the adapter's two callbacks, so a long press on a row reaches onCreateItemContextMenu
 * and a tap reaches onItemClick, each with the row's position as the index.
 */
public class Podcast_1604906105_e6769634fc extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so one value serves every instance of this activity; while it is false, the download
     * and download-and-play entries are left out of the row context menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Consulted by isAdEnabled with the key "none" to decide whether ads are shown on this screen.
     */
    private static MivorioActivity.AdHelper adPolicy = new MivorioActivity.AdHelper();
    /**
     * Last text given to setTrackTitle. It is saved under "StatusText" and applied again in
     * onCreate, so an error message shown in the title survives recreation.
     */
    private String statusText;
    /**
     * Passed to ActivityUtils.getActivityTitle when the share text falls back to the activity's
     * title.
     */
    int selectedIndex = -1;
    /**
     * Written by applyColors whenever it receives an index other than -1.
     */
    private int trackIndex;
    /**
     * Pending ringtone request code (1 ringtone, 2 notification, 3 alarm), kept across the
     * permission dialogs and the system settings screen; -1 means nothing is pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Playlist row the pending ringtone request applies to. It is set and cleared together with
     * pendingRequestCode, and -1 means none.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int defaultFlags = -536870913;
    private int defaultFlagsAlt = -536870913;
    /**
     * Set when audioConnection connects. onStop unbinds only when this is true, so an unbind is
     * never attempted for a connection that did not complete.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so onStart and playTrackAt do not issue a second bind
     * while the first one is still connecting. onStop clears it.
     */
    private boolean serviceBindRequested = false;
    /**
     * Service instance taken from the WeakBinder on connect. It may be null if the weak reference
     * has already been cleared, which is why each use is null-checked.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Mirrors serviceBound for the cache service connection.
     */
    private boolean cacheBound;
    /**
     * Mirrors serviceBindRequested for the cache service, so the cache is started and bound at
     * most once per start.
     */
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * While false, context-menu group 1 (ringtone) does nothing.
     */
    private boolean canSetRingtone = false;
    /**
     * While false, context-menu group 2 (notification sound) does nothing.
     */
    private boolean canSetNotification = false;
    /**
     * While false, context-menu group 3 (alarm sound) does nothing.
     */
    private boolean canSetAlarm = false;
    /**
     * When true, every valid row's context menu ends with a share entry in group 4.
     */
    private boolean canShare = true;
    /**
     * Controls whether the options menu keeps the share action and shows it in the action bar.
     */
    private boolean showShareAction = true;
    /**
     * Most recently started sync task. onStop cancels the task held here, and its loops stop early
     * once isCancelled turns true.
     */
    private CacheSyncTask cacheSyncTask;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Root view of the track-info dialog (id 2). It is inflated in onCreateDialog and read in
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info description. It is saved in onSaveInstanceState and
     * reapplied by a posted scrollTo when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The track-info texts below are filled by showTrackInfo, saved and restored with the instance
     * state, and turned into dialog sections in onPrepareDialog; an empty or null text hides its
     * section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. While set, it is saved under "GettingTrackInfo", so
     * the progress dialog and its fetch restart after recreation.
     */
    AudioItem pendingItem;
    /**
     * Background task fetching track info. Cancelling the progress dialog or destroying the
     * activity cancels it.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared by isNewBadHtml against a live stream's URI to decide whether to download stream
     * metadata. It is saved and restored under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist comes from the playlist manager (load or expand) rather than being
     * built directly. It drives the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshPlaylistView or the service connection plays track 0 once both a playlist
     * and the service exist, then clears the flag.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Phase of the time-label blink. The blink runnable applies it and then flips it.
     */
    private boolean timeVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * background callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" extra of a fresh launch. It is consumed once, either on
     * service connect or in refreshPlaylistView, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Links the activity to AudioService. On connect it decides whether the service's playlist or
     * the activity's own playlist wins, then starts a cache sync and any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is a WeakBinder, so get() can return null; the null check below then
            // skips all playlist work.
            Podcast_1604906105_e6769634fc.this.audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
            Podcast_1604906105_e6769634fc.this.serviceBound = true;
            if (Podcast_1604906105_e6769634fc.this.playlist != null && Podcast_1604906105_e6769634fc.this.audioService != null) {
                Playlist playlist = Podcast_1604906105_e6769634fc.this.audioService.getPlaylist();
                // If the service holds no playlist or an empty one, the activity's playlist is
                // installed, and the service gets player type 2 and autoplay.
                if (playlist == null || playlist.size() == 0) {
                    Podcast_1604906105_e6769634fc.this.audioService.setPlaylist(Podcast_1604906105_e6769634fc.this.playlist);
                    Podcast_1604906105_e6769634fc.this.audioService.playerType = 2;
                    Podcast_1604906105_e6769634fc.this.audioService.setAutoPlay(true);
                } else if (Podcast_1604906105_e6769634fc.this.playlist.isSamePlaylist(playlist)) {
                    Podcast_1604906105_e6769634fc.this.playlist = playlist;
                    Podcast_1604906105_e6769634fc.this.audioService.playerType = 2;
                    Podcast_1604906105_e6769634fc.this.audioService.setAutoPlay(true);
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
                // The sync runs again now because the task can mark the service's current item as
                // playing, streaming or paused only once audioService is known.
                Podcast_1604906105_e6769634fc.this.cacheSyncTask = new CacheSyncTask();
                if (Podcast_1604906105_e6769634fc.this.cacheSyncTask != null) {
                    Podcast_1604906105_e6769634fc.this.cacheSyncTask.execute(new Void[0]);
                }
                // An explicit track takes precedence over autoPlayPending, and both are cleared so
                // the autoplay happens once. For example, a launch with AutoPlayTrack=3 calls
                // playTrackAt(3) here and leaves autoPlayTrack at -1.
                if (Podcast_1604906105_e6769634fc.this.autoPlayTrack >= 0) {
                    Podcast_1604906105_e6769634fc.this.playTrackAt(Podcast_1604906105_e6769634fc.this.autoPlayTrack);
                    Podcast_1604906105_e6769634fc.this.autoPlayTrack = -1;
                    Podcast_1604906105_e6769634fc.this.autoPlayPending = false;
                } else if (Podcast_1604906105_e6769634fc.this.autoPlayPending) {
                    Podcast_1604906105_e6769634fc.this.playTrackAt(0);
                    Podcast_1604906105_e6769634fc.this.autoPlayPending = false;
                }
            }
            // Rebuilding the menu recomputes the visibility of the go-to-current-track item, which
            // needs the service.
            Podcast_1604906105_e6769634fc.this.supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            Podcast_1604906105_e6769634fc.this.serviceBound = false;
        }
    };
    /**
     * Links the activity to AudioCacheService. On connect it points the service at this screen's
     * cache file, hands the service to the adapter, and starts a cache sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Podcast_1604906105_e6769634fc.this.audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
            Podcast_1604906105_e6769634fc.this.cacheBound = true;
            // The same mergeAndDelete and setCurrentFile pair runs in onStart when the service is
            // still bound, so both paths leave the service on this activity's file before status
            // is read.
            Podcast_1604906105_e6769634fc.this.audioCacheService.mergeAndDelete("audio_cache.dat");
            Podcast_1604906105_e6769634fc.this.audioCacheService.setCurrentFile("Podcast_1604906105_e6769634fc_cache.dat");
            // Autoplay is re-enabled on the player only when it is already playing this playlist.
            if (Podcast_1604906105_e6769634fc.this.audioService != null && Podcast_1604906105_e6769634fc.this.playlist != null
                    && Podcast_1604906105_e6769634fc.this.playlist.isSamePlaylist(Podcast_1604906105_e6769634fc.this.audioService.getPlaylist())) {
                Podcast_1604906105_e6769634fc.this.audioService.setAutoPlay(true);
            }
            // Gives the adapter the cache service so rows can show download status.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(Podcast_1604906105_e6769634fc.this.audioCacheService);
            }
            Podcast_1604906105_e6769634fc.this.cacheSyncTask = new CacheSyncTask();
            if (Podcast_1604906105_e6769634fc.this.cacheSyncTask != null) {
                Podcast_1604906105_e6769634fc.this.cacheSyncTask.execute(new Void[0]);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // The cache service reference itself stays set; only the adapter's cache and
            // audioSource are cleared.
            Podcast_1604906105_e6769634fc.this.cacheBound = false;
            Podcast_1604906105_e6769634fc.this.audioSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
    private Playlist playlist;
    private CacheSnapshot audioSource;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    boolean showingTrackInfo;
    /**
     * The text views below are looked up lazily. Setting a reference to null forces a fresh
     * findViewById on the next use.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Each tick applies timeVisible to the current-time label and then inverts it, so the label
     * alternates between hidden and shown. Because timeVisible starts false, the first tick hides
     * the label.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1604906105_e6769634fc.this.currentTimeView != null) {
                if (Podcast_1604906105_e6769634fc.this.timeVisible) {
                    Podcast_1604906105_e6769634fc.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Podcast_1604906105_e6769634fc.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Podcast_1604906105_e6769634fc.this.timeVisible = !Podcast_1604906105_e6769634fc.this.timeVisible;
            }
        }
    });
    /**
     * Copies the player position to the seek bar and time label. A position of -1 means none and
     * is shown as "0:00". The runnable reposts itself every 1000 ms only while the service is
     * playing, so the loop ends by itself on pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (Podcast_1604906105_e6769634fc.this.audioService != null && Podcast_1604906105_e6769634fc.this.seekBar != null) {
                int position = Podcast_1604906105_e6769634fc.this.audioService.getPosition();
                if (position != -1) {
                    Podcast_1604906105_e6769634fc.this.seekBar.setProgress(position);
                    Podcast_1604906105_e6769634fc.this.setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                } else {
                    Podcast_1604906105_e6769634fc.this.seekBar.setProgress(position);
                    Podcast_1604906105_e6769634fc.this.setCurrentTimeText("0:00");
                }
                if (Podcast_1604906105_e6769634fc.this.audioService.isPlaying()) {
                    Podcast_1604906105_e6769634fc.this.seekBar.postDelayed(Podcast_1604906105_e6769634fc.this.progressRunnable, 1000L);
                }
            }
        }
    };
    /**
     * Refresh item, whose action view is expanded as the busy indicator while a playlist expansion
     * runs.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when the spinner must be started once the refresh item exists. It is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists and
     * saved as "NeedRefreshAction".
     */
    private boolean needsRefresh;

    /**
     * PendingIntent matching ignores extras, so the caller's distinct request code keeps this
     * track's play intent separate from those created for other tracks.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, playlist, index, title), 0);
    }

    @Override
    protected final void applyColors(int index, int flags) {
        if (index != -1) {
            this.trackIndex = index;
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int i) {
        if (this.playlist != null && this.playlist.isValidIndex(i)) {
            AudioItem item = this.playlist.getItem(i);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                // This branch covers remote items that are not downloaded yet. Local files, assets
                // and downloaded items take the else branch, which reads the playlist's recorded
                // state instead of asking the service.
                if (item != null && item.isRemote() && !item.isLocalFile() && !this.audioCacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        // Download is offered only while the status is none of QUEUED,
                        // DOWNLOADING, DOWNLOADED or PLAYING. The download-and-play entry is also
                        // hidden while the row is STREAMING.
                        boolean canDownload = false;
                        if (this.audioCacheService != null) {
                            CacheItem.CacheStatus status = this.audioCacheService.getStatus(item.uri);
                            canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (this.audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                contextMenu.add(11, i, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, i, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the download is actually running.
                    if (this.audioCacheService != null
                            && this.audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        contextMenu.add(13, i, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing; a QUEUED item, for example, still shows Stream.
                    boolean canStream = false;
                    if (this.audioCacheService != null) {
                        CacheItem.CacheStatus status = this.audioCacheService.getStatus(item.uri);
                        canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        contextMenu.add(14, i, 0, R.string.audio_context_menu_stream);
                    }
                    // A row counts as current only if the service holds this same playlist and the
                    // row is that playlist's current index.
                    boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(i);
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(16, i, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for a playing or paused current row, and Rewind appears when
                    // the service position is past 0. For any other row, Rewind depends on the
                    // position the cache service remembers for that URI.
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, i, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // This branch reads the state recorded on the playlist rather than asking the
                    // service.
                    boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(i);
                    AudioService.PlaybackState state = this.playlist.state;
                    // Play is hidden only when the row is current and Playing. For example, a
                    // paused current row shows Play, Stop and, if its position is past 0, Rewind.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        contextMenu.add(15, i, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            contextMenu.add(16, i, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            contextMenu.add(17, i, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getPosition(item.uri) > 0) {
                        contextMenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only when the cache service reports the URI as cached.
                    if (item != null && this.audioCacheService.isCached(item.uri)) {
                        contextMenu.add(19, i, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added whether or not the cache service is bound.
            if (this.canShare) {
                contextMenu.add(4, i, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // Class names come from the string-array resource activity_000_classes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * 67108864 is FLAG_ACTIVITY_CLEAR_TOP. The playlist travels through the static
     * setCurrentPlaylist, not the intent, and the episode screen reads TRACK_INDEX against it. The
     * intent is handed to the interstitial call instead of being started here.
     */
    @Override
    public final void onItemClick(int i) {
        // Negative positions are ignored, so no episode screen opens for a row without a valid
        // position.
        if (i < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604906105_e6769634fc_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", i);
        Podcast_1604906105_e6769634fc_PlaylistManager.setCurrentPlaylist(this.playlist);
        // The episode screen is started by the IntentLauncher after the interstitial step rather
        // than directly here.
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads are enabled or disabled by the static adPolicy.
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Collapses the spinner and clears the deferred flag, so a later onCreateOptionsMenu does not
     * restart it.
     */
    private void stopProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.refreshInProgress = false;
    }

    /**
     * Expands the refresh item's action view as a busy indicator. refreshInProgress ends true only
     * when the start had to be deferred, and onCreateOptionsMenu calls this again once the item
     * exists.
     */
    private void startProgress() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            // The menu item does not exist yet; start once the options menu is created.
            pending = true;
        }
        this.refreshInProgress = pending;
    }

    /**
     * Records the request, then either performs it at once if storage writing is already granted,
     * or obtains the permission first. The system result then arrives in
     * onRequestPermissionsResult under the same request code. Codes 1, 2 and 3 map to ringtone
     * types 1, 2 and 4.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        // A result other than 0 (PERMISSION_GRANTED) means the permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // showConfirmDialog passes this listener to both buttons, so the code in
                        // which distinguishes them: -1 is the positive button and -2 the negative.
                        // Any answer other than positive drops the request.
                        switch (which) {
                            case -2:
                                Podcast_1604906105_e6769634fc.this.pendingRequestCode = -1;
                                Podcast_1604906105_e6769634fc.this.pendingTrackIndex = -1;
                                return;
                            case -1:
                                // Reads the stored field, so the request code comes from the
                                // pending state that the dialog was opened for.
                                ActivityCompat.requestPermissions(Podcast_1604906105_e6769634fc.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        Podcast_1604906105_e6769634fc.this.pendingRequestCode);
                                return;
                            default:
                                Podcast_1604906105_e6769634fc.this.pendingRequestCode = -1;
                                Podcast_1604906105_e6769634fc.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1604906105_e6769634fc.this.pendingRequestCode = -1;
                        Podcast_1604906105_e6769634fc.this.pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Permission is already held, so the ringtone is set directly, with request codes 1, 2
            // and 3 turned into types 1, 2 and 4, and the pending state cleared.
            switch (requestCode) {
                case 1:
                    setAsRingtone(trackIndex, 1);
                    break;
                case 2:
                    setAsRingtone(trackIndex, 2);
                    break;
                case 3:
                    setAsRingtone(trackIndex, 4);
                    break;
                default:
                    break;
            }
            this.pendingRequestCode = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Used when the app may not write system settings. After the user confirms, it opens the
     * system's per-app write-settings screen with request code 50, and onActivityResult resumes
     * with the stored request.
     */
    private void requestSettingsPermission(int requestCode, int trackIndex) {
        this.pendingRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case -2:
                        Podcast_1604906105_e6769634fc.this.pendingRequestCode = -1;
                        Podcast_1604906105_e6769634fc.this.pendingTrackIndex = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package URI makes the settings screen open on this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        Podcast_1604906105_e6769634fc.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Podcast_1604906105_e6769634fc.this.pendingRequestCode = -1;
                        Podcast_1604906105_e6769634fc.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Podcast_1604906105_e6769634fc.this.pendingRequestCode = -1;
                Podcast_1604906105_e6769634fc.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream, and, for a ringtone, that the device has a phone radio.
     * It then leaves the work to SetRingtoneService. Each failed check shows a toast and returns.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        AudioItem audioItem;
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Every branch inside returns, so this toast is reached only when storage is not mounted.
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * False for null input. For example, with lastBadHtml null, any non-null URI returns true.
     */
    private boolean isNewBadHtml(String str) {
        return str != null && !str.equals(this.lastBadHtml);
    }

    /**
     * Needs a non-null service and a non-empty file name before asking whether the file at the
     * service's path exists on disk.
     */
    private boolean hasCachedFile(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Called from fetch callbacks, so it clears the pending task and item first, and a later
     * cancel then no longer targets a finished task. The dialog work is posted to the UI thread:
     * it removes the progress dialog (3), fills the track-info fields, and shows dialog 2, whose
     * onPrepareDialog renders them.
     */
    private void showTrackInfo(final AudioItem audioItem, final DownloadResult downloadResult) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Podcast_1604906105_e6769634fc.this.removeDialog(3);
                    // Null or the shared empty() result (compared by reference) gives the plain
                    // title with no stream details.
                    if (downloadResult == null || downloadResult == DownloadResult.empty()) {
                        Podcast_1604906105_e6769634fc.this.trackInfoTitle = audioItem.title;
                        Podcast_1604906105_e6769634fc.this.trackInfoShoutcast = "";
                    } else {
                        // The song title follows the episode title after a blank line only when it
                        // is non-empty. For example, an episode "A" with song "B" becomes "A", two
                        // line separators, "B". The stream text lists online status, current and
                        // unique listeners, peak, maximum and bitrate, one per line.
                        String property = System.getProperty("line.separator");
                        Podcast_1604906105_e6769634fc.this.trackInfoTitle = downloadResult.getSongTitle().length() > 0
                                ? audioItem.title + property + property + downloadResult.getSongTitle() : audioItem.title;
                        Podcast_1604906105_e6769634fc.this.trackInfoShoutcast = Podcast_1604906105_e6769634fc.this.getString(downloadResult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + property + Podcast_1604906105_e6769634fc.this.getString(R.string.metadata_current_listeners, Integer.valueOf(downloadResult.currentListeners), Integer.valueOf(downloadResult.uniqueListeners))
                                + property + Podcast_1604906105_e6769634fc.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(downloadResult.peakListeners))
                                + property + Podcast_1604906105_e6769634fc.this.getString(R.string.metadata_max_listeners, Integer.valueOf(downloadResult.maxListeners))
                                + property + Podcast_1604906105_e6769634fc.this.getString(R.string.metadata_bitrate, Integer.valueOf(downloadResult.bitrate));
                    }
                    // This path sets no artist, album or year, so onPrepareDialog hides those
                    // three sections; the scroll position restarts at the top.
                    Podcast_1604906105_e6769634fc.this.trackInfoArtist = "";
                    Podcast_1604906105_e6769634fc.this.trackInfoAlbum = "";
                    Podcast_1604906105_e6769634fc.this.trackInfoYear = "";
                    Podcast_1604906105_e6769634fc.this.trackInfoDescription = audioItem.description;
                    Podcast_1604906105_e6769634fc.this.trackInfoScrollY = 0;
                    Podcast_1604906105_e6769634fc.this.showingTrackInfo = true;
                    Podcast_1604906105_e6769634fc.this.showDialog(2);
                    Podcast_1604906105_e6769634fc.this.isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Installs a freshly loaded playlist into the service, carrying over the service's current
     * track and state when the service plays an equivalent list. It returns without touching the
     * service when the service's playlist neither matches the activity's playlist nor is the same
     * as the loaded one.
     */
    private void syncPlaylistWithService(Playlist loaded) {
        if (this.audioService != null && loaded != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.matches(this.playlist)) {
                    if (!current.isSamePlaylist(loaded)) {
                        return;
                    }
                    // The service's index is trusted only if the loaded list has the same item
                    // there. Otherwise the service's current item is searched for, first as an
                    // item and then by URI. For example, if a new episode is inserted at the top,
                    // the old index 4 now holds a different item, and the search finds it at 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(loaded.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 from a failed search leaves the loaded playlist's current
                    // index as it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service had a playlist, including when
                // the index transfer was skipped.
                loaded.state = this.audioService.getState();
            }
            this.audioService.setPlaylist(loaded);
            this.audioService.playerType = 2;
        }
    }

    /**
     * statusText is recorded even when the view cannot be found, so it is still saved and
     * restored.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Moves the playlist cursor to i and, when the adapter yields an item and the service exists,
     * sends the play action with the track index. Without the service only the cursor changes. The
     * service is bound afterwards if it is not bound yet.
     */
    private void playTrackAt(int i) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(i);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(i);
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setAutoPlay(true);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", i);
            if (this.audioCacheService != null) {
                int savedPosition = this.audioCacheService.getPosition(audioItem.uri);
                // A remembered position of 0 or more is sent as SEEK_TO, so playback resumes
                // there. Rewind stores 0, which makes the next play start from the beginning.
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // The title view is dropped so the next setTrackTitle looks it up again.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBindRequested = true;
                bindService(intent, this.audioConnection, 1);
            }
        }
    }

    private String getRingtoneTypeLabel(int i) {
        // Callers pass only 1, 2 or 4; any other value throws IllegalArgumentException.
        switch (i) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(i));
        }
    }

    private static String getEventName() {
        // Produces "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Publishes an empty manual playlist shell through setCurrentPlaylist and asks the manager's
     * EXPAND action to fill it from four resource arrays, then save it to the JSON file. The
     * outcome arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both stop the
     * spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604906105_e6769634fc_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Podcast_1604906105_e6769634fc/podcast_playlist_123";
        builder.source = Playlist.PlaylistSource.MANUAL;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc_Episode";
        Podcast_1604906105_e6769634fc_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604906105_e6769634fc_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604906105_e6769634fc_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604906105_e6769634fc_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604906105_e6769634fc_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604906105_e6769634fc_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    /**
     * Creates the adapter on the first call and later only swaps in the current playlist and any
     * bound cache. It then restores the saved scroll row and performs a pending autoplay once both
     * the playlist and the service exist.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, this.playlist, this.audioCacheService,
                    R.layout.podcast_list_row_podcast_1604906105_e6769634fc));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
                if (this.audioCacheService != null) {
                    adapter.setCache(this.audioCacheService);
                }
            }
        }
        restoreScrollPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so the condition reads "service stopped, or paused on
                // a different playlist". For example, with the service paused on this playlist,
                // nothing plays, but autoPlayTrack is still reset below.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrent) {
                    playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isCurrent) {
                    playTrackAt(0);
                }
            }
            // Reached after either autoplay branch, so a pending request is consumed even when
            // playback was not started.
            this.autoPlayPending = false;
        }
    }

    /**
     * Supplies the shuffle mode applied to playlists built in onCreate and expandPlaylist and to
     * playlists adopted from the manager.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void restoreScrollPosition() {
        // Reads "listIndex" from this activity's private preferences; it defaults to row 0.
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first completely visible row, or 0 when no row is fully visible and the layout
     * manager returns -1. With a playlist, it also stores the state name and current track. commit
     * writes synchronously before the method returns.
     */
    private void saveScrollState() {
        if (this.layoutManager != null) {
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before Android M the permission is granted at install time, so true is returned; from M
        // on, the user's grant is read from Settings.System.canWrite.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // A missing TelephonyManager counts as having phone service; only phone type 0
        // (PHONE_TYPE_NONE) counts as no radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 50 is the return from the write-settings screen. The grant is re-read with
        // canWriteSettings rather than taken from resultCode, and the stored request then
        // continues to the storage permission step or is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    requestStoragePermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    // Evaluated but not used.
                    getEventName();
                    getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                    return;
                }
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    this.pendingItem = item;
                    showDialog(3);
                }
            }
            return true;
        }
        boolean trackEvent = false;
        switch (groupId) {
            case 1:
                if (this.canSetRingtone) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, itemId);
                    } else {
                        requestSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (this.canSetNotification) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, itemId);
                    } else {
                        requestSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (this.canSetAlarm) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, itemId);
                    } else {
                        requestSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (this.canShare) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            String text = describeTrack(item);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    // Live streams and non-remote items are skipped. The play intent given to the
                    // cache service starts playback of this row once the download finishes.
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        PendingIntent playIntent = buildPlayPendingIntent(this, this.playlist, itemId, item.title, requestCode);
                        if (playIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.uri, false, true, playIntent);
                            } else {
                                // When the cache service is not bound, the same request is sent as
                                // a start intent, so the download still happens.
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            trackEvent = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // A plain download without autoplay, sent by intent when the cache service
                        // is not bound.
                        if (this.audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            this.audioCacheService.download(item.uri, false);
                        }
                    }
                }
                break;
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrackAt(itemId);
                trackEvent = true;
                break;
            case 16:
                // Pause and stop act only on the row the service is currently playing from this
                // playlist; other rows are ignored.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setAutoPlay(true);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 2;
                    this.audioService.setAutoPlay(true);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean rewound = false;
                    // For the current row, the player seeks to 0 and the remembered position is
                    // zeroed. For another row, only the remembered position is zeroed, so
                    // playTrackAt later sends SEEK_TO 0.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 2;
                        this.audioService.setAutoPlay(true);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(itemId), 0);
                        }
                        rewound = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setPosition(this.playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                    // Rows are redrawn only when a position actually changed.
                    if (rewound) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        // Without a bound cache service, the delete is sent as a start intent
                        // instead.
                        if (this.audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        } else {
                            this.audioCacheService.delete(item.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        if (trackEvent) {
            // Evaluated but not used.
            getEventName();
            getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604906105_e6769634fc_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean restoringTrackInfo;
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            // A track-info fetch that was in flight also counts as restoring track info, which
            // changes the load age passed below.
            this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // Read only on a fresh launch, so recreation after rotation does not replay the autoplay.
        if ((intent != null) && (bundle == null)) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        if (!Podcast_1604906105_e6769634fc_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906105_e6769634fc_track_types,
                    R.array.Podcast_1604906105_e6769634fc_track_files);
            if (this.playlistExpandable) {
                this.needsRefresh = true;
                // 86400000 ms is 24 hours. While the track-info dialog is shown or being restored,
                // 0 is passed instead.
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Non-expandable playlists are built in place from the four track arrays, so no
                // manager round trip or refresh item is needed.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604906105_e6769634fc/podcast_playlist_123";
                Playlist.PlaylistExpander expander = builder.addTracks(this,
                        R.array.Podcast_1604906105_e6769634fc_track_files,
                        R.array.Podcast_1604906105_e6769634fc_track_titles,
                        R.array.Podcast_1604906105_e6769634fc_track_descriptions,
                        R.array.Podcast_1604906105_e6769634fc_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc_Episode";
                this.playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            if (bundle == null) {
                // After recreation the flags come from the saved bundle; on a fresh launch they
                // are recomputed from the arrays.
                this.needsRefresh = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast_1604906105_e6769634fc_track_types,
                        R.array.Podcast_1604906105_e6769634fc_track_files);
            }
            // Restarts the spinner for an expansion that is still running.
            if (Podcast_1604906105_e6769634fc_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        switch (i) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Podcast_1604906105_e6769634fc.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Podcast_1604906105_e6769634fc.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and clears the pending state.
                // Nothing happens when no task is recorded.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Podcast_1604906105_e6769634fc.this.pendingTask != null) {
                            Podcast_1604906105_e6769634fc.this.pendingTask.cancel(true);
                            Podcast_1604906105_e6769634fc.this.pendingTask = null;
                            Podcast_1604906105_e6769634fc.this.pendingItem = null;
                            Podcast_1604906105_e6769634fc.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareAction) {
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
        if (this.needsRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                startProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public void onDestroy() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Opens the episode screen for the service's current track, without the interstitial
            // step used by onItemClick. A toast is shown when this playlist is not the one
            // playing.
            case R.id.goto_current_track: {
                Intent intent = null;
                if (this.playlist != null && this.audioService != null) {
                    boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentIndex = this.playlist.getCurrentIndex();
                    if (isCurrent && currentIndex != -1) {
                        intent = new Intent(this, Podcast_1604906105_e6769634fc_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        Podcast_1604906105_e6769634fc_PlaylistManager.setCurrentPlaylist(this.playlist);
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll row is saved first, so restoreScrollPosition returns to it after the
                // expansion redraws the list.
                saveScrollState();
                expandPlaylist();
                // Evaluated but not used.
                getEventName();
                getString(R.string.Podcast_1604906105_e6769634fc_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.share: {
                String text = "";
                // Prefers live data from a prepared service: "listening to" with the now-playing
                // text, then the current URI. Otherwise the playlist's current item is used, and
                // as a last resort the activity title.
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = describeTrack(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex)) : text;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollState();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title falls back to the no-title string.
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0
                            ? this.trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so the saved offset is applied after the description text
                            // has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Podcast_1604906105_e6769634fc.this.trackInfoScrollY);
                                }
                            });
                        }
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
            }
        } else if (i == 3) {
            // Live streams use Downloader when their URI passes isNewBadHtml, and otherwise go
            // straight to plain info; assets use AssetInfoTask; everything else uses
            // MetadataLoadTask. Each path ends in showTrackInfo, which removes this dialog.
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        Downloader.DownloadListener2 liveCallback = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult downloadResult) {
                                Podcast_1604906105_e6769634fc.this.showTrackInfo(audioItem, downloadResult);
                            }
                        };
                        Downloader downloader = new Downloader(liveCallback);
                        this.pendingTask = downloader;
                        downloader.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, DownloadResult.empty());
                    return;
                }
                this.pendingItem = audioItem;
                MetadataListener infoCallback = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo trackInfo) {
                        Podcast_1604906105_e6769634fc.this.showTrackInfo(audioItem, DownloadResult.empty());
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallback);
                    this.pendingTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // For example, folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3"; a
                        // null or empty folder uses the URI alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1604906105_e6769634fc.this.showTrackInfo(audioItem, DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask metadataLoadTask = new MetadataLoadTask(infoCallback);
                this.pendingTask = metadataLoadTask;
                metadataLoadTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, for instance after a restore without one, the progress dialog
            // is removed on the next loop pass.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Podcast_1604906105_e6769634fc.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            boolean visible = false;
            if (this.playlist != null && this.audioService != null) {
                boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                if (isCurrent && currentIndex != -1) {
                    visible = true;
                }
            }
            gotoItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsRingtone(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: a state of EXPANDED triggers a new expansion,
        // and SAVED reloads the file with the 24-hour limit.
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604906105_e6769634fc_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needsRefresh);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioConnection, 1);
        }
        if (!this.cacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it outlives the unbind in onStop
            // until release decides. 65 is BIND_AUTO_CREATE | BIND_IMPORTANT.
            startService(cacheIntent);
            bindService(cacheIntent, this.cacheConnection, 65);
        } else if (this.cacheBound && this.audioCacheService != null) {
            this.audioCacheService.mergeAndDelete("audio_cache.dat");
            this.audioCacheService.setCurrentFile("Podcast_1604906105_e6769634fc_cache.dat");
        }
        if (this.audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new AudioCacheServiceReceiver();
            if (this.audioCacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * Teardown order matters. The adapter is detached from the cache and release is called
     * while audioCacheService is still set, then the cache service is unbound.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only when the manager is not already saving or expanding it, so a
        // save does not overlap that work.
        if (this.playlistExpandable && !Podcast_1604906105_e6769634fc_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Stops a running sync before its services are unbound.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBindRequested = false;
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, this.audioCacheService);
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
            this.audioCacheService = null;
        }
        if (this.audioCacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // View references are dropped so they are looked up again after a restart, and the spinner
        // is collapsed.
        this.trackTitleView = null;
        this.seekBar = null;
        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The playlist itself is passed through setCurrentPlaylist. Only the file name goes in the
     * intent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.action.SAVE", null, this, Podcast_1604906105_e6769634fc_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906105_e6769634fc_playlist.json");
        // Publishing the playlist before starting the service ensures it is in place when the SAVE
        // action runs.
        Podcast_1604906105_e6769634fc_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Builds the PLAY intent with the track index, player type 2, the playlist id, the manager's
     * action prefix and an optional non-empty title. It also adds a PendingIntent that asks the
     * manager to load the saved playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist2, int i, String str) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", i);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist2 != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist2.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604906105_e6769634fc_PlaylistManager.getActionPrefix());
        if (str != null && !str.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", str);
        }
        Intent loadIntent = Podcast_1604906105_e6769634fc_PlaylistManager.createLoadIntent(context, "Podcast_1604906105_e6769634fc_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Returns "listening to" with the title, then a parenthesised list of the non-empty artist,
     * album and formatted date, then a space and the URI. For example, title "Ep 1" with artist
     * "Host" and no album or date gives "Ep 1 (Host) " followed by the URI. Without a title only
     * the URI is used, and with neither the inner text is empty.
     */
    private String describeTrack(AudioItem audioItem) {
        String str = "";
        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            str = audioItem.title;
            boolean hasDate = false;
            boolean hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
            boolean hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
            if (audioItem.date != null && audioItem.date.length() > 0) {
                hasDate = true;
            }
            if (hasArtist || hasAlbum || hasDate) {
                str = str + " (";
                if (hasArtist) {
                    str = str + audioItem.artist;
                    if (hasAlbum) {
                        str = str + ", " + audioItem.album;
                    }
                    if (hasDate) {
                        str = str + ", " + DateUtils.formatDateTime(this, DateParser.parse(audioItem.date).getTime(), 524304);
                    }
                } else if (hasAlbum) {
                    str = str + audioItem.album;
                    if (hasDate) {
                        str = str + ", " + DateUtils.formatDateTime(this, DateParser.parse(audioItem.date).getTime(), 524304);
                    }
                } else if (hasDate) {
                    str = str + DateUtils.formatDateTime(this, DateParser.parse(audioItem.date).getTime(), 524304);
                }
                str = str + ")";
            }
            if (str.length() > 0) {
                str = str + " ";
            }
            str = str + audioItem.uri;
        } else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            str = audioItem.uri;
        }
        return getString(R.string.listening_to, str);
    }

    /**
     * Asks the manager to load the saved JSON, subject to the given maximum age. It answers with
     * PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.action.LOAD", null, this, Podcast_1604906105_e6769634fc_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604906105_e6769634fc_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Applies the mode to the service and the playlist and persists it under "REPEAT_MODE". A
     * single toast is reused, so rapid changes replace its text rather than queue more toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String str) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (str != null && str.length() > 0 && str != null && str.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(str);
                this.toast.show();
            }
        }
    }

    /**
     * The same click listener serves both buttons, and the cancel listener covers back and outside
     * touches, so every way of leaving the dialog reaches one of them.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * LOADED and EXPANDED adopt the manager's playlist, reset repeat to OFF, sync it with the
     * service and redraw the list; LOADED also saves it. NOT_LOADED falls back to an expansion,
     * and ERROR with ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service exists and holds
                // either no playlist or one the same as the old playlist. For example, a service
                // with a null playlist gives true.
                boolean updateService = !(Podcast_1604906105_e6769634fc.this.audioService == null
                        || Podcast_1604906105_e6769634fc.this.audioService.getPlaylist() != null
                        && !Podcast_1604906105_e6769634fc.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604906105_e6769634fc.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1604906105_e6769634fc.this.currentShuffleMode();
                Playlist loaded = Podcast_1604906105_e6769634fc_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Podcast_1604906105_e6769634fc.this.playlist = loaded;
                    Podcast_1604906105_e6769634fc.this.playlist.repeatMode = repeatMode;
                    Podcast_1604906105_e6769634fc.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604906105_e6769634fc.this.syncPlaylistWithService(Podcast_1604906105_e6769634fc.this.playlist);
                    Podcast_1604906105_e6769634fc.this.refreshPlaylistView();
                    Podcast_1604906105_e6769634fc.this.savePlaylist();
                    if (updateService) {
                        Podcast_1604906105_e6769634fc.this.audioService.setPlaylist(Podcast_1604906105_e6769634fc.this.playlist);
                        Podcast_1604906105_e6769634fc.this.audioService.playerType = 2;
                    }
                    Podcast_1604906105_e6769634fc.this.supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Podcast_1604906105_e6769634fc.this.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = !(Podcast_1604906105_e6769634fc.this.audioService == null
                        || Podcast_1604906105_e6769634fc.this.audioService.getPlaylist() != null
                        && !Podcast_1604906105_e6769634fc.this.audioService.getPlaylist().isSamePlaylist(Podcast_1604906105_e6769634fc.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Podcast_1604906105_e6769634fc.this.currentShuffleMode();
                Playlist loaded = Podcast_1604906105_e6769634fc_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Podcast_1604906105_e6769634fc.this.playlist = loaded;
                    Podcast_1604906105_e6769634fc.this.playlist.repeatMode = repeatMode;
                    Podcast_1604906105_e6769634fc.this.playlist.shuffleMode = shuffleMode;
                    Podcast_1604906105_e6769634fc.this.syncPlaylistWithService(Podcast_1604906105_e6769634fc.this.playlist);
                    Podcast_1604906105_e6769634fc.this.refreshPlaylistView();
                    if (updateService) {
                        Podcast_1604906105_e6769634fc.this.audioService.setPlaylist(Podcast_1604906105_e6769634fc.this.playlist);
                        Podcast_1604906105_e6769634fc.this.audioService.playerType = 2;
                    }
                    Podcast_1604906105_e6769634fc.this.supportInvalidateOptionsMenu();
                }
                Podcast_1604906105_e6769634fc.this.stopProgress();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604906105_e6769634fc.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // The status extra must be the exact name of a PlaylistStatus constant,
                    // because valueOf throws IllegalArgumentException on any other text.
                    PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Podcast_1604906105_e6769634fc.this.stopProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604906105_e6769634fc.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * STATUS_CHANGE redraws the rows. DELETED shows a toast only for URIs in this playlist. LOADED
     * for either cache file reruns the sync, and ERROR shows the service's message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && Podcast_1604906105_e6769634fc.this.playlist != null
                            && Podcast_1604906105_e6769634fc.this.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1604906105_e6769634fc.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    // Both the shared cache file and this activity's own file count, since onStart
                    // and the connect callback merge the first into the second.
                    if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604906105_e6769634fc_cache.dat"))) {
                        Podcast_1604906105_e6769634fc.this.cacheSyncTask = new CacheSyncTask();
                        if (Podcast_1604906105_e6769634fc.this.cacheSyncTask != null) {
                            Podcast_1604906105_e6769634fc.this.cacheSyncTask.execute(new Void[0]);
                        }
                        RecyclerView.Adapter adapter = Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Toast.makeText(Podcast_1604906105_e6769634fc.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && Podcast_1604906105_e6769634fc.this.playlist != null) {
                Podcast_1604906105_e6769634fc.this.playlist.indexOfUri(uri);
            }
        }
    }

    /**
     * Ignores every broadcast unless the service plays this playlist. It redraws on state changes,
     * moves the seek bar on position changes and shows an error message in the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Podcast_1604906105_e6769634fc.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while no seek bar reference is held.
                if (Podcast_1604906105_e6769634fc.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    Podcast_1604906105_e6769634fc.this.seekBar.setProgress(position);
                    Podcast_1604906105_e6769634fc.this.setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    Podcast_1604906105_e6769634fc.this.setTrackTitle(message);
                }
            }
        }
    }

    /** Reconciles the download cache state with the playlist in the background. */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Runs on the UI thread and redraws only when the background pass changed a record and
            // was not cancelled.
            if (!isCancelled() && changed.booleanValue() && Podcast_1604906105_e6769634fc.this.recyclerView != null) {
                RecyclerView.Adapter adapter = Podcast_1604906105_e6769634fc.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Boolean doInBackground(Void... voids) {
            // Takes the service references once at the start, so a disconnect during the loop does
            // not null them mid-pass.
            Playlist currentPlaylist = Podcast_1604906105_e6769634fc.this.playlist;
            boolean changed = false;
            final AudioCacheService cache = Podcast_1604906105_e6769634fc.this.audioCacheService;
            final AudioService audioService = Podcast_1604906105_e6769634fc.this.audioService;
            if (currentPlaylist != null && cache != null) {
                // These two StorageUtils flags gate the file checks and the resumption of queued
                // downloads below.
                boolean readable = StorageUtils.isCacheAllowed();
                boolean writable = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean isCurrentPlaylist = Podcast_1604906105_e6769634fc.this.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays a different playlist, an empty item is used, so no
                    // row matches as current.
                    AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = Podcast_1604906105_e6769634fc.this.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = Podcast_1604906105_e6769634fc.this.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A downloaded flag is cleared when storage is unreadable or the
                                // file is missing. A DOWNLOADED status without the flag is
                                // confirmed when the file exists and reset to NONE otherwise.
                                if (cacheItem.downloaded) {
                                    if (!(readable && Podcast_1604906105_e6769634fc.this.hasCachedFile(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (readable && Podcast_1604906105_e6769634fc.this.hasCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote, non-live items are handed back to the cache
                                // service to download.
                                if (writable && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row takes STREAMING, PLAYING or PAUSED from the service.
                            // When the service is neither playing nor paused, the row's status is
                            // left as it is.
                            if (isCurrentPlaylist && isCurrentItem) {
                                CacheItem.CacheStatus playStatus;
                                if (audioService.isPlaying()) {
                                    playStatus = audioService.isStreaming()
                                            ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING;
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    playStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(uri, playStatus);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the player, only the file checks run; play statuses are not touched.
                    int count = Podcast_1604906105_e6769634fc.this.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = Podcast_1604906105_e6769634fc.this.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (readable && Podcast_1604906105_e6769634fc.this.hasCachedFile(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (readable && Podcast_1604906105_e6769634fc.this.hasCachedFile(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (Podcast_1604906105_e6769634fc.this.playlist != null) {
                AudioCacheService service = cache;
            }
            return changed;
        }
    }
}
