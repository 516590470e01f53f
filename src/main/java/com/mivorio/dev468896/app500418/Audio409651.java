package com.mivorio.dev468896.app500418;

import android.Manifest;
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
import android.graphics.PorterDuff;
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
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Gets clicks from the transport buttons and the two indicators through View.OnClickListener, and
 * row clicks and long-press menus from PlaylistAdapter2, which refreshPlaylistView builds with
 * this activity as both of its listeners.
 */
public class Audio409651 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
                   PlaylistAdapter2.ItemClickListener {
    /**
     * Context menu group ids. Each menu item's id is the row position, so onContextItemSelected
     * dispatches on the group id. The ringtone, notification and alarm values 1, 2 and 3 are also
     * the type codes that setTrackAsSound switches on and the permission request codes that
     * onRequestPermissionsResult matches.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    public static final int CONTEXT_MENU_INFO = 6;
    /**
     * Groups for playing one row, handled in onContextItemSelected: PLAY and STREAM both lead to
     * playTrack, and PAUSE, STOP and REWIND check whether the row is the one the service is
     * playing.
     */
    private static final int CONTEXT_MENU_PLAY = 14;
    private final static int CONTEXT_MENU_STREAM = 15;
    private final static int CONTEXT_MENU_PAUSE = 16;
    private final static int CONTEXT_MENU_STOP = 17;
    private final static int CONTEXT_MENU_REWIND = 18;
    /**
     * Cache group ids. They are passed to AudioCacheService.addCacheActions when the menu of a
     * downloadable, non-live row is built, and onContextItemSelected matches them again.
     */
    private final static int CONTEXT_MENU_CACHE = 11;
    private final static int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
    private final static int CONTEXT_MENU_CACHE_CLEAR = 13;
    private final static int CONTEXT_MENU_CACHE_DELETE = 19;

    /**
     * Ids for the showDialog API. They are a separate id space from the context menu groups, even
     * where the numbers are equal.
     */
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Static, so every instance of this activity shares it; isAdEnabled asks it with the key
     * "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Set in onCreate. saveListPosition reads the first fully visible row from it, and
     * restoreListPosition scrolls it back to that row.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The list this screen shows. PlaylistManagerReceiver replaces it whenever a loaded or
     * expanded list arrives, and onServiceConnected can swap in the service's own instance when
     * both describe the same playlist, so after that call the two may share one object.
     */
    private Playlist playlist;
    private CacheSnapshot cacheListener;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * A new task starts each time the cache service connects. onStop cancels it, and a cancelled
     * run skips onPostExecute.
     */
    private MetadataLoadTask metadataTask;

    /**
     * Passed to ActivityUtils.getActivityTitle when the share text falls back to the activity's
     * title.
     */
    int selectedIndex = -1;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills its sections, and onSaveInstanceState
     * reads its scroll view's offset.
     */
    private View trackInfoView;
    /**
     * True from the moment showTrackInfo opens the dialog until OK or cancel. It is kept across
     * recreation, and in onCreate a true value makes loadPlaylist get a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog's text. It is saved in onSaveInstanceState and reapplied by
     * the scrollTo that onPrepareDialog posts.
     */
    int trackInfoScrollY;
    /**
     * Text for the info dialog's sections. A null or empty value hides that section in
     * onPrepareDialog. showTrackInfo sets artist, album and year to empty, so those three sections
     * only appear with values restored from a saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched. It is saved as a Parcelable so that a recreated
     * activity starts the fetch again when the progress dialog is prepared. It is cleared by
     * showTrackInfo, by cancelling the progress dialog and by onDestroy.
     */
    AudioItem pendingItem;
    /**
     * The background fetch started in onPrepareDialog. It is cancelled when the progress dialog is
     * cancelled and in onDestroy.
     */
    TrackInfoTask pendingTask;
    /**
     * Uri of the last live stream whose status download reported an error. isNewHtml compares
     * against it so that the same stream is not fetched again, and it is saved under the key
     * LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Sound type (1 to 3) and row position kept while a permission request or the system
     * write-settings screen is open. -1 means nothing is pending; each path that finishes or
     * declines the request sets both back to -1.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Set when the refresh spinner is asked for before the options menu exists;
     * onCreateOptionsMenu starts the spinner once the menu item is there.
     */
    private boolean progressPending;
    /**
     * Null while the menu has not been built, or when the refresh item was removed because
     * refreshNeeded was false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
     * and saved with the instance state.
     */
    private boolean refreshNeeded;
    /**
     * Computed by Playlist.isExpandable from the track arrays. It decides in onCreate whether the
     * playlist is loaded or built at once, and whether onStop saves it and onRestart reloads it.
     */
    private boolean playlistExpandable;

    protected RecyclerView recycler;
    /**
     * Last text given to setTrackTitle, kept even when the view is not found. Several checks
     * compare it with the no_track string before replacing the title.
     */
    private String trackTitleText;
    private TextView trackTitleView;

    private SeekBar seekBar;
    private ImageButton playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton pauseButton;

    /**
     * Refreshed in onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused, so a new message replaces the text of the one showing instead of
     * queueing behind it.
     */
    private Toast errorToast = null;

    /**
     * Initial colours. applyThemeColors(-1) in onCreate only replaces accentColor when the toolbar
     * theme attribute resolves, and secondaryColor is then copied from it, so with no theme
     * attribute both keep this value.
     */
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Flags that gate both the context menu entries and their handling in onContextItemSelected.
     * All are true here.
     */
    private boolean showRingtoneAction = true;
    private boolean showNotificationAction = true;
    private boolean showAlarmAction = true;
    private boolean showShareAction = true;
    private boolean showShareMenu = true;
    /**
     * Flipped on each tick of progressBlinker to alternate the visibility of the current-time
     * label.
     */
    private boolean blinkVisible = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so the runnables that background callbacks post through it touch views on that
     * thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Taken from the WeakBinder reference. It is null until the first connection, may stay set
     * after a disconnect, and is nulled in onDestroy.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * bindRequested stops onStart from calling bindService a second time while a bind is still
     * pending. onStop clears it together with serviceBound after unbinding.
     */
    private boolean bindRequested = false;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference, which is why playTrack
            // can find a service object while serviceBound is false.
            serviceBound = false;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // The weak reference can return null, so every later step here checks audioService
            // first.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            // Runs before the playlists are reconciled below. It only wires the seek bar when the
            // service already holds this screen's playlist.
            refreshPlayback();
            if (audioService != null) {
                if (isPlayingPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        // Blinking the time marks a paused track; it is only restarted when the
                        // service is paused on this screen's playlist.
                        if (progressBlinker != null) {
                            progressBlinker.start();
                        }
                    }
                }
            }
            // Reconciles the two lists. An empty service gets this screen's playlist. If the
            // service holds the same playlist, this screen takes the service's instance so that
            // current index and state are shared. Otherwise the service keeps its own list.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // From here on the field and the service refer to one object, so changes like
                    // setCurrentIndex made in playTrack are seen by both.
                    playlist = servicePlaylist;
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);

                    // The adapter is pointed at the same instance so that the rows reflect the
                    // service's current track.
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // A track index from the launch intent is played once and then reset to -1.
                // Without one, a pending auto-play starts from track 0. Both paths need a non-null
                // playlist and service.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn after the connection because resolveShuffleMode and
            // resolveRepeatMode can fall back to the service's modes.
            updateShuffleIndicator(resolveShuffleMode());
            updateRepeatIndicator(resolveRepeatMode());
        }
    };

    private AudioCacheService cacheService;
    private boolean cacheBound;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike the audio connection, this result is used without a null check, so the
            // reference must still be alive here.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // Both calls come before the task is created, so metadataTask reads cache entries only
            // after the service has been given this activity's cache file.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409651_cache.dat");
            // A fresh AsyncTask is needed on every connection because an AsyncTask can only be
            // executed once.
            metadataTask = new MetadataLoadTask();
            metadataTask.execute();
        }
    };

    /**
     * Started when playback is paused; resetBlink stops it and makes the label visible again.
     */
    private BlinkTimer progressBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Visibility is set from the flag before the flag flips, so successive ticks go
                // visible, invisible, visible.
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while a track plays, keeping the seek bar and time label
     * current between position broadcasts.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // onStop sets seekBar to null, so the next run returns here and the loop ends without
            // being posted again.
            if (audioService == null || seekBar == null) {
                return;
            }

            int position = audioService.getPosition();
            // -1 means the service has no position. The label then shows 0:00, and ProgressBar
            // clamps the negative progress to its minimum of 0.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(FormatUtils.formatMilliseconds(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTime("0:00");
            }

            // The loop reschedules itself only while playing; after a pause or stop it stops until
            // refreshPlayback posts it again. For example, at position 65,000 the bar is set to
            // 65,000 and the next run comes 1000 ms later.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    private boolean autoPlayPending;
    private int autoPlayTrack = -1;

    private boolean retainedInstance;

    /**
     * Returns true when no TelephonyManager is available or the phone type is anything other than
     * PHONE_TYPE_NONE. The ringtone context menu entry is added only on true, and startSetRingtone
     * refuses TYPE_RINGTONE on false.
     */
    private boolean isWifiOnlyDevice() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares the storage state string with MEDIA_MOUNTED; a read-only mount does not count as
     * mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Brings the cache states of the playlist's items in line with the files and the player.
    final class MetadataLoadTask extends AsyncTask {
        /**
         * doInBackground reads the activity's playlist and services off the UI thread. The cache
         * service is copied into a local at the start so that onStop nulling the field during a
         * run does not affect that run.
         */
        Audio409651 activity = Audio409651.this;

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            // The result is true when any cache entry changed, and only then is the whole list
            // redrawn.
            Boolean wasSaved = (Boolean)result;
            if (!isCancelled()) {
                if (wasSaved) {
                    if (activity.recycler != null) {
                        RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] cacheLists) {
            // Returns false, so nothing is redrawn, when there is no playlist yet or the cache
            // service has already been released.
            final AudioCacheService cacheService = activity.cacheService;
            if (activity.playlist == null || cacheService == null) {
                return false;
            }

            boolean needsPostExecute;
            // When caching is not allowed, wasDownloaded below is false for every entry. Every
            // downloaded flag is then cleared and every DOWNLOADED status reset to NONE, even if
            // the file is still on disk.
            boolean shouldMonitorCache = StorageUtils.isCacheAllowed();
            boolean shouldCacheAhead = StorageUtils.isStreamAllowed();
            final AudioService audioService = activity.audioService;
            // With a service, the loop also syncs playback statuses; without one, the else branch
            // only checks files.
            if (audioService != null) {
                // isNowPlaying is only used together with isPlayingPlaylist in the steps below, so
                // the item compared against does not matter when the service is on another list.
                boolean isPlayingPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                AudioItem nowPlaying = isPlayingPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                needsPostExecute = false;
                final int count = activity.playlist.size();
                int i = 0;
                while (i < count) {
                    // Checked once per item, so onStop's cancel(true) stops the loop at the next
                    // item instead of finishing the whole list.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.uri;
                        boolean isNowPlaying = item.isSameAs(nowPlaying);
                        if (cacheService.contains(url)) {
                            CacheItem cacheItem = cacheService.getCacheItem(url);
                            if (cacheItem.downloaded) {
                                // A download marked complete is kept only if caching is allowed
                                // and a non-empty file name points to a file that exists. For
                                // example, an entry whose file was deleted gets its downloaded
                                // flag cleared and asks for a redraw.
                                boolean wasDownloaded = shouldMonitorCache
                                        && cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0
                                        && (new File(cacheService.getFilePath(cacheItem.fileName))).exists();
                                needsPostExecute = needsPostExecute || !wasDownloaded;
                                if (!wasDownloaded) {
                                    cacheService.setDownloaded(url, false);
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean wasDownloaded = shouldMonitorCache
                                        && cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0
                                        && (new File(cacheService.getFilePath(cacheItem.fileName))).exists();
                                needsPostExecute = true;
                                if (wasDownloaded) {
                                    cacheService.setDownloaded(url, true);
                                } else {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.NONE);
                                }
                            }

                            CacheItem.CacheStatus status = cacheItem.status;
                            // Queued entries start downloading from here when streaming is
                            // allowed, but only for downloadable, non-live items, and without
                            // autoplay.
                            if (shouldCacheAhead && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                if (!isPlayingPlaylist || !isNowPlaying) {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.STOPPED);
                                    needsPostExecute = needsPostExecute || true;
                                }
                            }
                        }
                        // The current item of the playing list gets STREAMING, PLAYING or PAUSED
                        // from the service's state. In any other state its status is left
                        // unchanged.
                        if (isPlayingPlaylist) {
                            if (isNowPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cacheService.setStatus(url, CacheItem.CacheStatus.STREAMING);
                                        needsPostExecute = needsPostExecute || true;
                                    } else {
                                        cacheService.setStatus(url, CacheItem.CacheStatus.PLAYING);
                                        needsPostExecute = needsPostExecute || true;
                                    }
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.PAUSED);
                                    needsPostExecute = needsPostExecute || true;
                                }
                            }
                        }
                    }
                    i++;
                }
            } else {
                needsPostExecute = false;
                int i = 0;
                final int count = activity.playlist.size();
                while (i < count) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.uri;
                        if (cacheService.contains(url)) {
                            CacheItem cacheItem = cacheService.getCacheItem(url);
                            if (cacheItem.downloaded) {
                                boolean wasDownloaded = shouldMonitorCache
                                        && cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0
                                        && (new File(cacheService.getFilePath(cacheItem.fileName))).exists();
                                if (!wasDownloaded) {
                                    cacheService.setDownloaded(url, false);
                                    needsPostExecute = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                boolean wasDownloaded = shouldMonitorCache
                                        && cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0
                                        && (new File(cacheService.getFilePath(cacheItem.fileName))).exists();
                                if (wasDownloaded) {
                                    cacheService.setDownloaded(url, true);
                                } else {
                                    cacheService.setStatus(url, CacheItem.CacheStatus.NONE);
                                }

                                needsPostExecute = needsPostExecute || true;
                            }
                        }
                    }
                    i++;
                }
            }
            // Only a false result comes back when the loop was cut short by cancellation before
            // any change, and in that case onPostExecute does not run anyway.
            return needsPostExecute;
        }

    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is remembered in
     * progressPending and replayed when the menu is built.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even without a menu item, so a spinner requested earlier is not
     * started later.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * The seek bar is looked up again on each call because onStop drops the reference. Without a
     * seek bar in the layout nothing is updated at all.
     */
    private void refreshPlayback() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Only a service that is playing this screen's playlist drives the controls; any other
            // state resets them to the "no track" display below.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    // The service's now-playing text only replaces a missing title or the "no
                    // track" text, so a title set by an earlier broadcast is kept.
                    if (trackTitleView == null || trackTitleText == null || trackTitleText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    String text = "0:00";
                    // -1 means no position; both the bar and the label then start at 0.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        text = FormatUtils.formatMilliseconds(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(text);

                    // The duration is fetched a second time for the label; -1 again shows 0:00.
                    int totalMilliseconds = audioService.getDuration();
                    String totalTime = totalMilliseconds != -1 ?
                            FormatUtils.formatMilliseconds(totalMilliseconds) : "0:00";
                    setTotalTime(totalTime);
                    // Starts the one-second progressUpdater loop when playback is running.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every call. Only user drags seek, and only while this
                // screen's playlist is playing; the label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingPlaylist()) audioService.seekTo(progress);
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                    @Override public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Playback of another list or no service resets the controls, stops the blink and
                // redraws rows so that no row stays marked as playing.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist is handed over through a static setter before the service starts, so the
     * manager finds it when it handles the SAVE action for this screen's JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.SAVE", null,
                this, Audio409651_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409651_playlist.json");
        Audio409651_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The label is made visible after the blinker stops so that blinking never ends with the time
     * hidden.
     */
    private void resetBlink() {
        if (progressBlinker != null) {
            if (currentTimeView != null) {
                progressBlinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the share text for one item. With a title, any non-empty artist, album and year are
     * added in brackets, joined by commas. For example, title "Intro", artist "Band" and album
     * "Live" give "Intro (Band, Live)". Without a title, the uri alone is used. The result is
     * wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title;
        if (item != null && item.title != null && item.title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // With none of artist, album or year, the title stands alone and no brackets are
            // added.
            if (!hasArtist && !hasAlbum && !hasYear) {
                title = item.title;
            } else {
                title = item.title + " (";
                if (hasArtist) {
                    title += artist;
                    if (hasAlbum) {
                        title += ", " + album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasAlbum) {
                    title += album;
                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasYear) {
                    title += year;
                }
                title += ")";
            }
            // The uri is appended after a space only when the item asks for its URL to be shared.
            if (item.shouldShareUrl()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.uri;
            }
        } else {
            // An item with no title, or a null item, gives the uri or an empty string; this branch
            // never appends the uri a second time.
            title = "";
            if (item != null) {
                if (item.uri != null && item.uri.length() > 0) {
                    title = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * maxAgeMillis is passed through unchanged: onCreate gives 0 when it is restoring a track info
     * dialog and one day otherwise, and onRestart gives 86,400,000.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.LOAD", null,
                this, Audio409651_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409651_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Can be called from a background task's callback. The pending fields are cleared at once, so
     * onSaveInstanceState no longer stores the item, while all the view work is posted to the UI
     * thread.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        pendingTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            // The progress dialog is removed and the info dialog is shown from the same runnable,
            // so the two dialogs never overlap.
            uiHandler.post(new Runnable() {
                @Override public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcastData = "";
                    // The comparison is by reference with DownloadResult.empty(), so only a real
                    // download result adds the song title and the listener statistics.
                    if (result != null && result != DownloadResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        // A non-empty song title from the stream is placed under the item title,
                        // separated by a blank line built from two line separators.
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newline + newline + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A nonzero online value selects the online text.
                        shoutcastData = getString(result.online != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        // Each statistic is added on its own line; the current-listeners string
                        // takes both the current and the unique counts.
                        shoutcastData += newline + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners);
                        shoutcastData += newline + getString(R.string.metadata_peak_listeners,
                                result.peakListeners);
                        shoutcastData += newline + getString(R.string.metadata_max_listeners,
                                result.maxListeners);
                        shoutcastData += newline + getString(R.string.metadata_bitrate,
                                result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastData;
                    // Artist, album and year are set empty so that values left from an earlier
                    // dialog are not shown for this item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Creates the dialog through onCreateDialog on first use; onPrepareDialog then
                    // fills it from the fields set above on every show.
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL gives the plain shuffle icon in the secondary colour. SHUFFLE keeps the current
     * drawable and uses the accent colour. Any other mode sets the plain icon and returns early
     * with the secondary colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Our playlist is reshuffled when SHUFFLE is chosen. The service's playlist is reshuffled
     * separately only when there is no playlist here or hasSameOrder reports false.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // The mode is stored on this screen's playlist first; choosing SHUFFLE reorders it at
        // once.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // With no playlist here the service's list is always reshuffled when SHUFFLE is
            // chosen.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // Saved under PLAYLIST_MODE with a synchronous commit, so that resolveShuffleMode reads
        // the new value back straight away.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null to change the mode silently; the indicator button passes a
        // message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF uses the plain repeat icon in the secondary colour, ONE_TRACK the repeat-one icon in the
     * accent colour, and ALL_TRACKS the plain icon in the accent colour; any other value returns
     * early with the secondary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike the shuffle mode, the repeat mode is given to the service through setRepeatMode,
     * whichever list it holds, and is then also stored on this screen's playlist and in
     * REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OK and Cancel share one click listener that switches on which button was pressed; dismissing
     * with Back goes to the cancel listener instead.
     */
    private void showConfirmDialog(String text, DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of the play and pause buttons is visible. A playing service with a different
     * playlist still shows play, because isPlaying is combined with isPlayingPlaylist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False for null and for the uri stored in lastBadHtml; every other uri counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    // Hands the playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. A service with no playlist simply
        // takes the new one below.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // All callers pass the playlist field itself, so this compares the service's list
                // with the new one. When they match, the index is not recomputed.
                if (!servicePlaylist.matches(playlist)) {
                    // If the service holds some other playlist, it keeps it and the new one is not
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is tried first. If the new list has a different item
                    // there, the service's current item is searched for by identity and then by
                    // uri. For example, a service at index 4 whose item is now at 6 in the
                    // reloaded list makes index 6 current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem si = audioService.getCurrentItem();
                        if (si != null) {
                            index = newPlaylist.indexOf(si);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(si.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range index leaves the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The play state is copied so that the reloaded list reports the same state as the
                // list it replaces in the service.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Empty or null messages are skipped, so callers can pass nothing to stay silent.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (errorToast == null) {
                errorToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (errorToast != null) {
                errorToast.setText(message);
                errorToast.show();
            }
        }
    }

    /**
     * Stores the request first so that the permission and dialog callbacks know which row and type
     * to act on.
     */
    private void setTrackAsSound(int type, int position) {
        pendingPermissionGroup = type;
        pendingPermissionItem = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user declined before, a confirmation explains the request first; OK asks
            // again, and Cancel or Back drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is the sound type, 1 to 3, which
                                // onRequestPermissionsResult maps back to a RingtoneManager type.
                                ActivityCompat.requestPermissions(Audio409651.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionGroup);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionGroup);
            }
        } else {
            // With permission already granted, type codes 1, 2 and 3 map to RingtoneManager's
            // ringtone, notification and alarm types; any other code does nothing.
            switch (type) {
                case 1: {
                    startSetRingtone(position, RingtoneManager.TYPE_RINGTONE); break;
                }
                case 2: {
                    startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION); break;
                }
                case 3: {
                    startSetRingtone(position, RingtoneManager.TYPE_ALARM); break;
                }
            }
            // Cleared here because no permission callback will follow on this path.
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Asks the user to open the system screen that grants write-settings access for this package;
     * requestCode 50 comes back to onActivityResult, which checks again.
     */
    private void requestWriteSettings(int type, int position) {
        pendingPermissionGroup = type;
        pendingPermissionItem = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: uri opens the settings page for this application only, not
                        // the general list.
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        });
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Checks run in order and each failure shows a long toast and stops: storage not mounted, no
     * playlist, an invalid row, a live stream, and TYPE_RINGTONE while isWifiOnlyDevice returns
     * false. Only an item that passes all of them reaches SetRingtoneService.
     */
    private void startSetRingtone(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        // An out-of-range position leaves item null, which is reported as a missing item rather
        // than thrown.
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Live streams are rejected because there is no single file to use as a sound.
        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!isWifiOnlyDevice() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The service gets the item, the playlist's folder to resolve asset paths, and the
        // RingtoneManager type.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * The text is stored even when the view is missing, so comparisons with no_track keep working
     * before the layout is found.
     */
    private void setTrackTitle(String text) {
        trackTitleText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * -1 means the colour comes from the text colour of the toolbar theme; if that attribute is
     * missing, accentColor keeps its current value. The secondary colour is derived from the
     * accent colour whenever the theme attribute exists, and both are then applied to the
     * controls.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            final int styleAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (styleAttr != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleAttr));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        // Starts as a copy of the accent colour, so without a toolbar theme the indicators use the
        // accent colour too.
        secondaryColor = accentColor;
        final int styleAttr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (styleAttr != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, styleAttr), accentColor);
        }

        // Buttons get a SRC_IN filter so that the drawable's shape keeps its alpha while its
        // colour is replaced.
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }

        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }

        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }

    /**
     * A background of -1 leaves the controls' background unchanged; the foreground goes straight
     * to applyThemeColors, where -1 means using the theme.
     */
    @Override protected final void applyColors(int background, int foreground) {
        if (background != -1) {
            controlsColor = background;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsColor);
            }
        }
        applyThemeColors(foreground);
    }

    /**
     * After the base class has loaded its ads, the banner in the content layout is loaded as well.
     */
    @Override public final void loadAds() {
        super.loadAds();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

    private int controlsColor;

    /**
     * Sets the current index, then, only when the adapter has an item at that row and a service
     * object exists, gives the playlist to the service and starts its play action for the row. A
     * service seen but no longer bound, as after onServiceDisconnected, is bound again; otherwise
     * the controls are refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // recycler is set in onCreate; this is never reached earlier, because rows and the service
        // connection only exist after it.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recycler.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                audioService.setAutoPlay(false);
                // The play action is sent with startService as well as through the binding, so the
                // service keeps running after this screen unbinds in onStop.
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                startService(serviceIntent);

                // Dropping the view reference makes the next setTrackTitle look the view up again.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlayback();
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, and the callers here only pass the three types.
     */
    private String getSoundTypeName(int RingtoneManagerType) {
        int stringId;
        switch (RingtoneManagerType) {
            case RingtoneManager.TYPE_RINGTONE: {
                stringId = R.string.ringtone; break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                stringId = R.string.notification_sound; break;
            }
            case RingtoneManager.TYPE_ALARM: {
                stringId = R.string.alarm_sound; break;
            }
            default: throw new IllegalArgumentException("Invalid type: " + RingtoneManagerType);
        }

        return getString(stringId);
    }

    /**
     * Lower-cases "Audio", so the result is audio_event.
     */
    private static String getAnalyticsEvent() {
        String type = "Audio";
        return type.toLowerCase() + "_event";
    }

    /**
     * Gives the manager an empty playlist with this screen's id, modes and class name, then asks
     * it to fill that playlist from the four resource arrays and save it to this screen's JSON
     * file. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409651_PlaylistManager.class);

        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Audio409651/playlist_49";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = resolveShuffleMode();
        pe.repeatMode = resolveRepeatMode();
        pe.activityClassName = getClass().getName();
        // The shell playlist is set before startService, so the manager already finds it when it
        // handles the EXPAND action.
        Audio409651_PlaylistManager.setCurrentPlaylist(pe.build());

        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409651_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409651_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409651_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409651_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409651_playlist.json");
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshSpinner();
    }

    private void refreshPlaylistView() {
        if (recycler == null) return;

        // The adapter is created once, with this activity as its context menu and click listener;
        // later calls only give it the new playlist.
        if (recycler.getAdapter() == null) {
            PlaylistAdapter2 playlistAdapter = new PlaylistAdapter2(this, this, this, playlist,
                    R.layout.audio_list_row_audio409651);
            recycler.setAdapter(playlistAdapter);
        } else {
            PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recycler.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row saved by saveListPosition, 0 when none was saved.
        restoreListPosition();

        if (playlist != null) {
            if (audioService != null) {
                // Auto-play only starts when it would not cut in: the service must be stopped, or
                // paused on a different playlist. A service that is playing, or paused on this
                // list, is left alone.
                if (autoPlayTrack >= 0) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isServicePlaylist = playlist.isSamePlaylist(servicePlaylist);
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isServicePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    // The requested track is consumed even when it was not played, so a later
                    // refresh does not start it.
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isServicePlaylist = playlist.isSamePlaylist(servicePlaylist);
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isServicePlaylist)) {
                        playTrack(0);
                    }
                } else {
                    // With neither kind of auto-play requested there is nothing to clear, so the
                    // method ends here.
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * A named preferences file shared with the mode settings; the list position uses
     * getPreferences, this activity's own file, instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved value comes first. Because getString has OFF as its default, it is non-null
     * whenever preferences are available, so the playlist and service fallbacks are only used if
     * getPrefs returns null.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode loadedMode = loadSavedRepeatMode();
        boolean resolved = loadedMode != null;
        if (!resolved) {
            if (playlist != null) {
                loadedMode = playlist.repeatMode;
                resolved = true;
            } else if (audioService != null) {
                loadedMode = audioService.getRepeatMode();
                resolved = true;
            }
        }
        if (!resolved) {
            loadedMode = Playlist.RepeatMode.OFF;
        }
        return loadedMode;
    }

    /**
     * Same order as resolveRepeatMode, with SEQUENTIAL as the default of both getString and the
     * final fallback.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode loadedMode = loadSavedShuffleMode();
        boolean resolved = loadedMode != null;
        if (!resolved) {
            if (playlist != null) {
                loadedMode = playlist.shuffleMode;
                resolved = true;
            } else if (audioService != null) {
                loadedMode = audioService.getShuffleMode();
                resolved = true;
            }
        }
        if (!resolved) {
            loadedMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return loadedMode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode value = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf needs the stored text to match a constant name exactly, which the setters
            // ensure by storing mode.name().
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            value = Playlist.RepeatMode.valueOf(modeName);
        }
        return value;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode value = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            value = Playlist.ShuffleMode.valueOf(modeName);
        }
        return value;
    }

    /**
     * Scrolls to the row saved by saveListPosition, defaulting to the top.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
     * stored as 0. The playlist's state and current track are saved in the same commit.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * This compares the service's playlist with ours by isSamePlaylist. Most controls only act on the
     * service when it is true.
     */
    private boolean isPlayingPlaylist() {
        // False whenever the service is not connected or the playlist has not arrived yet.
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime write-settings permission, so those versions always
     * count as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Request code 50 comes from requestWriteSettings. If access was granted and both pending
     * values are set, setTrackAsSound runs again, and it may still ask for storage permission;
     * otherwise the pending request is dropped.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                        setTrackAsSound(pendingPermissionGroup, pendingPermissionItem);
                    }
                } else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * The class names come from a resource array, so the set of activities is defined in
     * resources.
     */
    @Override public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected final String getActivityType() {
        return "Audio";
    }

    @Override protected final String getActivityTitle() {
        return getString(R.string.Audio409651_activity_title);
    }

    @Override protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * The controls are inflated later in onCreate into a ViewStub inside this layout.
     */
    @Override protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Views without a listener never reach here; the ids below are the control buttons and the two
     * indicators.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            // Play always hands this screen's playlist to the service, even when the service was
            // playing another list, and starts the current row; Pause and Stop are sent whatever
            // list the service holds.
            case R.id.play: {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getAnalyticsEvent();
                    getString(R.string.Audio409651_activity_title);
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case R.id.prev: {
                // With the service on this list the step goes to the service; otherwise only this
                // list's cursor moves and the rows are redrawn to show it, without any playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Same split as Previous: the service advances when it plays this list, otherwise the
            // list's cursor moves with reason MANUAL.
            case R.id.next: {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Toggles between SEQUENTIAL and SHUFFLE based on the resolved mode, which is the
            // saved preference whenever preferences exist.
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a message for each step.
            case R.id.indicator_repeat: {
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here because the receivers registered in onStart need it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409651_activity_title);

        // The controls are inflated from a stub so that their layout can be chosen here before
        // applyColors looks them up.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps its own id, which applyColors looks up as
            // R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The fields start null, so these lookups fill them; later helpers only look them up again
        // when a field has been dropped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }

        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // The layout is expected to contain the recycler; fixed size lets RecyclerView skip
        // relayout when only row contents change.
        recycler = (RecyclerView)findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // True when a track info fetch was running when the instance was saved, which makes
        // loadPlaylist ask for max age 0.
        boolean recreated = false;
        // The keys match those written in onSaveInstanceState, so any rename must be made in both
        // places.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                recreated = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restores the title text and reapplies it so that the title shows before the service
            // reconnects.
            trackTitleText = savedInstanceState.getString("StatusText");
            if (trackTitleText != null) {
                setTrackTitle(trackTitleText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The auto-play track is only read on a fresh launch; a recreated activity does not start
        // the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is idle, an expandable playlist is loaded from its saved file, and any
        // other playlist is built at once from the resource arrays. If the manager is busy, its
        // broadcast will deliver the playlist, and only the refresh flags and the spinner are set
        // up.
        if (!Audio409651_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio409651_track_types,
                    R.array.Audio409651_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, one day, the same value
                // onRestart passes.
                loadPlaylist(recreated || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // The non-expandable path builds the full list from the four arrays and shows it
                // without any broadcast.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Audio409651/playlist_49";
                pe = pe.addTracks(this,
                        R.array.Audio409651_track_files,
                        R.array.Audio409651_track_titles,
                        R.array.Audio409651_track_descriptions,
                        R.array.Audio409651_track_types);
                pe.source = Playlist.PlaylistSource.AUTOMATIC;
                pe.shuffleMode = resolveShuffleMode();
                pe.repeatMode = resolveRepeatMode();
                pe.activityClassName = getClass().getName();
                playlist = pe.build();
                refreshPlaylistView();
            }
        } else {
            // After recreation playlistExpandable and refreshNeeded were restored from the bundle,
            // so they are only computed on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409651_track_types,
                        R.array.Audio409651_track_files);
                refreshNeeded = playlistExpandable;
            }
            // Only expansion shows the spinner; a plain load in progress does not.
            if (Audio409651_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);

        // The rotation is read once here and stored in displayRotation.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 takes the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    private int displayRotation = -1;

    /**
     * showDialog calls this only the first time an id is shown or after removeDialog; the info
     * view inflated here is reused by onPrepareDialog on later shows.
     */
    @Override protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // Both dismiss paths clear the flag, so a later save does not
                                // store the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // An indeterminate progress dialog is shown while the fetch runs; it is removed by
                // showTrackInfo or by cancelling.
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling interrupts the fetch and forgets the item, so a recreated activity
                // does not start it again.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = pd;
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is always shown as an action with its icon; with showShareMenu false it
        // is removed from the menu.
        if (showShareMenu) {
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

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is started now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled so that its callback does not post a dialog to a destroyed
        // activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        // Nulling the service reference makes late callbacks find no service.
        audioService = null;
        if (progressBlinker != null) {
            progressBlinker.stop();
        }
        super.onDestroy();
    }

    /**
     * handled starts true, and the cases that set it to false are also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            default: {
                handled = false;
                break;
            }
            // The scroll position is saved first, so refreshPlaylistView returns to the same row
            // once the expanded list arrives.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getString(R.string.Audio409651_activity_title);
                break;
            }
            // Always reports that there is no current track.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // After setting the mode the item is also passed to the superclass, because handled is
            // set to false.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            // The repeat items only change the mode when a playlist exists; otherwise the
            // superclass gets the item.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // Share text comes from the service when it has a prepared track, with its uri added
            // if the item allows sharing it; otherwise from this list's current item; and, when
            // both give nothing, from the activity title.
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (item2.shouldShareUrl()) {
                            if (nowPlayingText.length() > 0) nowPlayingText += " ";
                            nowPlayingText += item2.uri;
                        }
                    }
                } else if (playlist != null) {
                    // -1 means no current item, which leaves the text empty and leads to the
                    // activity-title fallback.
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem item2 = playlist.getCurrentItem();
                        nowPlayingText = buildNowPlayingText(item2);
                    }
                }
                if (nowPlayingText.length() == 0) {
                    String activityTitle = ActivityUtils.getActivityTitle(this, selectedIndex);
                    nowPlayingText = getString(R.string.listening_to, activityTitle);
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(share);
                break;
            }
        }

        // Unhandled ids, including the shuffle items, go to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saving on pause keeps the list position even if the process is killed before onStop.
     */
    @Override public void onPause() {
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            default: break;
            case DIALOG_TRACK_INFO: {
                // The sections are only filled while the info flag is set, so a dialog restored
                // after being dismissed keeps its old contents.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitle != null) {
                        // An empty or missing title shows the track_has_no_title string.
                        String title = getString(R.string.track_has_no_title);
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        }
                        trackTitle.setText(title);
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section shows its heading, divider and text only for a non-empty value
                    // and hides all three otherwise; artist, album, year, stream data and
                    // description follow the same pattern.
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
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the new text has been
                                // laid out; scrolling earlier would be clamped to the old content
                                // height.
                                scrollView.post(new Runnable() {
                                    @Override public void run() {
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
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // This runs every time the dialog is shown, including after recreation from a saved
            // pendingItem. Live streams use Downloader, unless the URL equals lastBadHtml, which
            // shows an empty result at once. Assets use AssetInfoTask, and everything else uses
            // MetadataLoadTask. Each one ends in showTrackInfo.
            case DIALOG_GETTING_TRACK_INFO: {
                // pendingItem is null here when the dialog is restored after the fetch already
                // ended.
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    String afterTemplate;
                    if (item.type.isLiveStream()) {
                        afterTemplate = item.uri;

                        // A live stream whose uri matches lastBadHtml skips the download and shows
                        // the dialog with an empty result.
                        if (isNewHtml(afterTemplate)) {
                            pendingItem = item;
                            Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                                @Override public void onDownloadComplete(DownloadResult result) {
                                    showTrackInfo(item, result);
                                }

                                @Override public void onDownloadError(String streamUri, int code) {
                                    // A stream whose status page can't be had is not asked again;
                                    // onDownloadComplete follows with the empty result.
                                    lastBadHtml = item.uri;
                                }
                            };
                            // The download task is stored so that cancelling the progress dialog
                            // or onDestroy can stop it.
                            Downloader downloader = new Downloader(callback);
                            pendingTask = downloader;
                            downloader.execute(new String[]{
                                    afterTemplate
                            });
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        // For assets and other files the callback ignores the loaded TrackInfo and
                        // shows only the item's own title and description.
                        pendingItem = item;
                        MetadataListener callback = new MetadataListener() {
                            @Override public void onMetadataLoaded(TrackInfo info) {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };

                        if (item.isAsset()) {
                            AssetInfoTask infoTask = new AssetInfoTask(callback);
                            pendingTask = infoTask;
                            try {
                                String path = item.uri;
                                // A non-empty playlist folder is put in front of the uri; for
                                // example, folder sounds and uri a.mp3 give sounds/a.mp3.
                                if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                    path = playlist.folder + "/" + item.uri;
                                }
                                infoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // When the asset can't be opened, the pending state is cleared and
                                // the dialog opens with an empty result instead of waiting
                                // forever.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            showTrackInfo(item, DownloadResult.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            com.mivorio.dev468896.app500418.MetadataLoadTask loadTask =
                                    new com.mivorio.dev468896.app500418.MetadataLoadTask(callback);
                            pendingTask = loadTask;
                            loadTask.execute(new String[]{
                                    item.uri
                            });
                        }
                    }
                } else {
                    // No item to fetch, so the progress dialog is removed after the current show
                    // finishes.
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                // Checks the submenu entry that matches the resolved shuffle mode; the repeat
                // submenu below does the same with its three entries.
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                MenuItem shuffleItem = shuffleMenu.findItem(
                        shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                int repeatModeId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF: repeatModeId = R.id.repeat_mode_off; break;
                    case ONE_TRACK: repeatModeId = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: repeatModeId = R.id.repeat_mode_all; break;
                }
                MenuItem repeatItem = repeatMenu.findItem(repeatModeId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from setTrackAsSound. Only the first grant result is checked, and
     * a denial does nothing further.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[],
                                                     int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case CONTEXT_MENU_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case CONTEXT_MENU_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending request is cleared after every result, granted or not, and for codes passed
        // to the superclass too.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are reloaded. EXPANDED expands again, SAVED reloads the file
        // with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Audio409651_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Set when the activity is kept across a configuration change and cleared again in onPause.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved only while a fetch is pending; onCreate uses its presence to treat the start as a
        // recreation.
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only read from the view while the info dialog is open; otherwise
        // the last stored value is written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", trackTitleText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on each start so that a preference changed on another screen takes effect.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding with the START action and player type 0; bindRequested is set first so that a
        // second onStart during a pending bind does not bind twice.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent bindIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                        null, this, AudioService.class);
                bindIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }

        // Runs on every start until the connection callback has set cacheBound.
        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is only created and registered while its field is null, and onStop
        // unregisters it and nulls the field, so a receiver is never registered twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Called before the service has connected, so the controls first show their reset state
        // and are refreshed again in onServiceConnected.
        refreshPlayback();
    }

    @Override public void onStop() {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Audio409651_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelled before unbinding so that the task stops using the cache service that is about
        // to be released.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding clears both flags so that the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            // The cache service is released before unbinding, and the field is nulled so that
            // context menu actions send start intents instead.
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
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

        // Dropping the views makes the helpers look them up again, and a null seekBar ends the
        // progressUpdater loop on its next run.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override protected void onUserLeaveHint() {
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * id is the row position. It becomes each menu item's id, while the group id names the action.
     * Rows outside the playlist get no menu.
     */
    @Override public void onCreateItemContextMenu(ContextMenu menu, int id) {
        if (playlist == null || !playlist.isValidIndex(id)) {
            return;
        }

        // A null item still gets the share and sound entries under a generic header, but no info
        // entry.
        AudioItem item = playlist.getItem(id);
        if (item != null) {
            menu.setHeaderTitle(item.title);

            MenuItem infoItem = menu.add(CONTEXT_MENU_INFO,
                                         id,
                                         0,
                                         R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (showRingtoneAction) {
            // The ringtone entry needs both the flag and isWifiOnlyDevice returning true;
            // notification and alarm entries only need their flags.
            if (isWifiOnlyDevice()) {
                MenuItem ringtoneItem = menu.add(CONTEXT_MENU_RINGTONE,
                        id,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
        }

        if (showNotificationAction) {
            MenuItem notificationItem = menu.add(CONTEXT_MENU_NOTIFICATION,
                    id,
                    0,
                    R.string.audio_context_menu_notification_sound);
        }

        if (showAlarmAction) {
            MenuItem alarmItem = menu.add(CONTEXT_MENU_ALARM,
                    id,
                    0,
                    R.string.audio_context_menu_alarm_sound);
        }

        // Cache actions (the CONTEXT_MENU_CACHE groups of onContextItemSelected) for downloadable tracks.
        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, id, item, cacheService, CONTEXT_MENU_CACHE, CONTEXT_MENU_CACHE_DOWNLOAD, CONTEXT_MENU_CACHE_CLEAR, CONTEXT_MENU_CACHE_DELETE);
        }

        if (showShareAction) {
            MenuItem shareItem = menu.add(CONTEXT_MENU_SHARE,
                    id,
                    0,
                    R.string.audio_context_menu_share);
        }
    }

    /**
     * The menu item id is the row position that onCreateItemContextMenu put there.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        // 0xffffffff is the int -1, which marks an item without a row, so it goes to the
        // superclass.
        if (position == 0xffffffff) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case CONTEXT_MENU_RINGTONE: {
                if (showRingtoneAction) {
                    // Each sound action checks write-settings access first; if it is missing, the
                    // settings screen is asked for, and the storage check follows in
                    // setTrackAsSound.
                    if (canWriteSettings()) {
                        setTrackAsSound(CONTEXT_MENU_RINGTONE, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_RINGTONE, position);
                    }
                }
                break;
            }
            case CONTEXT_MENU_NOTIFICATION: {
                if (showNotificationAction) {
                    if (canWriteSettings()) {
                        setTrackAsSound(CONTEXT_MENU_NOTIFICATION, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_NOTIFICATION, position);
                    }
                }
                break;
            }
            case CONTEXT_MENU_ALARM: {
                if (showAlarmAction) {
                    if (canWriteSettings()) {
                        setTrackAsSound(CONTEXT_MENU_ALARM, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_ALARM, position);
                    }
                }
                break;
            }
            case CONTEXT_MENU_SHARE: {
                if (showShareAction) {
                    Intent sendIntent = null;
                    String nowPlayingText;
                    // No playlist or no item at the row shows an error and sends nothing; an empty
                    // text falls back to the activity title.
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            nowPlayingText = buildNowPlayingText(playlistItem);
                        } else {
                            nowPlayingText = null;
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        nowPlayingText = null;
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (nowPlayingText != null) {
                        if (nowPlayingText.length() == 0) {
                            String activityTitle = ActivityUtils.getActivityTitle(this, selectedIndex);
                            nowPlayingText = getString(R.string.listening_to, activityTitle);
                        }
                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }
            case CONTEXT_MENU_INFO: {
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        // The item is stored before showDialog, because onPrepareDialog reads it
                        // to choose and start the fetch.
                        pendingItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case CONTEXT_MENU_PLAY:
            case CONTEXT_MENU_STREAM: {
                playTrack(position);
                getAnalyticsEvent();
                getString(R.string.Audio409651_activity_title);
                break;
            }
            case CONTEXT_MENU_PAUSE: {
                boolean paused = false;
                if (audioService != null && playlist != null) {
                    // Pause and stop only act when the service holds this playlist and the row is
                    // its current one.
                    paused = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (paused) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case CONTEXT_MENU_STOP: {
                boolean stopped = false;
                if (audioService != null && playlist != null) {
                    stopped = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (stopped) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case CONTEXT_MENU_REWIND: {
                boolean refreshNeeded = false;
                if (audioService != null && playlist != null) {
                    // On the playing row, the service seeks to 0 and the cached resume position is
                    // reset. On any other row only the cached position is reset, and the rows are
                    // redrawn in both cases.
                    refreshNeeded = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (refreshNeeded) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(position), 0);
                        }
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(position), 0);
                        refreshNeeded = true;
                    }
                    if (refreshNeeded) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case CONTEXT_MENU_CACHE_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(position);
                    if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                        // Without a bound cache service the download is asked for with a start
                        // intent carrying the uri and no autoplay.
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", downloadItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.download(downloadItem.uri, false);
                        }
                    }
                }
                break;
            }
            // Only a bound cache service can cancel a download; without one this does nothing.
            case CONTEXT_MENU_CACHE_CLEAR: {
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem clearItem = playlist.getItem(position);
                        if (clearItem != null) {
                            cacheService.cancelDownload(clearItem.uri);
                        }
                    }
                }
                break;
            }
            // Deletion falls back to a start intent when the cache service is not bound.
            case CONTEXT_MENU_CACHE_DELETE: {
                if (playlist != null) {
                    AudioItem item3 = playlist.getItem(position);
                    if (item3 != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item3.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.delete(item3.uri);
                        }
                    }
                }
                break;
            }
            // Downloads a downloadable, non-live track and plays it when done. A PendingIntent
            // carries the PLAY action for this row and playlist to the cache service, and a second
            // one can reload this screen's playlist file.
            case CONTEXT_MENU_CACHE: {
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);
                    if (cacheItem != null) {
                        if (cacheItem.isDownloadable()) {
                            if (!cacheItem.type.isLiveStream()) {
                                // Separate request codes from RequestCodes.next() make the two
                                // PendingIntents distinct, so one does not replace the other.
                                final int cacheHashCode = RequestCodes.next();
                                // The local copy keeps reading this playlist while the code below
                                // runs.
                                Playlist playlist = this.playlist;
                                final String serviceTitle = cacheItem.title;
                                Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                        null, this, AudioService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                                if (playlist != null) {
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                            playlist.id);
                                }
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio409651_PlaylistManager.getActionPrefix());
                                if (serviceTitle != null && !serviceTitle.isEmpty()) {
                                    serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", serviceTitle);
                                }
                                Intent loadIntent = Audio409651_PlaylistManager.createLoadIntent(this, "Audio409651_playlist.json");
                                PendingIntent loadPending = PendingIntent.getService(this,
                                        RequestCodes.next(), loadIntent, 0);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                        loadPending);
                                PendingIntent servicePendingIntent = PendingIntent.getService(this,
                                        cacheHashCode, serviceIntent, 0);
                                if (servicePendingIntent != null) {
                                    // A bound service is told to download with autoplay directly;
                                    // otherwise the same request goes by start intent with
                                    // AUTOPLAY set.
                                    if (cacheService != null) {
                                        cacheService.download(cacheItem.uri, false, true, servicePendingIntent);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                                cacheItem.uri);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                                servicePendingIntent);
                                        startService(cacheIntent);
                                    }
                                    getAnalyticsEvent();
                                    getString(R.string.Audio409651_activity_title);
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override public void onItemClick(int index) {
        // A negative row index is ignored.
        if (index < 0) return;

        playTrack(index);
        getAnalyticsEvent();
        getString(R.string.Audio409651_activity_title);
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts about any other playlist are dropped, so another screen's playback does
            // not change these controls.
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState constant exactly, because valueOf
                // throws on any other text.
                AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);
                switch (audioState) {
                    // Playing refreshes the controls and starts the progress loop; Paused starts
                    // the time blink; Stopped and Preparing reset the bar and time to 0.
                    case Playing: {
                        refreshPlayback();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (progressBlinker != null) {
                            progressBlinker.start();
                        }
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetBlink();
                        // Stopping clears the title unless it already shows no_track.
                        if (trackTitleText != null && !trackTitleText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                }
                // Every state change redraws the rows so that the playing row's marker follows.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, as after onStop, the position update is ignored.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. While the service is stopped, other text is
                // replaced by an empty title unless no_track is showing.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        trackTitleText != null &&
                        !trackTitleText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Error messages take the title's place; a missing message leaves the title as it
                // is.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced. It is true when the service
                // holds no playlist or the same playlist as the old field, and false without a
                // service or with another list.
                boolean audioServicePlaylistMatches = audioService != null;
                if (audioServicePlaylistMatches &&
                        audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    audioServicePlaylistMatches = false;
                }
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                // The manager hands the result over through a static getter; the saved modes are
                // applied over the loaded ones before it is used.
                Playlist loadedPlaylist = Audio409651_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing keeps the service's current track selected in the new list before
                    // the rows are redrawn.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());
                    // The loaded list is saved again right away, because the modes and index may
                    // have changed.
                    savePlaylist();
                    // When the service held the old list, it is given the new one directly, even
                    // if syncServicePlaylist already did so.
                    if (audioServicePlaylistMatches) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlayback();
                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (progressBlinker != null) {
                                    progressBlinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A missing or too old saved file leads to a full expansion.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Like PLAYLIST_LOADED, except that nothing is saved here, because the expand
                // request already asked for saving, and the spinner stops afterwards.
                boolean audioServicePlaylistMatches = audioService != null;
                if (audioServicePlaylistMatches &&
                        audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    audioServicePlaylistMatches = false;
                }
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
                Playlist loadedPlaylist = Audio409651_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());
                    if (audioServicePlaylistMatches) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                stopRefreshSpinner();
            } else if ("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409651.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // is handled, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshSpinner();
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
        }
    }
}
