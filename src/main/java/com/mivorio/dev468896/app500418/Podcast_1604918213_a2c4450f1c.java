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
 * Implements the PlaylistAdapter2 row-click and context-menu callbacks and View.OnClickListener
 * for the transport buttons, so refreshList passes this activity to the adapter as its listener.
 */
public class Podcast_1604918213_a2c4450f1c extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

    /**
     * Handles the playlist manager's broadcasts. A successful load or expansion makes the
     * manager's published playlist current here, a failed load falls back to a full expansion, and
     * an expansion error clears the refresh progress and shows a message.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the field is replaced, so it compares the service's playlist with
                // the list this screen showed until now. The service gets the new playlist only
                // when it has none or was already playing this one, and playback of some other
                // playlist is left alone.
                boolean applyToAudioService = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The adopted playlist gets repeat mode OFF and the shuffle mode from
                // getShuffleMode, replacing whatever modes it was loaded with.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands over its result through a static slot, not through the
                // broadcast; a null there means there is nothing to adopt, and the broadcast
                // changes nothing.
                Playlist loadedPlaylist = Podcast_1604918213_a2c4450f1c_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist runs before refreshList, so the new playlist already carries
                    // the service's current index and playback state when the rows are bound.
                    applyPlaylist(playlist);
                    refreshList();
                    // The playlist is written back only in this branch; the expanded branch below
                    // skips it because expandPlaylist asks the manager to save after expanding.
                    savePlaylist();
                    if (applyToAudioService) {
                        audioService.setPlaylist(playlist);
                        // Player type 2 is the value this activity uses everywhere, both on the
                        // service field and as the PLAYER_TYPE extra of its play intents.
                        audioService.playerType = 2;
                    }
                    // Re-runs onPrepareOptionsMenu so the go-to-current-track item matches the new
                    // playlist.
                    supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Playlist needs to be expanded
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same adoption steps as the loaded case, again judged against the playlist shown
                // before this broadcast arrived.
                boolean applyToAudioService = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Podcast_1604918213_a2c4450f1c_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    refreshList();
                    if (applyToAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

                // Ends the refresh progress that expandPlaylist started, even when no playlist
                // could be read.
                hideRefreshAction();
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status travels as a PlaylistStatus constant name and is turned back into the
                // enum with valueOf; when the extra is missing, nothing happens.
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    // Only ERROR_EXPANDING changes the screen; any other status is ignored.
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604918213_a2c4450f1c.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to cache service broadcasts. Most cases just redraw the rows; the adapter holds the
     * cache service through setCache, and the broadcast data itself is not passed on to it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null) {
                        playlist.indexOfUri(fromUri);
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // Shows the toast only if the deleted file's URI is in this playlist, since
                // indexOfUri gives -1 for a URI the playlist lacks; deletions for other lists stay
                // silent.
                String fromUri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast_1604918213_a2c4450f1c.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                // Of the cache files the service may report, only the shared default file and this
                // activity's own file matter, the two names passed to mergeAndDelete and
                // setCurrentFile. Loading them changes cache records, so the reconciliation task
                // runs again and the rows are redrawn.
                String cacheFilename = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (cacheFilename != null && (cacheFilename.equals("audio_cache.dat")
                        || cacheFilename.equals("Podcast_1604918213_a2c4450f1c_cache.dat"))) {
                    startCacheTask();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // A null or empty error message shows no toast.
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Toast.makeText(Podcast_1604918213_a2c4450f1c.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Passes audio service broadcasts on to this screen's seek bar, time text, title and rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is dropped unless the service holds this activity's playlist, so
            // playback of another playlist never moves this screen's seek bar or changes its
            // title.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // A state change redraws all rows so their play, pause and stop indicators follow
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar can be null, for example after onStop clears it; the position
                // update is then skipped.
                SeekBar seekBar = Podcast_1604918213_a2c4450f1c.this.seekBar;
                if (seekBar != null) {
                    // A missing position extra counts as 0, which puts the bar at the start and
                    // the time text at formatMilliseconds(0).
                    int seekValue = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekValue);
                    setCurrentTimeText(formatMilliseconds(seekValue));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The list has no now-playing header to update.
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error text replaces the track title. setTrackTitle also keeps it in
                // statusText, which is saved across recreation.
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Brings the cache service's per-URI records in line with the files on storage and with what
     * the audio service is playing, off the main thread. It returns whether any record changed, so
     * onPostExecute redraws the list only when something differs.
     */
    final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean>
    {
        public CacheRefreshTask()
        {
        }

        @Override
        protected final Boolean doInBackground(Void... elements)
        {
            boolean wifiAndStorageMounted;
            boolean allowCellular;
            // If true, we changed something in the cache
            boolean changed = false;
            // The outer fields are copied once, so the whole scan works with the services captured
            // here even if the main thread replaces or clears the fields meanwhile, as onStop does
            // with audioCacheService.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604918213_a2c4450f1c.this.audioService;

            if (playlist != null && cache != null) {
                // When wifiAndStorageMounted is false, every existence check below yields false.
                // Each record marked downloaded is then cleared, and each DOWNLOADED status drops
                // to NONE.
                wifiAndStorageMounted = StorageUtils.isStorageAvailable();
                // allowCellular decides whether queued downloads are started in this pass.
                allowCellular = StorageUtils.isStreamAllowed();

                if (audioService != null) {
                    // When the service plays some other playlist, AudioItem.empty() stands in as
                    // the current track, so isSameAs has a non-null item to compare against and no
                    // row counts as current.
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentTrack = (samePlaylist ? audioService.getCurrentItem() : AudioItem.empty());

                    int trackCount = playlist.size();
                    // isCancelled is checked before each track, so a cancel(true) from onStop
                    // stops the scan at the next track.
                    for (int j = 0; j < trackCount && !isCancelled(); ++j) {
                        AudioItem track = playlist.getItem(j);
                        if (track == null)
                            continue;

                        String uri = track.uri;
                        boolean isCurrent = track.isSameAs(currentTrack);
                        // Two mismatches are repaired. A record flagged downloaded whose file is
                        // gone loses the flag. A record that is not flagged but has status
                        // DOWNLOADED gets the flag when its file exists, or status NONE when it
                        // does not; either way the pass counts as a change.
                        if (cache.contains(uri)) {
                            CacheItem ci = cache.getCacheItem(uri);
                            if (ci.downloaded) {
                                // This is a cache file. Check to see if it exists.
                                boolean exists = (wifiAndStorageMounted ? isCachedFile(cache, ci.fileName) : false);
                                if (!exists) {
                                    // Remove
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else {
                                if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Check for the file
                                    boolean exists = (wifiAndStorageMounted ? isCachedFile(cache, ci.fileName) : false);
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        // File was deleted. Change the status
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }
                            }
                            CacheItem.CacheStatus status = ci.status;
                            // A QUEUED record starts downloading only when allowCellular is true
                            // and the track is remote and not a live stream; download is called
                            // with false as its second argument.
                            if (allowCellular && status == CacheItem.CacheStatus.QUEUED) {
                                // Start the queued download.
                                if (track.isRemote() && !track.type.isLiveStream()) {
                                    cache.download(track.uri, false);
                                }
                            }
                            else if (status == CacheItem.CacheStatus.PLAYING
                                    || status == CacheItem.CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING status left on a track that is not the
                                // service's current track is reset to STOPPED. Example: the
                                // service moved from track 2 to track 3, so track 2's PLAYING
                                // becomes STOPPED here and track 3 is updated below.
                                if (!samePlaylist || !isCurrent) {
                                    // Reset player status
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // If this is the same playlist, update playing/paused status.
                        if (samePlaylist && isCurrent) {
                            // This runs after the reset above, so the current track ends the pass
                            // with the service's live state: STREAMING or PLAYING while playing,
                            // PAUSED while paused, and its status unchanged when stopped.
                            if (audioService.isPlaying()) {
                                // Playing
                                if (audioService.isStreaming()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                }
                                else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                }
                                changed = true;
                            }
                            else if (audioService.isPaused()) {
                                // Paused
                                cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without a bound audio service only the file checks run; no queued download
                    // starts and no playback status is touched.
                    int trackCount = playlist.size();
                    for (int j = 0; j < trackCount && !isCancelled(); ++j) {
                        AudioItem track = playlist.getItem(j);
                        if (track == null)
                            continue;

                        String uri = track.uri;
                        if (cache.contains(uri)) {
                            CacheItem ci = cache.getCacheItem(uri);
                            if (ci.downloaded) {
                                // This is a cache file. Check to see if it exists.
                                boolean exists = (wifiAndStorageMounted ? isCachedFile(cache, ci.fileName) : false);
                                if (!exists) {
                                    // Remove
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            }
                            else {
                                if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    // Check for the file
                                    boolean exists = (wifiAndStorageMounted ? isCachedFile(cache, ci.fileName) : false);
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    }
                                    else {
                                        // File was deleted. Change the status
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (playlist != null) {
                AudioCacheService service = cache;
            }

            // Also false when either the playlist or the cache service was null.
            return changed;
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Boolean changed)
        {
            // isCancelled is checked again because a cancel may arrive after doInBackground has
            // already returned its result.
            if (!isCancelled() && changed) {
                RecyclerView rv = Podcast_1604918213_a2c4450f1c.this.recyclerView;
                if (rv != null) {
                    RecyclerView.Adapter adapter = rv.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Codes 1 to 3 serve both as runtime permission request codes and as the type selector in
     * checkRingtonePermission. Code 50 is the activity request code for the system write-settings
     * screen, handled in onActivityResult.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    private static final int REQUEST_SYSTEM_SETTINGS_FROM_SET_RINGTONE = 50;

    /**
     * Ids for the managed dialogs that onCreateDialog builds and onPrepareDialog fills.
     */
    private static final int TRACK_INFO_DIALOG_ID = 2;
    // Dialog ID for a busy progress dialog.
    private static final int TRACK_INFO_BUSY_DIALOG_ID = 3;

    /**
     * Static, so every instance of this activity shares the value; it gates the download entries
     * of the row context menu.
     */
    static private boolean showDownloadOptions = true;
    static private MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    private int lastScrollPosition;
    /**
     * Text last put in the track title view; it is saved under StatusText and shown again by
     * onCreate.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceStarted is set as soon as the start and bind requests go out, and
     * cacheServiceBound only when the connection arrives. Together they keep onStart from starting
     * and binding twice while a bind is pending; onStop clears both.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the latest refresh task so onStop can cancel it.
     */
    private CacheRefreshTask cacheTask;
    private View trackInfoView;
    /**
     * These fields hold what the track info dialog shows. onSaveInstanceState saves them and
     * onCreate reads them back, so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingAudioItem is the track whose info is being fetched and pendingTask the fetch running
     * for it. Both are cleared when a result arrives, and the task is cancelled when the busy
     * dialog is cancelled or the activity is destroyed.
     */
    AudioItem pendingAudioItem;
    TrackInfoTask pendingTask;
    /**
     * isDifferentFromLastBad compares a stream URI with this value; a match skips the metadata
     * download and opens the dialog with an empty result. It is saved under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays need the playlist manager to expand them. onCreate then
     * loads the saved playlist, onStop saves it and onRestart re-syncs it.
     */
    private boolean playlistExpandable;
    /**
     * Asks refreshList or the audio connection to start track 0 once both the playlist and the
     * service are ready.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshMenuItem is null until the options menu exists, and also when no refresh action is
     * needed. progressRunning records a refresh that began before the menu existed so
     * onCreateOptionsMenu can show its progress later. needRefreshAction decides whether the
     * refresh item stays in the menu.
     */
    private MenuItem refreshMenuItem;
    private boolean progressRunning;
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is up. It is saved across recreation and cleared by the
     * dialog's OK button and by cancelling the dialog.
     */
    boolean showingTrackInfo;
    /**
     * The playlist on screen. It may be replaced by the audio service's instance when that service
     * connects, or by the manager's playlist after a load or expansion.
     */
    private Playlist playlist;
    private CacheSnapshot trackInfoListener;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Passed to ActivityUtils.getActivityTitle when sharing falls back to the activity title.
     */
    int queueIndex = -1;
    /**
     * A ringtone request waiting for a permission: the request type (1 to 3) and the track index,
     * or -1 for none. Both survive the trip through the system settings screen and are reset when
     * the request ends or is declined.
     */
    private int permissionRequestType = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int noSelectionMask = 0xdfffffff;
    private int noSelectionMaskAlt = 0xdfffffff;

    private boolean audioBound2 = false;
    private boolean audioBinding = false;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkHelper = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of
     * refreshList and the audio connection first sees both a playlist and a service plays that
     * track and resets this to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection for the audio service, which onStart and playTrack bind and onStop unbinds.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName cn, IBinder binder) {
            // The binder is cast to WeakBinder and the service is read from its reference; a null
            // result skips the playlist sync below.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound2 = true;

            if (playlist != null && audioService != null) {
                Playlist audio_playlist = audioService.getPlaylist();

                // An empty service playlist is treated like no playlist and is replaced with this
                // one.
                if (audio_playlist != null && audio_playlist.size() != 0) {
                    // A non-empty service playlist that is a different playlist is left as it is,
                    // so binding alone never takes over another list's playback.
                    if (playlist.isSamePlaylist(audio_playlist)) {
                        // Use the service's instance of this playlist.
                        playlist = audio_playlist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);

                        // The adapter is pointed at the service's instance too, so the rows and
                        // the service read the same current index and state.
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audio_playlist);
                        }
                    }
                }
                else {
                    // Service did not have a playlist, give it ours.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // The cache refresh now has the service's current track to compare against.
                startCacheTask();

                // An explicit track from the launching intent wins over the pending request, which
                // plays from track 0. Either way both markers are cleared, so the track starts
                // only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Runs even when no sync happened, so the go-to-current-track item reflects the new
            // binding.
            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName cn) {
            audioBound2 = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName cn, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            // The shared audio_cache.dat name is handed to mergeAndDelete before this activity's
            // own cache file is made current. onStart repeats the same pair when the service is
            // already bound.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918213_a2c4450f1c_cache.dat");

            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }

            // The adapter gets the cache so rows can show download and playback status.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            startCacheTask();
        }

        @Override
        public final void onServiceDisconnected(ComponentName cn) {
            // On an unexpected disconnect the rows stop reading cache state and the bound flag
            // drops, so the next onStart binds again.
            cacheServiceBound = false;
            trackInfoListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each run flips currentTimeView between visible and invisible, so running it repeatedly makes
     * the time blink; blinkHelper records which way the next run goes.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkHelper) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkHelper = !blinkHelper;
            }
        }
    });

    // Updates the seek bar and the time text once a second while playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Re-posts itself with a one-second delay only while the service is playing, so it
            // stops on its own after pause or stop. A position of -1 puts 0:00 in the time text.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604918213_a2c4450f1c.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * True when the service is bound and holds this screen's playlist; it does not check whether
     * audio is actually playing.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private static String formatMilliseconds(int millis) {
        return FormatUtils.formatMilliseconds(millis);
    }

    /**
     * Builds the lowercase type name plus a suffix: Podcast becomes podcast, then _event is
     * appended, giving podcast_event.
     */
    private static String getEventPrefix() {
        StringBuilder sb = new StringBuilder();
        sb.append("Podcast".toLowerCase());
        sb.append("_event");

        String eventPrefix = sb.toString();
        return eventPrefix;
    }

    /**
     * A new task is made each time because an AsyncTask instance can run only once; the field
     * keeps the newest task for onStop to cancel.
     */
    private void startCacheTask() {
        cacheTask = new CacheRefreshTask();
        if (cacheTask != null) {
            cacheTask.execute();
        }
    }

    /**
     * The view is looked up once and cached; if the layout has no such view, the call does
     * nothing.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * A null or empty name returns false without touching storage. Otherwise the file at the cache
     * service's path for that name must exist.
     */
    private boolean isCachedFile(AudioCacheService cache, String cacheFilename) {
        return cache != null && cacheFilename != null && cacheFilename.length() > 0
                && new File(cache.getFilePath(cacheFilename)).exists();
    }

    /**
     * Builds a row's menu. Each item's group id names the action and its item id carries the row's
     * index, and onContextItemSelected reads both back: 4 share, 11 download and play, 12
     * download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int i) {
        // An invalid index returns before anything is added, leaving the menu with no header and
        // no items.
        if (!(playlist != null && playlist.isValidIndex(i))) {
            return;
        }

        AudioItem track = playlist.getItem(i);
        if (track != null) {
            contextMenu.setHeaderTitle(track.title);
        }
        else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Without a bound cache service only the share entry can be added.
        if (audioCacheService != null) {
            boolean isPlayingWithService, canPause, canStop, canRewind;

            // Tracks that are remote, not local files and not cached get download and stream
            // entries. Local or cached tracks get play, playback-control and delete entries in the
            // branch below.
            if (track != null && track.isRemote() && !track.isLocalFile() && !audioCacheService.isCached(track.uri)) {
                if (showDownloadOptions) {
                    CacheItem.CacheStatus status = audioCacheService.getStatus(track.uri);
                    // Download is offered unless the track is queued, downloading, downloaded or
                    // playing. Example: status NONE adds both download entries and the stream
                    // entry. STREAMING adds only the plain download entry, since download-and-play
                    // is hidden while streaming and streaming itself is excluded.
                    boolean canDownload = status != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canDownload) {
                        if (audioCacheService.getStatus(track.uri) != CacheItem.CacheStatus.STREAMING) {
                            contextMenu.add(11, i, 0, R.string.audio_context_menu_download_and_play);
                        }
                        contextMenu.add(12, i, 0, R.string.audio_context_menu_download);
                    }
                }

                boolean downloading = audioCacheService.getStatus(track.uri) == CacheItem.CacheStatus.DOWNLOADING;
                if (downloading) {
                    contextMenu.add(13, i, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus streamStatus = audioCacheService.getStatus(track.uri);
                boolean canStream = streamStatus != CacheItem.CacheStatus.STREAMING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                        && streamStatus != CacheItem.CacheStatus.PLAYING;
                if (canStream) {
                    contextMenu.add(14, i, 0, R.string.audio_context_menu_stream);
                }

                // Pause and stop apply only to the row that is current in the service's playlist;
                // in this branch canStop equals canPause.
                isPlayingWithService = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                canPause = (isPlayingWithService && playlist.isCurrentIndex(i));
                canStop = (canPause);

                if (canPause && audioService.isPlaying()) {
                    contextMenu.add(16, i, 0, R.string.audio_context_menu_pause);
                }
                // When the service is playing or paused on this row, rewind depends on the
                // service's live position; otherwise it depends on the position the cache saved
                // for the URI.
                if (canStop && (audioService.isPlaying() || audioService.isPaused())) {
                    contextMenu.add(17, i, 0, R.string.audio_context_menu_stop);
                    canRewind = (audioService != null
                            && audioService.getPosition() > 0);
                }
                else {
                    canRewind = (audioCacheService.getPosition(track.uri) > 0);
                }
                if (canRewind) {
                    contextMenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                }
            }
            else {
                isPlayingWithService = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                canStop = (isPlayingWithService && playlist.isCurrentIndex(i));
                // For local or cached tracks the choice uses the playlist's state field, which
                // applyPlaylist copies from the service. Play is offered unless this row is
                // current and playing, pause while it is playing or preparing, and stop unless it
                // is stopped.
                AudioService.PlaybackState playbackState = playlist.state;
                if (!canStop || playbackState != AudioService.PlaybackState.Playing) {
                    contextMenu.add(15, i, 0, R.string.audio_context_menu_play);
                }
                if (canStop) {
                    if (playbackState == AudioService.PlaybackState.Playing
                            || playbackState == AudioService.PlaybackState.Preparing) {
                        contextMenu.add(16, i, 0, R.string.audio_context_menu_pause);
                    }
                    if (playbackState != AudioService.PlaybackState.Stopped) {
                        contextMenu.add(17, i, 0, R.string.audio_context_menu_stop);
                    }
                    canRewind = (audioService != null
                            && audioService.getPosition() > 0);
                }
                else {
                    canRewind = (audioCacheService.getPosition(track.uri) > 0);
                }
                if (canRewind) {
                    contextMenu.add(18, i, 0, R.string.audio_context_menu_rewind);
                }
                // Delete is offered only when the track has a cached copy.
                if (track != null && audioCacheService.isCached(track.uri)) {
                    contextMenu.add(19, i, 0, R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added last for every valid row, whether or not the cache service is bound.
        if (shareEnabled) {
            contextMenu.add(4, i, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Starts a full rebuild through the playlist manager. A playlist shell with id, source, modes
     * and episode activity is published to the manager's static slot. The EXPAND action then
     * carries the ids of the four track resource arrays, the JSON file name and a request to save
     * after expanding. This activity expects the outcome as a PLAYLIST_EXPANDED or ERROR
     * broadcast.
     */
    private void expandPlaylist() {
        Intent pmServiceIntent =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Podcast_1604918213_a2c4450f1c_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604918213_a2c4450f1c/podcast_playlist_135";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c_Episode";
        // This local shadows the field; the field changes only when the expanded broadcast
        // arrives.
        Playlist playlist = expander.build();
        Podcast_1604918213_a2c4450f1c_PlaylistManager.setCurrentPlaylist(playlist);
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast_1604918213_a2c4450f1c_track_files);
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast_1604918213_a2c4450f1c_track_titles);
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast_1604918213_a2c4450f1c_track_descriptions);
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast_1604918213_a2c4450f1c_track_types);
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604918213_a2c4450f1c_playlist.json");
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(pmServiceIntent);

        // Shows refresh progress now, or marks it to be shown once the options menu exists.
        updateRefreshAction();
    }

    /**
     * Maps a RingtoneManager type to its display label and throws for any other value. setRingtone
     * receives 1, 2 or 4, which equal TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                resId = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                resId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resId = R.string.notification_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }

        return getString(resId);
    }

    /**
     * Collapses the refresh action view and clears the deferred-progress flag.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressRunning = false;
    }

    /**
     * With the menu item present the progress view is expanded at once. Without it,
     * progressRunning stays set and onCreateOptionsMenu calls this method again.
     */
    private void updateRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressRunning = false;
        }
        else {
            // Started once the options menu has been created.
            progressRunning = true;
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. onCreate
     * and onRestart pass 24 * 60 * 60 * 1000 = 86,400,000, one day, and onCreate passes 0 while
     * track info is shown or being fetched. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent pmServiceIntent =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.LOAD", null,
                        this, Podcast_1604918213_a2c4450f1c_PlaylistManager.class);
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604918213_a2c4450f1c_playlist.json");
        pmServiceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(pmServiceIntent);
    }

    /**
     * The intent carries only the file name, so the playlist to save is published to the manager's
     * static slot first.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.action.SAVE",
                null, this, Podcast_1604918213_a2c4450f1c_PlaylistManager.class);
        i.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Podcast_1604918213_a2c4450f1c_playlist.json");
        Podcast_1604918213_a2c4450f1c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Stores oldStatus in lastScrollPosition; -1 leaves the field unchanged.
     */
    @Override
    protected final void applyColors(int oldStatus, int newStatus) {
        if (oldStatus != -1) {
            lastScrollPosition = oldStatus;
        }
    }

    /**
     * Builds the share text. With a title plus any of artist, album or date, the title gets a
     * parenthesised suffix: title Ep 1 with artist Host and a date gives Ep 1 (Host, formatted
     * date), then a space and the URI. A title alone gives the title, a space and the URI; no
     * title gives just the URI, and no URI gives empty text. The result is wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem track) {
        String text = "";
        if (track != null) {
            String title = track.title;
            boolean hasTitle = (title != null && title.length() > 0);
            if (hasTitle) {
                String artist = track.artist;
                String album = track.album;
                String year = track.date;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasDate) {
                    StringBuilder sb;
                    sb = new StringBuilder();
                    sb.append(title);
                    sb.append(" (");

                    if (hasArtist) {
                        sb.append(artist);

                        if (hasAlbum) {
                            sb.append(", ").append(album);
                        }

                        if (hasDate) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date through DateUtils.
                            Date d = DateParser.parse(year);
                            sb.append(", ").append(DateUtils.formatDateTime(Podcast_1604918213_a2c4450f1c.this,
                                    d.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                        }
                    }
                    else if (hasAlbum) {
                        sb.append(album);
                        if (hasDate) {
                            Date d = DateParser.parse(year);
                            sb.append(", ").append(DateUtils.formatDateTime(Podcast_1604918213_a2c4450f1c.this,
                                    d.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                        }
                    }
                    else if (hasDate) {
                        Date d = DateParser.parse(year);
                        sb.append(DateUtils.formatDateTime(Podcast_1604918213_a2c4450f1c.this,
                                d.getTime(),
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                    }

                    sb.append(")");

                    title = sb.toString();
                }

                if (title.length() > 0) {
                    title += " ";
                }
                text = title + track.uri;
            }
            else {
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    text = track.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Back from the system write-settings screen. If this app may now write settings, the pending
     * ringtone request continues to the storage permission step; otherwise it is dropped. The
     * superclass is called for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SYSTEM_SETTINGS_FROM_SET_RINGTONE: {
                if (canWriteSettings()) {
                    if (permissionRequestType != -1 && pendingItemIndex != -1) {
                        checkRingtonePermission(permissionRequestType, pendingItemIndex);
                    }
                }
                else {
                    permissionRequestType = -1;
                    pendingItemIndex = -1;
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play hands this playlist to the service and starts it at the
     * playlist's current index, or at 0 without a playlist. Pause and stop send the service's own
     * actions and need the service to be bound.
     */
    @Override
    public void onClick(View view) {
        Intent intent;

        if (view != null) {
            int clickedViewId = view.getId();
            if (clickedViewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    intent = new Intent(audioService.getPlayAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventPrefix();
                    getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
                }
            }
            else if (clickedViewId == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (clickedViewId == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (clickedViewId == R.id.prev) {
                // When the service holds this playlist, the service picks the previous track.
                // Otherwise only the list's current index moves back and the rows are redrawn,
                // with no playback.
                if (isCurrentPlaylistPlaying()) {
                    // Let the player determine the previous index.
                    intent = new Intent(audioService.getPreviousAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (clickedViewId == R.id.next) {
                // Mirrors the previous button: the service advances when it holds this playlist;
                // otherwise the playlist moves forward locally with the MANUAL reason.
                if (isCurrentPlaylistPlaying()) {
                    // Let the player determine the next index.
                    intent = new Intent(audioService.getNextAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (clickedViewId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffle = getShuffleMode();
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffle = Playlist.ShuffleMode.SHUFFLE;
                    String str = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                    String str = getString(R.string.audio_shuffle_is_off);
                }

            }
            else if (clickedViewId == R.id.indicator_repeat) {
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                switch (repeat) {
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
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the action chosen in a row's context menu and returns true for every group handled
     * here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the track index set in onCreateItemContextMenu. -1 marks an item that is
        // not for a track.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 1 to 3 set the track as ringtone, notification or alarm sound when that feature
        // flag is on. The request first needs write-settings access, then the storage permission.
        // Example: with alarms enabled and no settings access, group 3 opens the settings screen
        // with REQUEST_ALARM pending.
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(REQUEST_RINGTONE, index);
                    }
                    else {
                        requestWriteSettingsPermission(REQUEST_RINGTONE, index);
                    }
                }
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(REQUEST_NOTIFICATION, index);
                    }
                    else {
                        requestWriteSettingsPermission(REQUEST_NOTIFICATION, index);
                    }
                }
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        checkRingtonePermission(REQUEST_ALARM, index);
                    }
                    else {
                        requestWriteSettingsPermission(REQUEST_ALARM, index);
                    }
                }
                break;
            }
            // Shares the row's text from buildNowPlayingText; an empty text falls back to the
            // activity title.
            case 4: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String text = buildNowPlayingText(track);
                            if (text.length() == 0) {
                                String title = ActivityUtils.getActivityTitle(this, queueIndex);
                                text = getString(R.string.listening_to, title);
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            case 11: {
                // Download and play the file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Each download-and-play gets a fresh request code, since PendingIntents
                        // that differ only in extras are otherwise treated as one and would
                        // replace each other. The PendingIntent wraps createPlayIntent for this
                        // index and goes with the download as its autoplay intent.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent =
                                createPlayPendingIntent(this, playlist, index, audioItem.title, requestCode);
                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                            }
                            else {
                                // When the cache service is not bound, the same request goes out
                                // as a DOWNLOAD intent carrying the URI, an autoplay flag and the
                                // PendingIntent.
                                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);

                                startService(i);
                            }

                            getEventPrefix();
                            getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
                        }
                        else {
                            // A null PendingIntent means no play request could be made, so no
                            // download is started.
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {
                // Download the file
                if (playlist != null) {
                    // As in the download-and-play case, live streams and non-remote items are
                    // skipped.
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false);
                        }
                        else {
                            // Not bound - send the request to the service.
                            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(i);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancel the download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Stream and play both go through playTrack, which resumes from any saved position.
            case 14:
            case 15: {
                playTrack(index);
                getEventPrefix();
                getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
                break;
            }
            // Pause and stop act only when the row is still the service's current track, so a menu
            // opened before a track change does nothing.
            case 16: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent i = new Intent(audioService.getPauseAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(i);
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    Intent i = new Intent(audioService.getStopAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(i);
                }
                break;
            }
            // For the playing row the service seeks to 0 and the cache's saved position is
            // cleared. For any other row only the saved position is cleared, which needs the cache
            // service. The rows are redrawn only when one of these ran.
            case 18: {
                boolean update = false;
                if (audioService != null && playlist != null) {
                    boolean isPlayingWithService = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingWithService && playlist.isCurrentIndex(index)) {
                        // Rewind the playing track and its saved position.
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        }
                        update = true;
                    }
                    else if (audioCacheService != null) {
                        // Not the playing track, only reset its saved position.
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        update = true;
                    }
                }
                if (update) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19: {
                // Delete the downloaded file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        }
                        else {
                            // Not bound - send the request to the service.
                            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(i);
                        }
                    }
                }
                break;
            }
            // Group 6 opens track info. pendingAudioItem is set first because onPrepareDialog
            // reads it for the busy dialog to start the fetch.
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingAudioItem = audioItem;
                        showDialog(TRACK_INFO_BUSY_DIALOG_ID);
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        // Returning true tells the framework the selection is consumed.
        return true;
    }

    /**
     * Sets up the list and restores saved dialog and refresh state, then gets a playlist: from the
     * manager when the tracks need expanding, or built in place otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604918213_a2c4450f1c_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean needToGetTrackInfo = false;

        // On recreation, needToGetTrackInfo becomes true when a fetch was running at save time,
        // and the saved status text is shown again.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            needToGetTrackInfo = (pendingAudioItem != null);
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
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Only a fresh launch reads AutoPlayTrack; a recreated activity has saved state and does
        // not start the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // If the manager is not already loading or expanding, this starts a load or builds the
        // list. The load's max age is 0 while track info is involved, and one day (86,400,000 ms)
        // otherwise.
        if (!Podcast_1604918213_a2c4450f1c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Podcast_1604918213_a2c4450f1c_track_types, R.array.Podcast_1604918213_a2c4450f1c_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || needToGetTrackInfo ? 0 : 24 * 60 * 60 * 1000L);
            }
            else {
                // Build the playlist in place.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Podcast_1604918213_a2c4450f1c/podcast_playlist_135";
                // addTracks reads the four resource arrays into the builder and returns the
                // builder used from then on.
                pe = pe.addTracks(this, R.array.Podcast_1604918213_a2c4450f1c_track_files,
                        R.array.Podcast_1604918213_a2c4450f1c_track_titles,
                        R.array.Podcast_1604918213_a2c4450f1c_track_descriptions,
                        R.array.Podcast_1604918213_a2c4450f1c_track_types);
                pe.source = Playlist.PlaylistSource.MANUAL;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = Playlist.RepeatMode.OFF;
                pe.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c_Episode";
                playlist = pe.build();
                // The list is drawn at once; the cache and audio services attach later through
                // their connections.
                refreshList();
            }

        }
        else {
            // The manager is still busy from an earlier instance. The expandable flags are
            // recomputed only on a fresh launch, and progress is shown if it is expanding. The
            // result arrives as a broadcast once onStart registers the receiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Podcast_1604918213_a2c4450f1c_track_types, R.array.Podcast_1604918213_a2c4450f1c_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast_1604918213_a2c4450f1c_PlaylistManager.isExpanding(this)) {
                updateRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation at creation is kept in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Managed dialogs: the framework calls this once per id and reuses the dialog, calling
     * onPrepareDialog before each show. removeDialog discards a dialog so the next show builds it
     * again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG_ID: {
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case TRACK_INFO_BUSY_DIALOG_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the busy dialog stops the fetch and removes the dialog, so a later
                // request starts a fresh one; with no task running, the dialog is only dismissed.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(TRACK_INFO_BUSY_DIALOG_ID);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the menu, keeps or drops the share and refresh items, and replays any refresh
     * progress that started before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needRefreshAction is set; otherwise refreshMenuItem
        // is null, and the refresh helpers skip the view.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                updateRefreshAction();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Builds the explicit PLAY intent for the audio service. It carries the track index, player
     * type 2, the playlist id, the manager's action prefix, an optional title and a PendingIntent
     * wrapping the manager's load intent for this activity's JSON file. Nothing in it depends on
     * this activity's live fields, so it can be wrapped in a PendingIntent and fired later.
     */
    private static Intent createPlayIntent(
            Context context, Playlist playlist, int trackIndex, String title) {
        Intent service;
        service = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        service.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        service.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            service.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        service.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604918213_a2c4450f1c_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty()) {
            service.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }

        Intent upi = Podcast_1604918213_a2c4450f1c_PlaylistManager.createLoadIntent(
                context, "Podcast_1604918213_a2c4450f1c_playlist.json");
        // A new request code keeps this PendingIntent distinct from earlier ones made from equal
        // intents.
        PendingIntent pendingIntent = PendingIntent.getService(
                context, RequestCodes.next(), upi, 0);
        service.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

        return service;
    }

    /**
     * Wraps createPlayIntent as a service PendingIntent; the caller supplies the request code so
     * several of them can coexist.
     */
    static android.app.PendingIntent createPlayPendingIntent(
            Context context, Playlist playlist, int trackIndex,
            String title, int requestCode) {
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);
        PendingIntent pIntent = PendingIntent.getService(context, requestCode, intent, 0);
        return pIntent;
    }

    /**
     * Cancels any running track info fetch; onStop has already released the service bindings.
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
     * Shows the go-to-current-track item only when the service holds this playlist and the
     * playlist has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isPlayingWithService = (playlist != null && audioService != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false);
            int index = (playlist != null ? playlist.getCurrentIndex() : -1);
            item.setVisible(isPlayingWithService && index != -1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for the items handled here, otherwise the superclass's answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                handled = true;
                boolean isPlayingWithService = false;
                int index = -1;
                if (playlist != null && audioService != null) {
                    isPlayingWithService = playlist.isSamePlaylist(audioService.getPlaylist());
                    index = playlist.getCurrentIndex();
                }
                // Opens the episode screen for the current track, passing the playlist through the
                // manager's static slot. FLAG_ACTIVITY_CLEAR_TOP brings back an episode screen
                // already in the task instead of stacking another.
                if (isPlayingWithService && index != -1) {
                    Intent trackIntent =
                            new Intent(Podcast_1604918213_a2c4450f1c.this, Podcast_1604918213_a2c4450f1c_Episode.class);
                    trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    trackIntent.putExtra("TRACK_INDEX", index);
                    Podcast_1604918213_a2c4450f1c_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(trackIntent);
                }
                else {
                    Toast.makeText(Podcast_1604918213_a2c4450f1c.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.preferences: {
                handled = true;
                Intent intent = new Intent(Podcast_1604918213_a2c4450f1c.this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            // The scroll position is saved before expanding, so refreshList can restore it when
            // the expanded playlist arrives.
            case R.id.refresh: {
                handled = true;
                saveScrollPosition();
                expandPlaylist();
                getEventPrefix();
                getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
                break;
            }
            // Repeat choices from the menu apply without a toast.
            case R.id.repeat_mode_all: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(repeatMode, null);
                }
                break;
            }
            case R.id.repeat_mode_off: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(repeatMode, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(repeatMode, null);
                }
                break;
            }
            // Share text comes from the service's now-playing text plus the current URI when a
            // track is prepared. Otherwise it comes from this playlist's current item, and last of
            // all from the activity title.
            case R.id.share: {
                handled = true;
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String str = audioService.getNowPlayingText();
                    // A now-playing text equal to the no_track string counts as none.
                    if (str != null && str.length() > 0 && !str.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, str);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem current = playlist.getCurrentItem();
                    text = buildNowPlayingText(current);
                }
                if (text.length() == 0) {
                    String title = ActivityUtils.getActivityTitle(this, queueIndex);
                    text = getString(R.string.listening_to, title);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                break;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            // Stop from the menu goes to the service, whatever playlist it is playing.
            case R.id.stop: {
                handled = true;
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
                    startService(i);
                }
                break;
            }
            default: {
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Fills the managed dialogs before each show. In the info dialog, each section (artist, album,
     * year, stream status and description) has a heading, a divider and a text that are shown
     * together when its string is non-empty and hidden together otherwise. For the busy dialog it
     * starts the fetch for pendingAudioItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A null or empty title shows the track_has_no_title string.
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new description has been laid
                            // out; scrolling at once would be limited by the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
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
        }
        else if (id == TRACK_INFO_BUSY_DIALOG_ID) {
            // Live streams are queried for stream metadata unless the URI equals lastBadHtml; in
            // that case the dialog opens with an empty result.
            final AudioItem audioItem = pendingAudioItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    // Live streams show the stream server's metadata.
                    if (isDifferentFromLastBad(audioItem.uri)) {
                        pendingAudioItem = audioItem;
                        // The download callback passes its result to applyTrackInfo, which moves
                        // the dialog work to the main thread.
                        Downloader.DownloadListener2 callback = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                applyTrackInfo(audioItem, result);
                            }
                        };
                        Downloader downloader = new Downloader(callback);
                        pendingTask = downloader;
                        downloader.execute(new String[]{audioItem.uri});
                    }
                    else {
                        applyTrackInfo(audioItem, DownloadResult.empty());
                    }
                }
                else {
                    pendingAudioItem = audioItem;
                    // Files and assets get tag metadata. The callback clears the pending fields at
                    // once and posts the dialog switch to the handler, which was created with the
                    // activity on the main thread.
                    MetadataListener taskListener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo info) {
                            final String title = info.title, artist = info.artist, album = info.album, year = info.year;
                            pendingTask = null;
                            pendingAudioItem = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(TRACK_INFO_BUSY_DIALOG_ID);
                                    // A missing title falls back to the playlist item's title;
                                    // missing artist, album and year become empty, so their
                                    // sections are hidden.
                                    trackInfoTitle = (title != null && title.length() > 0) ? title : audioItem.title;
                                    trackInfoArtist = (artist != null ? artist : "");
                                    trackInfoAlbum = (album != null ? album : "");
                                    trackInfoYear = (year != null ? year : "");
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = audioItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG_ID);
                                }
                            });
                        }
                    };

                    // Assets are opened under the playlist's folder when it has one: folder audio
                    // and URI ep1.mp3 give audio/ep1.mp3.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(taskListener);
                        pendingTask = task;
                        try {
                            String uriString = audioItem.uri;
                            String path = playlist != null ? playlist.folder : null;
                            String assetPath = (path != null && !"".equals(path)) ? path + "/" + uriString : uriString;

                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        }
                        catch (IOException ioex) {
                            // If the asset cannot be opened, the pending fetch is dropped and the
                            // busy dialog is removed on a later turn of the main loop.
                            ioex.printStackTrace();
                            pendingTask = null;
                            pendingAudioItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(TRACK_INFO_BUSY_DIALOG_ID);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        MetadataLoadTask task = new MetadataLoadTask(taskListener);
                        pendingTask = task;
                        task.execute(new String[]{audioItem.uri});
                    }
                }
            }
            else if (handler != null) {
                // With nothing to fetch, the removal is posted so it happens after showDialog has
                // finished with this dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(TRACK_INFO_BUSY_DIALOG_ID);
                    }
                });
            }
        }
    }

    /**
     * Also records the text in statusText so it is restored after recreation. The view is looked
     * up lazily; playTrack and onStop reset the cached view so it is looked up again.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means there is no
     * radio.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhone = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasPhone;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            }
            else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * Second step of a ringtone request, which needs storage write permission. It stores the
     * request, then asks for the permission, showing the rationale first when the system says to.
     * With the permission already granted, it starts the ringtone service and clears the request.
     */
    private void checkRingtonePermission(final int type, final int index) {
        permissionRequestType = type;
        pendingItemIndex = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Podcast_1604918213_a2c4450f1c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestType);
                                        break;
                                    }
                                    default: {
                                        permissionRequestType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                permissionRequestType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(Podcast_1604918213_a2c4450f1c.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else {
            // REQUEST_RINGTONE, REQUEST_NOTIFICATION and REQUEST_ALARM (1, 2 and 3) map to
            // RingtoneManager types 1, 2 and 4.
            switch (type) {
                case REQUEST_RINGTONE: {
                    setRingtone(index, 1);
                    break;
                }
                case REQUEST_NOTIFICATION: {
                    setRingtone(index, 2);
                    break;
                }
                case REQUEST_ALARM: {
                    setRingtone(index, 4);
                    break;
                }
                default: {
                    break;
                }
            }

            permissionRequestType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * First step when settings cannot be written: asks for confirmation, then opens the system
     * screen for this app's write-settings access, whose answer returns to onActivityResult with
     * code 50. Declining or cancelling clears the request.
     */
    private void requestWriteSettingsPermission(final int type, final int index) {
        permissionRequestType = type;
        pendingItemIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, REQUEST_SYSTEM_SETTINGS_FROM_SET_RINGTONE);
                                break;
                            }
                            default: {
                                permissionRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        permissionRequestType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Uses the index stored by checkRingtonePermission, because the callback carries only the
     * type. The pending request is cleared afterwards whether or not the permission was granted,
     * and also after an unrelated code handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] paramArrayOfInt) {
        switch (i) {
            case REQUEST_RINGTONE: {
                if (paramArrayOfInt.length > 0 && paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, 1);
                }
                break;
            }
            case REQUEST_NOTIFICATION: {
                if (paramArrayOfInt.length > 0 &&
                        paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, 2);
                }
                break;
            }
            case REQUEST_ALARM: {
                if (paramArrayOfInt.length > 0 &&
                        paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(i, permissions, paramArrayOfInt);
                break;
            }
        }

        permissionRequestType = -1;
        pendingItemIndex = -1;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Below API level M there is no runtime check, so this reports true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Checks run in order, each ending with a toast on failure: external storage mounted, a
     * playlist, a valid item, not a live stream, and a phone radio when the type is ringtone. Only
     * then is SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setRingtone(int index, final int type) {
        if (!isExternalStorageMounted()) {
            String str = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            String str = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Saves the scroll position whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Creates the adapter the first time, with this activity as its listeners, and afterwards only
     * points it at the current playlist and cache. It then restores the saved scroll and handles
     * pending auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter adapter = new PlaylistAdapter2( this,
                    this, this, playlist, audioCacheService, R.layout.podcast_list_row_podcast_1604918213_a2c4450f1c);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null) {
                    adapter.setCache(audioCacheService);
                }
            }
        }

        restoreScrollPosition();

        // Auto-play waits until both the playlist and the service exist. A requested track plays
        // only if the service is stopped, or paused on another playlist; a track the user paused
        // on this playlist is kept. The request is cleared either way.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isPlayingWithService = playlist.isSamePlaylist(audioService.getPlaylist());

                // Only start the track if the service is idle or paused on another playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingWithService)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else {
                if (!autoPlayPending) {
                    // With nothing pending, returning here leaves the flags as they are.
                    return;
                }
                boolean isPlayingWithService = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingWithService)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * May be called from a download callback. The pending fields are cleared at once, and the
     * dialog switch is posted to the main-thread handler.
     */
    private void applyTrackInfo(final AudioItem audioItem, final DownloadResult result) {
        pendingTask = null;
        pendingAudioItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(TRACK_INFO_BUSY_DIALOG_ID);
                    setShoutcastTrackInfo(audioItem, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isDifferentFromLastBad(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. A non-empty result, compared by reference with
     * DownloadResult.empty(), puts the stream's song title below the track title with a blank line
     * between, for example Radio then Song. It also adds a status block with online or offline,
     * current and unique listeners, peak, maximum and bitrate, one per line. Artist, album and
     * year are cleared.
     */
    private void setShoutcastTrackInfo(AudioItem audioItem, DownloadResult result) {
        String shoutcast;
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + result.getSongTitle()
                    : audioItem.title;

            StringBuilder sb;
            sb = new StringBuilder();
            sb.append(getString(result.online != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator);
            sb.append(getString(R.string.metadata_current_listeners,
                    result.currentListeners, result.uniqueListeners)).append(lineSeparator);
            sb.append(getString(R.string.metadata_peak_listeners,
                    result.peakListeners)).append(lineSeparator);
            sb.append(getString(R.string.metadata_max_listeners,
                    result.maxListeners)).append(lineSeparator);
            sb.append(getString(R.string.metadata_bitrate,
                    result.bitrate));
            shoutcast = sb.toString();
        }
        else {
            trackInfoTitle = audioItem.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * A null URI counts as not different, so no download is started for it.
     */
    private boolean isDifferentFromLastBad(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * One listener serves both buttons; it tells them apart by the which argument, which is
     * BUTTON_POSITIVE for OK.
     */
    private void showConfirmDialog(final String message,
                                   DialogInterface.OnClickListener onClick,
                                   DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the banner again after the superclass's ad loading.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Carries the service's current track over to a newly loaded playlist and hands that playlist
     * to the service.
     */
    private void applyPlaylist(Playlist pl) {
        if (audioService != null && pl != null) {
            Playlist audioPl = audioService.getPlaylist();
            int index;

            if (audioPl != null) {
                Playlist.prepare();
                // When the service's playlist does not match the field's playlist, pl must be the
                // same playlist or nothing is applied. The index is the service's current index if
                // pl has the service's current item there; otherwise pl is searched for that item,
                // then for its URI. Example: the service plays URI X at index 3 and the reloaded
                // pl has X at 5, so 5 becomes current.
                if (!audioPl.matches((Object)playlist)) {
                    if (!audioPl.isSamePlaylist(pl)) {
                        // Could not apply playlist
                        return;
                    }
                    index = audioPl.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(pl.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = pl.indexOf(current);
                            if (index == -1) {
                                index = pl.indexOfUri(current.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (pl.isValidIndex(index)) {
                        pl.setCurrentIndex(index);
                    }
                }

                // The playback state is copied so context menus can read it from the playlist.
                pl.state = audioService.getState();
            }

            // Any pl that gets this far replaces the service's playlist.
            audioService.setPlaylist(pl);
            audioService.playerType = 2;
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE;
     * commit writes synchronously. One Toast is reused, so quick repeated changes replace its text
     * instead of queueing several toasts.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences sharedPreferences =
                getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Plays the track at index. The index is set on the playlist even when nothing can be played;
     * playback needs both an adapter item at that index and a bound service.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent i = new Intent(audioService.getPlayAction(), null, Podcast_1604918213_a2c4450f1c.this, audioService.getClass());
            i.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                // Resume from the saved position, if any.
                int offset = audioCacheService.getPosition(item.uri);
                // The saved position is sent as SEEK_TO when it is 0 or more; a negative value
                // sends none.
                if (offset >= 0) {
                    i.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", offset);
                }
            }
            startService(i);

            // The title view will be looked up again the next time it is needed.
            trackTitleView = null;
            // If the service is not bound, the play intent also serves for binding, and the
            // connection syncs the playlist once it arrives.
            if (!audioBound2) {
                audioBinding = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Negative indexes are ignored. Otherwise the episode screen opens for the row, with the
     * playlist passed through the manager's static slot, after AdLoader's interstitial step, which
     * launches the intent through IntentLauncher.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        Intent intent = new Intent(this, Podcast_1604918213_a2c4450f1c_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604918213_a2c4450f1c_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Scrolls to the first row saved in this activity's private preferences, or to row 0 when none
     * was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible (-1), together with the
     * playlist's state name and current index.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1) {
                firstVisibleItem = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        String state = playlist.state.name();
                        editor.putString("playerState", state);

                        int currentSelectionIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", currentSelectionIndex);
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when a configuration change retains an instance; onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Back from stopped: when the manager last expanded, this expands again; when it last saved,
     * this loads the saved playlist if it is no older than one day.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus pmStatus = Podcast_1604918213_a2c4450f1c_PlaylistManager.readStatus(this);
            if (pmStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (pmStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }

    }

    /**
     * Saves the track info dialog, fetch and refresh state under the same keys onCreate reads. The
     * info dialog's scroll offset is read from its view only while the dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type preference, binds the audio service, starts and binds the cache
     * service, and registers the four receivers. Each step checks its own flag or field, so
     * repeated starts do not double up.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // audioBinding covers the time between bindService and the connection callback.
        if (!audioBound2 && !audioBinding) {
            audioBinding = true;
            Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    Podcast_1604918213_a2c4450f1c.this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is started as well as bound, so it stays alive after onStop unbinds.
        // release decides when it ends.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, this.getApplicationContext(), AudioCacheService.class);
            startService(intent);
            // BIND_IMPORTANT asks the system to treat the service as important to this client
            // while it is bound.
            bindService(intent, cacheConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        }
        else if (cacheServiceBound && audioCacheService != null) {
            // Initialize the cache filename for this activity
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604918213_a2c4450f1c_cache.dat");
        }

        // The receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
        // reach them. onStop unregisters each one and nulls its field, so the next onStart
        // registers it again.
        if (audioCacheReceiver == null) {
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
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604918213_a2c4450f1c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Tears down in order: saves the playlist unless the manager is already saving or expanding,
     * cancels the cache refresh, unbinds the audio service, detaches the cache from the adapter
     * before releasing and unbinding it, unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast_1604918213_a2c4450f1c_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioBound2) {
            unbindService(audioConnection);
            audioBound2 = false;
            audioBinding = false;
        }

        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        // release is called whether or not the cache service is bound, and audioCacheService may
        // be null here.
        AudioCacheService.release(this, audioCacheService);

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // Both flags drop so the next onStart starts and binds the cache service again.
            cacheServiceStarted = false;
            audioCacheService = null;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // setTrackTitle looks trackTitleView up again the next time it runs.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressRunning, so a refresh still under way is not shown again until
        // updateRefreshAction runs.
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected final String getActivityTitle() {
        String title = getString(R.string.Podcast_1604918213_a2c4450f1c_activity_title);
        return title;
    }

    /**
     * Class names come from the activity_000_classes array resource.
     */
    @Override
    public final String[] getActivityClasses() {
        String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        return classes;
    }

    @Override
    protected final String getActivityType() {
        String key = "Podcast";
        return key;
    }

    /**
     * Ads are enabled as adHelper decides for this activity, given the argument none.
     */
    @Override
    protected final boolean isAdEnabled() {
        boolean usesAds = adHelper.isEnabled(this, "none");
        return usesAds;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

}
