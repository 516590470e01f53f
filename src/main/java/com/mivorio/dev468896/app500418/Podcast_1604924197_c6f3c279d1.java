/*
 * Shows one podcast's episode list in a RecyclerView and drives playback, downloads and ringtone
 * setting for it through two bound services. onCreate either builds the playlist straight from
 * resource arrays or asks the playlist manager service to load it; PlaylistManagerReceiver then
 * installs the loaded or expanded playlist, syncs it into the audio service and rebinds the
 * adapter. onStart binds the audio and cache services and registers four local broadcast
 * receivers, and onStop undoes them in a fixed order after saving the playlist. Once the cache
 * service is bound, CacheSyncTask reconciles each track's cache entry with storage and the player,
 * then refreshes the list. Context menu choices are routed by group id, and the track info dialog
 * is filled by a background fetch that reports back through prepareTrackInfo.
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
 * Implements the adapter's callbacks, so PlaylistAdapter2 calls onCreateItemContextMenu and
 * onItemClick with the tapped row's track index, and this activity's own onClick for the player
 * control views.
 */
public class Podcast_1604924197_c6f3c279d1 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog; GETTING_INFO_DIALOG is
     * the spinner shown while the info is fetched, TRACK_INFO_DIALOG the dialog that then shows
     * it.
     */
    protected static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_INFO_DIALOG = 3;
    /**
     * Gates the download entries of the item context menu; being static, one value is shared by
     * every instance of this activity.
     */
    private static boolean downloadEnabled = true;
    /**
     * Static, so one helper serves all instances; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * The list shown and played. It is replaced whole when the playlist manager reports a load or
     * an expansion, and by the service's own copy when the service already holds the same playlist
     * on connect.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot activeCacheItems;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last track index passed to applyColors other than -1.
     */
    private int resumeTrack;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The most recent reconcile task, kept so onStop can cancel it; each startCacheSync call puts
     * a new task here.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Set when a refresh spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu checks it to start the spinner then, and it is saved across recreation
     * under StartProgressWhenActionReady.
     */
    private boolean progressWhenReady;
    /**
     * True while the track info dialog is up, cleared by its OK button or by cancel. It is saved,
     * and a recreated activity that finds it set loads the playlist with a max age of 0 instead of
     * a day.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist comes from the manager service rather than being built in onCreate; it
     * controls the refresh action, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu runs, and kept null when the refresh item is removed from the
     * menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Index handed to ActivityUtils.getActivityTitle when a share label comes out empty; starts at
     * -1.
     */
    int shareTrackIndex = -1;
    /**
     * Replaced from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioReceiver;
    private AudioService audioService;
    /**
     * Gate context menu groups 1, 2 and 3 in onContextItemSelected; with these values those groups
     * only break out of the switch.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Adds the Share entry to every item context menu and lets group 4 build a share intent.
     */
    private boolean shareEnabled = true;
    /**
     * When true, the options menu keeps the share action and pins it to the toolbar; otherwise the
     * item is removed.
     */
    private boolean shareActionEnabled = true;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * The requested flag stops a second bind while one is still on its way; the bound flag marks a
     * live connection. onStop resets both together.
     */
    private boolean cacheBindRequested;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private int toolbarColor = -536870913;
    private int toolbarTextColor = -536870913;
    /**
     * On connect, points the service at this podcast's cache file, hands it to the adapter and
     * starts a reconcile; on disconnect, detaches the adapter from it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName comp, IBinder binder) {
            // The binder is a WeakBinder whose reference yields the service object itself, which
            // only works while the service runs in this process.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // Merges the entries of the shared audio_cache.dat first, then makes this podcast's
            // own cache file the current one; onStart repeats the same two calls when the service
            // is already bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924197_c6f3c279d1_cache.dat");
            shouldNotifyChanges();
            // If the audio service already holds this playlist, auto-play is switched on for it
            // now that the cache is available.
            if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter may have been built before the cache connected, so it is given the cache
            // here.
            final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            // Reconcile now, because the cache entries could not be checked before the service
            // existed.
            startCacheSync();
        }
        @Override
        public final void onServiceDisconnected(ComponentName comp) {
            // Both the bound flag and the snapshot are dropped, and the adapter is told to stop
            // reading from the cache.
            cacheBound = false;
            activeCacheItems = null;
            shouldNotifyChanges();
            final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };
    private boolean timeBlinkState = false;
    /**
     * The runnable flips currentTimeView between visible and invisible on each call, and does
     * nothing until setCurrentTime has found the view.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkState ? View.VISIBLE : View.INVISIBLE);
                timeBlinkState = !timeBlinkState;
            }
        }
    });
    /**
     * Pushes the player's position into the seek bar and time label, then posts itself again after
     * 1000 ms while the player is playing, so it ends on its own once playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int position = audioService.getPosition();
                    // A position of -1 is still given to the bar, but the label shows 0:00 instead
                    // of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTimeText(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604924197_c6f3c279d1.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar the runnable falls back to updatePlayerControls and does not
                // post itself again.
                updatePlayerControls();
            }
        }
    };
    // Pending task and track data for the track info progress dialog
    AudioItem pendingAudioItem;
    /**
     * Cancelled by the progress dialog's cancel listener and by onDestroy, and cleared when
     * results reach prepareTrackInfo.
     */
    TrackInfoTask pendingTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    // Data for track info alert
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view; onSaveInstanceState reads it live, and
     * onPrepareDialog scrolls back to it after the text is laid out. prepareTrackInfo sets it to 0
     * for each new item.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Which sound to set (menu types 1 ringtone, 2 notification, 3 alarm) and for which track
     * while a permission prompt or the settings screen is outstanding; both return to -1 when the
     * flow ends, whether granted, declined or cancelled.
     */
    private int pendingPermissionType = -1;
    private int pendingItemIndex = -1;
    /**
     * Last text put in the track title view, saved and restored so it survives recreation.
     */
    private String statusText;
    private LocalBroadcastManager broadcastManager;
    /**
     * Playback to start once the service is connected and the playlist is ready. autoPlayIndex
     * comes from the launching intent's AutoPlayTrack extra, -1 meaning none; autoPlayPending asks
     * for track 0 instead.
     */
    private boolean autoPlayPending;
    private int autoPlayIndex = -1;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * One toast reused for repeat-mode messages, so a new message replaces the text of the one
     * showing rather than queueing another.
     */
    private Toast toast = null;
    /**
     * Uri of the last live stream whose info fetch gave no result; volatile so a write from the
     * fetch callback is seen on other threads. Saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Gives the shuffle mode put on every playlist this activity builds or installs. The local
     * starts as SEQUENTIAL, so the fallback chain below runs only if that starting value is
     * changed.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    /**
     * Repeat mode stamped onto each freshly loaded or expanded playlist by
     * PlaylistManagerReceiver, replacing whatever the loaded copy held.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }
    /**
     * Collapsing the refresh item's action view ends the spinner, and clearing progressWhenReady
     * stops a later onCreateOptionsMenu from starting it again.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }
    /**
     * Expanding the refresh item's action view shows the spinner; when the item does not exist yet
     * the request is remembered instead.
     */
    private void showRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // The menu item isn't ready yet, so start the progress once it is
            pending = true;
        }
        progressWhenReady = pending;
    }
    /**
     * Starts the playlist manager service to rebuild the playlist from the resource arrays. The
     * template playlist is handed over through the static setCurrentPlaylist before startService, so it
     * is already in place when the intent arrives. The manager is asked to save the result to the
     * same JSON file that load and save use.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast_1604924197_c6f3c279d1_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        // The same id onCreate gives the playlist it builds from resources.
        playlistBuilder.id = "Podcast_1604924197_c6f3c279d1/podcast_playlist_159";
        playlistBuilder.source = Playlist.PlaylistSource.MANUAL;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1_Episode";
        Podcast_1604924197_c6f3c279d1_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        // The manager gets the four resource arrays by id, the JSON file name, and
        // SAVE_AFTER_EXPANDING so the expanded result is written to that file as well.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604924197_c6f3c279d1_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604924197_c6f3c279d1_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604924197_c6f3c279d1_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604924197_c6f3c279d1_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604924197_c6f3c279d1_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
        // PlaylistManagerReceiver, or until onStop.
        showRefreshProgress();
    }
    /**
     * Asks the manager to write the current playlist to the JSON file. The static slot is filled
     * before startService so the playlist is in place when the intent is handled; called from
     * onStop and after each load.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.action.SAVE",
                null, this, Podcast_1604924197_c6f3c279d1_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604924197_c6f3c279d1_playlist.json");
        Podcast_1604924197_c6f3c279d1_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * Starts a new reconcile task each time; the field holds only the newest, which is the one
     * onStop cancels.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }
    private static boolean updatePlayerControls() {
        return false;
    }
    private static boolean updateNowPlayingText() {
        return false;
    }
    /**
     * Returns true; onServiceConnected passes that result to setAutoPlay, and the other calls drop
     * it.
     */
    private static boolean shouldNotifyChanges() {
        return true;
    }
    private static boolean updateTitle() {
        return false;
    }
    /**
     * Lower-cases "Podcast" and appends "_event", giving "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }
    /**
     * Reconciles each playlist track's cache entry with storage and the player on a background
     * thread, returning whether any entry changed so onPostExecute can refresh the list.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Void... param) {
            // Both services are read into locals once, so the loop works against the same objects
            // even if a connection callback changes the fields midway.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924197_c6f3c279d1.this.audioService;
            boolean changed = false;
            if ((playlist != null) && (cache != null)) {
                // Storage state and streaming permission are checked once per run, not once per
                // track.
                final boolean mounted = StorageUtils.isStorageAvailable();
                final boolean canDownload = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // When the player holds another playlist, currentItem is a placeholder; every
                    // use of currentTrack below is paired with playlistPlaying.
                    final boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    final AudioItem currentItem = playlistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    final int trackCount = playlist.size();
                    // isCancelled is checked before each track so onStop's cancel ends the walk
                    // early.
                    for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean currentTrack = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                final CacheItem cacheItem = cache.getCacheItem(uri);
                                // A downloaded entry whose file is gone, or whose storage is not
                                // mounted, loses its downloaded flag.
                                if (cacheItem.downloaded) {
                                    if (!mounted || !cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (mounted && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                // Queued remote tracks that are not live streams start downloading
                                // when streaming is allowed. A PLAYING or STREAMING mark on any
                                // track other than the player's current one of this playlist
                                // becomes STOPPED.
                                final CacheItem.CacheStatus status = cacheItem.status;
                                if (canDownload && (status == CacheItem.CacheStatus.QUEUED)) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) {
                                    if (!playlistPlaying || !currentTrack) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track's status mirrors the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused; any other player state leaves it
                            // as it is.
                            if (playlistPlaying && currentTrack) {
                                if (audioService.isPlaying()) {
                                    cache.setStatus(uri, audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING : CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file checks run, and playback marks are
                    // left alone.
                    final int trackCount = playlist.size();
                    for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (cache.contains(uri)) {
                                final CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!mounted || !cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (mounted && cachedFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                final AudioCacheService service = cache;
            }
            return changed;
        }
        /**
         * Runs on the main thread; one full notifyDataSetChanged, since the task does not record
         * which rows changed. A cancelled task skips it.
         */
        @Override
        protected final void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed) {
                if (recyclerView != null) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        @Override
        protected final void onCancelled() {
        }
    }
    /**
     * On connect, takes the service's playlist if it holds this one, or gives the service this
     * playlist if it holds none, then starts a reconcile and any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName comp, IBinder binder) {
            // Same WeakBinder cast as the cache connection: the service object itself is read from
            // the binder.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            serviceBound = true;
            updatePlayerControls();
            if ((playlist != null) && (audioService != null)) {
                final Playlist activePlaylist = audioService.getPlaylist();
                // A service with a non-empty playlist keeps it. Only when that is this playlist
                // does the activity swap in the service's copy, so its current index and state
                // carry over to the list.
                if ((activePlaylist != null) && (activePlaylist.size() != 0)) {
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        playlist = activePlaylist;
                        // playerType 2 is the value every path in this class sets on the service
                        // and sends as PLAYER_TYPE.
                        audioService.playerType = 2;
                        audioService.setAutoPlay(shouldNotifyChanges());
                        shouldNotifyChanges();
                        final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(activePlaylist);
                        }
                    }
                } else {
                    // A missing or empty service playlist is replaced by this one.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(shouldNotifyChanges());
                }
                shouldNotifyChanges();
                startCacheSync();
                // An index from the launching intent wins over a plain pending auto-play, which
                // starts track 0; both are consumed here so setupAdapter does not start them
                // again.
                if (autoPlayIndex >= 0) {
                    Podcast_1604924197_c6f3c279d1.this.playTrackAt(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    Podcast_1604924197_c6f3c279d1.this.playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Go-to-current-track visibility depends on the service, so the options menu is
            // rebuilt.
            supportInvalidateOptionsMenu();
        }
        @Override
        public final void onServiceDisconnected(ComponentName comp) {
            // Only the flag drops; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * serviceBound marks a live connection and serviceBindRequested a bind started but not yet
     * answered; onStart binds only when both are false, and onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private int displayRotation = -1;
    private static String formatTimeText(final int millisecs) {
        return FormatUtils.formatMilliseconds(millisecs);
    }
    /**
     * Looks the view up on first use and keeps it; when the layout has no time_current view the
     * call does nothing.
     */
    private void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Created with the activity on the main thread, so runnables posted through it run there; the
     * track info callbacks use it to reach the dialogs.
     */
    private final Handler mainHandler = new Handler();
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Wraps the play intent in a service PendingIntent. With flags 0 an existing PendingIntent for
     * an equal intent would be returned with its old extras, so each call needs a distinct
     * requestCode, which callers take from RequestCodes.next().
     */
    static PendingIntent createPlayPendingIntent(final Context context, final Playlist playlist, final int trackIndex, final String trackTitle, final int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, trackTitle), 0);
    }
    /**
     * The PLAY intent names the playlist by id rather than carrying it, and adds the manager's
     * action prefix plus a PendingIntent that loads this podcast's JSON playlist file.
     */
    private static Intent createPlayIntent(final Context context, final Playlist playlist, final int trackIndex, final String trackTitle) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604924197_c6f3c279d1_PlaylistManager.getActionPrefix());
        // A null or empty title is left out instead of being sent as empty.
        if ((trackTitle != null) && !trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", trackTitle);
        }
        final Intent playlistLoadIntent = Podcast_1604924197_c6f3c279d1_PlaylistManager.createLoadIntent(context,
                "Podcast_1604924197_c6f3c279d1_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), playlistLoadIntent, 0));
        return intent;
    }
    /**
     * Builds the share text: the title, then album, artist and date in parentheses when present,
     * then the uri, all wrapped in the listening_to string. For title "Ep 1", artist "Ann", no
     * album or date and uri "e1.mp3", the inner label is "Ep 1 (Ann) e1.mp3". A null item gives an
     * empty inner label.
     */
    private String buildTrackLabel(final AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                final String album = item.album;
                final String artist = item.artist;
                final String year = item.date;
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        // The date string goes through DateParser and is shown as an abbreviated
                        // date formatted for this context.
                        if (hasYear) {
                            final Date date = DateParser.parse(year);
                            title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasArtist) {
                            title += artist;
                            if (hasYear) {
                                final Date date = DateParser.parse(year);
                                title = title + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (hasYear) {
                                final Date date = DateParser.parse(year);
                                title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title += ")";
                }
                // The title is non-empty on this branch, so the space before the uri is always
                // added.
                if (title.length() > 0) {
                    title += ' ';
                }
                title += item.uri;
                trackLabel = title;
            } else {
                // Without a title the label is the uri alone, or empty when there is no uri
                // either.
                final String filename = item.uri;
                if ((filename != null) && (filename.length() > 0)) {
                    trackLabel = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }
    /**
     * Asks the manager to load this podcast's JSON playlist, passing maxAgeMilliseconds as
     * MAX_AGE_MILLISECS: 86400000 (24 hours) from onRestart and usually from onCreate, 0 when
     * track info is showing or pending.
     */
    private void requestPlaylistLoad(final long maxAgeMilliseconds) {
        final Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.action.LOAD",
                null, this, Podcast_1604924197_c6f3c279d1_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604924197_c6f3c279d1_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }
    /**
     * Called by the fetch callbacks and the asset error path. The pending fields are cleared at
     * once, then on the main thread the spinner is removed and the info dialog is filled and
     * shown, scrolled to the top.
     */
    private void prepareTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingAudioItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(Podcast_1604924197_c6f3c279d1.GETTING_INFO_DIALOG);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }
    /**
     * Fills the dialog fields. With a non-empty fetch result the title gains the stream's song
     * title after a blank line, and the status text lists online state, current and unique
     * listeners, peak, max and bitrate, one per line. Otherwise only title and description are
     * set.
     */
    private void setTrackInfo(final AudioItem item, final DownloadResult result) {
        String metaData;
        // The empty result is compared by reference with DownloadResult.empty(), so only that
        // shared instance counts as empty.
        if ((result != null) && (result != DownloadResult.empty())) {
            final String crlf = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + crlf + crlf + result.getSongTitle() : item.title;
            // A nonzero online value selects the online text.
            metaData = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + crlf
                    + getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + crlf
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + crlf
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + crlf
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            metaData = "";
        }
        // Artist, album and year are cleared on every call, so onPrepareDialog hides those rows.
        trackInfoShoutcast = metaData;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }
    /**
     * Both buttons share one listener, which tells them apart by its which argument; a back press
     * goes to cancelListener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }
    /**
     * False for a null cache or an empty file name, so an entry without a file name counts as
     * missing.
     */
    private boolean cachedFileExists(AudioCacheService cache, final String fileName) {
        return (cache != null) && (fileName != null) && (fileName.length() > 0)
                && new File(cache.getFilePath(fileName)).exists();
    }
    /**
     * True when html is non-null and differs from lastBadHtml. A stream whose last fetch failed is
     * therefore not fetched again until another fetch fails for a different uri or any fetch
     * succeeds and clears the mark.
     */
    private boolean isDifferentFromLastBad(final String html) {
        if (html != null) {
            final String last = lastBadHtml;
            if (!html.equals(last)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Records the request, then either asks for WRITE_EXTERNAL_STORAGE, after a rationale dialog
     * when the system says one is due, or sets the sound at once if already granted. The
     * permission request code is the menu type, so onRequestPermissionsResult can map it back.
     */
    private void requestStoragePermission(final int type, final int itemIndex) {
        pendingPermissionType = type;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                final String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The field is the request code here; it equals type because both
                                // were set on entry.
                                ActivityCompat.requestPermissions(Podcast_1604924197_c6f3c279d1.this,
                                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining resets both fields so onActivityResult and
                                // onRequestPermissionsResult find nothing pending.
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
            }
        } else {
            // Already granted: menu types 1, 2 and 3 become sound types 1, 2 and 4, the values
            // getRingtoneTypeName accepts.
            switch (type) {
                case 1:
                    setAudioAsRingtone(itemIndex, 1);
                    break;
                case 2:
                    setAudioAsRingtone(itemIndex, 2);
                    break;
                case 3:
                    setAudioAsRingtone(itemIndex, 4);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }
    /**
     * Stores the text for instance state, then finds and keeps the view on first use; a missing
     * track_title view leaves only statusText set.
     */
    private void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    /**
     * Explains the need, then opens the system screen that grants WRITE_SETTINGS to this package.
     * The answer returns to onActivityResult under request code 50, which continues with the
     * storage step.
     */
    private void requestWriteSettingsPermission(final int type, final int itemIndex) {
        pendingPermissionType = type;
        pendingItemIndex = itemIndex;
        final String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        });
    }
    /**
     * Checks in turn that storage is mounted, a playlist exists, the index holds an item, it is
     * not a live stream, and a ringtone is only set on a phone, toasting the first failure. On
     * success SetRingtoneService receives the item, the playlist folder and the sound type.
     */
    private void setAudioAsRingtone(final int itemIndex, final int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones need telephony, while notification and alarm sounds are
                        // allowed on any device; isPhone counts a missing TelephonyManager as a
                        // phone.
                        if (isPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            ringtoneIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Moves the playlist's current index, hands the playlist to the service and starts it with a
     * PLAY for that index. If the adapter has no item there or the service is not connected, only
     * the index moves.
     */
    private void playTrackAt(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                // The cache's saved resume position becomes SEEK_TO; a negative value is left out,
                // and 0 after a rewind is sent so playback starts at the beginning.
                final int seekTo = cacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(startIntent);
            // Dropping the kept view makes setTrackTitle look it up again.
            trackTitleView = null;
            // audioService can still be set after a disconnect while serviceBound is false, so the
            // bind is made again then.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    /**
     * Any type other than 1, 2 or 4 throws IllegalArgumentException, so callers pass the sound
     * type, never the menu type 3.
     */
    private String getRingtoneTypeName(final int type) {
        final int resId;
        switch (type) {
            case 1:
                resId = R.string.ringtone;
                break;
            case 2:
                resId = R.string.notification_sound;
                break;
            case 4:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }
    /**
     * Creates the adapter on the first call or gives the existing one the new playlist and cache,
     * restores the saved scroll position, then starts any pending auto-play if the player is free.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService,
                    R.layout.podcast_list_row_podcast_1604924197_c6f3c279d1));
        } else {
            final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCache(cacheService);
                }
            }
        }
        // Restoring here means a refreshed or reloaded playlist returns to the row saved by
        // saveListPosition.
        restoreListPosition();
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayIndex >= 0) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // The && binds before ||, so the player counts as free when stopped, or when
                // paused on another playlist; paused on this same playlist does not restart.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayIndex);
                }
                // The index is consumed whether or not playback started, so a busy player drops
                // it.
                autoPlayIndex = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }
    /**
     * Reads listIndex from this activity's own preferences, 0 when absent, and scrolls there.
     */
    private void restoreListPosition() {
        final SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    /**
     * Stores the first fully visible row, plus the playlist's state name and current index; called
     * from onPause and before a refresh.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, so position 0 is stored.
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            final SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously before returning.
                    editor.commit();
                }
            }
        }
    }
    /**
     * True when the service holds this playlist, whether it is playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    /**
     * Below Android M there is no runtime check, so the permission counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }
    private boolean isPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE
        // does.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Applies the mode to the service and the local playlist, stores it under REPEAT_MODE, and
     * shows message in the shared toast when it is non-empty; the options menu passes null to skip
     * the toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        // The preferences file is named after another activity, so the stored repeat mode is
        // shared under that name.
        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    // Brings the service's playlist in line with a newly loaded one
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens without a connected service or a new list.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // When the service's list is not this activity's playlist but is the same one as
                // the new list, its current track is carried into the new list. A service holding
                // some other playlist is left alone: the early return also skips setPlaylist.
                if (!serviceList.matches((Object) playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if the new list has the same item there;
                    // otherwise the item is looked up by identity, then by uri, and -1 means it
                    // was not found.
                    int trackIndex = serviceList.getCurrentIndex();
                    if ((trackIndex == -1) || !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index not found in the new list leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Whenever the service had a playlist, the new list takes its playback state.
                newPlaylist.state = audioService.getState();
            }
            // Also reached when the service had no playlist at all, which simply installs the new
            // list.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }
    /**
     * Only records the track index; -1 leaves resumeTrack as it was.
     */
    @Override
    protected final void applyColors(int trackIndex, int state) {
        if (trackIndex != -1) {
            resumeTrack = trackIndex;
        }
    }
    /**
     * Group ids are the action codes onContextItemSelected switches on, and item ids are the track
     * index. Remote tracks not yet cached get download, cancel, stream, pause, stop and rewind
     * entries by cache status; other tracks get play, pause, stop, rewind and delete by playback
     * state. All of these need the cache service; Share does not.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu menu, int trackIndex) {
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            final AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                if ((item != null) && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
                    if (downloadEnabled) {
                        final String uri = item.uri;
                        boolean allowDownload = false;
                        if (cacheService != null) {
                            final CacheItem.CacheStatus status = cacheService.getStatus(uri);
                            // Download is offered unless the track is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while it
                            // streams.
                            allowDownload = (status != CacheItem.CacheStatus.QUEUED) && (status != CacheItem.CacheStatus.DOWNLOADING) &&
                                    (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
                        }
                        if (allowDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel is offered only while the download is running.
                    boolean downloading = false;
                    {
                        final String uri = item.uri;
                        if (cacheService != null) {
                            downloading = cacheService.getStatus(uri) == CacheItem.CacheStatus.DOWNLOADING;
                        }
                    }
                    if (downloading) {
                        menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean allowStream = false;
                    {
                        final String uri = item.uri;
                        if (cacheService != null) {
                            final CacheItem.CacheStatus status = cacheService.getStatus(uri);
                            // Streaming is offered except while the track streams, downloads, is
                            // downloaded or plays.
                            allowStream = (status != CacheItem.CacheStatus.STREAMING) && (status != CacheItem.CacheStatus.DOWNLOADING) &&
                                    (status != CacheItem.CacheStatus.DOWNLOADED) && (status != CacheItem.CacheStatus.PLAYING);
                        }
                    }
                    if (allowStream) {
                        menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
                    }
                    // The row counts as active only when the service holds this playlist and this
                    // row is its current index.
                    final boolean thisTrackActive = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    if (thisTrackActive && audioService.isPlaying()) {
                        menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    }
                    if (thisTrackActive && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    final boolean isPlaying = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                    // Uses the playlist's own state field, which syncServicePlaylist copies from
                    // the service.
                    final AudioService.PlaybackState playbackState = playlist.state;
                    // Play is shown unless this row is the active one and already playing.
                    if (!isPlaying || (playbackState != AudioService.PlaybackState.Playing)) {
                        menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlaying) {
                        if ((playbackState == AudioService.PlaybackState.Playing) || (playbackState == AudioService.PlaybackState.Preparing)) {
                            menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
                    }
                    if ((item != null) && cacheService.isCached(item.uri)) {
                        menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * Opens the episode screen for the row; the playlist goes through the manager's static slot
     * rather than the intent, and the start goes through AdLoader's interstitial step with an
     * IntentLauncher. Negative indexes are ignored.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        final Intent intent = new Intent(this, Podcast_1604924197_c6f3c279d1_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast_1604924197_c6f3c279d1_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }
    @Override
    protected final boolean isHomeActivity() {
        return false;
    }
    @Override
    public final String[] getActivityClasses() {
        // Class names read from the shared activity_000_classes array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected final String getActivityType() {
        return "Podcast";
    }
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
    }
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }
    /**
     * Every list of this kind uses the audio_main layout, which must hold the recycler and
     * contentAdLayout views onCreate looks up.
     */
    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }
    /**
     * After the base ads, a banner goes into contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        final LinearLayout moduleContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, moduleContainer);
    }
    /**
     * Return from the write-settings screen (request 50): if writing is now allowed and a request
     * is pending, it continues with the storage step; otherwise the pending request is forgotten.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingPermissionType != -1) && (pendingItemIndex != -1)) {
                    requestStoragePermission(pendingPermissionType, pendingItemIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handles the player control views by id. Play hands this playlist to the service and starts
     * its current index, or 0 without a playlist. Prev and next go through the service when it
     * holds this playlist; otherwise they only move the local index and refresh the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    final Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The playlist's current index is sent as is, so -1 from a playlist with no
                    // current track is passed on unchanged.
                    service.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    service.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(service);
                    getEventName();
                    getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return;
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return;
            } else if (viewId == R.id.prev) {
                // Pause and stop are sent whatever playlist the service holds, while prev and next
                // check for this one first.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    final Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    final Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                    getString(R.string.audio_shuffle_is_off);
                }
                return;
            } else if (viewId == R.id.indicator_repeat) {
                final Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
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
                return;
            }
            return;
        }
    }
    /**
     * The item id carries the track index and the group id the action chosen in
     * onCreateItemContextMenu; groups not handled here fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            final int groupId = item.getGroupId();
            // Group 6 is the track info action: the item is stored and the spinner is shown, and
            // onPrepareDialog starts the fetch.
            if (groupId == 6) {
                // Show the track info of the selected item
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        pendingAudioItem = item2;
                        showDialog(GETTING_INFO_DIALOG);
                    }
                }
                return true;
            }
            switch (groupId) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound. Without
                // WRITE_SETTINGS the settings screen comes first, and onActivityResult resumes
                // into the storage step.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, trackIndex);
                        } else {
                            requestWriteSettingsPermission(1, trackIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, trackIndex);
                        } else {
                            requestWriteSettingsPermission(2, trackIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, trackIndex);
                        } else {
                            requestWriteSettingsPermission(3, trackIndex);
                        }
                    }
                    break;
                // Builds the same label as the options-menu share for a playlist item, with the
                // activity-title fallback when the label is empty.
                case 4:
                    if (shareEnabled) {
                        String trackLabel = "";
                        Intent shareIntent = null;
                        if (playlist != null) {
                            final AudioItem item2 = playlist.getItem(trackIndex);
                            if (item2 != null) {
                                trackLabel = buildTrackLabel(item2);
                                if (trackLabel.length() == 0) {
                                    final String trackTitle = ActivityUtils.getActivityTitle(this, shareTrackIndex);
                                    trackLabel = getString(R.string.listening_to, trackTitle);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Download and then play: the play PendingIntent goes to the cache directly when
                // bound, or inside a DOWNLOAD start intent otherwise, with a fresh request code so
                // an earlier play intent is not reused.
                case 11:
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(trackIndex);
                        if ((item2 != null) && item2.isRemote() && !item2.type.isLiveStream()) {
                            final int requestCode = RequestCodes.next();
                            final PendingIntent playIntent = createPlayPendingIntent(Podcast_1604924197_c6f3c279d1.this, playlist, trackIndex, item2.title, requestCode);
                            if (playIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(item2.uri, false, true, playIntent);
                                } else {
                                    final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(startIntent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
                            } else {
                                Toast.makeText(Podcast_1604924197_c6f3c279d1.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only; on the intent path AUTOPLAY is false and no play intent is
                // attached.
                case 12:
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(trackIndex);
                        if ((item2 != null) && item2.isRemote() && !item2.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.uri, false);
                            } else {
                                final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                // Cancel needs the bound cache; there is no intent fallback.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        final AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                // Stream (14) and play (15) both go through playTrackAt.
                case 14:
                case 15:
                    playTrackAt(trackIndex);
                    getEventName();
                    getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
                    break;
                // Pause and stop act only when this row is the service's current track of this
                // playlist.
                case 16:
                    if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // The active track is sought to 0 in the player; either way the cached resume
                // position is set to 0 so the next playTrackAt starts from the beginning. The list
                // refreshes only when something was rewound.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean rewound = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(trackIndex), 0);
                            }
                            rewound = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(trackIndex), 0);
                            rewound = true;
                        }
                        if (rewound) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Delete goes to the bound cache, or through a DELETE start intent when it is not
                // bound.
                case 19:
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.delete(item2.uri);
                            } else {
                                final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Sets up the list, restores dialog and refresh state, then gets the playlist. Expandable
     * playlists are loaded by the manager service, with the result arriving in
     * PlaylistManagerReceiver after onStart registers it; others are built from resources here. If
     * the manager is already busy, nothing new is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(Podcast_1604924197_c6f3c279d1.this);
        setActivityTitle(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean needTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key is spelled LastBad7Html in both save and restore.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was running when the activity was recreated means the info is still
            // wanted.
            if (pendingAudioItem != null) {
                needTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = getIntent();
        // The auto-play track is read only on a fresh start, not on recreation.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is idle, the resource arrays decide whether the playlist is expandable.
        if (!Podcast_1604924197_c6f3c279d1_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924197_c6f3c279d1_track_types,
                    R.array.Podcast_1604924197_c6f3c279d1_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Only start a full refresh from here if we're not showing the track info dialog
                final long maxAgeMilliSecs = !showingTrackInfo && !needTrackInfo ? 86400000L : 0L;
                // 86400000 ms is 24 hours; the manager gets that or 0 as MAX_AGE_MILLISECS.
                requestPlaylistLoad(maxAgeMilliSecs);
            } else {
                // Build the static playlist from the resources
                final Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                playlistBuilder.id = "Podcast_1604924197_c6f3c279d1/podcast_playlist_159";
                // The remaining settings go on the builder addTracks returns.
                final Playlist.PlaylistExpander tracksBuilder = playlistBuilder.addTracks(this, R.array.Podcast_1604924197_c6f3c279d1_track_files,
                        R.array.Podcast_1604924197_c6f3c279d1_track_titles,
                        R.array.Podcast_1604924197_c6f3c279d1_track_descriptions, R.array.Podcast_1604924197_c6f3c279d1_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.MANUAL;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1_Episode";
                // The built playlist goes straight to the adapter, since no manager broadcast will
                // follow.
                playlist = tracksBuilder.build();
                setupAdapter();
            }
        } else {
            // Manager busy: on a fresh start the refresh action is decided here; on recreation the
            // saved value stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924197_c6f3c279d1_track_types,
                        R.array.Podcast_1604924197_c6f3c279d1_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows its spinner, which onCreateOptionsMenu starts
            // once the menu item exists.
            if (Podcast_1604924197_c6f3c279d1_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys change the music stream while this screen is up.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display rotation is recorded when the activity is created.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
     * can reach its fields and scroll view.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                return builder.create();
            case GETTING_INFO_DIALOG:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner cancels the running fetch and removes the dialog, so the
                // next request builds a new one; with no fetch running, cancel only closes it.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(GETTING_INFO_DIALOG);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }
    /**
     * The refresh item stays only when needRefreshAction is set, and a spinner requested earlier
     * starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareActionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The inner check repeats the outer one, so the icon is always set once the item
                // is found.
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }
    /**
     * The fetch is cancelled and the service reference dropped before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }
    /**
     * flag marks items handled here; the rest go to the superclass. Repeat items without a
     * playlist are passed on as well.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean flag = true;
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.share) {
            String label = "";
            // Share prefers the player's now-playing text when the service is prepared, followed
            // by the current item's uri; the no_track placeholder is not used as a title.
            if (audioService != null && audioService.isPrepared()) {
                final String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    label = getString(R.string.listening_to, title);
                }
                final AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item2.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                final AudioItem item2 = playlist.getCurrentItem();
                label = buildTrackLabel(item2);
            }
            // An empty label falls back to the activity title for shareTrackIndex.
            if (label.length() == 0) {
                final String trackTitle = ActivityUtils.getActivityTitle(this, shareTrackIndex);
                label = getString(R.string.listening_to, trackTitle);
            }
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, label);
            startActivity(shareIntent);
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.goto_current_track) {
            boolean gotoTrack = false;
            int trackIndex = -1;
            if ((playlist != null) && (audioService != null)) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                trackIndex = playlist.getCurrentIndex();
                gotoTrack = samePlaylist && (trackIndex != -1);
            }
            if (gotoTrack) {
                intent = new Intent(this, Podcast_1604924197_c6f3c279d1_Episode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TRACK_INDEX", trackIndex);
                Podcast_1604924197_c6f3c279d1_PlaylistManager.setCurrentPlaylist(playlist);
                startActivity(intent);
            } else {
                Toast.makeText(Podcast_1604924197_c6f3c279d1.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                flag = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                flag = false;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                flag = false;
            }
        } else if (id == R.id.shuffle_mode_on) {
            final Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
            flag = false;
        } else if (id == R.id.shuffle_mode_off) {
            final Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
            flag = false;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first so setupAdapter can restore it once the expanded
            // list arrives.
            saveListPosition();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604924197_c6f3c279d1_activity_title);
        } else if (id == R.id.preferences) {
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
        } else {
            flag = false;
        }
        if (flag || super.onOptionsItemSelected(item)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Saves the scroll position each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }
    /**
     * Runs before each showing. For the info dialog it fills the title, with a placeholder when
     * empty, and shows artist, album, year, status and description rows only when their text is
     * non-empty. For the spinner it starts the fetch that suits the item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG:
                if (showingTrackInfo && (trackInfoView != null)) {
                    final TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // An empty or null title shows the track_has_no_title text instead.
                        title.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each row shows its heading, divider and text together, or hides all three.
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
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
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new text has been laid
                            // out.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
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
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case GETTING_INFO_DIALOG:
                final AudioItem item = pendingAudioItem;
                if (item != null) {
                    // A live stream that failed last time skips the fetch and shows the item's own
                    // title and description at once.
                    if (item.type.isLiveStream()) {
                        if (isDifferentFromLastBad(item.uri)) {
                            pendingAudioItem = item;
                            final Downloader downloader = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public final void onDownloadComplete(final DownloadResult result) {
                                    // An empty result remembers this uri as failed; a real result
                                    // clears the mark.
                                    if ((result == null) || (result == DownloadResult.empty())) {
                                        lastBadHtml = item.uri;
                                    } else {
                                        lastBadHtml = null;
                                    }
                                    prepareTrackInfo(item, result);
                                }
                            });
                            // Kept so the spinner's cancel listener and onDestroy can stop it.
                            pendingTask = downloader;
                            downloader.execute(new String[] { item.uri });
                            return;
                        }
                        prepareTrackInfo(item, DownloadResult.empty());
                        return;
                    }
                    pendingAudioItem = item;
                    // Both the asset and the uri fetch report here, and either way the item's own
                    // title and description are shown.
                    final MetadataListener listener = new MetadataListener() {
                        @Override
                        public final void onMetadataLoaded(final TrackInfo result) {
                            // File tags are not shown: setTrackInfo gives the item's own title and
                            // description, as for a stream with no status.
                            prepareTrackInfo(item, DownloadResult.empty());
                        }
                    };
                    if (item.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;
                        try {
                            final String uri = item.uri;
                            final String prefix = playlist != null ? playlist.folder : null;
                            // Assets live under the playlist folder when it has a non-empty one.
                            final String assetName = (prefix != null) && !"".equals(prefix) ? prefix + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
                            return;
                        } catch (final IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingAudioItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        prepareTrackInfo(item, DownloadResult.empty());
                                    }
                                });
                            }
                            return;
                        }
                    }
                    final MetadataLoadTask task = new MetadataLoadTask(listener);
                    pendingTask = task;
                    task.execute(new String[] { item.uri });
                    return;
                }
                // With no pending item only a toast is shown.
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(Podcast_1604924197_c6f3c279d1.this, R.string.error_no_info_for_track, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
    /**
     * Go-to-current-track is visible only when the service holds this playlist and it has a
     * current index; audioConnection invalidates the menu so this runs again on connect.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean enable = false;
            if ((playlist != null) && (audioService != null)) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final int trackIndex = playlist.getCurrentIndex();
                if (samePlaylist && (trackIndex != -1)) {
                    enable = true;
                }
            }
            currentTrackItem.setVisible(enable);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Request codes are the menu types, and on a grant the stored track gets sound type 1, 2 or 4.
     * The pending fields are cleared afterwards in every case, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsRingtone(pendingItemIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsRingtone(pendingItemIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAsRingtone(pendingItemIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingItemIndex = -1;
    }
    /**
     * Back from the background, an expandable playlist is refreshed according to the manager's
     * last recorded status: a new expansion after an expansion, or a load with the one-day max age
     * after a save.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604924197_c6f3c279d1_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Marks that an instance is being retained for a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Saves dialog contents and refresh flags for onCreate to read back. The scroll offset is
     * taken live from the dialog only while it is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Without a showing dialog no offset is written, and onCreate then reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    /**
     * Reads the player preference, binds the audio and cache services unless already bound or
     * binding, and registers the four local receivers. Each receiver is registered only when its
     * field is null, and onStop nulls it, so repeated start and stop pairs never register twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(Podcast_1604924197_c6f3c279d1.this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            // The bind intent carries the START action and PLAYER_TYPE 2.
            Intent bindIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is also started, not only bound, so it can keep running after this
        // activity unbinds. onStop calls release for it.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            final Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class);
            startService(startIntent);
            // BIND_IMPORTANT raises the service's priority for this binding.
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && (cacheService != null)) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924197_c6f3c279d1_cache.dat");
        }
        // Cache broadcasts: download results, status changes, deletions, cache file loads, cancels
        // and errors.
        if (cacheReceiver == null) {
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
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
    }
    /**
     * The order matters here. The adapter drops its cache snapshot, and release sees the
     * service, before the binding is released and cacheService is set to null.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Podcast_1604924197_c6f3c279d1_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The reconcile task is cancelled before the cache is released, so it stops reading from a
        // service going away.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // The audio connection is released first; audioService itself is kept until onDestroy.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        final PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        // Called before the unbind, while cacheService still points at the service.
        AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Kept views are dropped so they are looked up again after a restart; stopping the spinner
        // also clears any pending spinner request.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Refreshes the list on cache status changes and after a cache file load, which also starts a
     * new reconcile; toasts when a downloaded file of this playlist is deleted; shows cache error
     * messages.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            shouldNotifyChanges();
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && (uri.length() > 0) && (playlist != null)) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                final String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && (uri.length() > 0)) {
                    if ((playlist != null) && (playlist.indexOfUri(uri) != -1)) {
                        Toast.makeText(Podcast_1604924197_c6f3c279d1.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only the shared cache file or this podcast's own file triggers a reconcile.
                if ((filename != null) && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604924197_c6f3c279d1_cache.dat"))) {
                    startCacheSync();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A null or empty error message shows nothing.
                if (message != null && (message.length() > 0)) {
                    Toast.makeText(Podcast_1604924197_c6f3c279d1.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ignores every broadcast unless the service holds this playlist. State changes refresh the
     * list, position changes move the seek bar and time label, and errors replace the title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (isCurrentPlaylistPlaying()) {
                if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        final int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(formatTimeText(position));
                    } else {
                        updatePlayerControls();
                    }
                } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    updateNowPlayingText();
                } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Registered for the ringtone-set and ringtone-error broadcasts from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Installs a loaded or expanded playlist: takes it from the manager's static slot, stamps this
     * activity's repeat and shuffle modes, syncs it into the service and rebuilds the adapter;
     * after a load it is also saved back. A NOT_LOADED reply starts an expansion instead.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean requestPlayback = true;
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // requestPlayback stays true only when the service is connected and holds either
                // no playlist or the one shown before the reload; then the service is given the
                // new list outright.
                if ((audioService == null) || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    requestPlayback = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604924197_c6f3c279d1_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    // Saved at once so the JSON file holds the copy with the stamped modes.
                    savePlaylist();
                    if (requestPlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    updateTitle();
                    updatePlayerControls();
                    shouldNotifyChanges();
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same playback check as for a load, made against the playlist shown before the
                // expansion.
                if ((audioService == null) || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    requestPlayback = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast_1604924197_c6f3c279d1_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    if (requestPlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    shouldNotifyChanges();
                    supportInvalidateOptionsMenu();
                }
                // The spinner stops whether or not a playlist came back.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924197_c6f3c279d1.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS holds a PlaylistStatus name; only ERROR_EXPANDING is acted on.
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            // A failed expansion ends the spinner.
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924197_c6f3c279d1.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
