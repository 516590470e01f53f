/*
 * Shows a podcast's episode list in a RecyclerView and drives playback, downloads and ringtone
 * setting through two bound services. onStart binds AudioService and AudioCacheService and
 * registers four local broadcast receivers. onStop cancels the cache sync task, unbinds both
 * services, unregisters the receivers and, for an expandable playlist, may save it. The playlist
 * is either built straight from resource arrays in onCreate or delivered by the playlist manager
 * service, whose LOADED and EXPANDED broadcasts replace the playlist field, hand it to the audio
 * service and refresh the adapter. CacheSyncTask runs after each service connection and cache load
 * to reconcile each track's cache status with the files on disk and the player. Context menu
 * entries carry the row index as item id and the action as group id.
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
import java.util.Date;

public class Podcast_1604924318_4e4679faae extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener
{
    // Brings the cache state of the playlist's tracks in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * No state of its own: each run reads the enclosing activity's playlist and service
         * fields, so a new instance is created for every sync.
         */
        public CacheSyncTask()
        {
        }

        /**
         * Runs on a background thread and returns Boolean.TRUE when at least one cache entry was
         * changed. onPostExecute uses that value to decide whether the list must be redrawn.
         */
        @Override
        protected final Object doInBackground(Object params[])
        {
            // The service fields are copied into locals so the walk keeps using the same objects
            // even if onStop sets cacheService to null, or onDestroy sets audioService to null,
            // while this loop is still running.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604924318_4e4679faae.this.audioService;
            int trackCount;
            boolean changed;
            // Reconciliation needs both a playlist and a bound cache. Without either one, the
            // final else branches return false and no entry is touched.
            if (playlist != null && cache != null)
            {
                // Both storage checks run once per sync rather than once per track. While storage
                // is unavailable, every entry marked as downloaded is treated as having lost its
                // file and is cleared.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean streamAllowed = StorageUtils.isStreamAllowed();
                // With a bound audio service, the walk also copies the live player state onto the
                // cache. Without one, the branch further down only reconciles the downloaded flag
                // and status against the files on disk.
                if (audioService != null)
                {
                    // Player state is copied into the cache only when the service is playing this
                    // screen's playlist. Otherwise an empty item is used as the current one, and
                    // the playing/paused marking further down is skipped because samePlaylist is false.
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem;
                    if (samePlaylist)
                        currentItem = audioService.getCurrentItem();
                    else
                        currentItem = AudioItem.empty();
                    trackCount = playlist.size();
                    changed = false;
                    // isCancelled() is checked before each track, so onStop's cancel(true) stops
                    // the walk between items. A cancelled task never reaches onPostExecute, so
                    // partial changes are not redrawn by this run.
                    for (int j = 0; j < trackCount && !isCancelled(); j++)
                    {
                        AudioItem item = playlist.getItem(j);
                        if (item != null)
                        {
                            String uri = item.uri;
                            // Compared against the service's current item, or against the empty
                            // item when the service is on another playlist. This flag together
                            // with samePlaylist decides which track may keep a playing or
                            // streaming mark.
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cache.contains(uri))
                            {
                                CacheItem cacheitem = cache.getCacheItem(uri);
                                boolean downloadedFilePresent;
                                boolean fileStillPresent;
                                // Case one: the entry is flagged as downloaded, but its file has
                                // gone, or storage is unavailable. The flag is cleared so the row
                                // no longer offers cached playback.
                                if (cacheitem.downloaded)
                                {
                                    if (storageAvailable && isCacheFilePresent(cache, cacheitem.fileName))
                                        fileStillPresent = true;
                                    else
                                        fileStillPresent = false;
                                    if (!fileStillPresent)
                                    {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheitem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    if (storageAvailable && isCacheFilePresent(cache, cacheitem.fileName))
                                        downloadedFilePresent = true;
                                    else
                                        downloadedFilePresent = false;
                                    if (downloadedFilePresent)
                                        cache.setDownloaded(uri, true);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    changed = true;
                                }
                                // The status is read from the item fetched above. A QUEUED remote,
                                // non-live track is sent to download again, but only while
                                // streaming is allowed.
                                CacheItem.CacheStatus cachestatus = cacheitem.status;
                                if (streamAllowed && cachestatus == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isRemote() && !item.type.isLiveStream())
                                        cache.download(item.uri, false);
                                } else
                                if (cachestatus == CacheItem.CacheStatus.PLAYING || cachestatus == CacheItem.CacheStatus.STREAMING)
                                    if (!samePlaylist || !isCurrentItem)
                                    {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        changed = true;
                                    }
                            }
                            // Runs whether or not the uri already had a cache entry, so the
                            // current track gets a status even before it was ever cached. A player
                            // that is neither playing nor paused leaves the status as it was.
                            if (samePlaylist && isCurrentItem)
                            {
                                if (audioService.isPlaying())
                                {
                                    // The mark reflects how the audio is reaching the player. When
                                    // the service reports streaming, the track is marked
                                    // STREAMING; otherwise it is marked PLAYING.
                                    if (audioService.isStreaming())
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else
                                if (audioService.isPaused())
                                {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }

                } else
                {
                    // Without an audio service, only the file checks are made. Play, pause and
                    // queue states are left untouched because there is no player state to compare
                    // them with.
                    int itemCount = playlist.size();
                    changed = false;
                    for (int l = 0; l < itemCount && !isCancelled(); l++)
                    {
                        AudioItem item = playlist.getItem(l);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (cache.contains(uri))
                            {
                                CacheItem cacheitem = cache.getCacheItem(uri);
                                boolean downloadedFilePresent;
                                boolean fileStillPresent;
                                if (cacheitem.downloaded)
                                {
                                    if (storageAvailable && isCacheFilePresent(cache, cacheitem.fileName))
                                        fileStillPresent = true;
                                    else
                                        fileStillPresent = false;
                                    // A downloaded item whose file is still present needs no
                                    // change, so continue skips the changed flag at the end of the
                                    // block.
                                    if (fileStillPresent)
                                        continue;
                                    cache.setDownloaded(uri, false);
                                } else
                                if (cacheitem.status == CacheItem.CacheStatus.DOWNLOADED)
                                {
                                    if (storageAvailable && isCacheFilePresent(cache, cacheitem.fileName))
                                        downloadedFilePresent = true;
                                    else
                                        downloadedFilePresent = false;
                                    if (downloadedFilePresent)
                                        cache.setDownloaded(uri, true);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                } else
                                {
                                    // Entries that are neither flagged as downloaded nor in
                                    // DOWNLOADED status are left alone and do not count as a
                                    // change.
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }

                }
            } else
            if (playlist != null)
            {
                AudioCacheService audiocacheservice = cache;
                changed = false;
            } else
            {
                changed = false;
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the UI thread. The adapter is told to redraw only when the sync reported a
         * change and was not cancelled, which avoids needless redraws of the whole list.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean)result;
            if (!isCancelled() && changed && recyclerView != null)
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the cache service's local broadcasts, registered in onStart and unregistered in
     * onStop, and keeps the rows in step with download and cache events.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // A status change for any uri redraws the whole list. No attempt is made to find the
            // single row that changed.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            } else
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String downloadedUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (downloadedUri != null && downloadedUri.length() > 0 && playlist != null)
                    playlist.indexOfUri(downloadedUri);
                return;
            } else
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action))
            {
                String deletedUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (deletedUri != null && deletedUri.length() > 0 && playlist != null && playlist.indexOfUri(deletedUri) != -1)
                    Toast.makeText(Podcast_1604924318_4e4679faae.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                return;
            } else
            {
                // Reacts only to the two cache file names that cacheConnection and onStart pass to
                // the service. A fresh sync then runs against the newly loaded data, and the list
                // is redrawn immediately as well.
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action))
                {
                    String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924318_4e4679faae_cache.dat")))
                    {
                        cacheTask = new CacheSyncTask();
                        if (cacheTask != null)
                            cacheTask.execute(new Void[0]);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Of the remaining actions, only ERROR has an effect: it shows its non-empty
                // message as a long toast. CANCELLED and any unknown action do nothing.
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0)
                        Toast.makeText(Podcast_1604924318_4e4679faae.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles the audio service's broadcasts. Every action is ignored unless the service is
     * currently playing this screen's playlist, so another screen's playback never changes this
     * list or its seek bar.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist())
                return;
            // Any state change of the player redraws the list, so the row icons follow play, pause
            // and stop.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            // Position updates move the seek bar and rewrite the elapsed time, but only while a
            // seek bar is attached.
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    // The time label is looked up lazily and then cached in the field for later
                    // updates.
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                return;
            // Only ERROR has an effect here: its message replaces the track title text through
            // setTrackTitle, which also stores it for instance saving.
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Applies the playlist manager's results to this screen. LOADED and EXPANDED install the
     * manager's current playlist; NOT_LOADED falls back to expanding from the resource arrays;
     * ERROR may end a running refresh.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                boolean serviceTakesPlaylist;
                // Decided before the field is replaced, so it compares against the old playlist.
                // The service takes the new list when it had none, or when it was already playing
                // this screen's list.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                    serviceTakesPlaylist = true;
                else
                    serviceTakesPlaylist = false;
                // The loaded list's own modes are overwritten: getDefaultRepeatMode returns OFF
                // and getPlayOrder returns SEQUENTIAL.
                Playlist.RepeatMode repeatmode = getDefaultRepeatMode();
                Playlist.ShuffleMode shufflemode = getPlayOrder();
                // The manager service hands playlists over through a static slot rather than
                // through the broadcast intent itself.
                Playlist loadedPlaylist = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    // syncServicePlaylist carries the service's current track index over to the
                    // new list. It must run before refreshAdapter so the rows show the right
                    // current item.
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    // A loaded list is saved back to the JSON file. The EXPANDED branch below does
                    // not save, because the EXPAND request already asked the manager to save after
                    // expanding.
                    savePlaylist();
                    if (serviceTakesPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    // Rebuilds the options menu so onPrepareOptionsMenu recomputes whether the
                    // current-track entry is shown.
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // With no stored playlist available, the list is rebuilt from the resource arrays,
                // and the progress indicator is shown while that runs.
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean serviceTakesPlaylist;
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)))
                    serviceTakesPlaylist = true;
                else
                    serviceTakesPlaylist = false;
                Playlist.RepeatMode repeatmode = getDefaultRepeatMode();
                Playlist.ShuffleMode shufflemode = getPlayOrder();
                Playlist expandedPlaylist = Podcast_1604924318_4e4679faae_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (serviceTakesPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The progress indicator is hidden even when the manager has no playlist, so a
                // failed expansion does not leave it spinning.
                hideRefreshProgress();
                return;
            }
            if (!"com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING has an effect: it stops the
                    // refresh progress that expandPlaylist started and says the feed can't be had.
                    PlaylistStatus playliststatus = PlaylistStatus.valueOf(statusName);
                    switch (playliststatus)
                    {
                    case ERROR_EXPANDING:
                        hideRefreshProgress();
                        Toast.makeText(Podcast_1604924318_4e4679faae.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Static switch shared by all instances. While false, onCreateItemContextMenu offers no
     * download entries.
     */
    private static boolean downloadEnabled = true;
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Passed to ActivityUtils.getActivityTitle when a share text is empty, to build a fallback
     * text.
     */
    int selectedIndex;
    /**
     * Index taken from the AutoPlayTrack extra on a fresh start; -1 means none. It is consumed
     * once, either by refreshAdapter or by onServiceConnected, and then reset to -1.
     */
    private int autoPlayIndex;
    private int listPosition;
    /**
     * Last text written to the track title view, saved and restored across recreation under
     * StatusText.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with cacheBindRequested, this keeps onStart from binding the cache service twice
     * before the connection callback arrives. Both flags are cleared in onStop.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The running CacheSyncTask, if any. onStop cancels it; a new one replaces it after each
     * service connection or cache load.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated in onCreateDialog for the track info dialog and read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    // scroll position of track info
    int trackInfoScrollY;
    // title of current track (shown in track info dialog)
    String trackInfoTitle;
    // album of current track (shown in track info dialog)
    String trackInfoAlbum;
    // artist of current track (shown in track info dialog)
    String trackInfoArtist;
    // year of current track (shown in track info dialog)
    String trackInfoYear;
    // shoutcast metadata of current track
    String trackInfoShoutcast;
    // track info description of current track
    String trackInfoDescription;
    // item for which track info is being fetched
    AudioItem pendingItem;
    /**
     * The running metadata fetch for the track info dialog. The progress dialog's cancel and
     * onDestroy cancel it, and showTrackInfo clears it when results arrive.
     */
    TrackInfoTask infoTask;
    /**
     * Compared with a live stream's uri by isNewHtml; a match skips the network fetch for track
     * info. Saved and restored under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist the manager must expand. It decides
     * whether onCreate loads through the manager, whether onRestart reloads, and whether onStop
     * saves.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 starts once the service connects or the adapter is refreshed, unless an
     * auto-play index takes precedence.
     */
    private boolean startPlaybackOnConnect;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when progress was requested before the refresh menu item existed. onCreateOptionsMenu
     * then shows the progress as soon as the item is created.
     */
    private boolean refreshing;
    /**
     * Whether the refresh entry stays in the options menu; onCreateOptionsMenu removes it when
     * false.
     */
    private boolean refreshPending;
    // set to true when track info is being shown
    boolean showingTrackInfo;
    /**
     * The list this screen displays. It is replaced by the manager's broadcasts or by the
     * service's own object when both describe the same playlist.
     */
    private Playlist playlist;
    private CacheSnapshot trackSource;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Together with pendingTrackIndex, this carries a ringtone request across the permission
     * dialogs and the system settings screen. -1 means no request is pending.
     */
    private int pendingRequestCode;
    private int pendingTrackIndex;
    private PlayerType playerType;
    /**
     * A single toast reused by setRepeatMode, so quick repeated presses update one message instead
     * of queueing several.
     */
    private Toast toast;
    private int sentinelA;
    private int sentinelB;
    /**
     * Together with serviceBindRequested, this keeps onStart from binding the audio service twice
     * before the connection callback runs.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * False from construction; these three flags gate the ringtone, notification and alarm context
     * actions in onContextItemSelected.
     */
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    /**
     * Gates the share entry in the context menu and its handling in onContextItemSelected.
     */
    private boolean canShare;
    private boolean showShareAction;
    /**
     * Blink phase for the elapsed-time label: true means the next tick makes it visible again.
     */
    private boolean timeVisible;
    /**
     * Created with the looper of the thread that constructs the activity. showTrackInfo and
     * onPrepareDialog use it to move dialog work off the fetch callbacks.
     */
    private final Handler handler = new Handler();
    private int displayRotation;

    /**
     * Sets every index and request field to -1 so that "nothing pending" is the starting state.
     */
    public Podcast_1604924318_4e4679faae()
    {
        autoPlayIndex = -1;
        selectedIndex = -1;
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        sentinelA = 0xdfffffff;
        sentinelB = 0xdfffffff;
        serviceBound = false;
        serviceBindRequested = false;
        canSetRingtone = false;
        canSetNotification = false;
        canSetAlarm = false;
        canShare = true;
        showShareAction = true;
        timeVisible = false;
        displayRotation = -1;
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        // The binder is a WeakBinder whose reference yields the service instance. The playlist is
        // reconciled, a cache sync starts, and any pending auto-play runs.
        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            audioService = (AudioService)((WeakBinder)ibinder).reference.get();
            serviceBound = true;
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds a non-empty playlist, it is adopted only if it is
                // the same playlist, so both sides share one object with one current index and
                // state. A different playlist is left playing untouched.
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (playlistadapter2 != null)
                            playlistadapter2.setPlaylist(servicePlaylist);
                    }
                } else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                cacheTask = new CacheSyncTask();
                if (cacheTask != null)
                    cacheTask.execute(new Void[0]);
                // A pending auto-play index wins over startPlaybackOnConnect. Both are cleared, so
                // rebinding later does not start playback again.
                if (autoPlayIndex >= 0)
                {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    startPlaybackOnConnect = false;
                } else
                if (startPlaybackOnConnect)
                {
                    playTrack(0);
                    startPlaybackOnConnect = false;
                }
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname)
        {
            serviceBound = false;
        }

    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            cacheService = (AudioCacheService)((WeakBinder)ibinder).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924318_4e4679faae_cache.dat");
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                audioService.setAutoPlay(true);
            // The adapter gets the cache so rows can show download and play status. A sync then
            // corrects any stale entries.
            PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (playlistadapter2 != null)
                playlistadapter2.setCache(cacheService);
            cacheTask = new CacheSyncTask();
            if (cacheTask != null)
                cacheTask.execute(new Void[0]);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname)
        {
            cacheBound = false;
            trackSource = null;
            PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (playlistadapter2 != null)
                playlistadapter2.setCache((CacheSnapshot)null);
        }

    };

    // toggles the visibility of the current time text
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        @Override
        public final void run()
        {
            // Each tick flips the label between two visibility values and then toggles
            // timeVisible, so consecutive ticks alternate between showing and hiding it.
            if (currentTimeView != null)
            {
                TextView textview;
                int visibility;
                if (timeVisible)
                {
                    textview = currentTimeView;
                    visibility = 0;
                } else
                {
                    textview = currentTimeView;
                    visibility = 4;
                }
                textview.setVisibility(visibility);
                timeVisible = !timeVisible;
            }
        }

    });

    /**
     * Polls the service position. It reschedules itself every 1000 ms only while the service is
     * playing, so after a pause or stop it must be posted again to resume updates.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run()
        {
            if (audioService != null && seekBar != null)
            {
                int position = audioService.getPosition();
                // A position of -1 means the service has none: the bar receives -1 and the label
                // is reset to 0:00 instead of a formatted time.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                } else
                {
                    seekBar.setProgress(position);
                    if (currentTimeView == null)
                        currentTimeView = (TextView)findViewById(R.id.time_current);
                    if (currentTimeView != null)
                        currentTimeView.setText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }

    };

    /**
     * Collapses the refresh item's action view and clears refreshing, so a later
     * onCreateOptionsMenu does not show the progress again.
     */
    private void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshing = false;
    }

    /**
     * The intent carries only the file name, so the playlist itself must be placed in the
     * manager's static slot before the SAVE request starts.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.SAVE", null, this, Podcast_1604924318_4e4679faae_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924318_4e4679faae_playlist.json");
        Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * requestCode is the PendingIntent request code. Android returns an existing PendingIntent when the
     * request code and the intent match, and with flags 0 it keeps that one's old extras. So
     * callers pass a fresh RequestCodes.next() for each track.
     */
    static PendingIntent getPlayPendingIntent(Context context, Playlist targetPlaylist, int trackIndex, String title, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, buildPlayIntent(context, targetPlaylist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent aimed at AudioService for one track. The playlist id is added only when
     * a playlist is given and the title only when it is non-empty. It also carries a separate
     * PendingIntent for a LOAD of this screen's JSON file, which gets its own request code from
     * RequestCodes.next().
     */
    private static Intent buildPlayIntent(Context context, Playlist targetPlaylist, int trackIndex, String title)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (targetPlaylist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", targetPlaylist.id);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924318_4e4679faae_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        Intent loadIntent = Podcast_1604924318_4e4679faae_PlaylistManager.createLoadIntent(context, "Podcast_1604924318_4e4679faae_playlist.json");
        PendingIntent pendingintent = PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingintent);
        return intent;
    }

    /**
     * Builds the listening_to text for a track. Example: title "Ep", artist "Ann", album "Live",
     * no date, uri "ep1.mp3" yields "Ep (Ann, Live) ep1.mp3". A track without a title uses the uri
     * alone, and with neither the label is empty.
     */
    private String buildTrackLabel(AudioItem audioitem)
    {
        String label = "";
        if (audioitem != null)
        {
            String title = audioitem.title;
            if (title != null && title.length() > 0)
            {
                String artist = audioitem.artist;
                String album = audioitem.album;
                String dateText = audioitem.date;
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasDate;
                if (artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                if (album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                if (dateText != null && dateText.length() > 0)
                    hasDate = true;
                else
                    hasDate = false;
                // Parentheses are added only when at least one of artist, album or date is
                // present. A comma is placed before each part that follows another: artist then
                // album, then date.
                if (hasArtist || hasAlbum || hasDate)
                {
                    String fullTitle = title + " (";
                    if (hasArtist)
                    {
                        fullTitle = fullTitle + artist;
                        if (hasAlbum)
                            fullTitle = fullTitle + ", " + album;
                        if (hasDate)
                        {
                            Date date = DateParser.parse(dateText);
                            fullTitle = fullTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else
                    if (!hasAlbum)
                    {
                        if (hasDate)
                        {
                            Date date = DateParser.parse(dateText);
                            fullTitle = fullTitle + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else
                    {
                        fullTitle = fullTitle + album;
                        if (hasDate)
                        {
                            Date date = DateParser.parse(dateText);
                            fullTitle = fullTitle + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    }
                    title = fullTitle + ")";
                }
                label = (title.length() > 0 ? title + " " : title) + audioitem.uri;
            } else
            {
                String uri = audioitem.uri;
                if (uri != null && uri.length() > 0)
                    label = audioitem.uri;
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Asks the manager service to LOAD this screen's JSON file, passing the age limit. onCreate
     * passes 0 when track info was showing or being fetched and one day (86,400,000 ms) otherwise;
     * onRestart passes one day.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.LOAD", null, this, Podcast_1604924318_4e4679faae_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924318_4e4679faae_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * May be called from a fetch callback. The task and pending item are cleared at once, while
     * the dialog work is posted to the handler.
     */
    private void showTrackInfo(final AudioItem audioitem, final DownloadResult downloadresult)
    {
        infoTask = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    // The progress dialog is removed before the info dialog shows, so the two
                    // never overlap.
                    removeDialog(3);
                    String shoutcastText;
                    // A non-empty result appends the stream's song title after a blank line and
                    // fills a five-line status block: online state, current and unique listeners,
                    // peak, maximum, and bitrate.
                    if (downloadresult != null && downloadresult != DownloadResult.empty())
                    {
                        String lineSeparator = System.getProperty("line.separator");
                        if (downloadresult.getSongTitle().length() > 0)
                            trackInfoTitle = audioitem.title + lineSeparator + lineSeparator + downloadresult.getSongTitle();
                        else
                            trackInfoTitle = audioitem.title;
                        shoutcastText = new StringBuilder()
                                .append(getString(downloadresult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(downloadresult.currentListeners), Integer.valueOf(downloadresult.uniqueListeners))).append(lineSeparator)
                                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(downloadresult.peakListeners))).append(lineSeparator)
                                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(downloadresult.maxListeners))).append(lineSeparator)
                                .append(getString(R.string.metadata_bitrate, Integer.valueOf(downloadresult.bitrate))).toString();
                    } else
                    {
                        trackInfoTitle = audioitem.title;
                        shoutcastText = "";
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are always blank here, so onPrepareDialog hides those
                    // three sections. Only title, stream status and description can appear.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioitem.description;
                    trackInfoScrollY = 0;
                    // Set before showDialog, because onPrepareDialog fills the fields only while
                    // this flag is true.
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioitem.uri);
                }

            });
    }

    /**
     * The repeat mode is applied in three places: the service, the on-screen playlist, and the
     * REPEAT_MODE preference. A null or empty message, as the options menu passes, shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatmode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.repeatMode = repeatmode;
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the button argument.
     * Dismissing the dialog any other way goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onclicklistener, DialogInterface.OnCancelListener oncancellistener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(oncancellistener).create().show();
    }

    /**
     * Returns false for a missing service or an empty name. Otherwise it checks whether the file
     * exists at the path the cache service gives for that name.
     */
    private boolean isCacheFilePresent(AudioCacheService audiocacheservice, String fileName)
    {
        return audiocacheservice != null && fileName != null && fileName.length() > 0 && new File(audiocacheservice.getFilePath(fileName)).exists();
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml. With lastBadHtml null, every
     * non-null uri counts as new.
     */
    private boolean isNewHtml(String uri)
    {
        boolean isNew;
        if (uri != null && !uri.equals(lastBadHtml))
            isNew = true;
        else
            isNew = false;
        return isNew;
    }

    /**
     * Stores the request first so that the rationale dialog, onRequestPermissionsResult and
     * onActivityResult can continue it later.
     */
    private void requestWritePermission(int requestCode, int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // Not yet granted: either explain first and ask from the OK button, or ask straight away.
        // The answer arrives in onRequestPermissionsResult, keyed by this request code.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i)
                    {
                        switch (i)
                        {
                        case -1:
                            ActivityCompat.requestPermissions(Podcast_1604924318_4e4679faae.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, pendingRequestCode);
                            break;

                        case -2:
                        default:
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialoginterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }

                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, requestCode);
            return;
        }
        // Already granted: request codes 1, 2 and 3 map to ringtone types 1, 2 and 4. The pending
        // pair is then cleared because the request is complete.
        switch (requestCode)
        {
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
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The text is stored for instance saving. The view is looked up lazily because playTrack and
     * onStop drop the cached reference.
     */
    private void setTrackTitle(String trackTitle)
    {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Used when the app may not change system settings yet. Confirming opens the system screen
     * with request code 50, and onActivityResult resumes the request from the stored pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int i)
            {
                switch (i)
                {
                case -1:
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                    startActivityForResult(intent, 50);
                    return;

                case -2:
                default:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    return;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialoginterface)
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }

        });
    }

    /**
     * ringtoneType must be 1, 2 or 4; getRingtoneTypeName throws IllegalArgumentException for anything else.
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and telephony present for ringtones only. The work is done in SetRingtoneService.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        // An index outside the list leaves the item null and ends in the
        // could-not-get-selected-item toast.
        if (playlist != null)
        {
            AudioItem audioitem = null;
            if (playlist.isValidIndex(trackIndex))
                audioitem = playlist.getItem(trackIndex);
            if (audioitem != null)
            {
                if (audioitem.type.isLiveStream())
                {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the ringtone type needs telephony; notification and alarm sounds can be set
                // on a device without phone support.
                if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                } else
                {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioitem);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
            }
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        } else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Handle playing track when playlist item is selected or selected item is changed programmatically.
     *
     * @param trackIndex selected item in playlist
     */
    private void playTrack(int trackIndex)
    {
        // The current index is set before the service receives the playlist, so both agree on
        // which track is playing.
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem audioitem = null;
        // The item is taken from the adapter, so nothing plays until refreshAdapter has created
        // one.
        if (playlistadapter2 != null)
            audioitem = playlistadapter2.getItem(trackIndex);
        if (audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            // Resumes from the position the cache stored for this uri, when that position is 0 or
            // more.
            if (cacheService != null)
            {
                int savedPosition = cacheService.getPosition(audioitem.uri);
                if (savedPosition >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
            }
            startService(intent);
            trackTitleView = null;
            // Not yet bound: the same PLAY intent is used for binding, and onServiceConnected then
            // reconciles the playlist.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent, audioConnection, 1);
            }
        }
    }

    /**
     * Maps a ringtone type to its label, for example TYPE_ALARM to alarm_sound. Any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int labelResId;
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            labelResId = R.string.ringtone;
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            labelResId = R.string.notification_sound;
            break;

        case RingtoneManager.TYPE_ALARM:
            labelResId = R.string.alarm_sound;
            break;

        default:
            throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(labelResId);
    }

    private static Playlist.RepeatMode getDefaultRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    // Makes the service playlist follow the given playlist when both describe the same tracks
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // When the lists do not match but describe the same playlist, the service's
                // current track is carried over. The service index is kept if the new list has the
                // same item there; otherwise it is found by item, then by uri.
                if (!servicePlaylist.matches(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service plays item X at index 3, while the new list holds X at
                    // 5. getItem(3) differs, indexOf finds 5, and index 5 becomes current. If X is
                    // missing, the -1 fails isValidIndex and the list keeps its own index.
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            currentIndex = newPlaylist.indexOf(audioitem);
                            if (currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(audioitem.uri);
                        } else
                        {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }
                // Copies the player state onto the list object, because the context menu reads
                // playlist.state instead of asking the service.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist, or held the same one. A service on another
            // playlist returned above and keeps its list.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Kicks off the async expansion of the playlist and shows progress while it runs.
     */
    private void expandPlaylist()
    {
        // The manager is first given an empty playlist shell with this screen's id, source,
        // order and episode screen. The EXPAND request then fills it from the four resource arrays and
        // saves the result to the same JSON file.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924318_4e4679faae_PlaylistManager.class);
        Playlist.PlaylistExpander playlistexpander = new Playlist.PlaylistExpander(this);
        playlistexpander.id = "Podcast_1604924318_4e4679faae/podcast_playlist_162";
        playlistexpander.source = Playlist.PlaylistSource.MANUAL;
        playlistexpander.shuffleMode = getPlayOrder();
        playlistexpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistexpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae_Episode";
        Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlistexpander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924318_4e4679faae_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924318_4e4679faae_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Called after the request so the progress appears now, or is deferred through refreshing
        // until the menu item exists.
        showRefreshProgress();
    }

    /**
     * Creates the adapter on first use; later calls swap in the current playlist and, when bound,
     * the cache. Scroll restore and pending auto-play follow.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604924318_4e4679faae));
        } else
        {
            PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
            if (playlistadapter2 != null)
            {
                playlistadapter2.setPlaylist(playlist);
                if (cacheService != null)
                    playlistadapter2.setCache(cacheService);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            if (autoPlayIndex >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence is isStopped() || (isPaused() && !samePlaylist): auto-play starts when the
                // player is stopped, or when it is paused on another playlist. It never interrupts
                // a track that is playing, or paused on this playlist. autoPlayIndex is cleared
                // even when nothing was started.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(autoPlayIndex);
                autoPlayIndex = -1;
            } else
            {
                // With no auto-play index and no start flag, there is nothing to start, and
                // startPlaybackOnConnect is left as it is.
                if (!startPlaybackOnConnect)
                    return;
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
            }
            startPlaybackOnConnect = false;
        }
    }

    /**
     * Returns SEQUENTIAL. The fallback through the playlist and the service runs only when the
     * starting value is null.
     */
    private Playlist.ShuffleMode getPlayOrder()
    {
        Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shufflemode == null)
            if (playlist != null)
                shufflemode = playlist.shuffleMode;
            else
            if (audioService != null)
                shufflemode = audioService.getShuffleMode();
            else
                shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
        return shufflemode;
    }

    /**
     * Scrolls to the row saved under listIndex by saveListState, or to the first row when none was
     * saved.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            int listIndex = sharedpreferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible or the list is empty.
     * It also saves the playlist's player state and current index.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
                listIndex = 0;
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below Android M the app may always write settings; from M on, Settings.System.canWrite
     * decides.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWrite = Settings.System.canWrite(this);
        return canWrite;
    }

    /**
     * A missing TelephonyManager counts as having a phone; a phone type of 0 counts as none.
     */
    private boolean hasTelephony()
    {
        boolean hasPhone = true;
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        if (telephonymanager != null && telephonymanager.getPhoneType() == 0)
            hasPhone = false;
        return hasPhone;
    }

    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With the refresh item present, its action view expands now; otherwise refreshing is set so
     * onCreateOptionsMenu expands it once the menu exists. Example: onCreate during an expansion
     * runs before the menu is inflated.
     */
    private void showRefreshProgress()
    {
        boolean startWhenReady = true;
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startWhenReady = false;
        }
        refreshing = startWhenReady;
    }

    @Override
    protected final void applyColors(int backgroundColor, int accentColor)
    {
        if (backgroundColor != -1)
            listPosition = backgroundColor;
    }

    /**
     * Builds the long-press menu for one row. Each entry's group id is the action code
     * onContextItemSelected switches on, and its item id is the row position. Every entry except
     * share requires the cache service to be bound.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextmenu, int position)
    {
        if (playlist == null || !playlist.isValidIndex(position))
            return;
        AudioItem audioitem = playlist.getItem(position);
        if (audioitem != null)
            contextmenu.setHeaderTitle(audioitem.title);
        else
            contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
        if (cacheService != null)
        {
            // Remote, non-live tracks not yet cached get download-oriented entries; all other
            // tracks take the else branch.
            if (audioitem != null && audioitem.isRemote() && !audioitem.isLiveStream() && !cacheService.isCached(audioitem.uri))
            {
                if (downloadEnabled)
                {
                    boolean canDownload = false;
                    if (cacheService != null)
                    {
                        CacheItem.CacheStatus cachestatus = cacheService.getStatus(audioitem.uri);
                        // Download is offered unless the track is queued, downloading, downloaded
                        // or playing. Download-and-play is also hidden while it streams.
                        canDownload = cachestatus != CacheItem.CacheStatus.QUEUED && cachestatus != CacheItem.CacheStatus.DOWNLOADING
                                && cachestatus != CacheItem.CacheStatus.DOWNLOADED && cachestatus != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canDownload)
                    {
                        if (cacheService.getStatus(audioitem.uri) != CacheItem.CacheStatus.STREAMING)
                            contextmenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        contextmenu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                if (cacheService != null && cacheService.getStatus(audioitem.uri) == CacheItem.CacheStatus.DOWNLOADING)
                    contextmenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                boolean canBePlayed = false;
                if (cacheService != null)
                {
                    CacheItem.CacheStatus cachestatus = cacheService.getStatus(audioitem.uri);
                    // Stream is offered unless the track is streaming, downloading, downloaded or
                    // playing.
                    canBePlayed = cachestatus != CacheItem.CacheStatus.STREAMING && cachestatus != CacheItem.CacheStatus.DOWNLOADING
                            && cachestatus != CacheItem.CacheStatus.DOWNLOADED && cachestatus != CacheItem.CacheStatus.PLAYING;
                }
                if (canBePlayed)
                    contextmenu.add(14, position, 0, R.string.audio_context_menu_stream);
                // A row counts as the current track only when the service holds this playlist and
                // the row is the playlist's current index.
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                if (isCurrentTrack && audioService.isPlaying())
                    contextmenu.add(16, position, 0, R.string.audio_context_menu_pause);
                // Rewind uses the live player position for the current track and the cache's saved
                // position for any other track.
                if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
                {
                    contextmenu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                } else
                if (cacheService.getPosition(audioitem.uri) > 0)
                    contextmenu.add(18, position, 0, R.string.audio_context_menu_rewind);
            } else
            {
                boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                AudioService.PlaybackState state = playlist.state;
                // Play is offered unless this is the current track and the copied state is
                // Playing. Pause needs Playing or Preparing; Stop is offered for any state except
                // Stopped.
                if (!isCurrentTrack || state != AudioService.PlaybackState.Playing)
                    contextmenu.add(15, position, 0, R.string.audio_context_menu_play);
                if (isCurrentTrack)
                {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                        contextmenu.add(16, position, 0, R.string.audio_context_menu_pause);
                    if (state != AudioService.PlaybackState.Stopped)
                        contextmenu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0)
                        contextmenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                } else
                if (cacheService.getPosition(audioitem.uri) > 0)
                    contextmenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                // Delete appears only when the cache holds a copy of the track.
                if (audioitem != null && cacheService.isCached(audioitem.uri))
                    contextmenu.add(19, position, 0, R.string.audio_context_menu_delete);
            }
        }
        if (canShare)
            contextmenu.add(4, position, 0, R.string.audio_context_menu_share);
    }

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast";
    }

    /**
     * Negative positions are ignored. The episode screen receives the index as an extra, while the
     * playlist goes through the manager's static slot. The launch goes through the interstitial
     * helper rather than a direct startActivity.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0)
        {
            return;
        } else
        {
            Intent intent = new Intent(this, Podcast_1604924318_4e4679faae_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlist);
            AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
            return;
        }
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes back from the write-settings screen. If the permission is still
     * missing the request is dropped; otherwise it continues to the storage permission step with
     * the stored pair.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == 50)
            if (!canWriteSettings())
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            } else
            if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                requestWritePermission(pendingRequestCode, pendingTrackIndex);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Player buttons. Play hands this playlist to the service and starts its current index, or 0
     * without a playlist.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventName();
                getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
            }
        } else
        if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.prev)
        {
            // When the service plays this list, previous and next go to the service. Otherwise
            // only the list's own cursor moves and the list is redrawn, so the selection changes
            // without starting playback.
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
        if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
        if (id == R.id.indicator_shuffle)
        {
            if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SHUFFLE;
                getString(R.string.audio_shuffle_is_on);
                return;
            }
            Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
            getString(R.string.audio_shuffle_is_off);
        } else
        if (id == R.id.indicator_repeat)
        {
            Playlist.RepeatMode repeatmode = Playlist.RepeatMode.OFF;
            switch (repeatmode)
            {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;

            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                return;

            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;

            default:
                break;
            }
        }
    }

    /**
     * The menu item id carries the row index. Group ids follow the codes set in
     * onCreateItemContextMenu; unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int trackIndex = menuitem.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(menuitem);
        int groupId = menuitem.getGroupId();
        // Group 6 stores the item and shows progress dialog 3; its onPrepareDialog starts the
        // metadata fetch.
        if (groupId == 6)
        {
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(trackIndex);
                if (audioitem != null)
                {
                    pendingItem = audioitem;
                    showDialog(3);
                }
            }
            return true;
        }
        boolean logEvent = false;
        switch (groupId)
        {
        // Ringtone, notification and alarm first check write-settings access. Example: group 2
        // with access granted leads to requestWritePermission(2, i), which ends in
        // setAsRingtone(i, 2).
        case 1:
            if (canSetRingtone)
            {
                if (canWriteSettings())
                    requestWritePermission(1, trackIndex);
                else
                    requestWriteSettingsPermission(1, trackIndex);
            }
            break;

        case 2:
            if (canSetNotification)
            {
                if (canWriteSettings())
                    requestWritePermission(2, trackIndex);
                else
                    requestWriteSettingsPermission(2, trackIndex);
            }
            break;

        case 3:
            if (canSetAlarm)
            {
                if (canWriteSettings())
                    requestWritePermission(3, trackIndex);
                else
                    requestWriteSettingsPermission(3, trackIndex);
            }
            break;

        case 4:
            if (canShare)
            {
                Intent intent = null;
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(trackIndex);
                    if (audioitem != null)
                    {
                        String shareText = buildTrackLabel(audioitem);
                        if (shareText.length() == 0)
                            shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null)
                    startActivity(intent);
            }
            break;

        // Download-and-play: each call gets a fresh request code, so the PendingIntent keeps this
        // track's extras. Without a bound cache, the request goes through an intent to the cache
        // service instead.
        case 11:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(trackIndex);
                if (audioitem != null && audioitem.isRemote() && !audioitem.type.isLiveStream())
                {
                    int requestCode = RequestCodes.next();
                    PendingIntent pendingintent = getPlayPendingIntent(this, playlist, trackIndex, audioitem.title, requestCode);
                    if (pendingintent != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.download(audioitem.uri, false, true, pendingintent);
                        } else
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioitem.uri);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingintent);
                            startService(downloadIntent);
                        }
                        logEvent = true;
                    } else
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;

        // Download only: the bound service is used when there is one; otherwise a DOWNLOAD intent
        // with AUTOPLAY false is sent.
        case 12:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(trackIndex);
                if (audioitem != null && audioitem.isRemote() && !audioitem.type.isLiveStream())
                {
                    if (cacheService == null)
                    {
                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioitem.uri);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    } else
                    {
                        cacheService.download(audioitem.uri, false);
                    }
                }
            }
            break;

        case 13:
            if (playlist != null && cacheService != null)
            {
                AudioItem audioitem = playlist.getItem(trackIndex);
                if (audioitem != null)
                    cacheService.cancelDownload(audioitem.uri);
            }
            break;

        case 14:
        case 15:
            playTrack(trackIndex);
            logEvent = true;
            break;

        // Pause and stop act only when the row is the service's current track on this playlist, so
        // they cannot interrupt another screen's playback.
        case 16:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
            {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
            {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        // Rewind on the current track seeks the player to 0 and clears the saved position. On
        // another track, only the saved position is cleared. The list is redrawn when either
        // happened.
        case 18:
            if (audioService != null && playlist != null)
            {
                boolean positionReset = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (cacheService != null)
                        cacheService.setPosition(playlist.getUri(trackIndex), 0);
                    positionReset = true;
                } else
                if (cacheService != null)
                {
                    cacheService.setPosition(playlist.getUri(trackIndex), 0);
                    positionReset = true;
                }
                if (positionReset)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        // Delete goes through the bound cache or an intent. The DELETED broadcast later shows the
        // toast when the uri belongs to this list.
        case 19:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(trackIndex);
                if (audioitem != null)
                {
                    if (cacheService == null)
                    {
                        Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioitem.uri);
                        startService(deleteIntent);
                    } else
                    {
                        cacheService.delete(audioitem.uri);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        if (logEvent)
        {
            getEventName();
            getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
        }
        return true;
    }

    /**
     * Sets up the list, restores saved fields, and obtains the playlist either directly from the
     * resource arrays or by asking the manager service, whose answer arrives through
     * PlaylistManagerReceiver.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604924318_4e4679faae_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean trackInfoActive = false;
        // Restores what onSaveInstanceState stored under the same keys. trackInfoActive is set when track
        // info was showing or being fetched.
        if (bundle != null)
        {
            trackInfoActive = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoActive;
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                trackInfoActive = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            refreshing = bundle.getBoolean("StartProgressWhenActionReady");
            refreshPending = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreating the activity does not
        // auto-play again.
        if (intent != null && bundle == null)
        {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        startPlaybackOnConnect = false;
        // The manager is idle: an expandable playlist is requested from the JSON file with refresh
        // enabled; a plain one is built from the four resource arrays and shown immediately.
        if (!Podcast_1604924318_4e4679faae_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924318_4e4679faae_track_types, R.array.Podcast_1604924318_4e4679faae_track_files);
            if (playlistExpandable)
            {
                refreshPending = true;
                long maxAgeMillis;
                if (showingTrackInfo || trackInfoActive)
                    maxAgeMillis = 0L;
                else
                    maxAgeMillis = 86400000L;
                requestPlaylistLoad(maxAgeMillis);
            } else
            {
                Playlist.PlaylistExpander playlistexpander = new Playlist.PlaylistExpander(this);
                playlistexpander.id = "Podcast_1604924318_4e4679faae/podcast_playlist_162";
                Playlist.PlaylistExpander trackExpander = playlistexpander.addTracks(this, R.array.Podcast_1604924318_4e4679faae_track_files, R.array.Podcast_1604924318_4e4679faae_track_titles, R.array.Podcast_1604924318_4e4679faae_track_descriptions, R.array.Podcast_1604924318_4e4679faae_track_types);
                trackExpander.source = Playlist.PlaylistSource.MANUAL;
                trackExpander.shuffleMode = getPlayOrder();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae_Episode";
                playlist = trackExpander.build();
                refreshAdapter();
            }
        } else
        {
            // The manager is busy: the playlist will arrive by broadcast. A fresh start only sets
            // the expandable flags, and the progress indicator is shown during an expansion.
            if (bundle == null)
            {
                boolean expandable = Playlist.isExpandable(this, R.array.Podcast_1604924318_4e4679faae_track_types, R.array.Podcast_1604924318_4e4679faae_track_files);
                playlistExpandable = expandable;
                refreshPending = expandable;
            }
            if (Podcast_1604924318_4e4679faae_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        setVolumeControlStream(3);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Dialog 2 shows track info, and both its OK and cancel clear showingTrackInfo. Dialog 3 is
     * the fetch progress; cancelling it cancels the task and removes the dialog so it is built
     * afresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        default:
            dialog = super.onCreateDialog(id);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    showingTrackInfo = false;
                }

            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialoginterface)
                {
                    showingTrackInfo = false;
                }

            }).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialoginterface)
                {
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }

            });
            break;
        }
        return dialog;
    }

    /**
     * Share is pinned as an action or removed. The refresh item is kept only when refreshPending
     * is set, and any deferred progress is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        if (refreshPending)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuinflater, menu);
    }

    /**
     * Cancels a running track info fetch and drops the service reference before the activity goes
     * away.
     */
    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
        // Opens the episode screen at the current track only when the service plays this list and
        // an index is set; otherwise a toast says there is no current track.
        case R.id.goto_current_track:
            if (playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1)
                {
                    Intent intent = new Intent(this, Podcast_1604924318_4e4679faae_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentIndex);
                    Podcast_1604924318_4e4679faae_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            return true;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;

        // The list position is saved first, so the restore that follows the EXPANDED broadcast
        // returns to the same row.
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            getEventName();
            getString(R.string.Podcast_1604924318_4e4679faae_activity_title);
            return true;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                return true;
            }
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                return true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                return true;
            }
            break;

        // Prefers the service's now-playing text, unless it is empty or equals the no_track
        // string, and appends the current uri. Otherwise it uses the playlist's current item
        // label, then the activity title.
        case R.id.share:
            String shareText = "";
            if (audioService != null && audioService.isPrepared())
            {
                String nowPlayingText = audioService.getNowPlayingText();
                if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                    shareText = getString(R.string.listening_to, nowPlayingText);
                AudioItem audioitem = audioService.getCurrentItem();
                if (audioitem != null)
                {
                    if (shareText.length() > 0)
                        shareText = shareText + " ";
                    shareText = shareText + audioitem.uri;
                }
            } else
            if (playlist != null && playlist.getCurrentIndex() != -1)
                shareText = buildTrackLabel(playlist.getCurrentItem());
            if (shareText.length() == 0)
                shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            startActivity(shareIntent);
            return true;

        case R.id.shuffle_mode_off:
            Playlist.ShuffleMode shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
            break;

        case R.id.shuffle_mode_on:
            Playlist.ShuffleMode shuffledOrder = Playlist.ShuffleMode.SHUFFLE;
            break;

        case R.id.stop:
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            return true;

        default:
            break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Saves the scroll row and player state so restoreScrollPosition can return to them.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 from the stored fields and starts the fetch for dialog 3. A pendingItem
     * restored in onCreate lets a fetch interrupted by recreation start again here.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                // Each of the five sections is shown only when its text is non-empty. An empty
                // title falls back to the track_has_no_title string.
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the scroll runs after the text is laid out; scrolling earlier
                        // would be cut short by the old content height.
                        if (scrollview != null)
                            scrollview.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }

                            });
                    }
                } else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if (id == 3)
        {
            final AudioItem audioitem = pendingItem;
            if (audioitem != null)
            {
                // Live streams fetch stream status only when isNewHtml allows it; otherwise the
                // info shows with an empty result.
                if (audioitem.type.isLiveStream())
                {
                    if (isNewHtml(audioitem.uri))
                    {
                        pendingItem = audioitem;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {

                            @Override
                            public void onDownloadComplete(DownloadResult downloadresult)
                            {
                                showTrackInfo(audioitem, downloadresult);
                            }

                        };
                        Downloader streaminfotask = new Downloader(listener);
                        infoTask = streaminfotask;
                        streaminfotask.execute(new String[] {
                            audioitem.uri
                        });
                        return;
                    }
                    showTrackInfo(audioitem, DownloadResult.empty());
                    return;
                }
                pendingItem = audioitem;
                // The listener ignores the loaded TrackInfo and shows the item with an empty
                // result.
                MetadataListener metadataListener = new MetadataListener() {

                    @Override
                    public void onMetadataLoaded(TrackInfo trackinfo)
                    {
                        showTrackInfo(audioitem, DownloadResult.empty());
                    }

                };
                if (audioitem.isAsset())
                {
                    AssetInfoTask assetinfotask = new AssetInfoTask(metadataListener);
                    infoTask = assetinfotask;
                    try
                    {
                        String uri = audioitem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets sit under the playlist folder when there is one. Example: folder
                        // "audio" and uri "ep1.mp3" give "audio/ep1.mp3"; an empty or null folder
                        // uses the uri alone.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetinfotask.execute(new AssetFileDescriptor[] {
                            getAssets().openFd(assetPath)
                        });
                        return;
                    }
                    catch (IOException ioexception)
                    {
                        // When the asset cannot be opened, the info is still shown, without
                        // metadata.
                        ioexception.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                            handler.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    showTrackInfo(audioitem, DownloadResult.empty());
                                }

                            });
                        return;
                    }
                }
                MetadataLoadTask fileinfotask = new MetadataLoadTask(metadataListener);
                infoTask = fileinfotask;
                fileinfotask.execute(new String[] {
                    audioitem.uri
                });
                return;
            }
            // With no pending item there is nothing to fetch, so the progress dialog is removed
            // again.
            if (handler != null)
                handler.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        removeDialog(3);
                    }

                });
        }
    }

    /**
     * Shows the current-track entry under the same condition onOptionsItemSelected checks: the
     * service plays this list and an index is set.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.goto_current_track);
        if (menuitem != null)
        {
            Playlist currentPlaylist = playlist;
            boolean showItem = false;
            if (currentPlaylist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (samePlaylist && currentIndex != -1)
                    showItem = true;
            }
            menuitem.setVisible(showItem);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes 1 to 3 become ringtone types 1, 2 and 4 when the first result is 0. The
        // pending pair is cleared on every path, including codes passed to super.
        switch (requestCode)
        {
        case 1:
            if (grantResults.length > 0 && grantResults[0] == 0)
                setAsRingtone(pendingTrackIndex, 1);
            break;

        case 2:
            if (grantResults.length > 0 && grantResults[0] == 0)
                setAsRingtone(pendingTrackIndex, 2);
            break;

        case 3:
            if (grantResults.length > 0 && grantResults[0] == 0)
                setAsRingtone(pendingTrackIndex, 4);
            break;

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Expandable playlists are refreshed on return according to the manager's stored status:
     * EXPANDED expands again, SAVED loads with a one-day age limit.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdLoader.reset();
            PlaylistStatus playliststatus = Podcast_1604924318_4e4679faae_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (playliststatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys mirror those read in onCreate. The dialog scroll offset is taken from the live view
     * only while track info is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshing);
        bundle.putBoolean("NeedRefreshAction", refreshPending);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the four receivers. Each step is guarded, so repeated
     * onStart calls before onStop do not bind or register twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            // Binds to AudioService with player type 2 unless a bind is already done or in
            // progress.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, 1);
        }
        if (!cacheBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds it.
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, 65);
        } else
        if (cacheBound && cacheService != null)
        {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604924318_4e4679faae_cache.dat");
        }
        if (cacheReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioServiceReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioFilter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924318_4e4679faae.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
        }
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is busy, cancels the
     * sync, unbinds both services, and unregisters the receivers.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Podcast_1604924318_4e4679faae_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // The adapter drops the cache before the service reference is released and set to null, so
        // rows never read a released service.
        PlaylistAdapter2 playlistadapter2 = (PlaylistAdapter2)recyclerView.getAdapter();
        if (playlistadapter2 != null)
            playlistadapter2.setCache((CacheSnapshot)null);
        AudioCacheService.release(this, cacheService);
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (cacheReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up afresh, and the refresh progress is
        // hidden, after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
