/*
 * Keeps one current AudioCacheMap of per-URI cache entries for a named cache file, and drives the
 * background services that fill and persist it. Downloads go to FileDownloader, saves to
 * AudioCacheSaver, and loads and merge-and-delete requests to AudioCacheLoader; downloads finished
 * for another cache file go to AudioCacheUpdater. Requests arrive as start intents or as direct
 * calls from a bound client, and four inner receivers turn the helpers' local broadcasts into map
 * updates and this service's own BROADCAST_* actions. Maps pass to and from the saver and loader
 * through the static cacheMaps table keyed by cache filename, while only the name travels in the
 * intent. Status changes stamp lastRequestTime, a completed save sets lastSaveTime to its start
 * time, and a counter of started downloads keeps the service in the foreground until those
 * downloads report back.
 */
package com.mivorio.dev468896.app500418;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.view.Menu;

import com.mivorio.dev468896.app500418.AudioCacheMap.DeleteCallback;
import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.FileDeleteTask.FileDeleteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheSnapshot {
    // The name of the SharedPreference sub-store.
    private static final String PREFERENCE_FILE_ID = "AudioCacheService";
    /**
     * Prefix for the boolean preference keys that record a cache filename as absent. The key is
     * this prefix followed by the filename, and only the merge-and-delete handling writes or reads
     * it.
     */
    private static final String PREFIX_NOTFOUND = "notfound_";

    /**
     * Channel id used both for the channel created in onCreate on API 26 and later and for the
     * download notification builder, so the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_AUDIO_CACHE = "audio_cache";

    /**
     * The cancel action sent to FileDownloader, followed by the result broadcasts that
     * FileDownloaderReceiver listens for.
     */
    private static final String DOWNLOADER_ACTION_CANCEL = "com.mivorio.dev468896.app500418.FileDownloader.action.CANCEL";
    private static final String DOWNLOADER_DOWNLOADED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADED";
    private static final String DOWNLOADER_DOWNLOADING = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.DOWNLOADING";
    private static final String DOWNLOADER_PROGRESS = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.PROGRESS";
    private static final String DOWNLOADER_CANCELLED = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.CANCELLED";
    private static final String DOWNLOADER_ERROR = "com.mivorio.dev468896.app500418.FileDownloader.broadcast.ERROR";

    /**
     * Results of AudioCacheSaver; only those naming the save in flight, held in savingFile, are
     * acted on.
     */
    private static final String SAVER_SAVED = "com.mivorio.dev468896.app500418.AudioCacheSaver.broadcast.SAVED";
    private static final String SAVER_CANCELLED = "com.mivorio.dev468896.app500418.AudioCacheSaver.broadcast.CANCELLED";
    private static final String SAVER_ERROR = "com.mivorio.dev468896.app500418.AudioCacheSaver.broadcast.ERROR";

    /**
     * Results of AudioCacheLoader, handled by AudioCacheLoaderReceiver for both plain loads and
     * merge-and-delete loads.
     */
    private static final String LOADER_LOADED = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.LOADED";
    private static final String LOADER_FILE_NOT_FOUND = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String LOADER_CANCELLED = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.CANCELLED";
    private static final String LOADER_ERROR = "com.mivorio.dev468896.app500418.AudioCacheLoader.broadcast.ERROR";

    /**
     * Action that hands a download made for another cache file to AudioCacheUpdater, and the
     * results it broadcasts back.
     */
    private static final String UPDATER_ACTION_SET_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String UPDATER_SAVED = "com.mivorio.dev468896.app500418.AudioCacheUpdater.broadcast.SAVED";
    private static final String UPDATER_CANCELLED = "com.mivorio.dev468896.app500418.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String UPDATER_ERROR = "com.mivorio.dev468896.app500418.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Extras used only between this service and AudioCacheUpdater, carrying the downloaded URI and
     * its file path.
     */
    private static final String EXTRA_KEY = "com.mivorio.dev468896.app500418.extra.KEY";
    private static final String EXTRA_PATH = "com.mivorio.dev468896.app500418.extra.PATH";

    /**
     * Size argument given to every AudioCacheMap this service creates.
     */
    static int cacheSize() {
        return 1024;
    }

    /**
     * Process-wide table from cache filename to map, shared by every instance of the service and
     * created on the first valid put. startSaver publishes a map here before starting the saver,
     * because only the filename goes into the intent. The merge-and-delete path reads the loaded
     * map for a name from here.
     */
    private static Map<String,AudioCacheMap> cacheMaps;
    /**
     * Store a new {@link AudioCacheMap} or a new version of an existing one under the specified filename. If there is
     * already a map present for the filename, it will be replaced. If null is specified for the map, then any
     * existing entry will be removed.
     *
     * @param filename The key in the memory cache of the entry.
     * @param map The new map to be stored.
     */
    public static void putCacheMap(String filename, AudioCacheMap map) {
        // Null or empty names are ignored, so neither a put nor a removal happens for them.
        if(filename != null && filename.length() > 0) {
            // Created lazily on the first valid put; getCacheMap returns null until then.
            if(cacheMaps == null) cacheMaps = new ConcurrentHashMap<>();
            if(cacheMaps != null) {
                if(map == null) {
                    cacheMaps.remove(filename);
                } else {
                    cacheMaps.put(filename, map);
                }
            }
        }
    }

    /**
     * Mark the file as not found so that duplicate searches don't occur.
     */
    private static void markNotFound(Context context, String filename) {
        // A null or empty name writes nothing, so isNotFound keeps returning false for it.
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_ID, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor e = prefs.edit();
                if (e != null) {
                    // apply() writes to disk in the background, but the in-memory preferences hold
                    // the flag at once, so an isNotFound right after this already returns true.
                    e.putBoolean(PREFIX_NOTFOUND + filename, true);
                    e.apply();
                }
            }
        }
    }

    /**
     * Check to see whether the file has been marked as not found. Only return true if we previously
     * found no file for this name. Returns false if name is invalid or if we haven't searched for it
     * before.
     */
    private static boolean isNotFound(Context context, String filename) {
        // Starts false, so both invalid names and names never marked give false.
        boolean result = false;
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_ID, Context.MODE_PRIVATE);
            if (prefs != null) {
                result = prefs.getBoolean(PREFIX_NOTFOUND + filename, false);
            }
        }
        return result;
    }

    /**
     * Retrieve a cache map for the specified file.
     *
     * @param filename the key for the cache map (filename)
     * @return the cache map if one exists for the filename
     */
    public static AudioCacheMap getCacheMap(String filename) {
        // Null for empty names, before any map has been stored, or when nothing is stored under
        // the name.
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        } else {
            return null;
        }
    }

    /**
     * Name of the cache file whose map is current. It is empty until setCurrentFile picks one, and
     * onStartCommand falls back to it when a save or load intent carries no filename.
     */
    private String currentFile = "";
    /**
     * The map that accessors and receivers read. selectFile and merge-and-delete results replace
     * it, and onDestroy sets it to null; the public accessors fall back to defaults when it is
     * null.
     */
    private AudioCacheMap currentMap;
    /**
     * Filename of the save in flight, or empty when none. startSave and startSaver refuse a second
     * save for the same name, and saver results naming any other file are ignored. It stays null
     * until onCreate sets it.
     */
    private String savingFile;
    /**
     * Filename of the plain load in flight, or empty. loadFile drops a repeat request for the same
     * name until it is cleared by a LOADED result for the current file, or by a cancel, not-found
     * or error result naming it.
     */
    private String loadingFile;
    private String pendingFile = "";
    /**
     * URIs whose downloads this service started, or that were reported as downloading. The set is
     * created on the first add and set back to null once emptied, which isPending treats as empty.
     * As an ArraySet, it holds a URI added twice only once.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of downloads counted by startForegroundNotification and not yet settled. Each final
     * result for a counted download lowers it. At zero or below it is clamped to zero, an
     * only-if-changed save starts, and the foreground state ends.
     */
    private int foregroundCount;

    /**
     * Time of the last status change on the current map, or of the last applied load; isChanged
     * compares it with lastSaveTime.
     */
    private long lastRequestTime;
    /**
     * Start time of the last save the saver reported as SAVED, not the time it finished, so a
     * change made while that save ran still counts as unsaved. Example: a change at 1000, a save
     * started at 1200 and a change at 1300; SAVED sets this to 1200, and 1300 > 1200 keeps
     * isChanged true.
     */
    private long lastSaveTime;
    /**
     * Set each time startSaver sends a save; it is copied into lastSaveTime only when that save
     * reports SAVED.
     */
    private long saveStartTime;

    /**
     * Used to post progress updates under the foreground notification's id.
     */
    private NotificationManager notificationManager;
    /**
     * Built on first use and then reused, so each progress update only changes the text and the
     * bar.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * In-process broadcaster that carries both the helper services' results and this service's own
     * broadcasts. It is set in onCreate, so nothing can be sent or registered before that.
     */
    LocalBroadcastManager broadcaster;

    /**
     * Each receiver is registered once in onCreate, and unregistered and nulled in onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Instance field initializers run before this body, including deleteCallback declared further
     * down, so the map gets a non-null callback. Its status listener is attached later, in
     * onCreate.
     */
    public AudioCacheService() {
        currentMap = new AudioCacheMap(cacheSize(), deleteCallback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new WeakBinder over this service.
        return new WeakBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // We want onRebind to get called, so return true.
        return true;
    }

    /**
     * Receives the outcome of deletions the map performs itself. It turns the outcome into
     * BROADCAST_DELETED with the id and filename, or into BROADCAST_ERROR with a formatted message
     * and the id under EXTRA_FROM_URI.
     */
    private DeleteCallback deleteCallback = new DeleteCallback() {
        @Override
        public void onDeleted(String id, String filename, boolean success) {
            if(success) {
                broadcastDeleted(id, filename);
            } else {
                broadcastErrorMessage(id, getString(R.string.unable_to_delete_file, filename));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster is fetched first, because every registration below and every later
        // broadcast goes through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Low importance, secret lock-screen
        // visibility and no badge, lights or vibration keep the download notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_AUDIO_CACHE,
                getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The constructor's map is kept unless it is missing or is the shared EMPTY placeholder,
        // which is replaced before a listener is attached.
        if(currentMap == null || currentMap == AudioCacheMap.EMPTY) {
            currentMap = new AudioCacheMap(cacheSize(), deleteCallback);
        }
        // Without this listener, status changes would neither stamp lastRequestTime nor be
        // broadcast.
        currentMap.statusListener = cacheListener;

        // The null checks stop a receiver from being registered twice with the broadcaster.
        if(downloaderReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter(DOWNLOADER_DOWNLOADED);
            filter.addAction(DOWNLOADER_DOWNLOADING);
            filter.addAction(DOWNLOADER_PROGRESS);
            filter.addAction(DOWNLOADER_CANCELLED);
            filter.addAction(DOWNLOADER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) broadcaster.registerReceiver(
                downloaderReceiver, filter);
        }

        if(saverReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter(SAVER_SAVED);
            filter.addAction(SAVER_CANCELLED);
            filter.addAction(SAVER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcaster.registerReceiver(saverReceiver, filter);
                // Set to empty, meaning no save is in flight.
                savingFile = "";
            }
        }

        if(loaderReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter(LOADER_LOADED);
            filter.addAction(LOADER_FILE_NOT_FOUND);
            filter.addAction(LOADER_CANCELLED);
            filter.addAction(LOADER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcaster.registerReceiver(loaderReceiver, filter);
                loadingFile = "";
            }
        }

        // Updater results are matched by URI against the pending set rather than by a tracked
        // filename, so no name field is reset here.
        if(updaterReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter(UPDATER_SAVED);
            filter.addAction(UPDATER_CANCELLED);
            filter.addAction(UPDATER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcaster.registerReceiver(updaterReceiver,filter);
            }
        }
    }

    /**
     * ACTION_START and ACTION_SET_ITEM fall through every branch and only leave the service
     * started. Saves, loads, downloads and deletes are dispatched using the intent's extras. The
     * intent must carry an action, because getAction() is dereferenced without a check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if(!action.equals(ACTION_START)) {
            if( action.equals(ACTION_SAVE_CACHE)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a SAVE_CACHE intent without EXTRA_FILENAME while currentFile is
                // "a.cache" saves "a.cache". When currentFile is also empty, the name stays null
                // or empty and startSave does nothing.
                if((filename == null || filename.length() == 0) && (currentFile != null && currentFile.length() > 0)) {
                    filename = currentFile;
                }
                // With ONLY_IF_CHANGED, the save runs only if a status change happened after the
                // last completed save began.
                boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
                // startSave also drops the request when a save for the same name is already in
                // flight.
                if(!onlyIfChanged || isChanged()) {
                    startSave(filename);
                }
            } else if(action.equals(ACTION_LOAD_CACHE)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if((filename == null || filename.length() == 0) && (currentFile != null && currentFile.length() > 0)) {
                    filename = currentFile;
                }
                // loadFile ignores an empty name and a name already being loaded.
                loadFile(filename);
            } else if(!action.equals(ACTION_SET_ITEM)) {
                if(action.equals(ACTION_DOWNLOAD)) {
                    // The PendingIntent extra is handed on, to be sent at once when the file is
                    // already cached or after the download finishes.
                    download(intent.getStringExtra(EXTRA_FROM_URI), intent.getBooleanExtra(EXTRA_OVERWRITE, false), intent.getBooleanExtra(EXTRA_AUTOPLAY, false), intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
                } else if(action.equals(ACTION_DELETE)) {
                    delete(intent.getStringExtra(EXTRA_FROM_URI));
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start or bind.
        return START_NOT_STICKY;
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are removed first, so helper results arriving later no longer reach this instance.
     * savingFile is reset before the final save, so an earlier save of the same name still in
     * flight does not block it.
     */
    @Override
    public void onDestroy() {
        if(downloaderReceiver != null) {
            broadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            broadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if(loaderReceiver != null) {
            broadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if(updaterReceiver != null) {
            broadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Any unsaved change is saved one last time; startSaver leaves the map published in
        // cacheMaps under currentFile after this instance is gone.
        saveIfChanged();

        // The map can outlive the service in cacheMaps, so its callbacks into this instance are
        // cut before the reference is dropped.
        if(currentMap != null) {
            currentMap.statusListener = null;
            currentMap.deleteCallback = null;
        }
        currentMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Actions onStartCommand dispatches on.
     */
    public static final String ACTION_START = "com.mivorio.dev468896.app500418.AudioCache.action.START";
    public static final String ACTION_SET_ITEM = "com.mivorio.dev468896.app500418.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.mivorio.dev468896.app500418.AudioCache.action.DELETE";
    public static final String ACTION_SAVE_CACHE = "com.mivorio.dev468896.app500418.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "com.mivorio.dev468896.app500418.AudioCache.action.LOAD_CACHE";

    /**
     * Local broadcasts this service sends; each of them carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_DELETED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR";

    public static final String BROADCAST_SAVED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED";

    public static final String EXTRA_FILENAME = "com.mivorio.dev468896.app500418.extra.FILENAME";

    public static final String EXTRA_FILE = "com.mivorio.dev468896.app500418.extra.FILE";

    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev468896.app500418.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev468896.app500418.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev468896.app500418.extra.TO_PATH";
    public static final String EXTRA_TIMESTAMP = "com.mivorio.dev468896.app500418.extra.TIMESTAMP";

    public static final String EXTRA_STATUS = "com.mivorio.dev468896.app500418.extra.STATUS";

    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev468896.app500418.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev468896.app500418.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE";

    /**
     * Boolean extra for SAVE_CACHE; release() sets it when no service instance is at hand.
     */
    public static final String EXTRA_ONLY_IF_CHANGED = "com.mivorio.dev468896.app500418.extra.ONLY_IF_CHANGED";
    /**
     * Set on loader requests made by mergeAndDelete. The loader receiver reads it back from the
     * results to tell merge-and-delete loads from plain ones.
     */
    public static final String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev468896.app500418.extra.MERGE_AND_DELETE";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev468896.app500418.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev468896.app500418.extra.TOTAL_BYTES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev468896.app500418.extra.AUTOPLAY";
    public static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev468896.app500418.extra.OVERWRITE";

    /**
     * Ongoing and alerting only once, so repeated progress updates under the same id do not alert
     * again, and the user cannot dismiss the notification while downloads run.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_AUDIO_CACHE)
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Every call raises the counter, while all calls share one notification id. One notification
     * therefore stands for all downloads, and the counter decides when it may go.
     */
    private void startForegroundNotification(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Skips null or empty names, a missing map, and a name whose save is already in flight.
     */
    private void startSave(String filename) {
        if(filename != null && !filename.isEmpty()
            && currentMap != null
            && !filename.equals(savingFile)) {
            startSaver(filename, currentMap);
        }
    }

    /**
     * With a live instance the save runs directly. Otherwise a SAVE_CACHE start intent goes out
     * with only-if-changed set and no filename, and onStartCommand then fills in currentFile.
     */
    static void release(Context context, AudioCacheService service) {
        if(service != null) {
            service.saveIfChanged();
        } else {
            Intent intent = new Intent(ACTION_SAVE_CACHE, null, context.getApplicationContext(), AudioCacheService.class);
            intent.putExtra(EXTRA_ONLY_IF_CHANGED, true);
            context.startService(intent);
        }
    }

    /**
     * True once a status change or applied load is stamped later than the start of the last
     * completed save. Both times start at zero, so a fresh instance reports no change.
     */
    private boolean isChanged() {
        return lastRequestTime > lastSaveTime;
    }

    /**
     * Saves currentFile with the current map; startSaver ignores an empty name or a missing map.
     */
    private void saveIfChanged() {
        if(isChanged()) {
            startSaver(currentFile, currentMap);
        }
    }

    /**
     * The set is created on first use; a URI added again is held once.
     */
    private void addPending(String pending) {
        if(pendingDownloads == null) pendingDownloads = new ArraySet<>();
        pendingDownloads.add(pending);
    }

    /**
     * False for a null id and whenever no downloads are pending.
     */
    boolean isPending(String id) {
        return pendingDownloads != null && id != null && pendingDownloads.contains(id);
    }

    private StatusListener statusListener;
    /**
     * Attached to each map made current. Stamping lastRequestTime here makes isChanged true, so
     * the next only-if-changed save runs after any status change on the current map.
     */
    private StatusListener cacheListener = new StatusListener() {
        @Override
        public void onStatusChanged(String id, CacheStatus status) {
            lastRequestTime = System.currentTimeMillis();
            broadcastStatusChange(id, status);
            if(statusListener != null) {
                statusListener.onStatusChanged(id, status);
            }
        }
    };

    /**
     * Sent when the downloader reports a download under way, with the source URI and target path.
     */
    void broadcastDownloading(String fromUri, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_DOWNLOADING);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_TO_PATH, toPath);
        broadcaster.sendBroadcast(localIntent);
    }

    void broadcastDownloaded(String fromUri, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_DOWNLOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_TO_PATH, toPath);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * The status goes out as its enum name string under EXTRA_STATUS, with the id under
     * EXTRA_FILE, so receivers can map it back with CacheStatus.valueOf.
     */
    void broadcastStatusChange(String file, CacheStatus status) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_STATUS_CHANGE);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        localIntent.putExtra(EXTRA_FILE, file);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Sent instead of starting a download when the stored file already exists.
     */
    void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ALREADY_IN_CACHE);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_TO_PATH, toPath);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Sent after a successful delete, both from delete and from the map's deleteCallback.
     */
    void broadcastDeleted(String fromUri, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_DELETED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FROM_URI, fromUri);
        localIntent.putExtra(EXTRA_TO_PATH, toPath);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Error with no message: EXTRA_FILE is empty and no EXTRA_ERROR_MESSAGE is set, unlike
     * broadcastErrorMessage.
     */
    void broadcastError() {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILE, "");
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * The parameter shadows the field of the same name. Callers pass an item id, which goes out
     * under EXTRA_FROM_URI.
     */
    void broadcastErrorMessage(String currentFile, String errorMsg) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
        localIntent.putExtra(EXTRA_FROM_URI, currentFile);
        broadcaster.sendBroadcast(localIntent);
    }

    void broadcastSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Save and load cancellations carry the cache filename under EXTRA_FILENAME, while a download
     * cancellation carries EXTRA_FROM_URI instead.
     */
    void broadcastCancelled(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_CANCELLED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    void broadcastLoaded(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_LOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Directory of the current map, or empty when there is none.
     */
    public String getCacheDirectory() {
        if(currentMap != null) {
            return currentMap.getDirectory();
        } else {
            return "";
        }
    }

    @Override
    public CacheStatus getStatus(String id) {
        if(currentMap != null) {
            return currentMap.getStatus(id);
        } else {
            return CacheStatus.NONE;
        }
    }

    /**
     * Gives -1 when there is no map; otherwise the map's stored progress value for the key.
     */
    @Override
    public int getPosition(String key) {
        if(currentMap != null) {
            return currentMap.getProgress(key);
        }
        return -1;
    }

    public void setPosition(String key, int progress) {
        if(currentMap != null) {
            currentMap.setProgress(key, progress);
        }
    }

    public void setPositionAndStatus(String key, int progress, CacheStatus status) {
        if(currentMap != null) {
            currentMap.setProgress(key, progress, status);
        }
    }

    public void setStatus(String id, CacheStatus status) {
        if(currentMap != null) {
            currentMap.setStatus(id, status);
        }
    }

    /**
     * Without a map, returns CacheItem.empty() rather than null.
     */
    public CacheItem getCacheItem(String url) {
        if(currentMap != null) {
            return currentMap.getItem(url);
        } else {
            return CacheItem.empty();
        }
    }

    public boolean contains(String url) {
        if(currentMap != null) {
            return currentMap.contains(url);
        } else {
            return false;
        }
    }

    /**
     * Returns true once the key passes the checks, before the file is actually gone. With a file
     * on disk, the outcome arrives later as BROADCAST_DELETED or BROADCAST_ERROR. With no file,
     * the entry is unstored and set to READY without any broadcast, and an empty path changes
     * nothing. False means no map, an empty key, no storage, or the key not stored.
     */
    public boolean delete(final String key) {
        if(currentMap != null
            && key != null && key.length() > 0
            && StorageUtils.isStorageAvailable()
            && currentMap.isStored(key)) {
            final String path = currentMap.getFilePath(key);
            if(path != null && path.length() > 0) {
                File file = new File(path);
                if(file != null && file.exists()) {
                    // The map is captured so the result updates the map that was current when the
                    // delete began, even if another file has become current since.
                    final AudioCacheMap map = currentMap;
                    new FileDeleteTask(new FileDeleteCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                map.setStored(key, false);
                                map.setStatus(key, CacheStatus.READY);
                                broadcastDeleted(key, path);
                            } else {
                                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    }).execute(path);
                } else {
                    currentMap.setStored(key, false);
                    currentMap.setStatus(key, CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Shortcut with overwrite off and no PendingIntent.
     */
    public boolean download(final String fromUri, boolean autoPlay) {
        return download(fromUri, false, autoPlay, null);
    }

    public boolean download(final String fromUri, boolean overwrite, boolean autoPlay, PendingIntent pi) {
        // A URI already pending returns true, with no second request and no second foreground
        // count.
        if (isPending(fromUri)) return true;

        if (currentMap != null && fromUri != null && fromUri.length() > 0) {
            // Unless overwrite is set, a stored entry whose file still exists is reported as
            // already cached. A stored entry whose file has vanished falls through and is
            // downloaded again.
            if (!overwrite && currentMap.isStored(fromUri)) {
                String toPath = currentMap.getFilePath(fromUri);
                File file = new File(toPath);
                if (file != null && file.exists()) {
                    //We already have the file. Set status to ready.
                    currentMap.setStatus(fromUri, CacheStatus.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    // A request to play once cached plays the stored file at once.
                    if (autoPlay && pi != null) {
                        try {
                            pi.send();
                        } catch(PendingIntent.CanceledException e) {}
                    }
                    return true;
                }
            }
            // Unavailable storage returns false, with the entry left unchanged.
            if (StorageUtils.isStorageAvailable()) {
                currentMap.setStatus(fromUri, CacheStatus.QUEUED);
                (new File(currentMap.getDirectory())).mkdirs();
                // A new target path is generated and recorded in the map, and the intent below
                // reads it back from there.
                String path = currentMap.createFilePath(fromUri);
                currentMap.setFilePath(fromUri, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, currentMap.getFilePath(fromUri));
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                if(pi != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, pi);
                }
                // The downloader always receives overwrite false; the overwrite argument here only
                // decides whether the cached-file shortcut is skipped.
                intent.putExtra(EXTRA_OVERWRITE, false);
                ArrayList<String> invalids = new ArrayList<>();
                invalids.add("text/html");
                intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, invalids);
                // Going foreground before starting the downloader counts this download. The
                // matching decrement comes from its DOWNLOADED, CANCELLED or ERROR result, or from
                // the updater's result.
                startForegroundNotification(getNotificationBuilder().setContentText("").build());
                startService(intent);
                addPending(fromUri);
                return true;
            }
        }
        // Reached with no map, or with a null or empty URI.
        return false;
    }

    /**
     * Only queued or downloading items are cancelled. The outcome arrives later as
     * DOWNLOADER_CANCELLED, not from this call.
     */
    public void cancelDownload(String id) {
        if (currentMap != null && id != null && id.length() > 0) {
            CacheStatus status = currentMap.getStatus(id);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                Intent intent = new Intent(DOWNLOADER_ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, id);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFile);
                startService(intent);
            }
        }
    }

    public boolean isCached(String id) {
        if (currentMap != null) {
            return currentMap.isStored(id);
        } else {
            return false;
        }
    }

    /**
     * Adds a track's cache actions to its row menu, in the groups that the screen's
     * onContextItemSelected handles: download and play unless it is queued or downloading,
     * download unless it is also downloaded, cancel while queued or downloading, delete once
     * downloaded. With no cache service bound yet, the track counts as not cached.
     */
    static void addCacheActions(Menu menu, int position, AudioItem item, AudioCacheService cacheService,
            int downloadAndPlayGroup, int downloadGroup, int cancelGroup, int deleteGroup) {
        // Example: a track that is DOWNLOADING and not stored gets only cancel. A stored READY
        // track gets download-and-play and delete. A track with no entry gets download-and-play
        // and download. The row position is the item id of every entry added.
        CacheStatus status = cacheService != null ? cacheService.getStatus(item.uri) : CacheStatus.NONE;
        boolean downloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        boolean downloaded = cacheService != null && cacheService.isCached(item.uri);
        if (!downloading) {
            menu.add(downloadAndPlayGroup, position, 0, R.string.audio_context_menu_download_and_play);
        }
        if (!downloading && !downloaded) {
            menu.add(downloadGroup, position, 0, R.string.audio_context_menu_download);
        }
        if (downloading) {
            menu.add(cancelGroup, position, 0, R.string.audio_context_menu_cancel_download);
        }
        if (downloaded) {
            menu.add(deleteGroup, position, 0, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Joins the map's directory with the given name without looking the name up in the map.
     */
    public String getFilePath(String fileName) {
        if (currentMap != null) {
            return new File(currentMap.getDirectory(), fileName).getPath();
        } else {
            return "";
        }
    }

    public String getTempPath(String id) {
        if (currentMap != null) {
            return currentMap.getTempPath(id);
        } else {
            return "";
        }
    }

    /**
     * Pinning uses the map's stored flag, the same flag delete clears.
     */
    public void setDownloaded(String id, boolean pinned) {
        if(currentMap != null) {
            currentMap.setStored(id, pinned);
        }
    }

    /**
     * An empty name is ignored and a null one throws, and choosing the already current file does
     * nothing. When no file was current yet, the unnamed map's entries are merged into the
     * selected one. Otherwise the outgoing map is published and its save started first.
     */
    public void setCurrentFile(String filename) {
        if(filename.length() > 0) {
            if(currentMap != null) {
                if(filename.equals(currentFile)) return;
                if(currentFile == null || currentFile.length() <= 0) {
                    selectFile(filename, true);
                    return;
                }
                saveAndSwitch();
            }
            // Reached after that save starts, or directly when there is no current map.
            selectFile(filename, false);
        }
    }

    public void mergeAndDelete(String filename) {
        // Names recorded as not found and the current file are skipped. The loader's LOADED
        // result, carrying the merge flag, does the merging and the deletion.
        if(filename.length() > 0 && !isNotFound(this, filename)) {
            // Load the file so that its contents get merged into the current map, then delete it.
            // Don't merge and delete the current file we're already using, that would be silly.
            if(!filename.equals(currentFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
                startService(intent);
            }
        }
    }

    /**
     * The map is published under the name before the intent goes out, because the saver receives
     * only the filename. saveStartTime becomes lastSaveTime only if this save reports SAVED.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if(map != null) {
                if(!filename.equals(savingFile)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    putCacheMap(filename, map);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    savingFile = filename;
                    saveStartTime = System.currentTimeMillis();
                    // On API 26 and later, startForegroundService obliges the started service to
                    // call startForeground soon after it starts.
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        }
    }

    /**
     * A repeat request for the name already loading is dropped; the load's result arrives at
     * AudioCacheLoaderReceiver.
     */
    void loadFile(String filename) {
        if (filename != null && filename.length() > 0) {
            if(!filename.equals(loadingFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                loadingFile = filename;
                startService(intent);
                if (filename.equals(pendingFile)) {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Without a cached map for the name, a fresh map becomes current at once and the file is
     * loaded in the background. The LOADED result for this file calls back here with temp true.
     * With temp set, entries of the outgoing map are merged into the map that becomes current.
     */
    private void selectFile(String filename, boolean temp) {
        AudioCacheMap map = getCacheMap(filename);
        if(map == null) {
            AudioCacheMap previous = currentMap;
            // With nothing cached under the name, an empty map becomes current right away, so
            // calls keep working while the file loads.
            currentMap = new AudioCacheMap(cacheSize(), deleteCallback);
            if(temp && previous != null) {
                currentMap.merge(previous);
            }
            currentMap.statusListener = cacheListener;
            // Published under the name, so a later selectFile for the same name takes the cached
            // branch below.
            putCacheMap(filename, currentMap);
            loadFile(filename);
        } else {
            // The callbacks are rebound to this instance before the map becomes current.
            map.deleteCallback = deleteCallback;
            map.statusListener = cacheListener;
            // With temp set, the map that was current, such as the one made while loading, is
            // merged into the cached one.
            if(temp &&currentMap != null && map != currentMap) {
                map.merge(currentMap);
            }
            currentMap = map;
        }
        // currentFile changes last, after the map swap.
        currentFile = filename;
    }

    /**
     * Publishes the outgoing map under its own name and starts its save; selectFile changes
     * currentFile afterwards.
     */
    private void saveAndSwitch() {
        putCacheMap(currentFile, currentMap);
        startSave(currentFile);
    }

    /**
     * A downloader result is applied when it names the current cache file, or when the current map
     * already holds its URI. A DOWNLOADED result for another file is also forwarded to the
     * updater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String file = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            // Stays false when the result carries no cache filename.
            boolean forCurrent = false;
            if(file != null) {
                forCurrent = file.equals(currentFile);
            }
            if (DOWNLOADER_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && !fromUri.isEmpty() && (forCurrent || currentMap.contains(fromUri))) {
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    currentMap.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    // The URI is added to pending so its final result is matched by isPending.
                    addPending(fromUri);
                    broadcastDownloading(fromUri, toPath);
                }
            }
            if (DOWNLOADER_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && !fromUri.isEmpty()) {
                    if(forCurrent || currentMap.contains(fromUri)) {
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // The stored flag is set before the status, so the item already counts as
                        // cached when the DOWNLOADED status change is broadcast.
                        currentMap.setStored(fromUri, true);
                        currentMap.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        // The autoplay PendingIntent is sent only after the item is marked stored
                        // and DOWNLOADED; a cancelled PendingIntent is ignored.
                        boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if(autoPlay) {
                            PendingIntent pi = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if(pi != null) {
                                try {
                                    pi.send();
                                } catch(PendingIntent.CanceledException e) {}
                            }
                        }
                        // Read before the URI leaves the pending set, which would otherwise make
                        // isPending false.
                        boolean fg = forCurrent || isPending(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if(pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, toPath);
                        // When the last counted download ends, any unsaved change is saved and
                        // stopForeground(true) removes the notification.
                        if (fg) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download made for another cache file is forwarded with all the
                    // downloader's extras plus key and path, so the updater can record it there. A
                    // missing filename, key or path forwards nothing.
                    if(!forCurrent) {
                        // The download belongs to another cache file, so let the updater record it there.
                        String key = fromUri;
                        String filePath = intent.getStringExtra(EXTRA_TO_PATH);
                        if ((file != null && !file.isEmpty())
                            && (key != null && !key.isEmpty())
                            && (filePath != null && !filePath.isEmpty())) {
                            Intent intentService = new Intent(UPDATER_ACTION_SET_DOWNLOADED, null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) intentService.putExtras(intent.getExtras());
                            intentService.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, file);
                            intentService.putExtra(EXTRA_KEY, key);
                            intentService.putExtra(EXTRA_PATH, filePath);
                            ContextCompat.startForegroundService(
                                AudioCacheService.this,
                                intentService);
                        }
                    }
                }
            }
            // The notification shows the last path segment. Example: a TO_PATH of /x/y/song.mp3
            // shows song.mp3, a path with only backslashes is split at the last one, and a path
            // with no separator is shown whole. The byte counts are cast to int for the progress
            // bar.
            if (DOWNLOADER_PROGRESS.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && !fromUri.isEmpty() && (forCurrent || currentMap.contains(fromUri))) {
                    long progressBytes = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                    String name = "";
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    if (toPath != null) {
                        name = toPath;
                        int index = name.lastIndexOf('/');
                        if (index < 0) index = name.lastIndexOf('\\');
                        if (index >= 0) name = name.substring(index + 1);
                    }
                    Notification notification = getNotificationBuilder()
                        .setContentText(name)
                        .setProgress((int) totalBytes, (int) progressBytes, false).build();
                    // Posted under the same id as the foreground notification, so it updates that
                    // notification rather than adding another.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            if (DOWNLOADER_CANCELLED.equals(action)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && !fromUri.isEmpty() && (forCurrent || currentMap.contains(fromUri))) {
                    currentMap.setStatus(fromUri, CacheStatus.CANCELLED);
                    // The cancellation is relayed with the URI under EXTRA_FROM_URI.
                    broadcaster.sendBroadcast(new Intent(BROADCAST_CANCELLED).addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA_FROM_URI, fromUri));
                    // Only downloads for the current file or counted as pending lower the
                    // foreground count.
                    if (forCurrent || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if(pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            // The error is relayed with the downloader's message when there is one, and as a
            // generic error otherwise. The foreground bookkeeping matches the cancellation case.
            if (DOWNLOADER_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && !fromUri.isEmpty() && (forCurrent || currentMap.contains(fromUri))) {
                    currentMap.setStatus(fromUri, CacheStatus.ERROR);
                    String errorMsg = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (errorMsg != null && errorMsg.length() > 0) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_ERROR);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg).putExtra(EXTRA_FROM_URI, fromUri);
                        broadcaster.sendBroadcast(localIntent);
                    } else {
                        broadcastError();
                    }
                    if (forCurrent || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if(pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only results naming the save in flight are used. Each of the three clears savingFile and
     * then loads pendingFile if one is set.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SAVER_SAVED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFile)) {
                    // Only SAVED advances lastSaveTime, and only to the save's start time.
                    // Cancellation or error leave it unchanged, so isChanged stays true and a
                    // later save tries again.
                    lastSaveTime = saveStartTime;
                    broadcastSaved(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            if (SAVER_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
            if (SAVER_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (pendingFile != null && pendingFile.length() > 0) {
                        loadFile(pendingFile);
                        pendingFile = "";
                    }
                }
            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LOADER_LOADED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    // Merge-and-delete result: the map loaded for filename, looked up in
                    // cacheMaps, takes in the current map and becomes current. currentFile keeps
                    // its name, so the merged map is republished under it. With no map found,
                    // nothing happens and nothing is broadcast.
                    if (mergeAndDelete) {
                        // Only do this if this file isn't actually the file we're trying to load!
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFile)) {
                            AudioCacheMap map = getCacheMap(filename);
                            if (map != null) {
                                if (map != null) {
                                    map.deleteCallback = deleteCallback;
                                    map.statusListener = cacheListener;
                                    // If we're currently using a real map, merge it into the loaded one,
                                    // then make the loaded map current.
                                    if(map != currentMap && currentMap != null) {
                                        map.merge(currentMap);
                                    }
                                    currentMap = map;
                                    // Save our merged up current cache, since we will be clearing the old one.
                                    putCacheMap(currentFile, currentMap);
                                }
                                // getFileStreamPath resolves the name in the app's private files
                                // directory. The file is deleted on a background task, and the
                                // outcome is ignored.
                                File file = getFileStreamPath(filename);
                                final String absolutePath = file.getAbsolutePath();
                                // Delete the file in the BG so we don't hold up any loading or UI stuff.
                                if (file.exists()) {
                                    new FileDeleteTask(new FileDeleteCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            // The result of the delete is ignored.
                                        }
                                    }).execute(absolutePath);
                                }
                                // Set the filename as NOTFOUND if we just deleted the file, so that we don't
                                // bother looking for it or trying to delete it again.
                                markNotFound(AudioCacheService.this, filename);
                                // The name is marked not found and dropped from cacheMaps, so
                                // later mergeAndDelete calls skip it.
                                if (filename != null && filename.length() > 0) {
                                    if (cacheMaps != null) {
                                        cacheMaps.remove(filename);
                                    }
                                }
                                // Stamping the request time makes isChanged true, so the merged
                                // map is written by the next only-if-changed save.
                                lastRequestTime = System.currentTimeMillis();
                                broadcastLoaded(filename);
                            }
                        }
                    } else {
                        // A plain load is applied only for the current file; loads for other names
                        // leave the map alone.
                        if (filename != null && filename.equals(currentFile)) {
                            // With temp set, the map that was current while loading is merged into
                            // the loaded map before it becomes current.
                            selectFile(filename, true);
                            if (filename.equals(pendingFile)) {
                                pendingFile = "";
                            }
                            lastRequestTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFile = "";
                        }
                    }
                }
            }
            if (LOADER_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            }
            // For merge-and-delete, the name is recorded as absent so mergeAndDelete stops
            // requesting it. A plain load of the file in flight reports an error instead.
            if (LOADER_FILE_NOT_FOUND.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If we were doing a mergeAndDelete(), mark the file as NOTFOUND so that we don't keep searching.
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    // Only broadcast ERROR if this is the file we were trying to load.
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
            // Errors during merge-and-delete are not reported.
            if (LOADER_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Only broadcast ERROR if this is the file we were trying to load.
                if(!mergeAndDelete && filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Results of AudioCacheUpdater for downloads forwarded for another cache file. They are
     * matched by URI against the pending set. A counted download is removed from it and lowers the
     * foreground count, the same as a downloader result.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UPDATER_SAVED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if(key != null && key.length() > 0) {
                    final String path = intent.getStringExtra(EXTRA_PATH);
                    // The autoplay PendingIntent is read from the result intent and sent once the
                    // download is recorded; a cancelled one is ignored.
                    boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if(autoPlay) {
                        PendingIntent pi = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if(pi != null) {
                            try {
                                pi.send();
                            } catch(PendingIntent.CanceledException e) {}
                        }
                    }
                    // DOWNLOADED is broadcast whether or not the URI is pending; only the
                    // bookkeeping differs.
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(key, path);
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            // Cancellation and error from the updater broadcast nothing; they only settle a
            // pending download.
            if (UPDATER_CANCELLED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if(key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            if (UPDATER_ERROR.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if(key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
