/*
 * Drives a podcast episode list: it builds or loads a Playlist, shows it in a RecyclerView through
 * PlaylistAdapter2, and sends play, pause, stop, download, share and ringtone requests to
 * AudioService and AudioCacheService. Those requests go either to the bound service instances or
 * through action Intents that start the services. onCreate decides whether the playlist comes from
 * bundled resource arrays or from the playlist manager service. onStart binds both services and
 * registers four local broadcast receivers, and onStop undoes those steps in turn. The service
 * connections and the receivers share the playlist, audioService and audioCacheService fields, and
 * may replace the playlist or start a CacheSyncTask that reconciles cache entries with files on
 * disk and with the player's state.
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
 * Acts as its own click listener, context-menu listener and item-click listener for
 * PlaylistAdapter2. Row taps, a row's long-press menu and the transport buttons all end up in
 * methods of this activity. Those methods reach AudioService and AudioCacheService either through
 * the bound instances or by starting them with action Intents.
 */
public class Podcast_1604924237_3655461c91 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static switch read by onCreateItemContextMenu: while true, remote rows that are not yet
     * cached can offer the download and download-and-play entries. Being static, the value is
     * shared by every instance of this activity.
     */
    private static boolean cacheEnabled = true;
    /**
     * Static ad settings object; isAdEnabled asks it with the key "none" whenever the activity is
     * asked whether ads are on.
     */
    private static MivorioActivity.AdHelper adConfig = new MivorioActivity.AdHelper();

    private TextView currentTimeView;
    private TextView trackTitleView;
    private SeekBar progressBar;
    /**
     * Looked up once in onCreate from R.id.recycler. playTrack, onStop and the broadcast receivers
     * call trackList.getAdapter() without checking trackList, so the layout must contain that
     * view.
     */
    protected RecyclerView trackList;

    /**
     * Created in onCreate. saveScrollPosition reads the first fully visible row from it, and
     * restoreScrollPosition scrolls it back to the saved row.
     */
    protected LinearLayoutManager trackLayoutManager;
    /**
     * The playlist shown in the list. onServiceConnected swaps it for the service's own instance
     * when both describe the same playlist. A PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast
     * replaces it with whatever the playlist manager has published.
     */
    private Playlist playlist;
    private CacheSnapshot playlistSource;
    /**
     * pendingPermissionType and pendingItemIndex carry a ringtone request across a permission
     * prompt or the system settings screen, so onRequestPermissionsResult and onActivityResult can
     * finish it; -1 in either means nothing is pending. stationIndex is passed to
     * ActivityUtils.getActivityTitle when fallback share text is built.
     */
    int stationIndex = -1; private int pendingPermissionType = -1;
    private int pendingItemIndex = -1;
    private LocalBroadcastManager localBroadcaster;
    private PlayerType playerMode = PlayerType.STREAM;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * A single Toast reused by setRepeatMode: each later message replaces the text of the same
     * toast instead of queuing another one.
     */
    private Toast toast = null;
    private int progressValue;
    private int noValueA = -1 - (1 << 29);
    private int noValueB = -1 - (1 << 29);
    /**
     * playerBound is set once onServiceConnected runs and cleared on disconnect or in onStop.
     * playerBindRequested is set as soon as bindService is called, so onStart does not bind a
     * second time while a connection is still pending. configChanging is set in
     * onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean playerBound = false; private boolean configChanging;
    /**
     * cacheBound and cacheBindRequested play the same two roles for the AudioCacheService
     * connection. onStop resets both after unbinding, so the next onStart binds again.
     */
    private boolean playerBindRequested = false; private boolean cacheBound;
    /**
     * While ringtoneAllowed, notificationAllowed and alarmAllowed are false, onContextItemSelected
     * ignores the matching ringtone, notification and alarm groups but still reports the item as
     * handled.
     */
    private boolean cacheBindRequested; private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareAllowed controls both adding the share row to the context menu and acting on it.
     * shareItemVisible decides in onCreateOptionsMenu whether the action-bar share item is kept or
     * removed.
     */
    private boolean shareAllowed = true;
    private boolean shareItemVisible = true;
    /**
     * Last text put into the track title view by setTrackTitle. It is written to the saved-state
     * bundle and put back into the view in onCreate.
     */
    private String statusText;
    /**
     * The action-bar refresh item. onCreateOptionsMenu sets it only when needRefreshAction is set
     * and leaves it null otherwise; while it is null, showRefreshIndicator can only record that
     * the animation is wanted.
     */
    private MenuItem refreshItem;
    /**
     * progressWhenReady records a refresh animation requested before the menu existed, and
     * onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh item stays in
     * the menu. Both survive recreation through the saved-state bundle.
     */
    private boolean progressWhenReady; private boolean needRefreshAction;
    /**
     * playlistExpandable is true when Playlist.isExpandable reports that the track resources go
     * through the playlist manager; it gates loading, saving and re-expanding in onCreate, onStop
     * and onRestart. autoPlayPending asks for track 0 to start once both the playlist and the
     * service are available.
     */
    private boolean playlistExpandable; private boolean autoPlayPending;
    /**
     * Track index from the launching Intent's "AutoPlayTrack" extra, read only on a fresh start.
     * onServiceConnected or refreshAdapter consumes it and resets it to -1, so a value other than
     * -1 starts playback at most once.
     */
    private int autoPlayTrack = -1;
    /**
     * showingTrackInfo is true while the track-info dialog is up. trackInfoScrollY is the scroll
     * offset of its text, saved in onSaveInstanceState and reapplied when the dialog is prepared.
     */
    boolean showingTrackInfo; int trackInfoScrollY;
    /**
     * Text for the five sections of the track-info dialog. showTrackInfo fills them,
     * onPrepareDialog reads them, and they are carried through the saved-state bundle; a null or
     * empty value hides that section.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * pendingItem is the row whose info is being fetched while the progress dialog shows, and
     * trackInfoTask is the running fetch. Cancelling the progress dialog or destroying the
     * activity cancels the task and clears both.
     */
    AudioItem pendingItem; TrackInfoTask trackInfoTask;
    /**
     * trackInfoView holds the inflated track-info layout so onPrepareDialog and
     * onSaveInstanceState can reach its views. lastBadHtml is compared by isNewHtml: a live stream
     * whose uri equals it gets the dialog right away, without a download.
     */
    private View trackInfoView; volatile String lastBadHtml;
    /**
     * Flipped by the blink timer on each tick. The current value decides whether the time label is
     * shown, and then it is inverted.
     */
    private boolean timeVisible = false;
    /**
     * Created when the activity is constructed, so it posts to the main thread. showTrackInfo and
     * the asset error path use it so their dialog changes run there.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation read from the default display at the end of onCreate; it is -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Connection for AudioService, bound from onStart or playTrack and unbound in onStop. On
     * connect it reconciles this screen's playlist with the one the service already holds, starts
     * a cache sync and runs any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is a WeakBinder whose reference yields the service instance. The check
            // below skips the playlist work if that comes back null.
            audioService = (AudioService) ((WeakBinder) iBinder).reference.get();
            playerBound = true;
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service's playlist wins when it is non-empty and describes the same
                // playlist. This screen adopts that instance, so the list reflects the service's
                // current index and state. If the service holds a different non-empty playlist,
                // nothing is pushed and that playlist keeps playing.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so this screen's playlist is
                    // handed to it, along with player type 2 and auto-play.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // With the player known, the sync can also reconcile playing, streaming and paused
                // statuses against it.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }
                // An explicit auto-play track from the launching Intent takes precedence over
                // autoPlayPending. For example, autoPlayTrack 3 plays row 3 and clears both
                // requests, so the track-0 request is dropped.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu, so onPrepareOptionsMenu can decide about
            // goto_current_track now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the audioService field stays set until onDestroy.
            playerBound = false;
        }
    };
    /**
     * Connection for AudioCacheService, bound in onStart with BIND_IMPORTANT. On connect it
     * selects this screen's cache file, hands the cache to the adapter and starts a sync pass. On
     * disconnect it detaches the cache from the adapter.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public  void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).reference.get();
            cacheBound = true;
            // Load the cache item map from storage
            audioCacheService.mergeAndDelete("audio_cache.dat");
            // Runs after the shared file is merged. onStart repeats the same two calls when the
            // service is still bound, and a LOADED broadcast for either file name starts a new
            // sync.
            audioCacheService.setCurrentFile("Podcast_1604924237_3655461c91_cache.dat");
            // If the player is already working on this same playlist, auto-play is re-enabled on
            // it.
            if (audioService != null && playlist != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (playlist.isSamePlaylist(servicePlaylist)) {
                    audioService.setAutoPlay(true);
                }
            }
            // The adapter reads each row's cache state, such as download status, from this
            // service.
            PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public  void onServiceDisconnected(ComponentName componentName) {
            // The cast gives the null argument a type, so the call picks the CacheSnapshot
            // parameter.
            cacheBound = false;
            playlistSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot)null);
            }
        }
    };
    /**
     * Each tick shows or hides the time label and then inverts timeVisible, so successive ticks
     * alternate between visible and invisible. A tick does nothing while the label has not been
     * found.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Copies the player position into the progress bar and time label, then reschedules itself one
     * second later as long as the service reports playing. It stops on its own when playback
     * halts, or when onStop has set progressBar to null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A local copy of the service reference is checked once before use.
            AudioService service = audioService;
            if (service == null) {
                return;
            }

            if (progressBar != null) {
                int position = service.getPosition();
                // -1 means the player has no position. The bar still receives -1, and the label
                // shows a fixed "0:00" instead of a formatted time.
                if (position != -1) {
                    progressBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(position));
                    }
                } else {
                    progressBar.setProgress(position);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText("0:00");
                    }
                }
                if (audioService.isPlaying()) {
                    // Posting through the progress bar view queues the next run on that view's
                    // thread, with a repeat interval of 1000 ms.
                    progressBar.postDelayed(progressUpdater, 1000);
                }

            }
        }
    };

    // Dialog ids
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids for the managed dialogs: DIALOG_GETTING_TRACK_INFO is the indeterminate progress shown
     * while info is fetched, and DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    private static final int GROUP_RINGTONE = 1;
    /**
     * Context-menu group ids. onCreateItemContextMenu puts the row position in each item's id and
     * the action in its group, and onContextItemSelected switches on the group.
     */
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_SHOW_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_STREAM = 14;
    private static final int GROUP_PLAY = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_REWIND = 18;
    private static final int GROUP_DELETE = 19;

    // Permission request codes
    private static final int RINGTONE_PERMISSION_REQUEST = 1;
    /**
     * These codes are also the permissionType values. requestWritePermission maps 1, 2 and 3 to
     * the ringtone, notification and alarm types and passes the same value as the permission
     * request code, which onRequestPermissionsResult switches on.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 2;
    private static final int ALARM_PERMISSION_REQUEST = 3;
    /**
     * Request code for the system write-settings screen. When it returns with permission granted,
     * onActivityResult continues a pending ringtone request.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Background pass over the playlist that brings each cached entry in line with the files on
     * disk and, when the player is bound, with what the player is doing. It returns true when any
     * entry changed, and onPostExecute then redraws the whole list. Because the raw AsyncTask type
     * is used, the result arrives as an Object and is cast to Boolean.
     */
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected void onPostExecute(Object o) {
            Boolean needRefresh = (Boolean) o;
            // A cancelled task does not touch the list; onStop cancels the stored one.
            if (!isCancelled() && needRefresh && trackList != null) {
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cache and service references are read once into locals at the start of the pass.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604924237_3655461c91.this.audioService;
            boolean needRefresh = false;
            Playlist localPlaylist = playlist;
            if (localPlaylist != null && cache != null) {
                // Computed once per pass. Without available storage every file check below counts
                // as missing, and without stream permission queued entries are not resumed.
                boolean cacheDownloadAllowed = StorageUtils.isStorageAvailable();
                boolean cacheRetainAllowed = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    // When the player is on another playlist, the current item is
                    // AudioItem.empty() and isCurrentPlaylist is false. Every row with a PLAYING
                    // or STREAMING status is then marked STOPPED, and no row takes its status from
                    // the player.
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                // The entry is flagged downloaded but the file is gone or storage
                                // is unavailable, so the flag is cleared. For example, with
                                // external storage unavailable, cacheDownloadAllowed is false,
                                // cacheExists is false, and every downloaded entry in the playlist
                                // is reset.
                                if (cacheItem.downloaded) {
                                    String cacheFileName = cacheItem.fileName;
                                    boolean cacheExists = cacheDownloadAllowed && isCachedFile(cache, cacheFileName);
                                    if (!cacheExists) {
                                        cache.setDownloaded(fromUri, false);
                                        needRefresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    String cacheFileName = cacheItem.fileName;
                                    boolean cacheExists = cacheDownloadAllowed && isCachedFile(cache, cacheFileName);
                                    if (cacheExists) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }
                                    needRefresh = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // A queued download is restarted for remote, non-live items when
                                // streaming is allowed.
                                if (cacheRetainAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrentItem) {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                        needRefresh = true;
                                    }
                                }
                            }
                            // The player's current row takes its status from the player: STREAMING
                            // or PLAYING while it plays, and PAUSED while paused. In any other
                            // player state, the continue leaves both the entry and needRefresh
                            // unchanged.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.PAUSED);
                                } else {
                                    continue;
                                }
                                needRefresh = true;
                            }
                        }
                    }
                } else {
                    // Without a bound player only file existence is reconciled; playing statuses
                    // are left as they are.
                    int count = localPlaylist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = localPlaylist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (cache.contains(fromUri)) {
                                CacheItem cacheItem = cache.getCacheItem(fromUri);
                                if (cacheItem.downloaded) {
                                    String cacheFileName = cacheItem.fileName;
                                    boolean cacheExists = cacheDownloadAllowed && isCachedFile(cache, cacheFileName);
                                    if (!cacheExists) {
                                        cache.setDownloaded(fromUri, false);
                                        needRefresh = true;
                                    }
                                } else {
                                    // Entries that are neither flagged downloaded nor in
                                    // DOWNLOADED status are skipped.
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    needRefresh = true;
                                    String cacheFileName = cacheItem.fileName;
                                    boolean cacheExists = cacheDownloadAllowed && isCachedFile(cache, cacheFileName);
                                    if (cacheExists) {
                                        cache.setDownloaded(fromUri, true);
                                    } else {
                                        cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // Autoboxed to Boolean for onPostExecute.
            return needRefresh;
        }
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * Also clears progressWhenReady, so a later onCreateOptionsMenu does not restart the
     * animation.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * The playlist travels through the manager's static setCurrentPlaylist slot, which is filled
     * before startService; the Intent itself names only the file to write.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.action.SAVE", null, this, Podcast_1604924237_3655461c91_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924237_3655461c91_playlist.json");
        Podcast_1604924237_3655461c91_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Wraps buildPlayIntent in a service PendingIntent. The system treats Intents that differ only
     * in extras as the same, so callers pass a fresh request code from RequestCodes.next() to keep
     * each pending intent separate.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String startText, int requestCode) {
        Intent intent = buildPlayIntent(context, playlist, trackIndex, startText);
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY Intent for AudioService with these extras: the track index, player type 2, the
     * playlist id when a playlist is given, the manager's action prefix and an optional title. It
     * also carries a second PendingIntent that starts the playlist manager's load of this screen's
     * playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String startText) {
        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604924237_3655461c91_PlaylistManager.getActionPrefix());
        // The title extra is left out for null or empty text.
        if (startText != null && !startText.isEmpty()) {
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", startText);
        }
        Intent humIntent = Podcast_1604924237_3655461c91_PlaylistManager.createLoadIntent(context, "Podcast_1604924237_3655461c91_playlist.json");
        // The load PendingIntent gets its own request code from RequestCodes.next().
        int hums = RequestCodes.next();
        PendingIntent loadPlaylistIntent = PendingIntent.getService(context, hums, humIntent, 0);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);
        return playIntent;
    }

    /**
     * Builds share text for a row: the title, then album, artist and formatted year in parentheses
     * when any is present, then the uri, all placed into R.string.listening_to. Example: title "Ep
     * 1", artist "Host", no album or year, and uri "u" give "Ep 1 (Host) u". With no title the uri
     * alone is used, and with a null item the format gets an empty string.
     */
    private String describeNowPlaying(AudioItem item) {
        String nowText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Inside the parentheses, the parts present are joined with ", " in the order
                // album, artist, date. The year string is parsed by DateParser and shown as an
                // abbreviated date.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            Date date = DateParser.parse(year);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasArtist) {
                            title += artist;
                            if (hasYear) {
                                Date date = DateParser.parse(year);
                                title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (hasYear) {
                                Date date = DateParser.parse(year);
                                title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.uri;
                nowText = title;
            } else {
                String name = item.uri;
                if (name != null && name.length() > 0) {
                    nowText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowText);
    }

    /**
     * Asks the playlist manager to load this screen's playlist file, passing maxAgeMs through;
     * callers use 0 or 86,400,000 ms. The outcome arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, and the latter starts an expansion.
     */
    private void loadPlaylistFile(long maxAgeMs) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.action.LOAD", null, this, Podcast_1604924237_3655461c91_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924237_3655461c91_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Final step of every track-info fetch. It clears the task and pending item first. Then, on
     * the main thread, it removes the progress dialog, fills the info fields and shows
     * DIALOG_TRACK_INFO.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String statusText = "";
                    // A result other than DownloadResult.empty() adds the stream's song title and
                    // a status block. The block lists online or offline, then current and unique
                    // listeners, peak listeners, maximum listeners and bitrate, each on its own
                    // line.
                    if (result != null && result != DownloadResult.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // With a non-empty song title, the title becomes the item title, a blank
                        // line and the song title; otherwise it is the item title alone.
                        trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + newLine + newLine + result.getSongTitle() : item.title;
                        statusText = "" + getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        statusText += newLine + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        statusText += newLine + getString(R.string.metadata_peak_listeners, result.peakListeners);
                        statusText += newLine + getString(R.string.metadata_max_listeners, result.maxListeners);
                        statusText += newLine + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = statusText;
                    // Artist, album and year are cleared, so onPrepareDialog hides those three
                    // sections for each item fetched here.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // Each newly fetched item opens at the top of its text.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * One click listener handles both OK and Cancel and tells them apart by the which argument.
     * The cancel listener covers back presses and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener)
                .setNegativeButton(android.R.string.cancel, confirmListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * True only for a non-empty file name whose path under the cache exists on disk.
     */
    private boolean isCachedFile(AudioCacheService cache, String fileName) {
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * False for null and for the uri stored in lastBadHtml.
     */
    private boolean isNewHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }

    /**
     * Stores the pending type and row, then takes one of three paths. It may show a rationale
     * dialog whose OK requests the storage permission, request the permission directly, or, when
     * it is already granted, set the sound now and clear the pending values. The request code is
     * the pending type, so the result comes back to the matching case in
     * onRequestPermissionsResult.
     */
    private void requestWritePermission(int permissionType, int itemIndex) {
        pendingPermissionType = permissionType;
        pendingItemIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Podcast_1604924237_3655461c91.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining clears the pending request, so a later result
                                        // cannot act on it.
                                        pendingPermissionType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
            }
        } else {
            // The permission is already held, so the sound is set at once. Types other than 1, 2
            // and 3 do nothing here but still clear the pending state.
            switch (permissionType) {
                case 1:// Ringtone
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // Notification
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // Alarm
                    setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Looks the title view up lazily, because playTrack and onStop set it to null. It records the
     * text so it survives in the saved state.
     */
    private void setTrackTitle(String newText) {
        statusText = newText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newText);
        }
    }

    /**
     * Before a new playlist is handed to the player, carries over which track the player is on.
     * When the service's playlist no longer matches this screen's but is the same playlist, the
     * current index is kept if the item at that index is unchanged. Otherwise the item is looked
     * up by identity, then by uri. The player's state is copied onto the new playlist.
     */
    private void refreshPlaylistState(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.matches(playlist)) {
                    // A different playlist is playing, so the method returns without touching the
                    // service.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // Example: the player is on index 3, and in the new list that item has moved
                    // to index 5. newPlaylist.getItem(3) is not the same item, indexOf finds 5,
                    // and newPlaylist gets current index 5. If neither lookup finds it, the index
                    // is -1 and the current index is left as it was.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            // Reached in every case except when a different playlist is playing; the new playlist
            // is handed over with player type 2.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Offers to open the system screen that lets this package change system settings.
     * onActivityResult with WRITE_SETTINGS_REQUEST_CODE then continues with the storage
     * permission.
     */
    private void requestSettingsPermission(int permissionType, int itemIndex) {
        pendingPermissionType = permissionType;
        pendingItemIndex = itemIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package uri names this app, so the settings screen opens on
                                // this app's entry.
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Hands a row to SetRingtoneService as a ringtone, notification or alarm sound. Each failed
     * precondition shows a toast instead: no mounted external storage, no playlist, an invalid
     * row, a live stream, or a ringtone on a device without telephony.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        boolean canSetRingtone = true;

        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    // A live stream cannot be set as any of the three sounds. Only the ringtone
                    // type needs telephony; notification and alarm sounds pass that check on any
                    // device.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                        canSetRingtone = false;
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                        canSetRingtone = false;
                    }
                    if (canSetRingtone) {
                        // The service receives the item, the playlist's folder and the type. Its
                        // outcome is broadcast as RINGTONE_SET or ERROR.
                        Intent ringtoneService = new Intent(this, SetRingtoneService.class);

                        ringtoneService.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneService.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneService.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneService);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the row current in the playlist. Then, when the adapter yields an item and the service
     * is bound, it pushes the playlist to the service and starts the play action for that row.
     * Nothing plays while audioService is null, even though the index has already changed.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null) {
                // A saved position of 0 or more for this uri is passed as SEEK_TO, so playback
                // resumes where the cache recorded it. GROUP_REWIND resets that position to 0.
                int seekTo = audioCacheService.getPosition(item.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            trackTitleView = null;
            // If the player is not bound, the same play Intent is used to bind, and
            // onServiceConnected completes the connection.
            if (!playerBound) {
                playerBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager types that
     * setAsRingtone uses.
     */
    private String getRingtoneTypeName(int type) {
        String result = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Starts a fresh expansion. An empty playlist with this screen's id, shuffle mode and repeat
     * mode is placed in the manager's static slot, and the Intent names the four resource arrays
     * to expand from and asks for a save afterwards. The refresh indicator runs until a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604924237_3655461c91_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604924237_3655461c91/podcast_playlist_160";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode(); expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91_Episode";
        Podcast_1604924237_3655461c91_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604924237_3655461c91_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604924237_3655461c91_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604924237_3655461c91_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604924237_3655461c91_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604924237_3655461c91_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshIndicator();
    }

    /**
     * Installs the adapter on first use, or hands the current playlist and cache to the existing
     * one. It then restores the saved scroll row and consumes any pending auto-play.
     */
    private void refreshAdapter() {
        if (trackList != null) {
            if (trackList.getAdapter() == null) {
                trackList.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast_1604924237_3655461c91));
            } else {
                PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCache(audioCacheService);
                    }
                }
            }
            restoreScrollPosition();
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean boring = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Auto-play starts only when the player is stopped, or paused on another
                    // playlist, so it does not take over a paused track of this playlist. Example:
                    // autoPlayTrack 2 while paused on this playlist plays nothing, yet
                    // autoPlayTrack is still reset to -1.
                    if (audioService.isStopped() || (audioService.isPaused() && !boring)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    boolean boring = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !boring)) {
                        playTrack(0);
                    }
                } else {
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Returns SEQUENTIAL. expandPlaylist, onCreate and the playlist receiver copy this value into
     * the playlists they build or adopt.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Reads "listIndex" from this activity's private preferences, defaulting to row 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (trackLayoutManager != null) {
                trackLayoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's player state name and current track. commit writes synchronously before
     * returning.
     */
    private void saveScrollPosition() {
        if (trackLayoutManager != null) {
            int listIndex = trackLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // Requires playlist.state to be non-null whenever a playlist exists.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True when the service is bound and holds the same playlist as this screen.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below Android M there is no runtime check, so the result is true.
     */
    private boolean canWriteSystemSettings() {
        boolean canWrite = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE yields false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        boolean telephony = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return telephony;
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu already exists. Otherwise it sets
     * progressWhenReady, so onCreateOptionsMenu starts the animation later.
     */
    private void showRefreshIndicator() {
        boolean animating = false;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            animating = true;
        }
        progressWhenReady = !animating;
    }

    /**
     * Applies a repeat mode to the service and the playlist and stores its name under
     * "REPEAT_MODE" in shared preferences. It shows the message only when it is non-empty, so the
     * options-menu items, which pass null, change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }


    /**
     * Records the current value unless it is -1; the duration argument is not used.
     */
    @Override
    protected void applyColors(int current, int duration) {
        if (current != -1) {
            progressValue = current;
        }
    }

    /**
     * Builds a row's long-press menu; each item carries the action as its group and the row
     * position as its id. Remote rows not yet cached get download, cancel, stream, pause, stop and
     * rewind entries based on cache status and player state. Other rows get play, pause, stop,
     * rewind and delete based on the playlist's state. An invalid position adds nothing, and
     * without a bound cache only the header and share are added.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    if (cacheEnabled) {
                        CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                        // Example: status NONE allows both download entries and streaming. QUEUED,
                        // DOWNLOADING, DOWNLOADED or PLAYING allow neither download entry. A
                        // STREAMING row can still be downloaded, but not downloaded-and-played.
                        boolean canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(GROUP_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(GROUP_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (audioCacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(GROUP_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheItem.CacheStatus status = audioCacheService.getStatus(item.uri);
                    boolean canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    if (canStream) {
                        menu.add(GROUP_STREAM, position, 0, R.string.audio_context_menu_stream);
                    }
                    // A row counts as current only when the player holds this playlist and the row
                    // is its current index.
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop is offered while the current row plays or is paused, and rewind once
                    // the player's position is past 0. A row that is not current offers rewind
                    // when the cache holds a saved position above 0.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.uri) > 0) {
                        menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // This branch reads the playlist's own state rather than asking the service.
                    AudioService.PlaybackState state = playlist.state;
                    // Play is offered unless this row is current and already Playing.
                    if (!isCurrent || state != AudioService.PlaybackState.Playing) {
                        menu.add(GROUP_PLAY, position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                            menu.add(GROUP_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(GROUP_STOP, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(item.uri) > 0) {
                            menu.add(GROUP_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears for rows the cache holds.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(GROUP_DELETE, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles the transport buttons. Play, pause and stop go to the service as actions and do
     * nothing while it is unbound. Previous and next go to the service when it is on this
     * playlist; otherwise they move this playlist's current index and redraw the list, or show a
     * toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    // The service starts at the playlist's current index, or at 0 without a
                    // playlist.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventName();
                    getString(R.string.Podcast_1604924237_3655461c91_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // The shuffle mode is fixed on this screen
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    getString(R.string.audio_shuffle_is_on);
                } else {
                    getString(R.string.audio_shuffle_is_off);
                }
            }
            else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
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

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row and player state are saved on every pause, so restoreScrollPosition has
        // them after the activity comes back.
        saveScrollPosition();

        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the track-info dialog state, the pending fetch and the refresh flags under the keys
     * onCreate reads back. The dialog's scroll offset is captured only when the dialog view
     * exists; otherwise no offset is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            // A fetch still pending is saved as a parcelable. onCreate treats its presence like a
            // shown dialog when it chooses the playlist file's maximum age.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // The key "LastBad7Html" must match the one onCreate reads, spelling included.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Binds AudioService with a START Intent and starts and binds AudioCacheService, unless a bind
     * is already done or pending, then registers the four local receivers. Each receiver is
     * created only while its field is null, and onStop unregisters and nulls them, so each start
     * and stop pair registers each receiver once. localBroadcaster must already have been set by
     * onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is reread on every start.
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!playerBound && !playerBindRequested) {
            playerBindRequested = true;

            Intent startPlayer = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startPlayer.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startPlayer, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent startCache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            // The cache service is started as well as bound, so it keeps running after onStop
            // unbinds. BIND_IMPORTANT raises the importance of the binding.
            startService(startCache);
            bindService(startCache, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604924237_3655461c91_cache.dat");

        }

        if (cacheReceiver == null) {
            // Cache broadcasts covering download results, status changes, deletions, cache-file
            // loads, cancellations and errors, all handled by AudioCacheServiceReceiver.
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                localBroadcaster.registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        if (audioServiceReceiver == null) {
            // Player broadcasts handled by AudioServiceReceiver, which ignores them unless the
            // player is on this playlist.
            IntentFilter playerFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcaster.registerReceiver(audioServiceReceiver, playerFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcaster.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            // Playlist manager results under this screen's own action names.
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcaster.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu stores the row position as each item's id (see onCreateItemContextMenu), so
        // this id is a playlist index and not a resource id. A value of -1 means there is no
        // position, and the item goes to the base class.
        int position = item.getItemId();
        if (position != -1) {
            boolean needUpdate = false;
            switch (item.getGroupId()) {
                case GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean seeking = false;

                        // Stop acts only on the player's current row of this playlist; other rows
                        // are ignored.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            seeking = true;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                        }
                        if (seeking) {
                            Intent intent = new Intent(audioService.getStopAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_STREAM:
                case GROUP_PLAY:
                    // Stream and play both start the row through playTrack, which resumes from any
                    // saved cache position.
                    playTrack(position);
                    getEventName();
                    getString(R.string.Podcast_1604924237_3655461c91_activity_title);
                    break;
                case GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean seeking = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            seeking = true;
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                        }
                        if (seeking) {
                            Intent intent = new Intent(audioService.getPauseAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_REWIND:
                    if (audioService != null && playlist != null) {
                        // On the current row the player also seeks to 0. In both cases the cached
                        // position is reset to 0, so the next playTrack sends SEEK_TO 0.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(position), 0);
                            }
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                            needUpdate = true;
                        }
                    }
                    if (needUpdate) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // With the cache bound the call is direct; otherwise a DELETE Intent
                            // starts the service with the uri.
                            if (audioCacheService != null) {
                                audioCacheService.delete(item2.uri);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        // Live streams and non-remote items are not downloaded.
                        if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                            // Each download-and-play request gets its own request code, so its
                            // play PendingIntent is not merged with an earlier one.
                            int requestCode = RequestCodes.next();
                            PendingIntent playIntent = buildPlayPendingIntent(this, playlist, position, item2.title, requestCode);

                            if (playIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item2.uri, false, true, playIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604924237_3655461c91_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null && item2.isRemote() && !item2.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.uri, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item2.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                case GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        // When system-settings permission is already granted, the flow goes
                        // straight to the storage permission. Otherwise the settings screen comes
                        // first, and onActivityResult resumes the same request. Both paths lead to
                        // setAsRingtone for this row.
                        if (canWriteSystemSettings()) {
                            requestWritePermission(RINGTONE_PERMISSION_REQUEST, position);
                        } else {
                            requestSettingsPermission(RINGTONE_PERMISSION_REQUEST, position);
                        }
                    }
                    break;
                case GROUP_NOTIFICATION:
                    if (notificationAllowed) {
                        if (canWriteSystemSettings()) {
                            requestWritePermission(NOTIFICATION_PERMISSION_REQUEST, position);
                        } else {
                            requestSettingsPermission(NOTIFICATION_PERMISSION_REQUEST, position);
                        }
                    }
                    break;
                case GROUP_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSystemSettings()) {
                            requestWritePermission(ALARM_PERMISSION_REQUEST, position);
                        } else {
                            requestSettingsPermission(ALARM_PERMISSION_REQUEST, position);
                        }
                    }
                    break;
                case GROUP_SHARE:
                    if (shareAllowed) {

                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);
                            if (item2 != null) {
                                String text = describeNowPlaying(item2);
                                // Empty text falls back to listening_to with the activity title.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, stationIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra("android.intent.extra.TEXT", text);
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
                case GROUP_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // Records the row and shows the progress dialog; onPrepareDialog
                            // starts the fetch for pendingItem.
                            pendingItem = item2;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every group handled above reports true, even when its preconditions failed and
            // nothing happened.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(Podcast_1604924237_3655461c91.this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int id) {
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

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);

                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The task is cancelled and the pending state cleared. removeDialog
                        // discards the dialog, so the next showDialog creates a new one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs on each showDialog call. For the progress dialog it starts the fetch that fits the
     * pending item: Downloader for a live stream unless its uri equals lastBadHtml, AssetInfoTask
     * for an asset, and MetadataLoadTask otherwise. Each successful path ends in showTrackInfo.
     * For the info dialog it fills the five sections.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;

                    if (item.type.isLiveStream()) {
                        boolean newHtml = isNewHtml(item.uri);
                        if (!newHtml) {
                            // The uri equals lastBadHtml, so the dialog shows at once without
                            // listener statistics.
                            showTrackInfo(item, DownloadResult.empty());
                        } else {
                            pendingItem = item;

                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    // A null download result is shown as DownloadResult.empty(),
                                    // which leaves out the status block.
                                    showTrackInfo(item, result != null ? result : DownloadResult.empty());
                                }
                            };

                            Downloader downloadTask = new Downloader(listener);
                            trackInfoTask = downloadTask;
                            downloadTask.execute(item.uri);
                        }
                    } else {
                        pendingItem = item;
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };

                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String fileName = item.uri;
                                String dir = playlist != null ? playlist.folder : null;
                                // Assets are opened under the playlist folder when one is set:
                                // folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                                if (dir != null && !"".equals(dir)) {
                                    fileName = dir + "/" + fileName;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(fileName);
                                task.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            trackInfoTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    // With no pending item, the progress dialog is removed and an error message is
                    // shown in a confirm dialog.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                showConfirmDialog(getString(R.string.error_could_not_get_selected_item),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }, null);
                            }
                        });
                    }
                }
                break;

            // Each section shows its heading, divider and text when its value is non-empty, and
            // hides all three otherwise.
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (title != null) {
                            // An empty or null title is replaced by track_has_no_title.
                            String titleString = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                            title.setText(titleString);
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoArtist);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        text = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoAlbum);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        text = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoYear);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoShoutcast);
                                text.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        text = (TextView)trackInfoView.findViewById(R.id.description_text);

                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoDescription);
                                text.setVisibility(View.VISIBLE);
                                // The saved scroll offset is reapplied only when a description is
                                // shown.
                                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Restore the saved scroll position after the view has been laid out
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Inflates the options menu. The share item is pinned to the action bar with its icon, or
     * removed when shareItemVisible is false. The refresh item is kept and remembered only when
     * needRefreshAction is set, and a refresh requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareItemVisible) {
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
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // goto_current_track is visible only when the player holds this playlist and that playlist
        // has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean now = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1;
            item.setVisible(now);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. handled starts true and is cleared for items this screen does not
     * act on, which then go to the base class. Any Intent chosen in the switch is started after
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_off:
            case R.id.shuffle_mode_on:
                // The shuffle mode is fixed on this screen
                handled = false;
                break;
            case R.id.refresh:
                // The scroll row is saved before the expansion rebuilds the list.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604924237_3655461c91_activity_title);
                break;
            case R.id.goto_current_track:
                boolean setIntent = false;
                if (playlist != null && audioService != null) {
                    boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();

                    if (inPlaylist && currentTrack != -1) {
                        // Opens the episode screen on the current track. CLEAR_TOP brings back an
                        // existing instance in the task, and the playlist goes through the
                        // manager's static slot.
                        intent = new Intent(this, Podcast_1604924237_3655461c91_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1604924237_3655461c91_PlaylistManager.setCurrentPlaylist(playlist);
                        setIntent = true;
                    }
                }
                if (!setIntent) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.share:
                String text = "";
                // With a prepared player, the text is the service's now-playing text in
                // listening_to, unless it equals no_track, followed by the current item's uri. For
                // example, now-playing "Ep 1" and uri "u" give listening_to("Ep 1") plus " u".
                // Without a prepared player the playlist's current row is described, and empty
                // text falls back to the activity title.
                if (audioService != null && audioService.isPrepared()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item2.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = describeNowPlaying(playlist.getCurrentItem());
                    }
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, stationIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", text);
                startActivity(sendIntent);
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Podcast_1604924237_3655461c91.this, audioService.getClass()));
                }
                break;
            default:
                handled = false;
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        // An item not handled here is passed to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tears down what onStart set up, in this order: save an expandable playlist, cancel the cache
     * sync, unbind the player, detach the cache from the adapter, release and unbind the cache,
     * unregister the four receivers, and drop the cached views. Resetting the request flags lets
     * the next onStart bind again.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager is still saving or expanding.
        if (playlistExpandable && !Podcast_1604924237_3655461c91_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBindRequested = false;
        }
        // The adapter lets go of the cache before the cache service is released and unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot)null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcaster.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcaster.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcaster.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcaster.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the views makes progressUpdater stop at its next run and makes setTrackTitle
        // look the title view up again.
        trackTitleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels any track-info fetch still running and drops the service reference before the base
     * class finishes.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The request code is the pending type from requestWritePermission, and a granted first result
     * sets the sound for pendingItemIndex. The pending values are cleared afterwards, whatever the
     * outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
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
     * Returning from the write-settings screen: if permission is now granted and a request is
     * pending, it continues to the storage permission step; otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST_CODE:
                if (canWriteSystemSettings()) {
                    if (pendingPermissionType != -1 && pendingItemIndex != -1) {
                        requestWritePermission(pendingPermissionType, pendingItemIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns this screen's title string resource.
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604924237_3655461c91_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        return adConfig.isEnabled(this, "none");
    }

    @Override
    protected boolean isHomeActivity() {
        // Reports this screen as not the home activity.
        return false;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    @Override
    public String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }

    /**
     * On return from a stop, an expandable playlist is refreshed according to the manager's stored
     * status. An EXPANDED status expands again, and a SAVED status reloads the file with a one-day
     * maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604924237_3655461c91_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 60 * 60 * 1000); // One day
            }
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist goes through the manager's static
     * slot, and the launch runs through AdLoader.showInterstitial with an IntentLauncher. Negative
     * indexes are ignored.
     */
    @Override
    public void onItemClick(int trackIndex) {
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast_1604924237_3655461c91_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast_1604924237_3655461c91_PlaylistManager.setCurrentPlaylist(playlist);
            AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
        }
    }

    /**
     * Loads a banner into contentAdLayout; loadAds calls this after the base class has loaded its
     * ads.
     */
    private void loadAdsImpl() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives playlist manager results. LOADED and EXPANDED adopt the manager's playlist with
     * repeat OFF and this screen's shuffle mode, sync it with the player, and refresh the list and
     * menu. LOADED also saves the file again, and EXPANDED also stops the refresh indicator.
     * NOT_LOADED falls back to expanding from resources, and an ERROR carrying ERROR_EXPANDING
     * stops the indicator and shows a message.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when the player has no
                // playlist or holds the one this screen showed, and in that case the new playlist
                // is pushed to the player after the refresh.
                boolean boring = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604924237_3655461c91_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    refreshPlaylistState(playlist);
                    refreshAdapter();
                    // The loaded playlist is written back to its file right away.
                    savePlaylistFile();
                    if (boring) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so one is expanded from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean boring = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604924237_3655461c91_PlaylistManager.getCurrentPlaylist();

                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    refreshPlaylistState(playlist);
                    refreshAdapter();
                    if (boring) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // The indicator stops even when the manager published no playlist.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING is handled, by stopping the
                    // indicator and a message.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604924237_3655461c91.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives cache broadcasts. A status change redraws the list, and a deletion shows a toast
     * only when the uri belongs to this playlist. A LOADED broadcast for the shared cache file or
     * this screen's file starts a new sync and redraws. An error shows its message when it is
     * non-empty.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");

                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        int index = playlist.indexOfUri(fromUri);

                        if (index != -1) {
                            Toast.makeText(Podcast_1604924237_3655461c91.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (fileName != null) {
                    // Either file name counts, because onServiceConnected merges the shared file
                    // and then switches to this screen's file.
                    if (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604924237_3655461c91_cache.dat")) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (message != null && message.length() > 0) {
                    Toast.makeText(Podcast_1604924237_3655461c91.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Starts a new sync pass and stores it in the field that onStop cancels.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute();
        }
    }

    /**
     * Receives player broadcasts and ignores all of them unless the player holds this playlist.
     * STATE_CHANGED redraws the list, POSITION_CHANGED moves the bar and time label to the seek
     * position, and ERROR puts the message into the track title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    // A missing SEEK_POSITION extra reads as 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPosition);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * A null field means that receiver is not registered; onStart and onStop both rely on this.
     */
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Sets up the list, restores dialog and refresh state from the bundle, reads the auto-play
     * extra on a fresh start, and chooses where the playlist comes from. A playlist that goes
     * through the manager is requested as a file load; otherwise it is built here from the four
     * resource arrays and shown at once. If the manager is already loading or expanding, only the
     * flags and the indicator are set, and the result arrives through the receiver registered in
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers the receivers on it.
        localBroadcaster = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604924237_3655461c91_activity_title);

        trackList = (RecyclerView)findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);

        trackLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(trackLayoutManager);

        boolean wasShowingInfo;
        if (savedInstanceState != null) {
            wasShowingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A pending fetch counts as a shown dialog when the playlist file's maximum age is
            // chosen below.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                wasShowingInfo = true;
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

        } else {
            wasShowingInfo = false;
        }

        Intent activityIntent = getIntent();
        // AutoPlayTrack is read only on a fresh start, so a recreated activity does not start the
        // track again.
        if (activityIntent != null && savedInstanceState == null) {
            autoPlayTrack = activityIntent.getIntExtra("AutoPlayTrack", -1);
            activityIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        if (!Podcast_1604924237_3655461c91_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924237_3655461c91_track_types, R.array.Podcast_1604924237_3655461c91_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 is passed while the track-info dialog is or was showing; otherwise the maximum
                // age is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long maxAge = showingTrackInfo || wasShowingInfo ? 0 : 24 * 60 * 60 * 1000L; // One day unless track info was shown
                loadPlaylistFile(maxAge);
            } else {
                // The playlist is built directly from the file, title, description and type
                // arrays, with the fixed id, manual source, this screen's shuffle mode and repeat
                // OFF.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604924237_3655461c91/podcast_playlist_160";
                Playlist.PlaylistExpander resourceBuilder = expander.addTracks(this, R.array.Podcast_1604924237_3655461c91_track_files, R.array.Podcast_1604924237_3655461c91_track_titles, R.array.Podcast_1604924237_3655461c91_track_descriptions, R.array.Podcast_1604924237_3655461c91_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.MANUAL;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604924237_3655461c91_Episode";
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            // The expandable flags are recomputed only on a fresh start; a restored bundle already
            // carries them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604924237_3655461c91_track_types, R.array.Podcast_1604924237_3655461c91_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the indicator, which onCreateOptionsMenu
            // starts later if the menu does not exist yet.
            if (Podcast_1604924237_3655461c91_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // Volume keys control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads a banner into contentAdLayout; loadAds repeats this through loadAdsImpl.
        AdLoader.loadBanner(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }

    }

    /**
     * Runs the base class's ad loading, then loads this screen's banner.
     */
    @Override
    public void loadAds() {
        super.loadAds();

        loadAdsImpl();
    }


}
