/*
 * Shows a podcast's episodes in a RecyclerView, plays them through a bound AudioService and
 * downloads them through a bound AudioCacheService. The episode list is either built at once from
 * resource arrays or loaded, expanded and saved by the PlaylistManager service, which replies with
 * local broadcasts. onStart binds both services and registers four receivers, and onStop undoes
 * each step. The shared fields playlist, audioService and audioCacheService are replaced by those
 * broadcasts and by the service connections, and every UI action reads them. Context-menu choices,
 * toolbar buttons and options items become service calls or intents, and the ringtone actions
 * carry a pending code and track index through the settings and permission screens.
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

/**
 * Serves as its own click, context-menu and item-click listener, which is why refreshAdapter
 * passes `this` three times to the PlaylistAdapter2 constructor.
 */
public class Podcast_1604903783_366449c96a extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume the
     * ringtone flow.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Menu group ids. onCreateItemContextMenu adds each entry with the action as its group id and
     * the playlist index as its item id, and onContextItemSelected switches on the group to pick
     * the action.
     */
    private static final int MENU_SET_RINGTONE_INDEX = 1;
    private static final int MENU_SET_NOTIFICATION_INDEX = 2;
    private static final int MENU_SET_ALARM_INDEX = 3;
    private static final int MENU_SHARE_INDEX = 4;
    private static final int MENU_TRACK_INFO_INDEX = 6;

    protected static final int MENU_DOWNLOAD_AND_PLAY_INDEX = 11;
    protected static final int MENU_DOWNLOAD_INDEX = 12;
    protected static final int MENU_CANCEL_DOWNLOAD_INDEX = 13;
    protected static final int MENU_STREAM_INDEX = 14;
    protected static final int MENU_PLAY_INDEX = 15;
    protected static final int MENU_PAUSE_INDEX = 16;
    protected static final int MENU_STOP_INDEX = 17;
    protected static final int MENU_REWIND_INDEX = 18;
    protected static final int MENU_DELETE_FROM_STORAGE_INDEX = 19;

    /**
     * Dialog ids for showDialog. GET_TRACK_INFO is the indeterminate progress dialog shown while
     * metadata loads, and TRACK_INFO is the result dialog that onPrepareDialog fills from the
     * trackInfo fields.
     */
    protected static final int DIALOG_TRACK_INFO = 2;
    protected static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Runtime-permission request codes. They are stored in pendingPermissionCode and mapped to a
     * RingtoneManager type by ensureStoragePermission and onRequestPermissionsResult. They share
     * the values 1 to 3 with the menu group ids, but the two are never compared with each other.
     */
    private static final int REQUEST_WRITE_STORAGE_FOR_RINGTONE = 1;
    private static final int REQUEST_WRITE_STORAGE_FOR_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_STORAGE_FOR_ALARM = 3;
    /**
     * CACHE_FILENAME is the file made current on the cache service each time it is connected or
     * started. AUDIO_CACHE_FILENAME is passed to mergeAndDelete just before that. A LOADED
     * broadcast naming either file starts a CacheSyncTask.
     */
    private static final String CACHE_FILENAME = "Podcast_1604903783_366449c96a_cache.dat";
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    /**
     * Playlist file handed to the PlaylistManager for load, expand and save, and to
     * createLoadIntent so a play PendingIntent can reload the list later.
     */
    private static final String PLAYLIST_FILENAME = "Podcast_1604903783_366449c96a_playlist.json";

    /**
     * Static flag that gates the two download entries in the context menu for every instance of
     * this activity.
     */
    private static boolean canDownload = true;

    /**
     * Live-stream uri compared in isDifferentFromLastHtml. A match skips the network fetch and
     * shows empty info. It is kept across recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True while the track-info dialog is on screen. The dialog's OK and cancel clear it. Saved
     * state carries it so onCreate can reload the playlist with a max age of 0.
     */
    boolean showingTrackInfo;

    /**
     * Track-info texts written by showTrackInfo and read by onPrepareDialog. Each survives
     * recreation through onSaveInstanceState. A null or empty value hides that section's heading,
     * divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Vertical scroll of the track-info ScrollView. It is captured in onSaveInstanceState and
     * reapplied by a posted scrollTo in onPrepareDialog, so a rotated dialog reopens where it was.
     */
    int trackInfoScrollY;

    private View trackInfoView;
    /**
     * Item whose info is being fetched. It is set before showDialog(DIALOG_GET_TRACK_INFO) so
     * onPrepareDialog knows what to load, and cleared once the result shows or the fetch is
     * cancelled. Parcelled under "GettingTrackInfo" so a fetch cut short by recreation restarts.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata task. The progress dialog's cancel and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * True when the list comes from the PlaylistManager (load, expand, save) rather than being
     * built in place. It decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;

    /**
     * Both fields carry a ringtone request across the asynchronous settings screen and permission
     * dialog; -1 means none. Every outcome (grant, denial, cancel, unknown code) resets both to
     * -1.
     */
    private int pendingTrackIndex = -1;
    private int pendingPermissionCode = -1;

    /**
     * When true, track 0 is played once both a playlist and the player service are present;
     * autoPlayIndex takes precedence over it.
     */
    private boolean autoPlayPending = false;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The latest CacheSyncTask. It is replaced when the cache loads, when the player connects and
     * when the cache connects. onStop cancels the one held here.
     */
    private CacheSyncTask cacheTask;
    private boolean retainedInstance;
    /**
     * Whether refresh progress should show. startProgress sets it only when the refresh menu item
     * does not exist yet, so onCreateOptionsMenu can start it later. Saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    /**
     * Whether the refresh menu item is kept. It is true only for manager-built playlists, and
     * onCreateOptionsMenu removes the item otherwise.
     */
    private boolean needRefresh;
    /**
     * Last text given to setTrackTitle, restored into the title view after recreation.
     */
    private String statusText;
    private MenuItem refreshItem;
    /**
     * Last adapter position passed to applyColors; NO_POSITION reports are ignored.
     */
    private int savedScrollPosition;
    /**
     * shareEnabled controls the share context entry and its handler. shareInActionBar pins the
     * share options item to the action bar, and when false that item is removed from the menu.
     */
    private boolean shareEnabled = true;
    private boolean shareInActionBar = true;

    /**
     * List shown and acted on. It stays null until built in onCreate or delivered by a
     * PlaylistManager broadcast, and onServiceConnected may swap in the service's own instance.
     */
    private Playlist playlist = null;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheItems;
    private AudioCacheService audioCacheService;
    /**
     * Read from preferences in onStart. The intents and service calls in this class pass the
     * player type 2 instead.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;

    private TextView trackTitleView;
    private SeekBar seekBar;

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text when no track text
     * is available.
     */
    int currentIndex = -1;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Reused by setRepeatMode, so quick taps replace the shown message instead of queueing one
     * toast each.
     */
    private Toast toast = null;

    private int defaultSeekPrimary = 0xdfffffff;
    private int defaultSeekSecondary = 0xdfffffff;

    /**
     * playerBound is true between connect and unbind. playerBinding is true from bindService until
     * onStop, so onStart does not bind twice while a connection is pending. cacheBound and
     * cacheBinding do the same for the cache service.
     */
    private boolean playerBound = false;
    private boolean playerBinding = false;
    private boolean cacheBound;
    private boolean cacheBinding;
    /**
     * Gate the set-as-ringtone, notification and alarm groups in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private TextView currentTimeView;
    /**
     * Visibility to apply on the next blinkHelper tick; each tick flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the main thread. Background listeners use it to
     * reach dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation at creation time, read from the default display.
     */
    private int displayRotation = -1;

    /**
     * Track to auto-play, taken from the "AutoPlayTrack" intent extra on a fresh start; -1 means
     * none. onServiceConnected or refreshAdapter consumes it once and resets it to -1.
     */
    private int autoPlayIndex = -1;

    /**
     * Background pass that brings each playlist item's cache entry in line with the files on
     * storage and with the player. It returns a Boolean that tells onPostExecute whether the list
     * needs redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        public CacheSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object[] ignored) {
            // Fields are copied to locals because this runs off the main thread, where the
            // activity may replace them mid-pass.
            final AudioCacheService cache = audioCacheService;
            // Bring the cache states of the playlist items in line with the stored files and the player
            boolean updated = false;
            final Playlist playlist = Podcast_1604903783_366449c96a.this.playlist;
            final AudioService audioService = Podcast_1604903783_366449c96a.this.audioService;

            if (playlist != null && cache != null) {
                // Without storage no cached file can be found, so every entry marked downloaded is
                // reset below.
                boolean hasStorage = StorageUtils.isStorageAvailable();
                boolean ok2Download = StorageUtils.isStreamAllowed();
                AudioItem currentItem;
                // The player's state is applied to items only when the service is playing this
                // same list.
                boolean playingCurrentList =
                        audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService != null) {
                    // When the service plays another list, AudioItem.empty() is the current item
                    // that the isSameAs checks below compare against.
                    currentItem = playingCurrentList ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int i = 0; i < count; ++i) {
                        // Checked on each item so that onStop's cancel(true) ends a long pass
                        // early.
                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String sourceUrl = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);

                            // Only items the cache service already knows are reconciled.
                            if (cache.contains(sourceUrl)) {
                                CacheItem ci = cache.getCacheItem(sourceUrl);
                                // Downloaded flag set but the file is gone or has no name: clear
                                // the flag so the row stops offering local playback.
                                if (ci.downloaded) {
                                    boolean localFound = false;

                                    if (hasStorage && cache != null) {
                                        if (ci.fileName != null && ci.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(ci.fileName));
                                            localFound = cachedFile.exists();
                                        }
                                    }

                                    if (!localFound) {
                                        cache.setDownloaded(sourceUrl, false);
                                        updated = true;
                                    }
                                } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean localFound = false;

                                    if (hasStorage && cache != null) {
                                        if (ci.fileName != null && ci.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(ci.fileName));
                                            localFound = cachedFile.exists();
                                        }
                                    }

                                    if (localFound) {
                                        cache.setDownloaded(sourceUrl, true);
                                    } else {
                                        cache.setStatus(sourceUrl, CacheItem
                                                .CacheStatus
                                                .NONE);
                                    }

                                    updated = true;
                                }
                                CacheItem.CacheStatus status = ci.status;

                                // A queued download restarts only when streaming is allowed and
                                // the item is remote and not a live stream.
                                if (ok2Download && status == CacheItem.CacheStatus.QUEUED) {
                                    // Restart a queued download
                                    if (item.isRemote()) {
                                        if (!item.type.isLiveStream())
                                            cache.download(item.uri, false);
                                    }
                                } else if (
                                        status == CacheItem.CacheStatus.PLAYING || status == CacheItem
                                                .CacheStatus.STREAMING) {
                                    if (
                                            !(playingCurrentList && isCurrent)) {
                                        // Not the current item in the current list
                                        cache.setStatus(sourceUrl, CacheItem.CacheStatus.STOPPED);
                                        updated = true;
                                    }
                                }
                            }

                            // For the player's current item, the actual player state overwrites
                            // the cached one: STREAMING or PLAYING while playing, PAUSED while
                            // paused. Any other player state leaves the status as it is.
                            if (playingCurrentList && isCurrent) {
                                // Current item in the playlist that is playing
                                if (audioService.isPlaying()) {
                                    CacheItem.CacheStatus status =
                                            audioService.isStreaming() ? CacheItem.CacheStatus.STREAMING :
                                                    CacheItem.CacheStatus.PLAYING;
                                    cache.setStatus(sourceUrl, status);
                                    updated = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(sourceUrl, CacheItem.CacheStatus.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String sourceUrl = item.uri;

                            if (cache.contains(sourceUrl)) {
                                CacheItem ci = cache.getCacheItem(sourceUrl);
                                if (ci.downloaded) {
                                    boolean localFound = false;

                                    if (hasStorage && cache != null) {
                                        if (ci.fileName != null && ci.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(ci.fileName));
                                            localFound = cachedFile.exists();
                                        }
                                    }

                                    // File still present, so the entry is left untouched and not
                                    // counted as a change.
                                    if (localFound)
                                        continue;
                                    cache.setDownloaded(sourceUrl, false);
                                } else if (ci.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                } else {
                                    boolean localFound = false;

                                    if (hasStorage && cache != null) {
                                        if (ci.fileName != null && ci.fileName.length() > 0) {
                                            File cachedFile = new File(cache.getFilePath(ci.fileName));
                                            localFound = cachedFile.exists();
                                        }
                                    }

                                    if (localFound) {
                                        cache.setDownloaded(sourceUrl, true);
                                    } else {
                                        cache.setStatus(sourceUrl, CacheItem
                                                .CacheStatus
                                                .NONE);
                                    }
                                }
                                // Reached for a missing downloaded file and for a repaired
                                // DOWNLOADED status, so both count as updates.
                                updated = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }

            // Autoboxed to Boolean, which onPostExecute unboxes.
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            final boolean cacheUpdated = (Boolean) result;

            // The adapter is redrawn only if the pass changed something and was not cancelled. A
            // cancel comes from onStop, when the list is going away.
            if (!isCancelled()) {
                if (cacheUpdated && recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles player broadcasts. Every action is ignored while the service is playing a different
     * list, so this screen's rows and seek bar only follow its own playback.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                // A state change can alter any row's play or pause indicator, so the whole list is
                // redrawn.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar and time label follow the reported position in milliseconds. Both
                // need seekBar to be set, and the time view is looked up lazily.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    if (currentTimeView == null) {
                        currentTimeView = (TextView) findViewById(R.id.time_current);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Shown through setTrackTitle, so the error is also kept in statusText and
                // survives recreation.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles PlaylistManager replies. LOADED and EXPANDED install the manager's list here and in
     * the player service, NOT_LOADED falls back to expanding, and ERROR reports a failed
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist field is replaced: the service adopts the new list
                // only if it has none or is on the list this screen was showing.
                boolean setAudioServicePlaylist =
                        audioService != null && (audioService.getPlaylist() == null || audioService
                                .getPlaylist()
                                .isSamePlaylist(playlist));
                // The loaded list's modes are overwritten: repeat is forced OFF and shuffle comes
                // from getPlayOrder.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();

                Playlist tempList = Podcast_1604903783_366449c96a_PlaylistManager.getCurrentPlaylist();
                if (tempList != null) {
                    playlist = tempList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Order matters. syncWithService moves the player's current track into the new
                    // list before the adapter draws it, and the save then writes the list with
                    // that index.
                    syncWithService(playlist);

                    refreshAdapter();

                    savePlaylist();

                    if (setAudioServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Need to expand the playlist
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same as LOADED except that no save is sent, since expandPlaylist already asked
                // the manager to save after expanding, and the refresh progress is hidden at the
                // end.
                boolean setAudioServicePlaylist =
                        audioService != null && (audioService.getPlaylist() == null || audioService
                                .getPlaylist()
                                .isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlayOrder();

                Playlist tempList = Podcast_1604903783_366449c96a_PlaylistManager.getCurrentPlaylist();
                if (tempList != null) {
                    playlist = tempList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithService(playlist);

                    refreshAdapter();

                    if (setAudioServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    supportInvalidateOptionsMenu();
                }

                hideRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // No-op
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The extra names a PlaylistStatus constant; valueOf throws
                // IllegalArgumentException for any other string.
                String extra =
                        intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (extra != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(extra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604903783_366449c96a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles cache-service broadcasts. CANCELLED is registered in onStart but matches no branch
     * here, so it has no effect.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // Download or status changes alter row indicators, so the whole list is redrawn.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The deletion toast appears only when the deleted file belongs to this playlist.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && playlist != null
                        && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1604903783_366449c96a.this, R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only this activity's two cache files count. Their entries were just replaced, so
                // a sync pass is started and the list is redrawn at once. The task redraws again
                // if it repairs anything.
                if (filename != null && (filename.equals(AUDIO_CACHE_FILENAME)
                        || filename.equals(CACHE_FILENAME))) {
                    cacheTask = new CacheSyncTask();
                    if (cacheTask != null) {
                        cacheTask.execute();
                    }

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // Empty messages are dropped rather than shown as a blank toast.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604903783_366449c96a.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Collapses the refresh item's action view, and clears progressActive so a menu rebuilt later
     * does not restart the progress.
     */
    private void hideRefreshProgress() {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        progressActive = false;
    }

    /**
     * Registered in onStart for the SetRingtoneService result and error actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // No action is taken for these broadcasts
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Player connection. The binder is a WeakBinder whose reference yields the service object
     * itself, so calls on audioService below are direct method calls.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            playerBound = true;

            if (playlist != null && audioService != null) {
                Playlist audioService_list = audioService.getPlaylist();
                // A service with no list or an empty one is handed this playlist and set to
                // auto-play.
                if (audioService_list == null || audioService_list.size() == 0) {
                    // Just set this here with no sense of playback context
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                } else if (playlist.isSamePlaylist(audioService_list)) {
                    // Use the playlist that was loaded on the service
                    playlist = audioService_list;

                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);

                    PlaylistAdapter2 adapter =
                            (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioService_list);
                    }
                }

                // A fresh sync pass applies the now-known player state to the rows.
                cacheTask = new CacheSyncTask();
                if (cacheTask != null) {
                    cacheTask.execute();
                }

                // Pending auto-play is consumed once, here or in refreshAdapter, whichever first
                // finds both a playlist and the service. An explicit index beats the generic
                // play-from-start request.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the options menu because goto_current_track's visibility depends on the
            // service.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            playerBound = false;
        }
    };

    /**
     * Cache connection. It reselects this activity's cache file, hands the service to the adapter
     * and starts a sync pass.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService =
                    (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;

            // mergeAndDelete on the audio cache file runs before setCurrentFile picks this
            // activity's file. onStart makes the same two calls when the service is already bound.
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);

            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                    audioService.setAutoPlay(true);
                }
            }

            // And update the adapter
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            // Reconciles the freshly connected cache with the stored files.
            cacheTask = new CacheSyncTask();
            if (cacheTask != null) {
                cacheTask.execute();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // The adapter is detached so it stops reading download states from a service that is
            // gone.
            cacheBound = false;
            cacheItems = null;

            // And update the adapter
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Blinks the current-time label: each tick toggles it between VISIBLE and INVISIBLE.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Copies the player position into the seek bar and time label. It reposts itself every 1000 ms
     * while the service is playing and stops on its own otherwise. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null)
                            currentTimeView.setText(FormatUtils.formatMilliseconds(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText("0:00");
                        }
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * True only when the service is bound, a playlist exists and the service is playing this same
     * list.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so true is
     * returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true;
    }

    /**
     * Only PHONE_TYPE_NONE counts as having no phone, and a missing TelephonyManager counts as
     * having one. setAsRingtone uses this to refuse call ringtones on devices without a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares the external storage state with MEDIA_MOUNTED; read-only or removed storage yields
     * false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the progress shows now and nothing is deferred. Without it,
     * progressActive asks onCreateOptionsMenu to call here again once the item exists.
     */
    private void startProgress() {
        // Without the menu item yet, the progress is started once the action is ready
        boolean startWhenReady;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        progressActive = startWhenReady;
    }

    /**
     * Evaluates to "podcast_event".
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Keeps the last valid adapter position reported by the base class.
     */
    @Override
    protected final void applyColors(int position, int childTop) {
        if (position != RecyclerView.NO_POSITION)
            savedScrollPosition = position;
    }

    /**
     * Builds the per-row menu. view_id is the playlist index and becomes each entry's item id.
     * Remote, uncached items get download, cancel, stream and transport entries; other items get
     * play, transport and delete entries; share is added last. Without the cache service only the
     * header and share appear.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int view_id) {
        if (playlist != null && playlist.isValidIndex(view_id)) {
            AudioItem item = playlist.getItem(view_id);

            if (item != null)
                menu.setHeaderTitle(item.title);
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null) {
                // The remote branch needs a non-null item that is remote, not a local file and not
                // yet cached.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.uri)) {
                    // Download related items first
                    if (canDownload) {
                        // Download entries appear only when the item is not queued, downloading,
                        // downloaded or playing. Download-and-play is also hidden while the item
                        // is streaming.
                        boolean canQueueUp = isNotCurrentlyInCache(item.uri);
                        if (canQueueUp) {
                            CacheItem.CacheStatus cacheStatus = getCacheStatus(audioCacheService, item.uri);

                            if (cacheStatus != CacheItem.CacheStatus.STREAMING)
                                menu.add(MENU_DOWNLOAD_AND_PLAY_INDEX,
                                        view_id,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            menu.add(MENU_DOWNLOAD_INDEX,
                                    view_id,
                                    0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    // Cancel is offered only while the cache reports DOWNLOADING for this uri.
                    if (isDownloading(item.uri)) {
                        menu.add(MENU_CANCEL_DOWNLOAD_INDEX,
                                view_id,
                                0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    // And stream
                    if (canStream(item.uri)) {
                        menu.add(MENU_STREAM_INDEX, view_id, 0, R.string.audio_context_menu_stream);
                    }

                    // In this branch pause, stop and rewind follow the live service state, while
                    // the local branch below reads playlist.state.
                    boolean playingCurrentList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentTrack = playingCurrentList && playlist.isCurrentIndex(view_id);

                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(MENU_PAUSE_INDEX, view_id, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop appears while the current track is playing or paused. Rewind appears
                    // only if the player is past position 0.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(MENU_STOP_INDEX, view_id, 0, R.string.audio_context_menu_stop);
                        if (audioService != null) {
                            int seekPosition = audioService.getPosition();
                            if (seekPosition > 0)
                                menu.add(MENU_REWIND_INDEX, view_id, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // Offer a rewind if a position was saved for the file
                        int position = audioCacheService.getPosition(item.uri);
                        if (position > 0)
                            menu.add(MENU_REWIND_INDEX, view_id, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean playingCurrentList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentTrack = playingCurrentList && playlist.isCurrentIndex(view_id);

                    // playlist.state is copied from the service by syncWithService.
                    AudioService.PlaybackState state = playlist.state;

                    // Play is offered everywhere except on the current track while it plays.
                    if (!(isCurrentTrack && state == AudioService.PlaybackState.Playing)) {
                        menu.add(MENU_PLAY_INDEX, view_id, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrack) {
                        // Pause is offered while the track is playing or preparing, and stop in
                        // every state except stopped.
                        if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing)
                            menu.add(MENU_PAUSE_INDEX, view_id, 0, R.string.audio_context_menu_pause);
                        if (state != AudioService.PlaybackState.Stopped) {
                            menu.add(MENU_STOP_INDEX, view_id, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null) {
                            int seekPosition = audioService.getPosition();
                            if (seekPosition > 0)
                                menu.add(MENU_REWIND_INDEX, view_id, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // Offer a rewind if a position was saved for the file
                        int position = audioCacheService.getPosition(item.uri);
                        if (position > 0)
                            menu.add(MENU_REWIND_INDEX, view_id, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for an item whose file is cached.
                    if (item != null && audioCacheService.isCached(item.uri)) {
                        menu.add(MENU_DELETE_FROM_STORAGE_INDEX, view_id, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled)
                menu.add(MENU_SHARE_INDEX, view_id, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Called from metadata listeners, possibly off the main thread. It clears the task references
     * at once, then on the main thread removes the progress dialog, fills the trackInfo fields and
     * shows the info dialog. Artist, album and year are always cleared, so those sections stay
     * hidden.
     */
    private void showTrackInfo(AudioItem item, DownloadResult result) {
        final AudioItem finalItem = item;
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            final DownloadResult finalResult = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);

                    String playlistDescription;

                    // A non-empty stream result adds the song to the title, e.g. "Morning Show", a
                    // blank line, then "Track A". It also builds a status block with the online or
                    // offline word, current and unique listeners, peak, maximum and bitrate, one
                    // per line.
                    if (finalResult != null && finalResult != DownloadResult.empty()) {
                        String newLine = System.getProperty("line.separator");

                        trackInfoTitle =
                                finalResult.getSongTitle().length() > 0 ? finalItem.title + newLine + newLine + finalResult
                                        .getSongTitle() : finalItem.title;

                        // A non-zero online value shows the online line. The listener counts and
                        // bitrate follow, one per line.
                        playlistDescription =
                                getString(finalResult.online != 0 ? R.string.metadata_status_online :
                                        R.string.metadata_status_offline)
                                        + newLine
                                        + getString(R.string.metadata_current_listeners,
                                        finalResult.currentListeners,
                                        finalResult.uniqueListeners)
                                        + newLine
                                        + getString(R.string.metadata_peak_listeners,
                                        finalResult.peakListeners)
                                        + newLine
                                        + getString(R.string.metadata_max_listeners, finalResult.maxListeners)
                                        + newLine
                                        + getString(R.string.metadata_bitrate, finalResult.bitrate);
                    } else {
                        // No stream result or an empty one: only the item's title and description
                        // show.
                        trackInfoTitle = finalItem.title;

                        playlistDescription = "";
                    }

                    trackInfoShoutcast = playlistDescription;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = finalItem.description;
                    // A new dialog starts at the top; a restored dialog gets its scroll from saved
                    // state instead.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isDifferentFromLastHtml(finalItem.uri);
                }
            });
        }
    }

    /**
     * OK/Cancel confirmation. Both buttons report to the one click listener, which tells them
     * apart by its which argument. Back or a tap outside goes to cancelListener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveClickListener)
                .setNegativeButton(android.R.string.cancel, positiveClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * A null uri never counts as different. While lastBadHtml is null, any non-null uri does.
     */
    private boolean isDifferentFromLastHtml(String trackHtml) {
        return trackHtml != null && !trackHtml.equals(lastBadHtml);
    }

    /**
     * Stores the request, then either asks for WRITE_EXTERNAL_STORAGE or, if already granted, runs
     * setAsRingtone at once. A denied-before case first shows the rationale dialog. A permission
     * answer arrives in onRequestPermissionsResult under the same request code.
     */
    private void ensureStoragePermission(int permissionCode, int trackIndex) {
        pendingPermissionCode = permissionCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest
                    .permission
                    .WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        // Requests with the pending code stored above, so
                        // onRequestPermissionsResult can map it back to a ringtone type.
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604903783_366449c96a.this,
                                        new String[]{android.Manifest.permission
                                                .WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

                showConfirmDialog(message, buttonListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingPermissionCode);
            }
        } else {
            // Maps the code to a RingtoneManager type. An unknown code does nothing, and the
            // pending pair is cleared either way.
            switch (permissionCode) {
                case REQUEST_WRITE_STORAGE_FOR_RINGTONE:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_STORAGE_FOR_NOTIFICATION:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_STORAGE_FOR_ALARM:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionCode = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        // Returns false: this screen is not the home activity.
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The class list comes from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Podcast";
    }

    /**
     * Opens the episode screen for a row. The playlist goes through the manager's static
     * setCurrentPlaylist so the next screen sees this same list. The interstitial ad runs first,
     * and IntentLauncher starts the activity after it. Negative indexes are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0)
            return;

        Intent intent = new Intent(this, Podcast_1604903783_366449c96a_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604903783_366449c96a_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604903783_366449c96a_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Asks the shared helper with the key "none".
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();

        // Loads a banner into contentAdLayout after the base class loads its own ads; onCreate
        // loads the same banner.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    /**
     * Back from the write-settings screen. The outcome is judged by canWriteSettings, not
     * resultCode. If allowed now and a request is pending, it continues to the storage permission
     * with the saved code and index; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                // From system settings
                if (canWriteSettings()) {
                    if (pendingPermissionCode != -1 && pendingTrackIndex != -1)
                        ensureStoragePermission(pendingPermissionCode, pendingTrackIndex);
                } else {
                    pendingPermissionCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toolbar buttons. Play hands this list to the service and starts its play action at the
     * list's current index, or 0 without a list. Pause and stop send the service's actions. Prev
     * and next go to the service only when it plays this list; otherwise they just move the list's
     * own current index and redraw, without playing anything.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    // Built from the bound service's own action strings and class, so the intent
                    // targets whichever service instance is bound.
                    Intent startPlayback = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            (playlist != null ?
                                    playlist.getCurrentIndex() :
                                    0));
                    startPlayback.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

                    startService(startPlayback);
                    getEventName();
                    getString(R.string.Podcast_1604903783_366449c96a_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent doPause =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(doPause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent doStop =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(doStop);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent doPrev =
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(doPrev);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent doNext =
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(doNext);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode =
                        getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL ?
                                Playlist.ShuffleMode.SHUFFLE :
                                Playlist.ShuffleMode.SEQUENTIAL;

                String message =
                        shuffleMode == Playlist.ShuffleMode.SHUFFLE ? getString(R.string.audio_shuffle_is_on) :
                                getString(R.string.audio_shuffle_is_off);
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        // Go to single
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Runs the action chosen in the menu built by onCreateItemContextMenu. The item id is the playlist
     * index and the group id is the action. An id of -1 and any unknown group go to the
     * superclass. Every known group returns true even when its preconditions fail and nothing
     * happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioCacheService cacheService = audioCacheService;

        int index = item.getItemId();
        if (-1 != index) {
            int group = item.getGroupId();

            AudioItem menuItem = null;
            switch (group) {
                // Ringtone, notification and alarm take two steps: write-settings access (Android
                // 6.0 and later) and then storage permission. Both steps carry the same code and
                // index.
                case MENU_SET_RINGTONE_INDEX:
                    if (ringtoneAllowed) {
                        if (canWriteSettings())
                            ensureStoragePermission(REQUEST_WRITE_STORAGE_FOR_RINGTONE, index);
                        else
                            requestWriteSettingsPermission(REQUEST_WRITE_STORAGE_FOR_RINGTONE, index);
                    }
                    break;
                case MENU_SET_NOTIFICATION_INDEX:
                    if (notificationAllowed) {
                        if (canWriteSettings())
                            ensureStoragePermission(REQUEST_WRITE_STORAGE_FOR_NOTIFICATION, index);
                        else
                            requestWriteSettingsPermission(REQUEST_WRITE_STORAGE_FOR_NOTIFICATION,
                                    index);
                    }
                    break;
                case MENU_SET_ALARM_INDEX:
                    if (alarmAllowed) {
                        if (canWriteSettings())
                            ensureStoragePermission(REQUEST_WRITE_STORAGE_FOR_ALARM, index);
                        else
                            requestWriteSettingsPermission(REQUEST_WRITE_STORAGE_FOR_ALARM, index);
                    }
                    break;
                case MENU_SHARE_INDEX:
                    if (shareEnabled) {
                        // Shares the row's text through a plain-text ACTION_SEND. Missing playlist
                        // or item shows a toast and sends nothing.
                        String sharedText = "";

                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                sharedText = getNowPlayingText(audioItem);
                                if (sharedText.length() == 0) {
                                    sharedText = getString(R.string.listening_to,
                                            ActivityUtils.getActivityTitle(this,
                                                    currentIndex));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case MENU_TRACK_INFO_INDEX:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);

                        if (playlistItem != null) {
                            // The item is stored before showDialog so onPrepareDialog knows what
                            // to fetch.
                            pendingTrackInfoItem = playlistItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Download-and-play is refused for live streams. A fresh request code per
                // PendingIntent keeps each one's extras from being replaced by an earlier
                // intent's.
                case MENU_DOWNLOAD_AND_PLAY_INDEX:
                    if (playlist != null) {
                        menuItem = playlist.getItem(index);
                        if (menuItem != null && menuItem.isRemote() && !menuItem.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            PendingIntent playIntent =
                                    createPlayPendingIntent(this, playlist, index, menuItem.title, requestCode);
                            if (playIntent != null) {
                                // A bound service is called directly. Otherwise an explicit
                                // DOWNLOAD intent starts the service with the uri, AUTOPLAY true
                                // and the PendingIntent to fire once the download completes.
                                if (audioCacheService != null) {
                                    audioCacheService.download(menuItem.uri, false, true, playIntent);
                                } else {
                                    Intent startDownload =
                                            new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    startDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                            menuItem.uri);
                                    startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                            playIntent);

                                    startService(startDownload);
                                }
                                getEventName();
                                getString(R.string.Podcast_1604903783_366449c96a_activity_title);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                    break;
                case MENU_DOWNLOAD_INDEX:
                    if (playlist != null) {
                        menuItem = playlist.getItem(index);
                        if (menuItem != null && menuItem.isRemote() && !menuItem.type.isLiveStream()) {
                            // An unbound service is started by intent with AUTOPLAY false, so the
                            // file is only stored.
                            if (audioCacheService == null) {
                                // The cache service is not bound, let it start the download
                                Intent startDownload =
                                        new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                startDownload.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                        menuItem.uri);
                                startDownload.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);

                                startService(startDownload);
                            } else {
                                audioCacheService.download(menuItem.uri, false);
                            }
                        }
                    }
                    break;
                case MENU_CANCEL_DOWNLOAD_INDEX:
                    // Cancel needs the bound service; when unbound, nothing is sent.
                    if (playlist != null && audioCacheService != null) {
                        menuItem = playlist.getItem(index);
                        if (menuItem != null) {
                            audioCacheService.cancelDownload(menuItem.uri);
                        }
                    }
                    break;
                // Stream and play both go through playTrack with this index.
                case MENU_STREAM_INDEX:
                case MENU_PLAY_INDEX:
                    playTrack(index);
                    getEventName();
                    getString(R.string.Podcast_1604903783_366449c96a_activity_title);
                    break;
                // Pause and stop act only when the row is the service's current track in this
                // list. Other rows do nothing but still return true.
                case MENU_PAUSE_INDEX:
                    if (audioService != null && playlist != null) {
                        boolean playingCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (playingCurrentList && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            Intent doPause =
                                    new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(doPause);
                        }
                    }
                    break;
                case MENU_STOP_INDEX:
                    if (audioService != null && playlist != null) {
                        boolean playingCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (playingCurrentList && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);

                            Intent doStop =
                                    new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(doStop);
                        }
                    }
                    break;
                case MENU_REWIND_INDEX:
                    // On the current track the player seeks to 0 and the saved position is
                    // cleared. Any other track only has its saved position cleared, which needs
                    // the cache service. The list is redrawn only if something was reset.
                    boolean resetAdapter = false;
                    if (audioService != null && playlist != null) {
                        boolean playingCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());

                        if (playingCurrentList && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 2;
                            audioService.setAutoPlay(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                            resetAdapter = true;
                        } else if (audioCacheService != null) {
                            // Reset the saved position of the file
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            resetAdapter = true;
                        }

                        // Reset the list adapter to reflect any changes
                        if (resetAdapter) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_DELETE_FROM_STORAGE_INDEX:
                    if (playlist != null) {
                        menuItem = playlist.getItem(index);
                        if (menuItem != null) {
                            // Deletion goes through the bound service if there is one, otherwise
                            // through an explicit DELETE intent.
                            if (audioCacheService == null) {
                                Intent deleteFromCache =
                                        new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                deleteFromCache.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI",
                                        menuItem.uri);

                                startService(deleteFromCache);
                            } else {
                                audioCacheService.delete(menuItem.uri);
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
     * The manager reads the list from its static setCurrentPlaylist, so that is set before the
     * service starts. A PLAYLIST_SAVED broadcast may follow and is ignored.
     */
    private void savePlaylist() {
        Intent savePlaylist =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Podcast_1604903783_366449c96a_PlaylistManager.class);
        savePlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Podcast_1604903783_366449c96a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylist);
    }

    /**
     * Makes the service adopt newList, keeping the track it is on. If the service's list does not
     * match the old playlist and is a different playlist, the service is left untouched. Otherwise
     * the service's current item is found in newList: same index if it still holds that item, else
     * by item, else by uri. E.g. an episode that moved from 3 to 5 after a refresh gets index 5.
     */
    private void syncWithService(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist audioService_list = audioService.getPlaylist();
            if (audioService_list != null) {
                Playlist.prepare();
                if (!audioService_list.matches((Object) playlist)) {
                    if (!audioService_list.isSamePlaylist(newList)) {
                        return;
                    }
                    // Keep the track the service is on
                    int trackIndex = audioService_list.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(newList.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newList.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newList.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newList.isValidIndex(trackIndex)) {
                        newList.setCurrentIndex(trackIndex);
                    }
                }
                // The player's state is copied so context menus and saved state reflect it.
                newList.state = audioService.getState();
            }
            // A service without a list also ends up here and simply gets newList.
            audioService.setPlaylist(newList);
            audioService.playerType = 2;
        }
    }

    /**
     * Plays one track. It sets the playlist's current index, reads the row from the adapter, and
     * needs both the row and the player service. It then starts the PLAY action with the index and
     * any saved seek position, and binds if not bound, reusing the same intent.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        AudioItem menuItem = null;
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            menuItem = adapter.getItem(trackIndex);
        }

        if (menuItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent doPlayNow =
                    new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
            doPlayNow.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null) {
                // Set seek position, if it exists
                int position = audioCacheService.getPosition(menuItem.uri);
                // A saved position of 0 is sent too; only negative values are left out.
                if (position >= 0)
                    doPlayNow.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", position);
            }

            startService(doPlayNow);
            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            if (!playerBound) {
                playerBinding = true;
                bindService(doPlayNow, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Sets up the list, restores dialog and progress state, reads auto-play from the launch
     * intent, then gets a playlist. A manager-built list is loaded from file; otherwise it is
     * built here from resource arrays. If the manager is already busy, only progress flags are set
     * and the broadcast will deliver the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604903783_366449c96a_activity_title);

        recyclerView =
                (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean wasShowingTrackInfo = false;

        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was under way counts as a shown dialog, so the list reloads with max
            // age 0 and the item is there when the dialog is rebuilt.
            if (pendingTrackInfoItem != null)
                wasShowingTrackInfo = true;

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

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent src_intent = getIntent();
        // Read only on a fresh start, so a rotation does not replay the auto-play request.
        if ((src_intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = src_intent.getIntExtra("AutoPlayTrack", -1);

            src_intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        if (!Podcast_1604903783_366449c96a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Podcast_1604903783_366449c96a_track_types,
                            R.array.Podcast_1604903783_366449c96a_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms is 24 hours. A track-info dialog being restored asks for 0 instead.
                loadPlaylist(showingTrackInfo || wasShowingTrackInfo ? 0 : 86400000l);
            } else {
                // Build it now
                Playlist.PlaylistExpander playlistExpander =
                        new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Podcast_1604903783_366449c96a/podcast_playlist_98";
                Playlist.PlaylistExpander tracksExpander =
                        playlistExpander.addTracks(this,
                                R.array.Podcast_1604903783_366449c96a_track_files,
                                R.array.Podcast_1604903783_366449c96a_track_titles,
                                R.array.Podcast_1604903783_366449c96a_track_descriptions,
                                R.array.Podcast_1604903783_366449c96a_track_types);
                tracksExpander.source = Playlist.PlaylistSource.MANUAL;
                tracksExpander.shuffleMode = getPlayOrder();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                tracksExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a_Episode";
                playlist = tracksExpander.build();

                // And make the adapter
                refreshAdapter();
            }
        } else {
            // After recreation needRefresh already came from saved state; only a fresh start
            // computes it here.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Podcast_1604903783_366449c96a_track_types,
                                R.array.Podcast_1604903783_366449c96a_track_files);
                needRefresh = playlistExpandable;
            }

            if (Podcast_1604903783_366449c96a_PlaylistManager.isExpanding(this)) {
                // The playlist is being expanded now
                startProgress();
            }
        }

        // Set the volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * The framework calls this once per id and then reuses the dialog until removeDialog;
     * onPrepareDialog fills the content on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog so the next request builds a
                // fresh one. If no task is held, the dialog merely closes.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its children.
                trackInfoView =
                        layoutInflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder infoBuilder =
                        new AlertDialog.Builder(this).setCancelable(true)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK and cancel both clear showingTrackInfo, so saved
                                        // state does not reopen a dismissed dialog.
                                        showingTrackInfo = false;
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                });
                dialog = infoBuilder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Share is pinned to the action bar with its icon, or removed when shareInActionBar is
        // false.
        if (shareInActionBar) {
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
        // Refresh is kept only for manager-built lists, and progress that was deferred before the
        // menu existed starts now.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressActive) {
                startProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Builds the rest of the menu through the base class's createOptionsMenu with the same
        // inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Stops an unfinished metadata fetch so its listener does not touch a destroyed activity.
        // The service binding itself was already released in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Options menu. Items that do something return true; the repeat items need a playlist, and
     * anything unhandled goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                Intent preferencesActivity = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesActivity);
                handled = true;
                break;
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
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    Intent doStop =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(doStop);
                }
                handled = true;
                break;
            // Opens the episode screen at the current track only when the service plays this list
            // and has a current index. Otherwise it shows a toast, which also counts as handled.
            case R.id.goto_current_track:
                Intent currentTrackIntent = null;

                // Flag to show if there is anything valid from this menu item
                boolean okToGoToCurrent =
                        playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());

                if (okToGoToCurrent) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        currentTrackIntent =
                                new Intent(this, Podcast_1604903783_366449c96a_Episode.class);
                        currentTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        currentTrackIntent.putExtra("TRACK_INDEX", currentIndex);

                        Podcast_1604903783_366449c96a_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(currentTrackIntent);
                        handled = true;
                    }
                }

                // Tell the user if there's nothing to do here
                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            case R.id.share:
                String sharedText = "";

                // Prefers the player's now-playing text, excluding the no_track text, followed by
                // the current item's uri. Without a prepared player it uses the playlist's current
                // item, and the activity title as the last fallback.
                if (audioService != null && audioService.isPrepared()) {
                    String audioService_nowPlayingText = audioService.getNowPlayingText();

                    if (audioService_nowPlayingText != null && audioService_nowPlayingText.length() > 0
                            && !audioService_nowPlayingText.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, audioService_nowPlayingText);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (sharedText.length() > 0) {
                            sharedText += " ";
                        }
                        sharedText += currentItem.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        sharedText = getNowPlayingText(audioItem);
                    }
                }

                if (sharedText.length() == 0) {
                    sharedText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(shareIntent);

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the adapter rebuilt after expansion
                // returns to it through restoreScrollPosition.
                saveListState();
                expandPlaylist();
                getEventName();
                getString(R.string.Podcast_1604903783_366449c96a_activity_title);
                handled = true;
                break;
        }

        if (handled)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stores the scroll position, player state and current track each time the screen leaves
        // the foreground.
        super.onPause();

        // Get current index and save it in the preferences
        saveListState();

        // onPause clears the flag; onRetainCustomNonConfigurationInstance sets it again during a
        // configuration change.
        retainedInstance = false;
    }

    /**
     * Fills the dialogs before each show. The info dialog shows five sections, each with heading,
     * divider and text, made GONE as a group when its text is null or empty. The progress dialog
     * starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView trackInfo_itemTitleView =
                                (TextView) trackInfoView.findViewById(R.id.title_text);

                        if (trackInfo_itemTitleView != null) {
                            trackInfo_itemTitleView.setText(trackInfoTitle != null && trackInfoTitle
                                    .length()
                                    > 0 ?
                                    trackInfoTitle :
                                    getString(R.string.track_has_no_title));
                        }

                        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistView =
                                (TextView) trackInfoView.findViewById(R.id.artist_text);

                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeadingView != null)
                                artistHeadingView.setVisibility(View.VISIBLE);
                            if (artistLineView != null)
                                artistLineView.setVisibility(View.VISIBLE);
                            if (artistView != null) {
                                artistView.setText(trackInfoArtist);
                                artistView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeadingView != null)
                                artistHeadingView.setVisibility(View.GONE);
                            if (artistLineView != null)
                                artistLineView.setVisibility(View.GONE);
                            if (artistView != null)
                                artistView.setVisibility(View.GONE);
                        }

                        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeadingView != null)
                                albumHeadingView.setVisibility(View.VISIBLE);
                            if (albumLineView != null)
                                albumLineView.setVisibility(View.VISIBLE);
                            if (albumView != null) {
                                albumView.setText(trackInfoAlbum);
                                albumView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeadingView != null)
                                albumHeadingView.setVisibility(View.GONE);
                            if (albumLineView != null)
                                albumLineView.setVisibility(View.GONE);
                            if (albumView != null)
                                albumView.setVisibility(View.GONE);
                        }

                        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeadingView != null)
                                yearHeadingView.setVisibility(View.VISIBLE);
                            if (yearLineView != null)
                                yearLineView.setVisibility(View.VISIBLE);
                            if (yearView != null) {
                                yearView.setText(trackInfoYear);
                                yearView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeadingView != null)
                                yearHeadingView.setVisibility(View.GONE);
                            if (yearLineView != null)
                                yearLineView.setVisibility(View.GONE);
                            if (yearView != null)
                                yearView.setVisibility(View.GONE);
                        }

                        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastView =
                                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeadingView != null)
                                shoutcastHeadingView.setVisibility(View.VISIBLE);
                            if (shoutcastLineView != null)
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            if (shoutcastView != null) {
                                shoutcastView.setText(trackInfoShoutcast);
                                shoutcastView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeadingView != null)
                                shoutcastHeadingView.setVisibility(View.GONE);
                            if (shoutcastLineView != null)
                                shoutcastLineView.setVisibility(View.GONE);
                            if (shoutcastView != null)
                                shoutcastView.setVisibility(View.GONE);
                        }

                        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionView =
                                (TextView) trackInfoView.findViewById(R.id.description_text);

                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeadingView != null)
                                descriptionHeadingView.setVisibility(View.VISIBLE);
                            if (descriptionLineView != null)
                                descriptionLineView.setVisibility(View.VISIBLE);
                            if (descriptionView != null) {
                                descriptionView.setText(trackInfoDescription);
                                descriptionView.setVisibility(View.VISIBLE);

                                // Posted because a scrollTo made before layout has no content
                                // height to scroll into.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeadingView != null)
                                descriptionHeadingView.setVisibility(View.GONE);
                            if (descriptionLineView != null)
                                descriptionLineView.setVisibility(View.GONE);
                            if (descriptionView != null)
                                descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GET_TRACK_INFO:
                if (pendingTrackInfoItem != null) {
                    final AudioItem fileItem = pendingTrackInfoItem;
                    final String fileUrl = fileItem.uri;

                    // A live stream fetches status through Downloader unless its uri equals
                    // lastBadHtml, which gives empty info at once. Other items load metadata, but
                    // the listener passes null, so only title and description show.
                    if (fileItem.type.isLiveStream()) {
                        if (isDifferentFromLastHtml(fileUrl)) {
                            pendingTrackInfoItem = fileItem;
                            final AudioItem finalFileItem = fileItem;
                            final Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    showTrackInfo(finalFileItem, result);
                                }
                            };

                            Downloader fileLoadTask = new Downloader(listener);
                            trackInfoTask = fileLoadTask;
                            fileLoadTask.execute(fileUrl);
                        } else {
                            // Invalid track, show empty info
                            showTrackInfo(fileItem, DownloadResult.empty());
                        }
                    } else {
                        pendingTrackInfoItem = fileItem;

                        final Podcast_1604903783_366449c96a activity = this;

                        // Associate a listener with the task
                        final AudioItem finalFileItem = fileItem;
                        final MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                // File tags are not shown: only the item's own title and
                                // description, as showTrackInfo gives for no stream result.
                                activity.showTrackInfo(finalFileItem, null);
                            }
                        };

                        if (fileItem.isAsset()) {
                            AssetInfoTask fileLoadTask = new AssetInfoTask(listener);
                            trackInfoTask = fileLoadTask;
                            try {
                                // Asset paths get the playlist folder as a prefix when one is set,
                                // e.g. folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
                                String filename =
                                        (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) ?
                                                (playlist.folder + "/" + fileUrl) :
                                                fileUrl;
                                AssetFileDescriptor fd = getAssets().openFd(filename);
                                fileLoadTask.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();

                                // Show empty track info to indicate failure
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    final AudioItem finalFileItem2 = fileItem;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.removeDialog(DIALOG_GET_TRACK_INFO);
                                            activity.showTrackInfo(finalFileItem2, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            MetadataLoadTask fileLoadTask = new MetadataLoadTask(listener);
                            trackInfoTask = fileLoadTask;
                            fileLoadTask.execute(fileUrl);
                        }
                    }
                } else if (handler != null) {
                    final Podcast_1604903783_366449c96a activity = this;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current is visible only when the service plays this list and a current index is
        // set.
        MenuItem currentTrackItem =
                menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            boolean visible =
                    playlist != null
                            && (audioService != null && playlist.isSamePlaylist(audioService
                            .getPlaylist()))
                            && playlist.getCurrentIndex() != -1;
            currentTrackItem.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A grant runs setAsRingtone with the stored index and the type for the request code; a denial
     * does nothing. The pending pair is cleared in every case, including codes passed to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_FOR_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case REQUEST_WRITE_STORAGE_FOR_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case REQUEST_WRITE_STORAGE_FOR_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-built lists refresh here. The manager's stored status EXPANDED expands
        // again, SAVED reloads with a 24-hour max age, and any other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604903783_366449c96a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000l);
            }
        }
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
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match those read in onCreate. The dialog scroll is measured only while the info dialog
     * is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingTrackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollViewView != null) {
                    trackInfoScrollY = scrollViewView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with its START action unless bound or binding. It starts the cache service
     * before binding so the service outlives the binding, or only reselects cache files when
     * already bound. Each receiver is registered once; onStop unregisters it and nulls the field,
     * so the next start registers again.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Reads the player type from PodcastPreferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!playerBound && !playerBinding) {
            playerBinding = true;
            Intent subscribeIntent =
                    new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            subscribeIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(subscribeIntent, playerConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent startCache =
                    new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
            startService(startCache);
            bindService(startCache, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && audioCacheService != null) {
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();

            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (audioReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter =
                    new IntentFilter(
                            "com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }
    }

    /**
     * Undoes onStart in this order: save a manager-built list unless the manager is busy, cancel
     * the sync pass, unbind the player, detach the adapter's cache, release and unbind the cache
     * service, unregister the receivers, forget the views and hide progress.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604903783_366449c96a_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unsubscribe from receiving updates from the service
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
        }

        // Detach the cache from the adapter
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }

        // The release call runs whether or not the cache service is bound, and comes before the
        // unbind.
        AudioCacheService.release(this, audioCacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }

        // Clear the receivers
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // View references are dropped and looked up again later.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does nothing
    }

    /**
     * Asks the manager to load PLAYLIST_FILENAME with the given maximum age in milliseconds.
     * PlaylistManagerReceiver handles the LOADED and NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylist =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Podcast_1604903783_366449c96a_PlaylistManager.class);

        loadPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        loadPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadPlaylist);
    }

    /**
     * Seeds the manager with a trackless list carrying the id, modes and episode class. It then
     * passes the four resource array ids, asks for a save after expanding, and shows refresh
     * progress until EXPANDED or an ERROR_EXPANDING broadcast arrives.
     */
    private void expandPlaylist() {
        Intent expandPlaylist =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Podcast_1604903783_366449c96a_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander =
                new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Podcast_1604903783_366449c96a/podcast_playlist_98";
        playlistExpander.source = Playlist.PlaylistSource.MANUAL;
        playlistExpander.shuffleMode = getPlayOrder();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604903783_366449c96a_Episode";

        Podcast_1604903783_366449c96a_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604903783_366449c96a_track_files);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604903783_366449c96a_track_titles);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604903783_366449c96a_track_descriptions);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604903783_366449c96a_track_types);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        expandPlaylist.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandPlaylist);
        startProgress();
    }

    /**
     * Stores the text in statusText so it survives recreation, then shows it if the title view can
     * be found.
     */
    private void setTrackTitle(final String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView =
                    (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Explains why write-settings access is needed and, on OK, opens the system screen for this
     * package. The answer returns to onActivityResult under REQUEST_WRITE_SETTINGS with the stored
     * code and index. Cancel or dismiss drops the request.
     */
    private void requestWriteSettingsPermission(final int permissionCode, final int index) {
        pendingPermissionCode = permissionCode;
        pendingTrackIndex = index;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent =
                                new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(message, buttonListener, cancelListener);
    }

    /**
     * Checks in turn for mounted storage, a playlist, a valid index, a non-live item and, for call
     * ringtones, a phone. Each failure shows its own toast. When all pass, SetRingtoneService gets
     * the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }

                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast
                                    .LENGTH_LONG)
                                    .show();
                        } else {
                            Intent setRingtone = new Intent(this, SetRingtoneService.class);
                            setRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(setRingtone);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Gives the display name for the three RingtoneManager types used here and throws
     * IllegalArgumentException for any other.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + String.valueOf(ringtoneType));
        }
        return getString(resId);
    }

    /**
     * Wraps the play intent in a service PendingIntent with flags 0. PendingIntents that differ
     * only in extras are treated as the same, so callers pass a fresh request code to keep each
     * one's extras.
     */
    static PendingIntent createPlayPendingIntent(Context context,
                                                 Playlist playlist, int index, String nowPlayingText, int requestCode) {
        Intent playNow = createPlayIntent(context, playlist, index, nowPlayingText);
        return PendingIntent.getService(context, requestCode, playNow, 0);
    }

    /**
     * Builds a PLAY intent with the index, player type 2, playlist id, manager action prefix and
     * optional title. It also embeds a PendingIntent that reloads PLAYLIST_FILENAME through the
     * manager, so the service can get the list back when this activity is gone.
     */
    private static Intent createPlayIntent(Context context,
                                           Playlist playlist, int index, String nowPlayingText) {
        Intent playNow =
                new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);

        playNow.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
        playNow.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null)
            playNow.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        playNow.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604903783_366449c96a_PlaylistManager.getActionPrefix());

        if (nowPlayingText != null && !nowPlayingText.isEmpty())
            playNow.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", nowPlayingText);

        Intent loadList = Podcast_1604903783_366449c96a_PlaylistManager.createLoadIntent(context, PLAYLIST_FILENAME);

        PendingIntent pendingIntent = PendingIntent.getService(context, RequestCodes.next(), loadList, 0);
        playNow.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);
        return playNow;
    }

    /**
     * Builds share text as "title (album, artist, date) uri", leaving out empty parts. E.g. title
     * "Ep 1", album "Season", no artist and a date give "Ep 1 (Season, <date>) <uri>", the date
     * formatted abbreviated. With no title only the uri is used; the result is wrapped in the
     * listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlayingText;
        if (item != null) {
            String audioService_nowPlayingText = item.title;
            if (audioService_nowPlayingText != null && audioService_nowPlayingText
                    .length() > 0) {
                String albumName = item.album;
                String albumArtistName = item.artist;
                String year = item.date;

                boolean hasAlbum =
                        albumName != null && albumName.length() > 0;
                boolean hasArtist = albumArtistName != null && albumArtistName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    audioService_nowPlayingText += " (";
                    if (hasAlbum) {
                        audioService_nowPlayingText += albumName;

                        if (hasArtist) {
                            audioService_nowPlayingText += ", " + albumArtistName;
                        }
                        if (hasYear) {
                            audioService_nowPlayingText +=
                                    ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL
                                            | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        audioService_nowPlayingText += albumArtistName;

                        if (hasYear) {
                            audioService_nowPlayingText +=
                                    ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL
                                            | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        audioService_nowPlayingText += DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_ABBREV_ALL
                                        | DateUtils.FORMAT_SHOW_DATE);
                    }
                    audioService_nowPlayingText += ")";
                }

                if (audioService_nowPlayingText.length() > 0) {
                    audioService_nowPlayingText += " ";
                }
                audioService_nowPlayingText += item.uri;
                nowPlayingText = audioService_nowPlayingText;
            } else {
                nowPlayingText = "";
                String internalName = item.uri;
                if (internalName != null && internalName.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        } else {
            nowPlayingText = "";
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    private boolean isDownloading(String fromUri) {
        // With no cache service bound no item counts as downloading.
        if (audioCacheService == null)
            return false;

        return audioCacheService.getStatus(fromUri)
                == CacheItem.CacheStatus.DOWNLOADING;
    }

    /**
     * False without the cache service; otherwise true unless the item is queued, downloading,
     * downloaded or playing. Used to offer the download entries.
     */
    private boolean isNotCurrentlyInCache(String fromUri) {
        if (audioCacheService == null)
            return false;

        CacheItem.CacheStatus cacheStatus = getCacheStatus(audioCacheService, fromUri);

        return cacheStatus != CacheItem.CacheStatus.QUEUED
                && cacheStatus != CacheItem.CacheStatus.DOWNLOADING
                && cacheStatus != CacheItem.CacheStatus.DOWNLOADED
                && cacheStatus != CacheItem.CacheStatus.PLAYING;
    }

    /**
     * False without the cache service; otherwise true unless the item is streaming, downloading,
     * downloaded or playing. A queued item may still be streamed.
     */
    private boolean canStream(String fromUri) {
        if (audioCacheService == null)
            return false;

        CacheItem.CacheStatus cacheStatus = getCacheStatus(audioCacheService, fromUri);

        return cacheStatus != CacheItem.CacheStatus.STREAMING
                && cacheStatus != CacheItem.CacheStatus.DOWNLOADING
                && cacheStatus != CacheItem.CacheStatus.DOWNLOADED
                && cacheStatus != CacheItem.CacheStatus.PLAYING;
    }

    /**
     * Needs a non-null service; callers check audioCacheService first.
     */
    private CacheItem.CacheStatus getCacheStatus(AudioCacheService audioCacheService, String itemUrl) {
        // From the cache service
        return audioCacheService.getStatus(itemUrl);
    }

    private Playlist.ShuffleMode getPlayOrder() {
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
     * Applies the mode to the service and the playlist, and stores its name under "REPEAT_MODE" in
     * a shared preferences file named after SoundBoardActivity. commit writes synchronously. A
     * non-empty message shows in the reused toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Scrolls to the row saved by saveListState, or to the top when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int savedIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(savedIndex);
        }
    }

    /**
     * Saves the first fully visible row (0 when none is) plus the playlist's state name and
     * current index in this activity's private preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION)
                position = 0;

            // Get current index and save it
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);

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
     * Creates the adapter once and later only swaps in the list and cache. It restores the scroll
     * position, then consumes pending auto-play. Play starts only if the player is stopped, or
     * paused on another list, so active playback is never interrupted.
     */
    private void refreshAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter =
                    new PlaylistAdapter2(this,
                            this,
                            this,
                            playlist,
                            audioCacheService,
                            R.layout.podcast_list_row_podcast_1604903783_366449c96a);

            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                    adapter.setCache(audioCacheService);
            }
        }

        // Restore the scroll position if used
        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(autoPlayIndex);
                }
                // The index is consumed even when playback was not started.
                autoPlayIndex = -1;
            } else if (autoPlayPending) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(0);
                }
            } else {
                // Neither auto-play request is pending, so there is nothing to clear.
                return;
            }

            autoPlayPending = false;
        }
    }
}
