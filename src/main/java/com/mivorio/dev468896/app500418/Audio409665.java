/*
 * Shows an audio playlist built from this screen's resource arrays, plays it through a bound
 * playback service and keeps its screen in step with that service and with a bound cache service.
 * The list is either built directly in onCreate or, when Playlist.isExpandable says so, requested
 * from a playlist manager service whose broadcasts deliver it to PlaylistManagerReceiver. Play,
 * pause, seek and skip requests go out as intents started on AudioService, and its local
 * broadcasts come back through AudioServiceReceiver to drive the title, seek bar, time labels and
 * play/pause buttons. CacheSyncTask reconciles each track's cache record with files on disk and
 * with live playback state. onStart binds both services and registers the receivers, onStop undoes
 * all of it, and onServiceConnected is where this screen's list and the service's list are merged.
 */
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
 * The activity is its own click listener for the transport buttons and shuffle/repeat indicators,
 * and its own item-click and context-menu listener for PlaylistAdapter2. A tap on a row therefore
 * lands in onItemClick and a long press builds its menu in onCreateItemContextMenu.
 */
public class Audio409665 extends MivorioActivity
        implements
        View.OnClickListener,
        PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {

    private static boolean blinkHelper = true;
    /**
     * Static, so one helper is shared by every instance of this screen; isAdEnabled asks it with
     * the key "none".
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Only the exact MEDIA_MOUNTED state counts. A read-only mount or removed card returns false,
     * and setTrackAsSound then refuses with a toast before it looks at the playlist.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "audio_event" by lower-casing "Audio" and appending the suffix.
     */
    private static String eventName() {
        return  "Audio".toLowerCase() + "_event";
    }

    /**
     * Receives the playback service's local broadcasts, registered in onStart and unregistered in
     * onStop. Every broadcast is dropped unless the service holds this screen's playlist, so
     * events about another screen's list never touch this UI. TRACK_CHANGED is in the filter but
     * matches no branch below, so it has no effect.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isThis = isThisPlaylistPlaying();
            if (!isThis) return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant and NullPointerException when the STATE extra is missing,
                // so the service must always send a valid name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is loading: take its title from the service, show the pause
                    // button, stop any paused-time blinking and reset the bar and current-time
                    // label to the start.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // refreshPlayerUi reads duration and position from the service and, while
                    // playing, schedules progressRunnable, so the bar starts moving without
                    // waiting for a POSITION_CHANGED broadcast.
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        break;
                    // Paused shows the play button and starts blinking the current-time label;
                    // showCurrentTime in the other states stops it again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so a Stopped event after restart must look
                        // the view up again before it can be reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTime();
                        // The title is cleared unless it already shows the no_track placeholder,
                        // so the placeholder set by refreshPlayerUi survives a stop while a real
                        // track title does not.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows show each track's playback state, so every state change redraws the whole
                // list.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The same millisecond position drives both the bar progress and the formatted
                    // label, so both always agree; seekBar's max was set to the duration in
                    // refreshPlayerUi.
                    int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPos));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no_track placeholder. When the
                // service is stopped and a real title is shown, the text is blanked instead,
                // matching what the Stopped branch does.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A null message leaves the current title as it is; any non-null message replaces
                // it.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the playlist manager's broadcasts. LOADED and EXPANDED both adopt the list held in
     * Audio409665_PlaylistManager.getCurrentPlaylist(), NOT_LOADED asks for an expand, and an
     * ERROR with status ERROR_EXPANDING stops the refresh spinner. PLAYLIST_SAVED is registered
     * but matches no branch.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            boolean serviceIsNewer;

            if ("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // list with the list this screen had until now: true when the service has no list
                // or holds that previous list.
                serviceIsNewer = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist)
                        );

                // Modes are read from preferences and stamped onto the incoming list, so a loaded
                // list keeps the user's current shuffle and repeat choice instead of whatever it
                // carried in.
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                Playlist newer = Audio409665_PlaylistManager.getCurrentPlaylist();
                if (newer != null) {
                    playlist = newer;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Runs after the field was reassigned, so syncServicePlaylist's own
                    // matches(playlist) check compares the service's list with the new one.
                    syncServicePlaylist(playlist);

                    refreshTrackList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Only the LOADED branch writes the list back; the EXPANDED branch relies on
                    // the SAVE_AFTER_EXPANDING extra sent with the expand request.
                    savePlaylist();

                    // Hands the list to the service even when syncServicePlaylist returned early,
                    // as long as the service had no list or held this screen's previous one.
                    if (serviceIsNewer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlayerUi();
                    // refreshPlayerUi does not start blinking, so a list that arrives while this
                    // playlist is paused restarts the paused-time blink here.
                    if (audioService != null && isThisPlaylistPlaying() &&
                        audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list exists, so the list is rebuilt from the resource arrays
                // through an expand request.
                requestPlaylistExpand();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                serviceIsNewer = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist)
                        );

                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                Playlist newer = Audio409665_PlaylistManager.getCurrentPlaylist();
                if (newer != null) {
                    playlist = newer;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (serviceIsNewer) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // The spinner stops whether or not a new list arrived, so a failed hand-over does
                // not leave it spinning.
                stopRefreshSpinner();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                PlaylistStatus status;

                if (statusName != null) {
                    // valueOf throws for a status name PlaylistStatus does not define; only
                    // ERROR_EXPANDING changes anything, by stopping the spinner.
                    status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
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
     * Ties the download or tag task started in onPrepareDialog to the one AudioItem it was asked
     * about, so the result is shown for that item even if pendingItem changes meanwhile. Every
     * path ends in showTrackInfo.
     */
    public class MetadataCallback implements Downloader.DownloadListener2, MetadataListener {
        private AudioItem relatedItem;

        public MetadataCallback(AudioItem item) {
            relatedItem = item;
        }

        public void preExecute() {
        }

        @Override
        public void onDownloadComplete(DownloadResult result) {
            // showTrackInfo posts its UI work to the activity's handler, so this callback may
            // arrive on the task's thread.
            showTrackInfo(relatedItem, result);
        }

        /**
         * A stream whose status page can't be had is remembered, so it is not asked again.
         * onDownloadComplete follows with the empty result.
         */
        @Override
        public void onDownloadError(String streamUri, int code) {
            lastBadHtml = relatedItem.uri;
        }

        /**
         * The tag tasks report here. This screen shows no tags, only the title and description.
         */
        @Override
        public void onMetadataLoaded(TrackInfo info) {
            showTrackInfo(relatedItem, null);
        }
    }

    /**
     * Background pass started by cacheConnection each time the cache service binds and cancelled
     * in onStop. For every playlist item with a cache record it checks the downloaded flag and
     * status against files on disk and, when the service is bound, against what it is playing. It
     * returns a Boolean telling onPostExecute whether any record changed and the list needs
     * redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Inner-class reference used to read the activity's fields from the background thread.
         */
        Audio409665 activity = Audio409665.this;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean isThisPlaylistPlaying;
            AudioItem item;
            AudioItem currentItem;
            String uri;
            boolean refresh = false;
            CacheItem cacheItem;
            // Read once into a local, so the whole pass works with one service object even if
            // onStop sets the field to null mid-run.
            AudioCacheService cache = activity.cacheService;

            if (activity.playlist != null && cache != null) {
                // Both permissions are read once per pass, so a setting change during the loop
                // only takes effect on the next pass.
                boolean cacheAllowed = StorageUtils.isCacheAllowed();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    isThisPlaylistPlaying = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When another list is playing, items are matched against AudioItem.empty()
                    // rather than that list's current track.
                    currentItem = isThisPlaylistPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                    for (int i = 0, N = activity.playlist.size(); i < N; i++) {
                        // Checked once per item, so cancel(true) from onStop ends the pass at the
                        // next item rather than finishing a long list.
                        if (isCancelled()) break;  // task was cancelled - give up!
                        item = activity.playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            boolean isThisTrack = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    // A record flagged downloaded whose file is gone, or whose
                                    // caching is no longer allowed, loses the flag. Example: file
                                    // deleted by the user, cacheAllowed true, cacheFileExists
                                    // false, so setDownloaded(uri, false) and refresh becomes
                                    // true.
                                    if (!(cacheAllowed && activity.cacheFileExists(cache, cacheItem.fileName))) {
                                        // the file was removed from under the covers
                                        cache.setDownloaded(uri, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // is the track STILL cached?
                                    if (cacheAllowed && activity.cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        // the file was removed from under the covers
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    refresh = true;
                                }
                                // if the track was queued, should we kick if off?
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued downloads start here only when streaming is allowed and
                                // the item is a remote, non-live track; live streams have no
                                // finite file to cache.
                                if (downloadAllowed &&
                                    status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                            status == CacheItem.CacheStatus.STREAMING) &&
                                                (!isThisPlaylistPlaying || !isThisTrack)) {
                                    // it's not really playing!
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    refresh = true;
                                }
                            }
                            // The track the service holds gets its status from live state:
                            // STREAMING or PLAYING while playing, PAUSED while paused; a stopped
                            // service leaves the record as it is.
                            if (isThisPlaylistPlaying && isThisTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    }
                                    else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    refresh = true;
                                }
                                else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
                else {
                    for (int i = 0, N = activity.playlist.size(); i < N; i++) {
                        if (isCancelled()) break;  // task was cancelled - give up!
                        item = activity.playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            if (cache.contains(uri)) {
                                cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(cacheAllowed && activity.cacheFileExists(cache, cacheItem.fileName))) {
                                        // the file was removed from under the covers
                                        cache.setDownloaded(uri, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // is the track STILL cached?
                                    if (cacheAllowed && activity.cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        // the file was removed from under the covers
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // Autoboxed to Boolean; false when there is no playlist or no cache service.
            return refresh;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object o) {
            // A cancelled task skips the redraw, since onStop may already have left the screen.
            if (!isCancelled()) {
                Boolean refresh = (Boolean)o;
                if (refresh) {
                    // Refresh shown list
                    if (activity.trackList != null) {
                        RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Group ids tell onContextItemSelected which action a context-menu entry stands for, while
     * each entry's item id carries the track index. The ringtone, notify and alarm ids also serve
     * as permission request codes and as pendingRequestCode values.
     */
    final static private int CONTEXT_GROUP_ID_RINGTONE = 1;
    final static private int CONTEXT_GROUP_ID_NOTIFY = 2;
    final static private int CONTEXT_GROUP_ID_ALARM = 3;
    final static private int CONTEXT_GROUP_ID_SHARE = 4;
    final static private int CONTEXT_GROUP_ID_TRACK_INFO = 6;
    final static private int CONTEXT_GROUP_ID_DOWNLOAD_AND_PLAY = 11;
    final static private int CONTEXT_GROUP_ID_DOWNLOAD = 12;
    final static private int CONTEXT_GROUP_ID_CANCEL_DOWNLOAD = 13;
    final static private int CONTEXT_GROUP_ID_PLAYABLE = 14;
    final static private int CONTEXT_GROUP_ID_PLAYING = 15;
    final static private int CONTEXT_GROUP_ID_PAUSEABLE = 16;
    final static private int CONTEXT_GROUP_ID_STOPPABLE = 17;
    final static private int CONTEXT_GROUP_ID_RESUMEABLE_POSITION = 18;

    final static private int CONTEXT_GROUP_ID_REMOVE_FROM_CACHE = 19;

    /**
     * Sound types handed to SetRingtoneService as RINGTONE_TYPE. They differ from the group ids
     * (ALARM is 4 here, 3 as a group), so saveRingtoneWithPermission and
     * onRequestPermissionsResult translate one into the other.
     */
    final static protected int RINGTONE = 1;
    final static protected int NOTIFICATION = 2;
    final static protected int ALARM = 4;

    /**
     * Managed dialog ids: GET_TRACK_INFO is the progress dialog shown while tags or stream status
     * load, and TRACK_INFO shows the results.
     */
    final static private int DIALOG_ID_TRACK_INFO = 2;
    final static private int DIALOG_ID_GET_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult uses it to resume the
     * pending sound action.
     */
    final private static int REQUEST_WRITE_SETTINGS = 50;

    private int backgroundColor;
    /**
     * Passed to ActivityUtils.getActivityTitle to name this screen in share text when a track
     * gives nothing to share; starts at -1.
     */
    int trackIndex = -1;
    /**
     * Remember which sound action (a CONTEXT_GROUP_ID) and which track index wait on a permission.
     * -1 means nothing is pending, and every outcome (grant, denial, cancel) sets both back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestIndex = -1;

    /**
     * Null until built in onCreate or delivered by the playlist manager. onServiceConnected may
     * replace it with the service's own object when both describe the same list, after which both
     * share one instance.
     */
    private Playlist playlist;
    private CacheSnapshot trackInfoLoader;
    protected RecyclerView trackList;
    protected LinearLayoutManager layoutManager;
    private ImageButton playButton, pauseButton;
    private TextView titleView, currentTimeView, totalTimeView;
    /**
     * Mirrors the title text, including the no_track placeholder; several branches compare against
     * that placeholder to decide whether to overwrite it, and it is saved across recreation.
     */
    private String statusText;
    private PlayerType playerType = PlayerType.STREAM;
    private SeekBar seekBar;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask cacheTask;
    /**
     * Set from Playlist.isExpandable on the track arrays. It decides whether the list comes from
     * the playlist manager or is built directly, and whether onStop saves and onRestart reloads
     * it.
     */
    private boolean playlistExpandable;
    /**
     * One Toast is kept and its text replaced, so rapid shuffle or repeat taps update a single
     * message instead of queueing several.
     */
    private Toast toast = null;

    // Values shared with dialogs
    View trackInfoView;
    /**
     * Vertical scroll of the track-info description, read from the dialog in onSaveInstanceState
     * and reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Starts as 0xDFFFFFFF, which is -1 with the 0x20000000 bit cleared, and keeps that value
     * until applyThemeColors assigns one; it also stays if the toolbar theme attribute resolves to
     * 0.
     */
    private int accentColor = -1 & ~0x20000000;
    private int tintColor = -1 & ~ 0x20000000;
    private boolean retainingInstance;
    /**
     * Track whose info is being fetched; non-null while the progress dialog is up and saved in
     * onSaveInstanceState so it survives recreation.
     */
    AudioItem pendingItem;
    private boolean autoPlayPending;
    /**
     * The running tag or download task; cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask metadataTask;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * True when the spinner should turn but the refresh menu item does not exist yet;
     * onCreateOptionsMenu starts it once the item is found.
     */
    private boolean refreshSpinning;
    private MenuItem refreshItem;
    /**
     * Uri of the last live stream whose status page failed; such a stream skips the download on
     * its next info request. Declared volatile so a write made on a callback thread is seen by
     * main-thread reads.
     */
    volatile String lastBadHtml;
    boolean showingTrackInfo;
    /**
     * bindRequested stops onStart from issuing a second bindService before the first connection
     * callback arrives; onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These option flags gate which context and options menu entries are added and which
     * selections are acted on.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;
    /**
     * Flipped on every blink tick, so the current-time label alternates between shown and hidden.
     */
    private boolean titleBlinkVisible = false;

    private final Handler handler = new Handler();

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
     * It is consumed once, by onServiceConnected or refreshTrackList, and set back to -1.
     */
    private int autoPlayTrack = -1;
    private int rotation = -1;

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409665_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    public final void onItemClick(int position) {
        // A negative position does not name a row and is ignored.
        if (position < 0) return;
        playTrack(position);
        eventName();
        getString(R.string.Audio409665_activity_title);
    }

    /**
     * itemId is the playlist index. An invalid index returns before any header or entry is added;
     * a valid index with a null item gets a generic header but no track-info entry.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemId) {
        AudioItem item;
        if (playlist == null || !playlist.isValidIndex(itemId)) return;
        item = playlist.getItem(itemId);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Always add track info
            menu.add(CONTEXT_GROUP_ID_TRACK_INFO, itemId, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry appears only when isPhoneIdle returns true.
        if (showRingtoneOption && isPhoneIdle()) {
            menu.add(CONTEXT_GROUP_ID_RINGTONE, itemId, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(CONTEXT_GROUP_ID_NOTIFY, itemId, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(CONTEXT_GROUP_ID_ALARM, itemId, 0, R.string.audio_context_menu_alarm_sound);
        }
        // Cache actions (handled in onContextItemSelected) for downloadable tracks.
        if (item != null && item.isRemote() && !item.type.isLiveStream()) {
            // The four group ids are passed along so whatever entries addCacheActions adds route
            // to the matching cases in onContextItemSelected.
            AudioCacheService.addCacheActions(menu, itemId, item, cacheService, CONTEXT_GROUP_ID_DOWNLOAD_AND_PLAY, CONTEXT_GROUP_ID_DOWNLOAD, CONTEXT_GROUP_ID_CANCEL_DOWNLOAD, CONTEXT_GROUP_ID_REMOVE_FROM_CACHE);
        }
        if (showShareOption) {
            menu.add(CONTEXT_GROUP_ID_SHARE, itemId, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches on the entry's group id, with the item id as the track index. An id of -1 or an
     * unknown group goes to the superclass; every handled group returns true even when its guard
     * skipped the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        int groupId;
        boolean inService;
        boolean changed = false;
        AudioItem trackItem;

        if (index == -1) return super.onContextItemSelected(item);

        groupId = item.getGroupId();
        switch (groupId) {
            // A sound action first needs the system write-settings permission; with it the flow
            // goes straight to the storage permission check, without it the user is asked to grant
            // it and onActivityResult picks the action up again.
            case CONTEXT_GROUP_ID_ALARM:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        saveRingtoneWithPermission(CONTEXT_GROUP_ID_ALARM, index);
                    }
                    else {
                        requestWriteSettingsPermission(CONTEXT_GROUP_ID_ALARM, index);
                    }
                }
                break;
            // Setting pendingItem before showDialog matters: onPrepareDialog reads it to start the
            // tag or stream-status fetch.
            case CONTEXT_GROUP_ID_TRACK_INFO:
                if (playlist != null) {
                    trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        pendingItem = trackItem;
                        showDialog(DIALOG_ID_GET_TRACK_INFO);
                    }
                }
                break;
            // Downloads the track and plays it when finished. The play request is wrapped in a
            // PendingIntent that the cache service fires after the download, and the playlist load
            // request is nested in it so the service can reload this list.
            case CONTEXT_GROUP_ID_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    trackItem = playlist.getItem(index);
                    if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code from RequestCodes.next(),
                        // so two outstanding download-and-play requests are not treated as the
                        // same PendingIntent and merged.
                        int playIndex = RequestCodes.next();
                        Playlist contextPlaylist = playlist;
                        String activityTitle = trackItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (contextPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", contextPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409665_PlaylistManager.getActionPrefix());
                        if (activityTitle != null && !activityTitle.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", activityTitle);
                        }
                        Intent loadIntent = Audio409665_PlaylistManager.createLoadIntent(this, "Audio409665_playlist.json");
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent startIntent = PendingIntent.getService(this, playIndex, playIntent, 0);
                        if (startIntent == null) {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG ).show();
                        } else {
                            // A bound cache service is called directly; otherwise the same
                            // download is started by intent with AUTOPLAY true and the
                            // PendingIntent attached.
                            if (cacheService != null) {
                                cacheService.download(trackItem.uri, false, true, startIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", startIntent);
                                startService(downloadIntent);
                            }
                            eventName();
                            getString(R.string.Audio409665_activity_title);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_DOWNLOAD:
                if (playlist != null) {
                    trackItem = playlist.getItem(index);
                    if (trackItem != null && trackItem.isRemote() && !trackItem.type.isLiveStream()) {
                        // Without a bound cache service the download is started by intent with
                        // AUTOPLAY false, so it only caches the file.
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            cacheService.download(trackItem.uri, false);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it the selection does nothing.
                if (playlist != null && cacheService != null) {
                    trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        cacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_PLAYABLE:
            case CONTEXT_GROUP_ID_PLAYING:
                playTrack(index);
                eventName();
                getString(R.string.Audio409665_activity_title);
                break;
            case CONTEXT_GROUP_ID_PAUSEABLE:
                // Pausing only applies when the service holds this same list and its current index
                // is the chosen row; otherwise nothing is sent.
                inService = (
                    audioService != null &&
                    playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(index));
                if (inService) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            // Sets the saved position back to zero. Example: this list playing track 3 and index 3
            // chosen, so the service seeks to 0 and the cache position is cleared; index 5 chosen,
            // so only the cache position of track 5 is cleared.
            case CONTEXT_GROUP_ID_RESUMEABLE_POSITION:
                if (audioService != null && playlist != null) {
                    inService = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index);
                    if (inService) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(index), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(index), 0);
                        changed = true;
                    }
                    // The redraw happens only when a position was actually reset.
                    if (changed) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_STOPPABLE:
                // Same guard as pausing: stop is sent only for the service's current track of this
                // list.
                inService = (
                        audioService != null &&
                        playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index));
                if (inService) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case CONTEXT_GROUP_ID_REMOVE_FROM_CACHE:
                if (playlist != null) {
                    trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        // Deleting works with or without a bound cache service: directly when
                        // bound, otherwise through a DELETE intent.
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", trackItem.uri);
                            startService(cacheIntent);
                        }
                        else {
                            cacheService.delete(trackItem.uri);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_ID_SHARE:
                if (showShareOption) {
                    Intent intent = null;
                    String shareTextFull;
                    String shareText;
                    if (playlist != null) {
                        trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // describeTrack wraps the text in the listening_to string; the screen
                            // title is used only when that result is empty.
                            shareText = describeTrack(trackItem);
                            if (shareText.length() == 0) {
                                shareTextFull = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
                            }
                            else {
                                shareTextFull = shareText;
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareTextFull);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_RINGTONE:
                // Ringtone and notification follow the same permission path as the alarm case.
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        saveRingtoneWithPermission(CONTEXT_GROUP_ID_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_GROUP_ID_RINGTONE, index);
                    }
                }
                break;
            case CONTEXT_GROUP_ID_NOTIFY:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        saveRingtoneWithPermission(CONTEXT_GROUP_ID_NOTIFY, index);
                    }
                    else {
                        requestWriteSettingsPermission(CONTEXT_GROUP_ID_NOTIFY, index);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName cn, IBinder service) {
            // The binder holds only a weak reference, so get() may yield null; every later use of
            // audioService checks for that.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            refreshPlayerUi();

            // A service already paused on this list restarts the paused-time blink as soon as the
            // screen connects.
            if (audioService != null && isThisPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no list or an empty one receives this screen's list. A service
                // holding the same list lends its own object instead, so the screen, its adapter
                // and the service share one instance with one index and shuffle order. A different
                // list is left alone on both sides.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;

                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // A pending auto-play runs once the service is known, then its markers are cleared
                // so a later reconnection does not replay it.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn last because the service may hold repeat or shuffle state the
            // screen had not shown yet.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName cn) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName cn, IBinder service) {
            // mergeAndDelete gets the shared file name before setCurrentFile selects this screen's
            // own file, and the sync task starts only after both calls.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409665_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName cn) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    // Blinks the current time while playback is paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the label's visibility; the interval comes from BlinkTimer.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Polls the service once a second while it plays: it moves the bar and label, then reposts
     * itself on the seek bar. It stops rescheduling once playback is paused or stopped;
     * refreshPlayerUi starts it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    String time = "0:00";
                    // A position of -1 is passed to the bar unchanged, but the label shows "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        time = FormatUtils.formatMilliseconds(seekPosition);
                    } else {
                        seekBar.setProgress(seekPosition);
                    }
                    setCurrentTimeText(time);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds share text from tags. Example: title "Song", artist "A", album empty, year "1999"
     * gives "Song (A, 1999)", followed by a space and the uri when shouldShareUrl is true. With no
     * title, only the uri is used, and with neither, the text is empty. The result is always
     * wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String title;
        String text = "";
        if (item != null &&
                (title = item.title) != null &&
                title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean useArtist = (artist != null && artist.length() > 0);
            boolean useAlbum = (album != null && album.length() > 0);
            boolean useYear = (year != null && year.length() > 0);
            if (useArtist || useAlbum || useYear) {
                title = title + " (";
                if (useArtist) {
                    title = title + artist;
                    if (useAlbum) {
                        title = title + ", " + album;
                    }
                    if (useYear) {
                        title = title + ", " + year;
                    }
                } else if (useAlbum) {
                    title = title + album;
                    if (useYear) {
                        title = title + ", " + year;
                    }
                } else {
                    title = title + year;
                }
                title = title + ")";
            }
            if (item.shouldShareUrl()) {
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + item.uri;
            }
            text = title;
        }
        else if (item != null &&
                    (item.uri != null) &&
                    (item.uri.length() > 0)) {
            text = item.uri;
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * The intent carries only the file name; the list itself is handed over through
     * setCurrentPlaylist, which is called before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.action.SAVE", null, Audio409665.this, Audio409665_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409665_playlist.json");
        Audio409665_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the blink and forces the label visible, so it cannot stay hidden after a blink tick
     * left it invisible.
     */
    private void showCurrentTime() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text shows nothing; otherwise the single kept Toast gets the new text.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A null or empty name returns false without touching the disk; otherwise the name is resolved
     * through the cache service's getFilePath before the existence check.
     */
    private boolean cacheFileExists(AudioCacheService service, String filePath) {
        return service != null && filePath != null && filePath.length() > 0
                && new File(service.getFilePath(filePath)).exists();
    }

    /**
     * The pause button shows only when playing is requested and the service holds this list; in
     * every other case the play button shows. Buttons are looked up lazily in case they were not
     * found in onCreate.
     */
    private void updatePlayPauseButtons(boolean playing) {
        int visibility;
        if (playing && isThisPlaylistPlaying()) {
            visibility = 1;
        }
        else {
            visibility = 0;
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visibility != 0) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visibility != 0) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looked up lazily because the view may not have been found earlier; a missing view makes the
     * call a no-op.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setTrackTitle(String title) {
        // Stored even when the view is missing, so onSaveInstanceState still saves the latest
        // title.
        statusText = title;

        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The list's current index moves first, so the row highlight follows even when nothing can
     * play. Playback starts only when the adapter has an item at the index and the service is
     * bound; if the connection has dropped, the play intent is also used to bind again.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next setTrackTitle finds the view again.
            titleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    /**
     * This screen's list is shuffled first. The service's list keeps that order when it already
     * has it, so both agree on the sequence. The service shuffles on its own only if there is no
     * local list or its order differs.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        // commit writes synchronously, so a getShuffleMode call right after, or a quick restart,
        // reads the new mode.
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The service is updated first so the track playing now follows the new mode, then the local
     * list, the indicator and the stored preference.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Checks run in order and each failure shows a toast and stops: storage mounted, a playlist, a
     * valid index, a non-live track, and for ringtones isPhoneIdle. Only then is
     * SetRingtoneService started with the item, the playlist folder and the sound type.
     * soundTypeName throws for any sound other than 1, 2 or 4.
     */
    private void setTrackAsSound(int index, int sound) {
        AudioItem selectedItem;
        Intent intent;
        boolean sEnabled = isExternalStorageMounted();

        if (!sEnabled) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(sound)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                selectedItem = playlist.getItem(index);
            }
            else {
                selectedItem = null;
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(sound)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!isPhoneIdle() && sound == RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        intent = new Intent(this, SetRingtoneService.class);

        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", sound);
        startService(intent);
    }

    /**
     * Both buttons share okListener, which tells them apart by the which argument; back or an
     * outside tap reaches cancelListener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog confirm = new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, okListener)
            .setOnCancelListener(cancelListener)
            .create();
        confirm.show();
    }

    /**
     * Stores the pending action, then asks for confirmation. OK opens the system write-settings
     * page for this package, with the result delivered to onActivityResult; cancel or the negative
     * button clears the pending action.
     */
    private void requestWriteSettingsPermission(final int itemType, final int index) {
        pendingRequestCode = itemType;
        pendingRequestIndex = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                Uri uri = Uri.parse("package:com.mivorio.dev468896.app500418");
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestIndex = -1;
                    }
                }
        );
    }

    /**
     * Sets the chosen sound once the storage permission is held. Without it the permission is
     * requested, possibly after an explanation dialog, with the group id as request code so
     * onRequestPermissionsResult can map it back; the method returns and the action resumes there.
     */
    private void saveRingtoneWithPermission(int itemType, int index) {
        // check permission
        pendingRequestCode = itemType;
        pendingRequestIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) // then request it
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user asynchronously; the permission is
                // requested once the user confirms.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audio409665.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    default:
                                        pendingRequestCode = -1;
                                        pendingRequestIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRequestIndex = -1;
                            }
                        }
                );
            } else {
                // No rationale required. request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        itemType);
                // callback method is called on completion
            }
            return;
        }
        // permission already granted
        switch (pendingRequestCode) {
            case CONTEXT_GROUP_ID_RINGTONE:
                setTrackAsSound(index, RINGTONE);
                break;
            case CONTEXT_GROUP_ID_NOTIFY:
                setTrackAsSound(index, NOTIFICATION);
                break;
            case CONTEXT_GROUP_ID_ALARM:
                setTrackAsSound(index, ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Maps a sound code to its display string for toasts; any value other than 1, 2 or 4 throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int sound) {
        int id;
        switch (sound) {
            case RINGTONE:
                id = R.string.ringtone;
                break;
            case NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case ALARM:
                id = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(sound));
        }
        return getString(id);
    }

    /**
     * Returns true when no TelephonyManager is available or the device reports any phone type
     * other than PHONE_TYPE_NONE; only a device with no phone radio gets false.
     */
    private boolean isPhoneIdle() {
        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean idle;
        if (telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            idle = true;
        }
        else {
            idle = false;
        }
        return idle;
    }

    /**
     * Seeds the playlist manager with an empty list carrying this screen's id, modes and activity
     * class, then sends the resource array ids to fill it. The answer arrives as PLAYLIST_EXPANDED
     * or ERROR in PlaylistManagerReceiver, which stops the spinner started here.
     */
    private void requestPlaylistExpand() {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio409665_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409665/playlist_66";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409665_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409665_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409665_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409665_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409665_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409665_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        toggleRefreshSpinner();
    }

    /**
     * Hands a new list to the service and carries over the service's position. When the service's
     * list does not match but is the same playlist, the current index is found again in the new
     * list, first by item then by uri, and the playback state is copied. A different playlist
     * returns early and changes nothing.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // Compares with the playlist field, which the callers have already set to
                // newPlaylist.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // sync the current index with the track the service holds
                    int index = serviceList.getCurrentIndex();
                    // Example: the service is on index 4, but the new list has the track at index
                    // 6. The item at 4 differs, indexOf finds 6 and the current index becomes 6.
                    // If neither lookup finds it, the index stays -1 and is not applied.
                    if (index == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem itemToCopy = audioService.getCurrentItem();
                        if (itemToCopy != null) {
                            index = newPlaylist.indexOf(itemToCopy);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(itemToCopy.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Clears the task and pending item at once, then on the handler closes the progress dialog,
     * fills the shared trackInfo fields and opens the result dialog. Artist, album and year are
     * always set empty here, so those sections stay hidden.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String newline = System.getProperty("line.separator");

                    removeDialog(DIALOG_ID_GET_TRACK_INFO);

                    // DownloadResult.empty() is compared by reference; both a null and that empty
                    // result show the plain title with no stream-status block.
                    if (result != null && result != DownloadResult.empty()) {
                        trackInfoTitle = item.title;
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle += newline + newline + result.getSongTitle();
                        }
                        trackInfoShoutcast =
                                getString((result.online != 0)
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline) + newline +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + newline +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + newline +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);
                    hasNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True when the uri differs from the last one whose status page failed; a null uri gives
     * false. Example: lastBadHtml is "x" and uri is "y", so a download is tried.
     */
    private boolean hasNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Below API 23 there is no write-settings permission to check, so the result is true.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Creates the adapter once and later only swaps its list, then restores the saved scroll. A
     * pending auto-play then starts only when the service is stopped, or paused on another list,
     * so it never interrupts this list's own paused track.
     */
    private void refreshTrackList() {
        if (trackList == null) return;

        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409665));
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        // Start a pending auto-play if the service is idle, or paused on another playlist
        if (playlist == null || audioService == null) return;

        boolean loadPlaying = false;
        // Example: autoPlayTrack 2 while the service is paused on a different list, so track 2
        // plays. If it is paused on this list, nothing plays. Either way the request is consumed.
        if (autoPlayTrack >= 0) {
            loadPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !loadPlaying)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayPending) {
            loadPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !loadPlaying)) {
                playTrack(0);
            }
        } else {
            return;
        }
        autoPlayPending = false;
    }

    /**
     * Syncs the controls with the service. When the service holds this list, it sets the bar's max
     * to the duration, shows position and total time, starts polling while playing and installs
     * the seek listener. Otherwise it disables the bar, resets the times and shows the no_track
     * title.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isThisPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when none is shown yet or the
                    // placeholder is shown, so an error message set by a broadcast is kept.
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int playbackPosition = audioService.getPosition();
                    if (playbackPosition != -1) {
                        seekBar.setProgress(playbackPosition);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(playbackPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(FormatUtils.formatMilliseconds(totalTime));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Reinstalled on every refresh. The fromUser check keeps progress changes made by
                // this class's own setProgress calls from being sent back as seeks.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isThisPlaylistPlaying())
                                audioService.seekTo(progress);
                            setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                showCurrentTime();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void applyColors(int color, int accent) {
        // A color of -1 keeps the current background; the accent is applied either way.
        if (color != -1) {
            backgroundColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }
        applyThemeColors(accent);
    }

    /**
     * A value of -1 means the accent comes from the toolbar theme's text color; any other value is
     * used as the accent. The tint is then derived from the theme's secondary color. Buttons and
     * time labels get the accent, while the shuffle and repeat indicators get the tint.
     */
    private void applyThemeColors(int toolbarStyle) {
        ImageView imageView;
        TextView textView;

        if (toolbarStyle == -1) {
            toolbarStyle = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarStyle));
            }
        }
        else {
            accentColor = toolbarStyle;
        }
        tintColor = accentColor;
        toolbarStyle = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            tintColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarStyle), accentColor);
        }

        imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
    }

    /**
     * Collapsing the action view stops the spinner; the flag is cleared so a later menu build does
     * not restart it.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * With the menu item present the spinner starts now and the flag ends false; without it the
     * flag stays true, so onCreateOptionsMenu starts it later.
     */
    private void toggleRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
        // Remember to start the spinner once the menu item exists
        refreshSpinning = (refreshItem == null);
    }

    /**
     * Named preference file for shuffle and repeat modes; list scroll lives separately in the
     * activity's own getPreferences store.
     */
    private SharedPreferences getPrefs() {
       return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to the first row when no position was saved.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListScroll() {
        int index;

        if (layoutManager != null) {
            // -1 means no row is fully visible, which is stored as 0.
            index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) index = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * A missing key gives OFF, and valueOf throws for a stored name the enum does not define. The
     * result is null only when no preferences object is returned.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        String modeName;
        if (prefs != null) {
            modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(modeName);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadShufflePref() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        String playlistMode;
        if (prefs != null) {
            playlistMode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(playlistMode);
        }
        return shuffleMode;
    }

    /**
     * The stored preference wins; only when it is null does the mode come from the local list,
     * then the service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatPref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShufflePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * True whenever the service holds this same list, whether it is playing, paused or stopped.
     */
    private boolean isThisPlaylistPlaying() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * OFF shows the plain repeat icon in the tint, ONE_TRACK the repeat-one icon in the accent,
     * and ALL_TRACKS the plain icon in the accent. Any other value takes the tint and returns
     * early.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeat) {
        ImageView repeatIndicator;
        repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color;
            switch (repeat) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = tintColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = tintColor;
                    repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SEQUENTIAL resets the icon and tints it; SHUFFLE keeps the current icon and only recolors it
     * with the accent.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator;
        shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = tintColor;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = tintColor;
                    shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Saves the track-info dialog state, the spinner and refresh flags, and the title. The
     * description scroll is read live from the dialog's view when it is showing. The keys,
     * including "LastBad7Html", must match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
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
    public void onPause() {
        super.onPause();

        // The list position is saved on every pause, so a return to this screen restores the same
        // row.
        saveListScroll();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires onCreate to have set broadcastManager. It binds the playback service unless bound
     * or already requested, starts and binds the cache service, and registers each receiver once,
     * guarded by its null check. The UI is then synced with whatever service state is already
     * known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, Audio409665.this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
        }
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
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, receiverFilter);
            }
        }

        // Sync UI with player
        refreshPlayerUi();
    }

    @Override
    protected void onUserLeaveHint() {
        // Don't call super, to avoid finishing in the background
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the sync
     * task, unbinds both services, unregisters the receivers and drops the cached views, so the
     * next onStart rebinds from scratch. The cache service is released before it is unbound.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio409665_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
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
        titleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(Audio409665.this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * On return to an expandable list: an EXPANDED status expands again, and a SAVED status
     * reloads the file, accepting it up to one day old (86,400,000 ms).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409665_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                requestPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409665_activity_title);

        // The stub is replaced by the controls layout; NO_ID keeps the inflated view from taking a
        // new id, so later lookups by R.id.music_controls find the controls.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        trackList = (RecyclerView)findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);

        // This local shadows the field. It also becomes true when a pending info fetch was
        // restored, and either flag being true turns autoRefresh off.
        boolean showingTrackInfo = false;
        boolean autoRefresh;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            showingTrackInfo |= (pendingItem != null);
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
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so a rotation does not start the same track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // The playlist manager may already be busy loading this playlist
        if (Audio409665_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409665_track_types,
                        R.array.Audio409665_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio409665_PlaylistManager.isExpanding(this)) {
                toggleRefreshSpinner();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio409665_track_types,
                    R.array.Audio409665_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                autoRefresh = !this.showingTrackInfo &&
                        !showingTrackInfo;
                // Example: recreated while the info dialog was open, so autoRefresh is false and
                // the load is sent with a max age of 0 instead of one day.
                loadPlaylistWithMaxAge(autoRefresh ? DateUtils.DAY_IN_MILLIS : 0);
            }
            else {
                // Non-expandable lists are built here straight from the four resource arrays and
                // shown at once, without the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409665/playlist_66";
                expander = expander.addTracks(this,
                        R.array.Audio409665_track_files,
                        R.array.Audio409665_track_titles,
                        R.array.Audio409665_track_descriptions,
                        R.array.Audio409665_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();
                refreshTrackList();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Request ad for the content area
        AdLoader.loadBanner(Audio409665.this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onDestroy() {
        // The info task is cancelled so its callback does not try to show a dialog on a destroyed
        // activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;

        // disconnect service
        audioService = null;

        if (blinkTask != null) {
            blinkTask.stop();
        }

        super.onDestroy();
    }

    /**
     * Share is forced into the action bar when enabled, otherwise removed. The refresh item is
     * kept only when needRefresh, and a spin requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareMenu) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning){
                toggleRefreshSpinner();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The checked entries follow the stored modes each time the menu opens, so changes made
        // through the indicators are reflected.
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem shuffleItem = shuffleMenu.findItem(id);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatMenu = repeatModeMenuItem.getSubMenu();
            if (repeatMenu != null) {
                int id = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(id);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share text comes from the service's now-playing text when it is prepared, plus the uri when
     * the current item allows it. Otherwise it comes from describeTrack on the list's current
     * item, and with nothing at all the screen title is used. The shuffle cases leave imConsumed
     * false, so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean imConsumed = false;
        int id = item.getItemId();

        switch (id){
            case R.id.share:
                String shareTextFull = "";
                String shareText;
                if (audioService != null && audioService.isPrepared()) {
                    shareText = audioService.getNowPlayingText();
                    if (shareText != null && shareText.length() > 0 && !shareText.equals(getString(R.string.no_track))) {
                        shareTextFull = getString(R.string.listening_to, shareText);
                    }
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.shouldShareUrl()) {
                        if (shareTextFull.length() > 0) {
                            shareTextFull += " ";
                        }
                        shareTextFull += item2.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareTextFull = describeTrack(playlist.getCurrentItem());
                }
                if (shareTextFull.length() == 0) {
                    shareTextFull = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, trackIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextFull);
                startActivity(shareIntent);
                imConsumed = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                imConsumed = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    imConsumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    imConsumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    imConsumed = true;
                }
                break;
            case R.id.refresh:
                // The scroll is saved before expanding, so refreshTrackList can bring the new list
                // back to the same row.
                saveListScroll();
                requestPlaylistExpand();
                eventName();
                getString(R.string.Audio409665_activity_title);
                imConsumed = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                imConsumed = true;
                break;
            default:
                break;
        }
        return imConsumed || super.onOptionsItemSelected(item);
    }

    /**
     * Play hands this list to the service and starts the current index, or index 0 without a list.
     * Previous and next go to the service only when it holds this list; otherwise they move the
     * local cursor and redraw, with a toast when there is no list.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (v != null){
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    // Track new selection
                    eventName();
                    getString(R.string.Audio409665_activity_title);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isThisPlaylistPlaying()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isThisPlaylistPlaying()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF to ONE_TRACK
                // to ALL_TRACKS and back to OFF, each with a toast.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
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
     * The info view is inflated per created dialog and kept in trackInfoView, where
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll. OK and cancel both clear
     * showingTrackInfo. Cancelling the progress dialog cancels the running task and removes the
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog created;
        switch (id) {
            case DIALOG_ID_TRACK_INFO:
                trackInfoView = LayoutInflater.from(Audio409665.this).inflate(R.layout.audio_track_info, null);
                created = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            case DIALOG_ID_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                created = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_ID_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                created = super.onCreateDialog(id);
                break;
        }
        return created;
    }

    /**
     * Runs each time a managed dialog is shown. For GET_TRACK_INFO it starts the fetch that suits
     * the track: a stream-status download for live streams, an asset task for bundled files, or a
     * tag task for anything else. For TRACK_INFO it fills the view from the shared fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView text;
        View heading;
        View line;
        switch (id) {
            case DIALOG_ID_GET_TRACK_INFO:
                final AudioItem trackItem = pendingItem;

                if (trackItem == null) {
                    // With no pending item the dialog is removed through a post, so removal
                    // happens after this prepare call has returned.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_ID_GET_TRACK_INFO);
                            }
                        });
                    }
                    break;
                }
                if (trackItem.type.isLiveStream()) {
                    Downloader downloader;
                    // A stream whose status page failed before skips the download and shows the
                    // stored info with an empty result.
                    if (hasNewBadHtml(trackItem.uri)) {
                        pendingItem = trackItem;
                        downloader = new Downloader(new MetadataCallback(trackItem));
                        metadataTask = downloader;
                        downloader.execute(trackItem.uri);
                    } else {
                        // no download necessary, just show the info
                        showTrackInfo(trackItem, DownloadResult.empty());
                    }
                }
                else {
                    pendingItem = trackItem;
                    MetadataCallback loadCallback = new MetadataCallback(trackItem);
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(loadCallback);
                        metadataTask = assetTask;
                        try {
                            String uri = trackItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Assets live under the playlist folder when one is set. Example:
                            // folder "music" and uri "a.mp3" open "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(uri);
                            assetTask.execute(descriptor);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_ID_GET_TRACK_INFO);
                                        showTrackInfo(trackItem, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        MetadataLoadTask loadTask = new MetadataLoadTask(loadCallback);
                        metadataTask = loadTask;
                        loadTask.execute(trackItem.uri);
                    }
                }
                break;
            // Each of the five sections shows its heading, divider and text only when its text is
            // non-empty, and the title falls back to track_has_no_title. The scroll is applied in
            // a post so it happens after the text has been laid out.
            case DIALOG_ID_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
                    }
                    else {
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
                    }
                    else {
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
                    }
                    else {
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
                    }
                    else {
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
                            final ScrollView scrollView;
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scroll to recorded position
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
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
                break;
        }
    }

    /**
     * Request codes are the sound group ids set in saveRingtoneWithPermission. A grant runs
     * setTrackAsSound with the stored index; an empty grantResults array, as on a cancelled
     * request, counts as a denial. The pending pair is cleared afterwards in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_GROUP_ID_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingRequestIndex, RINGTONE);
                }
                break;
            case CONTEXT_GROUP_ID_NOTIFY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingRequestIndex, NOTIFICATION);
                }
                break;
            case CONTEXT_GROUP_ID_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingRequestIndex, ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingRequestIndex = -1;
    }

    /**
     * Asks the manager to load the saved list, passing the accepted age in milliseconds; the
     * answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistWithMaxAge(long maxWaitMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Audio409665.PlaylistManager.action.LOAD",
                null,
                this,
                Audio409665_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409665_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxWaitMillis);
        startService(intent);
    }

    /**
     * Back from the write-settings screen: if writing is now allowed and an action is pending, the
     * flow continues to the storage permission check; otherwise the pending action is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRequestIndex != -1) {
                        saveRingtoneWithPermission(pendingRequestCode, pendingRequestIndex);
                    }
                }
                else {
                    pendingRequestCode = -1;
                    pendingRequestIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
