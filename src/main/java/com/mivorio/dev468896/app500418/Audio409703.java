/*
 * Shows one fixed playlist of tracks, drives playback through a bound AudioService and keeps each
 * track's download cache entry in line with the files on storage. onCreate builds the playlist
 * straight from resource arrays, or, when it is expandable, asks Audio409703_PlaylistManager to
 * load the saved JSON file; the manager's replies come back as local broadcasts to
 * PlaylistManagerReceiver, which adopts the new playlist and hands it to the service. onStart
 * binds the audio and cache services and registers the receivers; onStop saves, unbinds and
 * unregisters them again. Once bound, audioConnection reconciles this playlist with the service's,
 * and cacheConnection starts SyncTask to correct cache status on a worker thread. The seek bar,
 * time labels, title and play/pause buttons follow the service's broadcasts, while the row context
 * menu offers track info, ringtone/notification/alarm setting behind permission prompts, cache
 * actions and sharing.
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
 * Acts as the click listener for the transport buttons and as PlaylistAdapter2's item-click and
 * context-menu callback; refreshList passes this activity to the adapter in all three roles.
 */
public class Audio409703 extends MivorioActivity implements View.OnClickListener,
    PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Receives the audio service's local broadcasts between onStart, which registers it, and
     * onStop, which unregisters it. It only updates on-screen controls and never sends commands
     * back to the service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The service may be playing another screen's playlist; without this guard its state
            // and position would overwrite this screen's controls.
            if (!isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, so the STATE extra must carry an exact enum name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // onStop sets seekBar to null, so a Stopped broadcast arriving before
                    // refreshPlayerUi runs again looks the view up once more before resetting it
                    // to zero.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        stopTimeBlink();

                        // A "no track" title is left in place; any other title is blanked, so a
                        // stopped player shows an empty title line rather than the last track's
                        // name.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    // Preparing already shows the pause button (true), so a tap during buffering
                    // pauses instead of starting a second play request.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        stopTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        // refreshPlayerUi sets the seek bar maximum from the duration, shows the
                        // position and starts the once-per-second progress polling.
                        refreshPlayerUi();

                        updatePlayPauseButtons(true);

                        stopTimeBlink();
                        break;

                    // Paused makes the current-time label blink; every other state calls
                    // stopTimeBlink, which stops the timer and leaves the label visible.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkController != null)
                            blinkController.start();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the per-row playing/paused marks
                // follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in milliseconds, the same unit as the seek bar maximum taken
                    // from getDuration; for example 83000 sets the bar to 83000 and the label to
                    // whatever formatMilliseconds gives for 83 seconds.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);

                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A null or empty text becomes the "no track" string. While the service is
                // stopped, a non-empty text is shown only when the title currently reads "no
                // track" (or nothing was recorded yet); otherwise the title is blanked, matching
                // the Stopped branch above.
                String title = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");

                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        title = "";
                }

                setTrackTitle(title);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // A null message leaves the title untouched, so only errors that carry text are
                // shown.
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the replies to the LOAD and EXPAND requests sent to Audio409703_PlaylistManager. The
     * playlist itself does not travel in the intent; it is read back from the manager's static
     * getCurrentPlaylist slot.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, because afterwards isSamePlaylist would
                // compare the new object. True when the service holds no playlist or holds this
                // screen's previous one.
                boolean sync = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The shuffle and repeat modes are read before the swap and written onto the
                // loaded playlist, so whatever modes the file stored are replaced by the user's
                // current choice.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Audio409703_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(currentShuffleMode());
                    updateRepeatIcon(currentRepeatMode());
                    // Saving right after loading writes the file back with the modes just applied.
                    savePlaylistFile();
                    // Only a service that was idle or already on this playlist is pointed at the
                    // new object; a service busy with another playlist keeps it, and playerType is
                    // reset to 0 as on every hand-over in this class.
                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }

                    refreshPlayerUi();
                    // refreshPlayerUi stops nothing, so a paused player needs the blinking time
                    // restarted after the reload.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null)
                                blinkController.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // NOT_LOADED means the manager could not use a saved file, so the playlist is
                // rebuilt from the resource arrays instead.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as PLAYLIST_LOADED, except no save is requested here:
                // expandPlaylist already asked the manager to save after expanding.
                boolean sync = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist expandedPlaylist = Audio409703_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(currentShuffleMode());
                    updateRepeatIcon(currentRepeatMode());
                    if (sync) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // Runs even when the manager returned no playlist, so the refresh spinner never
                // stays on after an expand reply.
                hideRefreshProgress();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING hides the spinner; other statuses are ignored, and a status
                // name that is not a PlaylistStatus constant makes valueOf throw.
                String statusName = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for both ringtone-service results so they are delivered while this
     * screen is started.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // No feedback is shown for these broadcasts.
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Bound from onStart and, when not yet bound, from playTrack. The binder is a WeakBinder whose
     * reference holds the service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            // The weak reference can already be cleared, leaving audioService null; the later
            // steps check for null before using it.
            audioService = (AudioService)binder.reference.get();
            audioBound = true;

            refreshPlayerUi();

            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null)
                        blinkController.start();
                }
            }

            // Reconciles the two playlists: if the service holds a non-empty playlist with the
            // same identity, this screen adopts the service's object so both share one current
            // index and order; if the service's playlist is null or empty, this screen's playlist
            // is handed over.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A non-empty service playlist of another identity falls into neither branch and
                // is left playing untouched.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }

                // autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra and is
                // consumed once here, then reset to -1 so a rebind does not restart it;
                // pendingAutoPlay plays track 0 instead.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);

                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay) {
                    playTrack(0);

                    pendingAutoPlay = false;
                }
            }

            updateShuffleIcon(currentShuffleMode());
            updateRepeatIcon(currentRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            audioBound = false;
        }
    };

    /**
     * Bound from onStart. On connect it runs three steps in order: merge of the shared
     * "audio_cache.dat" into the service, selection of this screen's own cache file, then the
     * SyncTask pass that reads the cache for this playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            cacheService = (AudioCacheService)binder.reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409703_cache.dat");
            syncTask = new SyncTask();
            syncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // playlistHolder is dropped with the connection so no snapshot of the lost service is
            // kept.
            playlistHolder = null;
        }
    };

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and returns a Boolean, onPostExecute
     * runs on the UI thread. onStop cancels it, and both loops check isCancelled before each track
     * so a cancel stops the pass between tracks.
     */
    final class SyncTask extends AsyncTask {
        Audio409703 activity = Audio409703.this;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Becomes true whenever any cache entry's status or downloaded flag was changed, so
            // the list is redrawn only when something visible changed.
            boolean adapterNeedsRefresh = false;
            final AudioCacheService cache = activity.cacheService;
            if (activity.playlist != null && cache != null) {
                // When cache storage is not allowed no file counts as found, so every entry marked
                // downloaded is reset below; for example an entry with downloaded=true gets
                // setDownloaded(uri, false).
                boolean hasMedia = StorageUtils.isCacheAllowed();
                boolean allowDownloads = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // Decided once for the whole pass; a track change during the pass is picked up
                    // by the next sync.
                    boolean isPlayingThisPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem;
                    if (isPlayingThisPlaylist)
                        currentItem = audioService.getCurrentItem();
                    else
                        currentItem = AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);

                            // Only tracks that already have a cache entry are reconciled; tracks
                            // without one are skipped except for the current-item update below.
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // An entry flagged as downloaded keeps the flag only if its file
                                // name is non-empty and the file exists at getFilePath; otherwise
                                // the flag is cleared.
                                if (cacheItem.downloaded) {
                                    boolean foundFile = false;
                                    if (hasMedia) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String mediaFilePath = cache.getFilePath(cacheItem.fileName);
                                            File file = new File(mediaFilePath);
                                            if (file.exists())
                                                foundFile = true;
                                        }
                                    }

                                    if (!foundFile) {
                                        cache.setDownloaded(uri, false);

                                        adapterNeedsRefresh = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean foundFile = false;
                                    if (hasMedia) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String mediaFilePath = cache.getFilePath(cacheItem.fileName);
                                            File file = new File(mediaFilePath);
                                            if (file.exists())
                                                foundFile = true;
                                        }
                                    }

                                    if (foundFile)
                                        cache.setDownloaded(uri, true);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);

                                    adapterNeedsRefresh = true;
                                }

                                // Queued tracks are sent to download again when streaming is
                                // allowed, as long as the track is downloadable and not a live
                                // stream.
                                CacheItem.CacheStatus status = cacheItem.status;
                                if (allowDownloads && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                }
                                else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!isPlayingThisPlaylist || !isCurrentItem) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);

                                        adapterNeedsRefresh = true;
                                    }
                                }
                            }

                            // Runs for the current track whether or not it has a cache entry,
                            // giving it STREAMING, PLAYING or PAUSED from the service's live
                            // state; a stopped service changes nothing here.
                            if (isPlayingThisPlaylist && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming())
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);

                                    adapterNeedsRefresh = true;
                                }
                                else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);

                                    adapterNeedsRefresh = true;
                                }
                            }
                        }
                    }
                }
                else {
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean foundFile = false;
                                    if (hasMedia) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String mediaFilePath = cache.getFilePath(cacheItem.fileName);
                                            File file = new File(mediaFilePath);
                                            if (file.exists())
                                                foundFile = true;
                                        }
                                    }

                                    if (!foundFile) {
                                        cache.setDownloaded(uri, false);

                                        adapterNeedsRefresh = true;
                                    }
                                }
                                else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean foundFile = false;
                                    if (hasMedia) {
                                        if (cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String mediaFilePath = cache.getFilePath(cacheItem.fileName);
                                            File file = new File(mediaFilePath);
                                            if (file.exists())
                                                foundFile = true;
                                        }
                                    }

                                    if (foundFile)
                                        cache.setDownloaded(uri, true);
                                    else
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);

                                    adapterNeedsRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = cache;
            }
            return adapterNeedsRefresh;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean returned by doInBackground decides the redraw; a task cancelled in
            // onStop does not touch the list.
            Boolean adapterNeedsRefresh = (Boolean)result;
            if (!isCancelled() && adapterNeedsRefresh) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * The activity's playlist; after onServiceConnected or a hand-over it may be the very object
     * the service plays, so changes to its index or order reach the service too.
     */
    private Playlist playlist;
    private CacheSnapshot playlistHolder;
    private AudioService audioService;
    private AudioCacheService cacheService;
    protected RecyclerView recyclerView;

    private int barColor;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    protected LinearLayoutManager layoutManager;
    /**
     * Request code 1, 2 or 3 (ringtone, notification, alarm) kept across permission and settings
     * prompts; -1 means nothing pending.
     */
    private int pendingRequest = -1;
    /**
     * Playlist index of the track waiting to be set as a sound; -1 means none.
     */
    private int pendingTrack = -1;
    /**
     * Index to start playing once both the playlist and the service are ready; -1 means none.
     */
    private int autoPlayTrack;

    /**
     * True while the track info dialog (id 2) is up; saved in onSaveInstanceState so the dialog
     * content survives recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the description inside the info dialog, captured in onSaveInstanceState and
     * reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The running metadata lookup, cancelled from the progress dialog's cancel listener and from
     * onDestroy.
     */
    TrackInfoTask infoTask;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the options menu existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh menu item is kept; onCreateOptionsMenu removes it when false.
     */
    private boolean refreshNeeded;
    /**
     * True when the tracks come from the playlist manager (load or expand) rather than straight
     * from the resource arrays.
     */
    private boolean playlistExpandable;
    private AudioServiceReceiver audioReceiver;
    private boolean audioBound = false;
    /**
     * Set when a bind to the audio service has been asked for, so onStart and playTrack do not
     * bind twice before the connection arrives.
     */
    private boolean bindRequested = false;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private BlinkTimer blinkController;
    private boolean cacheBound;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the text last put in the title view; other code compares it with the "no track"
     * string and it is saved across recreation.
     */
    private String statusText;
    private SyncTask syncTask;
    /**
     * Asks for track 0 to start once playlist and service are ready; onCreate sets it to false.
     */
    private boolean pendingAutoPlay;
    private Runnable progressRunnable;

    int selectedIndex = -1;
    private boolean shareMenuVisible;

    /**
     * Item whose info is being fetched for the progress dialog (id 3); saved as a parcelable so
     * the lookup restarts after recreation.
     */
    AudioItem pendingItem;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * URI of the last stream whose info download failed; volatile because it is written from the
     * download callback.
     */
    volatile String lastBadHtml;
    private PlayerType playerType;
    private Toast toast;
    /**
     * Colour of the main controls, set by applyThemeColors; accentColor is the paler colour for
     * inactive shuffle and repeat icons.
     */
    private int mainColor;
    private int accentColor;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Which visibility the next blink tick applies.
     */
    private boolean blinkVisible;

    /**
     * Shared by all instances; isAdEnabled asks it whether ads are on.
     */
    private static MivorioActivity.AdHelper licenseChecker;
    static {
        licenseChecker = new MivorioActivity.AdHelper();
    }

    private final Handler uiHandler;
    private static boolean firstRun;
    private int displayRotation;

    static {
        firstRun = true;
    }

    /**
     * Fields are set to defaults here; -1 marks "none" for displayRotation and autoPlayTrack.
     */
    public Audio409703()
    {
        playerType = PlayerType.STREAM;
        toast = null;
        mainColor = -536870913;
        accentColor = -536870913;
        audioBound = false;
        bindRequested = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareMenuVisible = true;
        blinkVisible = false;
        uiHandler = new Handler();
        displayRotation = -1;
        autoPlayTrack = -1;
        // Each tick applies blinkVisible and then flips it, so the current-time label alternates
        // between shown and hidden while paused.
        blinkController = new BlinkTimer(new Runnable() {

            @Override
            public final void run() {
                if (currentTimeView != null) {
                    if (blinkVisible)
                        currentTimeView.setVisibility(View.VISIBLE);
                    else
                        currentTimeView.setVisibility(View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        // Polls the service once per second and reposts itself through seekBar.postDelayed only
        // while the service reports playing, so the chain ends by itself on pause or stop.
        progressRunnable = new Runnable() {
            @Override
            public final void run() {
                if (audioService != null && seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 from getPosition means the position is unknown, and the time is
                    // shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                }
            }
        };
    }

    /**
     * False when either side is missing, so every caller gets "not this playlist" before binding
     * or loading completes.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null telephony manager counts as telephony; only PHONE_TYPE_NONE returns false. The result
     * hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        else {
            return false;
        }
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * With the menu item present the spinner shows at once and no request is left pending; without
     * it refreshInProgress stays true so onCreateOptionsMenu can show it later.
     */
    private void showRefreshProgress() {
        boolean needToStart = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);

            needToStart = false;
        }

        refreshInProgress = needToStart;
    }

    /**
     * Clears any pending request too, so a later menu creation will not bring the spinner back.
     */
    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        refreshInProgress = false;
    }

    /**
     * Rebuilds the whole player area from the service. seekBar is looked up on every call because
     * onStop sets the cached view to null.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        // Not bound, or playing another playlist: the controls show an idle "no track" state and
        // rows are redrawn without playback marks.
        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));

            stopTimeBlink();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }

        seekBar.setEnabled(true);

        // Duration and position are only read once the service reports prepared; before that the
        // bar just sits at zero.
        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());

            // The service's text only replaces an empty or "no track" title, so a title set from a
            // broadcast is not overwritten.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);

                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            }
            else {
                seekBar.setProgress(0);

                setCurrentTimeText("0:00");
            }

            // A duration of -1 shows 0:00 instead of a formatted negative time.
            int duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTimeText(FormatUtils.formatMilliseconds(duration));
            }
            else {
                setTotalTimeText("0:00");
            }

            // Starts the one-second polling loop of progressRunnable.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressRunnable, 1000L);
        }
        else {
            seekBar.setProgress(0);
        }

        // The listener is set on every call; only user drags seek, and only when the service plays
        // this playlist, though the time label follows the drag either way.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (audioService != null) {
                        if (isPlayingThisPlaylist())
                            audioService.seekTo(progress);

                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The playlist travels through the manager's static slot, so setCurrentPlaylist must run before
     * startService.
     */
    private void savePlaylistFile() {
        // Uses the same file name as loadPlaylistFile and expandPlaylist, so save, load and expand
        // work on one JSON file.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.SAVE", null, this, Audio409703_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409703_playlist.json");

        Audio409703_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The blink may have left the label hidden, so stopping forces it visible; nothing happens
     * while the view is not yet looked up.
     */
    private void stopTimeBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the share text. Example: title "Song", album "A", artist "B", no year gives "Song (A,
     * B)"; with only a year "1999" it gives "Song (1999)". A track without a title falls back to
     * its URI, and the result is always wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String message = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                message = title;

                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    message += " (";
                    if (hasAlbum) {
                        message += album;

                        if (hasArtist)
                            message += ", " + artist;
                        if (hasYear)
                            message += ", " + year;
                    }
                    else if (hasArtist) {
                        message += artist;

                        if (hasYear)
                            message += ", " + year;
                    }
                    else if (hasYear) {
                        message += year;
                    }

                    message += ")";
                }

                // Tracks that allow it get their URI appended after a space, e.g. "Song (A, B) "
                // followed by the URI.
                String shareText = item.shouldShareUrl() ? (message.length() > 0 ? (message + " ") : message) + item.uri : message;

                message = shareText;
            }
            else {
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    message = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, message);
    }

    /**
     * The maximum age is in milliseconds; onCreate passes one day, or 0 while a track info dialog
     * is being restored, and onRestart passes one day.
     */
    private void loadPlaylistFile(long maxSavedTimeSpan) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.LOAD", null, this, Audio409703_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409703_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxSavedTimeSpan);

        startService(intent);
    }

    /**
     * May be called from a download callback, so the UI work is posted to uiHandler. infoTask and
     * pendingItem are cleared first so a saved state does not restart the finished lookup.
     */
    private void showTrackInfoDialog(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                               @Override
                               public final void run() {
                                   // The progress dialog (id 3) is removed before the info dialog
                                   // (id 2) is shown.
                                   removeDialog(3);

                                   if (result != null && result != DownloadResult.empty()) {
                                       String lineEnd = System.getProperty("line.separator");
                                       if (result.getSongTitle().length() > 0)
                                           trackInfoTitle = item.title + lineEnd + lineEnd + result.getSongTitle();
                                       else
                                           trackInfoTitle = item.title;
                                       // Online state, listener counts and bitrate from the
                                       // stream's status page, one per line joined by the platform
                                       // line separator.
                                       trackInfoShoutcast = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                               + lineEnd
                                               + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                               + lineEnd
                                               + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                               + lineEnd
                                               + getString(R.string.metadata_max_listeners, result.maxListeners)
                                               + lineEnd
                                               + getString(R.string.metadata_bitrate, result.bitrate);
                                   }
                                   else {
                                       trackInfoTitle = item.title;
                                       trackInfoShoutcast = "";
                                   }

                                   // Stream lookups give no artist, album or year, so those
                                   // sections are blanked and hidden by onPrepareDialog.
                                   trackInfoArtist = "";
                                   trackInfoAlbum = "";
                                   trackInfoYear = "";
                                   trackInfoDescription = item.description;
                                   trackInfoScrollY = 0;

                                   showingTrackInfo = true;
                                   showDialog(2);   // Show Track Info dialog

                                   isNewBadHtml(item.uri);
                               }
                           }
            );
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Playlist.prepare() runs before the comparison. When the service's playlist does
                // not match this.playlist but shares an identity with the new one, the service's
                // current track is carried over; a playlist of another identity makes the method
                // return without handing anything over.
                if (!servicePlaylist.matches((Object)playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    // The service's index is kept if the new playlist has the same item there;
                    // otherwise the item is searched for, first as an object, then by URI.
                    // Example: the service is at index 3 playing X and the new list has X at index
                    // 5, so index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes the service's playback state, so saveListScroll stores
                // the right state name.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist or its playlist matched, as well as after
            // the index carry-over.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * Applies the mode to this playlist and to the service's, reshuffling the service's only when
     * its order differs from this one's, then stores the mode under PLAYLIST_MODE where
     * savedShuffleMode reads it back; commit writes synchronously.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist localPlaylist = this.playlist;
        if (localPlaylist != null) {
            localPlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                localPlaylist.shuffle();
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (localPlaylist == null || !servicePlaylist.hasSameOrder(localPlaylist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in accentColor, SHUFFLE keeps the drawable and uses
     * mainColor; any other mode resets to the icon in accentColor and returns early.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton ib = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            int color = accentColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;

                case SHUFFLE:
                    color = mainColor;
                    break;

                default:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            ib.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service gets the mode first, then this playlist, the icon and the REPEAT_MODE preference
     * read back by savedRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        Playlist localPlaylist = this.playlist;
        if (localPlaylist != null) {
            localPlaylist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", repeatMode.name());
                e.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the repeat icon in accentColor; ONE_TRACK swaps to the repeat-one icon and
     * ALL_TRACKS keeps the repeat icon, both tinted mainColor by the filter set after the switch.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            int color = accentColor;
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;

                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = mainColor;
                    break;

                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = mainColor;
                    break;

                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the button id passed to onClick.
     */
    private void showOptionsDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    @Override
    protected final void applyColors(int topBar, int accent) {
        // A bar colour of -1 leaves the controls' background as it is; the accent is always passed
        // on to applyThemeColors.
        if (topBar != -1) {
            this.barColor = topBar;
            LinearLayout ll = (LinearLayout)findViewById(R.id.music_controls);
            if (ll != null)
                ll.setBackgroundColor(this.barColor);
        }

        applyThemeColors(accent);
    }

    /**
     * Exactly one of play and pause is visible once both views are found; "playing" counts only
     * when the service plays this playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean _isPlaying = isPlaying && this.isPlayingThisPlaylist();
        if (this.playButton == null)
            this.playButton = (ImageButton)findViewById(R.id.play);

        if (this.playButton != null) {
            if (_isPlaying)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }

        if (this.pauseButton == null)
            this.pauseButton = (ImageButton)findViewById(R.id.pause);

        if (this.pauseButton != null) {
            if (_isPlaying)
                this.pauseButton.setVisibility(View.VISIBLE);
            else
                this.pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * True when the URI differs from the last stream whose lookup failed, so a failing stream is
     * not fetched again; a null URI gives false.
     */
    private boolean isNewBadHtml(String html) {
        if (html != null) {
            if (!html.equals(lastBadHtml))
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Second stage of setting a sound, after the write-settings check: asks for storage write
     * permission, explaining first when the platform says a rationale should be shown. Code and
     * track are stored in the pending fields for the asynchronous answer.
     */
    private void setRingtoneWhenPermitted(int requestCode, int requestId) {
        pendingRequest = requestCode;
        pendingTrack = requestId;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showOptionsDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    // pendingRequest is used as the permission request code, so
                                    // onRequestPermissionsResult receives 1, 2 or 3 and knows
                                    // which sound type to set.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User clicked OK button
                                        ActivityCompat.requestPermissions(
                                                Audio409703.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequest
                                        );
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // User cancelled the dialog
                                        pendingRequest = -1;
                                        pendingTrack = -1;
                                        break;

                                    default:
                                        // User cancelled the dialog
                                        pendingRequest = -1;
                                        pendingTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // User cancelled the dialog
                                pendingRequest = -1;
                                pendingTrack = -1;
                            }
                        }
                );
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);

                // Permission request result will be received by onRequestPermissionsResult()
            }
        }
        else {
            // Permission has already been granted

            switch (requestCode) {
                // Request codes map to sound types: 1 ringtone, 2 notification, 3 alarm; any other
                // code does nothing.
                case 1:
                    setAsSound(requestId, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsSound(requestId, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsSound(requestId, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            // Cleared after the direct path so a later settings or permission result cannot repeat
            // the request.
            pendingRequest = -1;
            pendingTrack = -1;
        }

        return;
    }

    /**
     * One Toast is reused and only its text replaced, so quick successive messages replace each
     * other instead of queuing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Opens the system screen for modifying system settings for this package with request code 50;
     * onActivityResult picks up the pending code and track when the user comes back.
     */
    private void requestWriteSettingsThenSet(int requestCode, int requestId) {
        pendingRequest = requestCode;
        pendingTrack = requestId;

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // User clicked Settings button
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // User cancelled the dialog
                        pendingRequest = -1;
                        pendingTrack = -1;
                        break;

                    default:
                        pendingRequest = -1;
                        pendingTrack = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // User cancelled the dialog
                pendingRequest = -1;
                pendingTrack = -1;
            }
        };
        showOptionsDialog(getString(R.string.write_settings_permission_request), buttonListener, cancelListener);
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * for ringtones a phone; the first failure shows a toast and returns. SetRingtoneService then
     * gets the item, its folder and the RingtoneManager type.
     */
    private void setAsSound(int trackId, int soundType) {
        if (!isStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(trackId)) {
            item = playlist.getItem(trackId);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(
                    this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);

        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);

        startService(intent);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * statusText is recorded even when the view cannot be found, because other code compares it
     * and onSaveInstanceState saves it.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * An accent of -1 takes mainColor from the toolbar theme's text colour when the theme
     * attribute resolves; a toolbar theme also derives accentColor from mainColor, otherwise
     * accentColor equals mainColor.
     */
    private void applyThemeColors(int accent) {
        if (accent == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.mainColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        }
        else {
            this.mainColor = accent;
        }

        this.accentColor = this.mainColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
            this.accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.mainColor);

        ImageView ibPlay = (ImageView)findViewById(R.id.play);
        if (ibPlay != null)
            ibPlay.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_IN);

        ImageView ibPause = (ImageView)findViewById(R.id.pause);
        if (ibPause != null)
            ibPause.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_IN);

        TextView tvTitle = (TextView)findViewById(R.id.track_title);
        if (tvTitle != null)
            tvTitle.setTextColor(this.mainColor);

        TextView tvCurrentPosition = (TextView)findViewById(R.id.time_current);
        if (tvCurrentPosition != null)
            tvCurrentPosition.setTextColor(this.mainColor);

        ImageView ibPrev = (ImageView)findViewById(R.id.prev);
        if (ibPrev != null)
            ibPrev.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_IN);

        ImageView ibNext = (ImageView)findViewById(R.id.next);
        if (ibNext != null)
            ibNext.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_IN);

        ImageView ibShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (ibShuffle != null)
            ibShuffle.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

        ImageView ibRepeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (ibRepeat != null)
            ibRepeat.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

        TextView tvTotalDuration = (TextView)findViewById(R.id.time_total);
        if (tvTotalDuration != null)
            tvTotalDuration.setTextColor(this.mainColor);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
        // The menu item id carries the track index and the group id picks the action;
        // onContextItemSelected decodes both.
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
                menu.setHeaderTitle(item.title);

                menu.add(
                        6, // groupId
                        itemIndex,   // itemId
                        0, // order
                        R.string.audio_context_menu_track_info
                );
            }
            else {
                // A null item still gets the sound and share entries, under a generic header.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a phone as well as being enabled, matching the check in
            // setAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(
                        1, // groupId
                        itemIndex,   // itemId
                        0, // order
                        R.string.audio_context_menu_ringtone
                );
            }
            if (notificationEnabled) {
                menu.add(
                        2,    // groupId
                        itemIndex,   // itemId
                        0, // order
                        R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmEnabled) {
                menu.add(
                        3,   // groupId
                        itemIndex,   // itemId
                        0, // order
                        R.string.audio_context_menu_alarm_sound
                );
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, itemIndex, item, cacheService, 11, 12, 13, 19);
            }
            if (shareEnabled) {
                menu.add(
                        4,   // groupId
                        itemIndex,   // itemId
                        0, // order
                        R.string.audio_context_menu_share
                );
            }
        }
    }

    /**
     * The current index is set before the checks below, so even a failed start moves the
     * selection. The item comes from the adapter, which must be a PlaylistAdapter2.
     */
    private void playTrack(int trackId) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackId);
        }

        // The item is taken from the adapter, so nothing starts until refreshList has installed
        // one.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackId) : null;
        if (item == null || audioService == null)
            return;

        // Playlist, player type and auto-play are set on the service object before the play intent
        // is sent, so the service plays this playlist.
        audioService.setPlaylist(playlist);
        audioService.playerType = 0;
        audioService.setAutoPlay(false);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

        // The service starts at this index rather than its own current one.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackId);

        startService(intent);

        // Forces setTrackTitle to look the title view up again.
        trackTitleView = null;

        // Binding with the play intent creates the connection if onStart's bind has not completed;
        // once bound the UI is refreshed at once.
        if (!audioBound) {
            bindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshPlayerUi();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int ringtoneType) {
        int resId;
        String ringtoneName;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        ringtoneName = getString(resId);
        return ringtoneName;
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String eventName() {
        String name = "Audio";
        String lowerName = name.toLowerCase();
        return lowerName + "_event";
    }

    @Override
    public final void onItemClick(int index) {
        // A negative index, such as a row without a position, is ignored.
        if (index < 0)
            return;

        playTrack(index);

        eventName();
        getString(R.string.Audio409703_activity_title);
    }

    /**
     * Sends an empty playlist descriptor (id, source, modes, activity class) through the manager's
     * static slot, set before startService, and passes the four resource arrays the manager builds
     * the tracks from. The manager saves after expanding and replies with PLAYLIST_EXPANDED or
     * ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio409703_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);

        pe.id = "Audio409703/playlist_90";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = currentShuffleMode();
        pe.repeatMode = currentRepeatMode();
        pe.activityClassName = getClass().getName();

        Audio409703_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409703_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409703_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409703_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409703_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409703_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshProgress();
    }

    /**
     * Creates the adapter the first time and only swaps its playlist afterwards, then restores the
     * scroll position and runs any auto-play request.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter = new PlaylistAdapter2(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audio409703
            );
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play only starts when the service is stopped, or paused on another
                // playlist; a service busy with this playlist is left alone.
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                    playTrack(autoPlayTrack);
                // The requested index is used up even when the service was busy, so it never fires
                // later.
                autoPlayTrack = -1;
            }
            else {
                if (!pendingAutoPlay)
                    return;

                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                    playTrack(0);
            }

            // Reached after either branch with a service present, so pendingAutoPlay is spent here
            // as well.
            pendingAutoPlay = false;
        }
    }

    /**
     * Shared preferences file holding the shuffle and repeat modes, separate from the
     * activity-private file used for the list scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.RepeatMode currentRepeatMode() {
        // savedRepeatMode defaults to OFF whenever preferences exist, so the playlist and service
        // fallbacks apply only when getPrefs returns null.
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null)
                repeatMode = this.playlist.repeatMode;
            else if (this.audioService != null)
                repeatMode = this.audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode currentShuffleMode() {
        // Same order as currentRepeatMode: the stored preference, defaulting to SEQUENTIAL, wins
        // over the playlist and the service.
        Playlist.ShuffleMode shuffleMode = savedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null)
                shuffleMode = this.playlist.shuffleMode;
            else if (this.audioService != null)
                shuffleMode = this.audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getPrefs();
        // valueOf throws if the stored text is not a RepeatMode constant.
        if (prefs != null)
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return repeatMode;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null)
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        return shuffleMode;
    }

    /**
     * Scrolls to the first fully visible row saved by saveListScroll, or to row 0 when none was
     * saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * NO_POSITION (nothing fully visible) is stored as 0; the playlist's state name and current
     * index are written alongside.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
                index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor e = prefs.edit();

                if (e != null) {
                    e.putInt("listIndex", index);
                    if (playlist != null) {
                        e.putString("playerState", playlist.state.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    /**
     * Runtime write-settings permission exists from Android M on; older versions always allow it.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409703_activity_title);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    /**
     * The key "none" is passed to the shared checker.
     */
    @Override
    protected final boolean isAdEnabled() {
        return licenseChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409703_activity_title);

        // The music controls stub is inflated with NO_ID so the inflated layout keeps its own id;
        // if nothing is inflated the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
                stub.setVisibility(View.GONE);
        }

        if (this.playButton == null)
            this.playButton = (ImageButton)findViewById(R.id.play);
        if (this.playButton != null)
            this.playButton.setOnClickListener(this);

        if (this.pauseButton == null)
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        if (this.pauseButton != null)
            this.pauseButton.setOnClickListener(this);

        ImageButton ibPrev = (ImageButton)findViewById(R.id.prev);
        if (ibPrev != null)
            ibPrev.setOnClickListener(this);

        ImageButton ibNext = (ImageButton)findViewById(R.id.next);
        if (ibNext != null)
            ibNext.setOnClickListener(this);

        ImageButton ibShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (ibShuffle != null)
            ibShuffle.setOnClickListener(this);

        ImageButton ibRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
        if (ibRepeat != null)
            ibRepeat.setOnClickListener(this);

        // The layout must contain R.id.recycler; the following calls assume it does.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean restoringTrackInfo;
        // Restores the dialog and refresh state saved by onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingItem means the info progress dialog was open, which also counts as
            // restoring track info.
            if (pendingItem != null)
                restoringTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        // The launching intent is read only on a fresh start, so a recreated screen does not
        // auto-play again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // When the manager is idle, an expandable playlist is loaded from the saved file, and any
        // other playlist is built straight from the resource arrays and shown.
        if (!Audio409703_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409703_track_types, R.array.Audio409703_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A saved file may be at most one day old (24 × 60 × 60 × 1000 = 86,400,000 ms); 0
                // is passed while a track info dialog is being restored.
                loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo ? 24L * 60L * 60L * 1000L : 0L);
            }
            else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409703/playlist_90";
                Playlist.PlaylistExpander loaded = builder.addTracks(
                        this,
                        R.array.Audio409703_track_files,
                        R.array.Audio409703_track_titles,
                        R.array.Audio409703_track_descriptions,
                        R.array.Audio409703_track_types
                );
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = currentShuffleMode();
                loaded.repeatMode = currentRepeatMode();
                loaded.activityClassName = getClass().getName();
                playlist = loaded.build();
                refreshList();
            }
        }
        else {
            // The manager is already loading or expanding and will answer via broadcast;
            // expandability is recomputed only on a fresh start because otherwise it came from the
            // bundle.
            if (savedInstanceState == null)
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio409703_track_types, R.array.Audio409703_track_files);

            // An expand in progress gets its spinner back.
            if (Audio409703_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Records the rotation at creation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        applyThemeColors(-1);
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Plays the playlist's current index, or 0 without a playlist.
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);

                eventName();
                getString(R.string.Audio409703_activity_title);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev) {
            // While the service plays this playlist, previous and next go to the service;
            // otherwise only the local index moves and the rows are redrawn.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, each step with a toast.
            switch (currentRepeatMode()) {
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

    @Override
    public void onDestroy() {
        // A running metadata lookup is cancelled so its callback does not touch a destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (blinkController != null)
            blinkController.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause, so restoreListScroll finds it after any
        // return.
        saveListScroll();
        retainingConfig = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 come from setRingtoneWhenPermitted; the track is taken from
        // pendingTrack because the permission result carries only the code.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared whatever the outcome, so a later result cannot reuse the old track.
        pendingRequest = -1;
        pendingTrack = -1;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AudioItem ai = null;
        Intent serviceIntent = null;
        boolean logSelection = false;
        // The item id is the track index set in onCreateItemContextMenu; -1 marks items from other
        // menus.
        int trackId = item.getItemId();

        if (trackId == -1)
            return super.onContextItemSelected(item);

        int categoryId = item.getGroupId();

        switch (categoryId) {
            // Groups 6, 1 to 4 and the cache groups 11, 12, 13 and 19 come from
            // onCreateItemContextMenu. Groups 14 to 18 are handled under default and are not
            // created by that method.
            case 6:
                // Track info
                if (this.playlist != null) {
                    ai = this.playlist.getItem(trackId);
                    if (ai != null) {
                        pendingItem = ai;
                        // The info lookup itself starts in onPrepareDialog for dialog 3, which
                        // reads pendingItem.
                        showDialog(3);
                    }
                }
                break;

            case 1:
                // Set as Ringtone
                if (ringtoneEnabled) {
                    // Write-settings access is checked first; only then does
                    // setRingtoneWhenPermitted check storage permission.
                    if (canWriteSettings()) {
                        setRingtoneWhenPermitted(1, trackId);
                    }
                    else {
                        requestWriteSettingsThenSet(1, trackId);
                    }
                }
                break;

            case 2:
                // Set as Notification
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWhenPermitted(2, trackId);
                    }
                    else {
                        requestWriteSettingsThenSet(2, trackId);
                    }
                }
                break;

            case 3:
                // Set as Alarm
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWhenPermitted(3, trackId);
                    }
                    else {
                        requestWriteSettingsThenSet(3, trackId);
                    }
                }
                break;

            case 4:
                // Share
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(trackId);
                        if (currentItem != null) {
                            String message = describeTrack(currentItem);
                            // An empty description falls back to the listening_to text with the
                            // activity title.
                            if (message.length() == 0)
                                message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        this.startActivity(intent);
                }
                break;


            default:
                // The cache and playback groups are matched in a nested switch; unknown groups go
                // to the superclass.
                switch (categoryId) {
                    case 14:
                    case 15:
                        playTrack(trackId);
                        logSelection = true;
                        break;

                    case 11:
                        if (playlist != null) {
                            ai = playlist.getItem(trackId);
                            if (ai != null) {
                                if (ai.isDownloadable() && !ai.type.isLiveStream()) {
                                    // Each PendingIntent gets its own code from
                                    // RequestCodes.next(); PendingIntents with equal intents and
                                    // the same code would be merged into one.
                                    int requestId = RequestCodes.next();
                                    Playlist pl = playlist;
                                    String title = ai.title;
                                    // Play intent fired after the download: track index, player
                                    // type 0, playlist id and manager prefix, plus a PendingIntent
                                    // that reloads the saved playlist file, so the service can
                                    // find the playlist after this activity is gone.
                                    Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                            this, AudioService.class);

                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackId);
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                                    if (pl != null)
                                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", pl.id);
                                    playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409703_PlaylistManager.getActionPrefix());
                                    if (title != null && !title.isEmpty())
                                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);

                                    Intent loadIntent = Audio409703_PlaylistManager.createLoadIntent(
                                            this,
                                            "Audio409703_playlist.json"
                                    );
                                    playIntent.putExtra(
                                            "com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0)
                                    );

                                    PendingIntent autoplayIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                                    if (autoplayIntent != null) {
                                        // The download goes to the bound cache service directly,
                                        // or through a start intent when it is not bound, carrying
                                        // the same auto-play PendingIntent.
                                        if (cacheService != null) {
                                            cacheService.download(ai.uri, false, true, autoplayIntent);
                                        }
                                        else {
                                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoplayIntent);

                                            startService(cacheIntent);
                                        }
                                        logSelection = true;
                                    }
                                    else {
                                        Toast.makeText(
                                                this,
                                                R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                            }
                        }
                        break;

                    case 12:
                        if (playlist != null) {
                            ai = playlist.getItem(trackId);
                            if (ai != null) {
                                if (ai.isDownloadable() && !ai.type.isLiveStream()) {
                                    Intent cacheIntent = null;

                                    // Plain download without auto-play, by the same two routes as
                                    // group 11.
                                    if (cacheService == null) {
                                        cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);
                                        cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                    }
                                    else {
                                        cacheService.download(ai.uri, false);
                                    }

                                    if (cacheIntent != null) {
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                        break;

                    case 13:
                        if (playlist != null) {
                            // Cancelling needs the bound service; without it nothing is done.
                            if (cacheService != null) {
                                ai = playlist.getItem(trackId);
                                if (ai != null) {
                                    cacheService.cancelDownload(ai.uri);
                                }
                            }
                        }
                        break;

                    case 19:
                        if (playlist != null) {
                            ai = playlist.getItem(trackId);
                            if (ai != null) {
                                if (cacheService == null) {
                                    Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", ai.uri);

                                    startService(cacheIntent);
                                }
                                else {
                                    cacheService.delete(ai.uri);
                                }
                            }
                        }
                        break;

                    case 16:
                        // Pause and stop apply only when the service is on this playlist and the
                        // chosen row is its current track; the intent is sent after the switch.
                        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackId)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);

                            serviceIntent = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            );
                        }
                        break;

                    case 17:
                        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackId)) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);

                            serviceIntent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            );
                        }
                        break;

                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean changedPlaylist = false;
                            // Rewind: the current track seeks to 0 in the service; in both cases
                            // the cached resume position is set to 0, and rows are redrawn only if
                            // something changed.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackId)) {
                                audioService.playerType = 0;
                                audioService.setAutoPlay(false);

                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setPosition(playlist.getUri(trackId), 0);
                                }

                                changedPlaylist = true;
                            } else if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(trackId), 0);

                                changedPlaylist = true;
                            }

                            if (changedPlaylist) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    default:
                        return super.onContextItemSelected(item);
                }
                break;
        }

        if (serviceIntent != null) {
            startService(serviceIntent);
        }

        if (logSelection) {
            eventName();
            getString(R.string.Audio409703_activity_title);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is always shown as an action with its icon when visible, otherwise
        // removed.
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists; a spinner requested earlier is
        // shown now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress)
                showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String message = "";

        boolean isConsumed = false;
        // Handled items return true; shuffle choices leave isConsumed false, so the superclass
        // also sees them.
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListScroll();
                expandPlaylist();

                eventName();
                getString(R.string.Audio409703_activity_title);

                isConsumed = true;
                break;

            case R.id.share:
                // Send audio recommendations, etc.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.shouldShareUrl()) {
                            if (message.length() > 0)
                                message += " ";
                            message += currentItem.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    message = describeTrack(currentItem);
                }

                if (message.length() == 0)
                    message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);

                isConsumed = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isConsumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isConsumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isConsumed = true;
                }
                break;

            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                isConsumed = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isConsumed = true;
                break;

            default:
                break;
        }

        return (isConsumed) ? isConsumed : super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retval;
        switch (id) {
            case 2: // Show info
                LayoutInflater mInflater = LayoutInflater.from(this);
                trackInfoView = mInflater.inflate(R.layout.audio_track_info, null);
                retval = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Cancelling stops the lookup and removes the dialog so it is
                                // rebuilt, not reused, next time.
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingItem = null;
                                    removeDialog(3);
                                }
                            }
                        }
                );
                retval = progressDialog;
                break;

            default:
                retval = super.onCreateDialog(id);
                break;
        }
        return retval;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Fills dialog 2 from the trackInfo fields. Each section has a heading, a separator
            // line and a text view, shown only when its text is non-empty.
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(
                                trackInfoTitle != null && trackInfoTitle.length() > 0
                                        ? trackInfoTitle
                                        : getString(R.string.track_has_no_title)
                        );
                    }

                    int line1ResId = R.id.artist_heading;
                    int line2ResId = R.id.artist_line;
                    int line3ResId = R.id.artist_text;
                    View line1 = trackInfoView.findViewById(line1ResId);
                    View line2 = trackInfoView.findViewById(line2ResId);
                    TextView tv3 = (TextView)trackInfoView.findViewById(line3ResId);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (line1 != null)
                            line1.setVisibility(View.VISIBLE);

                        if (line2 != null)
                            line2.setVisibility(View.VISIBLE);

                        if (tv3 != null) {
                            tv3.setText(trackInfoArtist);
                            tv3.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (line1 != null)
                            line1.setVisibility(View.GONE);

                        if (line2 != null)
                            line2.setVisibility(View.GONE);

                        if (tv3 != null) {
                            tv3.setVisibility(View.GONE);
                        }
                    }

                    line1ResId = R.id.album_heading;
                    line2ResId = R.id.album_line;
                    line3ResId = R.id.album_text;
                    line1 = trackInfoView.findViewById(line1ResId);
                    line2 = trackInfoView.findViewById(line2ResId);
                    tv3 = (TextView)trackInfoView.findViewById(line3ResId);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (line1 != null)
                            line1.setVisibility(View.VISIBLE);

                        if (line2 != null)
                            line2.setVisibility(View.VISIBLE);

                        if (tv3 != null) {
                            tv3.setText(trackInfoAlbum);
                            tv3.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (line1 != null)
                            line1.setVisibility(View.GONE);

                        if (line2 != null)
                            line2.setVisibility(View.GONE);

                        if (tv3 != null) {
                            tv3.setVisibility(View.GONE);
                        }
                    }

                    line1ResId = R.id.year_heading;
                    line2ResId = R.id.year_line;
                    line3ResId = R.id.year_text;
                    line1 = trackInfoView.findViewById(line1ResId);
                    line2 = trackInfoView.findViewById(line2ResId);
                    tv3 = (TextView)trackInfoView.findViewById(line3ResId);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (line1 != null)
                            line1.setVisibility(View.VISIBLE);

                        if (line2 != null)
                            line2.setVisibility(View.VISIBLE);

                        if (tv3 != null) {
                            tv3.setText(trackInfoYear);
                            tv3.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (line1 != null)
                            line1.setVisibility(View.GONE);

                        if (line2 != null)
                            line2.setVisibility(View.GONE);

                        if (tv3 != null) {
                            tv3.setVisibility(View.GONE);
                        }
                    }

                    line1ResId = R.id.shoutcast_heading;
                    line2ResId = R.id.shoutcast_line;
                    line3ResId = R.id.shoutcast_text;
                    line1 = trackInfoView.findViewById(line1ResId);
                    line2 = trackInfoView.findViewById(line2ResId);
                    tv3 = (TextView)trackInfoView.findViewById(line3ResId);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (line1 != null)
                            line1.setVisibility(View.VISIBLE);

                        if (line2 != null)
                            line2.setVisibility(View.VISIBLE);

                        if (tv3 != null) {
                            tv3.setText(trackInfoShoutcast);
                            tv3.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (line1 != null)
                            line1.setVisibility(View.GONE);

                        if (line2 != null)
                            line2.setVisibility(View.GONE);

                        if (tv3 != null) {
                            tv3.setVisibility(View.GONE);
                        }
                    }

                    line1ResId = R.id.description_heading;
                    line2ResId = R.id.description_line;
                    line3ResId = R.id.description_text;
                    line1 = trackInfoView.findViewById(line1ResId);
                    line2 = trackInfoView.findViewById(line2ResId);
                    tv3 = (TextView)trackInfoView.findViewById(line3ResId);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (line1 != null)
                            line1.setVisibility(View.VISIBLE);

                        if (line2 != null)
                            line2.setVisibility(View.VISIBLE);

                        if (tv3 != null) {
                            tv3.setText(trackInfoDescription);
                            tv3.setVisibility(View.VISIBLE);

                            // Posted so the scroll applies after the text is laid out; scrolling
                            // before layout would have no content to move.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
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
                        if (line1 != null)
                            line1.setVisibility(View.GONE);

                        if (line2 != null)
                            line2.setVisibility(View.GONE);

                        if (tv3 != null) {
                            tv3.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3: { // Getting track info
                // Dialog 3 starts the lookup: live streams fetch their status page, other tracks
                // read embedded metadata; the result arrives through a callback that shows dialog
                // 2.
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A stream whose last lookup failed is not fetched again; the dialog opens
                        // at once with an empty result.
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;

                            Downloader task = new Downloader(new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadError(String streamUri, int code) {
                                    // Remembers the stream that failed so it is not checked
                                    // again. onDownloadComplete follows with the empty result.
                                    if (lastBadHtml == null || !lastBadHtml.equals(item.uri))
                                        lastBadHtml = item.uri;
                                }

                                @Override
                                public void onDownloadComplete(DownloadResult info) {
                                    // showTrackInfoDialog posts to the UI thread, so the callback
                                    // thread does not matter.
                                    showTrackInfoDialog(item, info);
                                }
                            });
                            infoTask = task;
                            task.execute(item.uri);
                        }
                        else {
                            showTrackInfoDialog(item, DownloadResult.empty());
                        }
                    }
                    else {
                        pendingItem = item;
                        MetadataListener ml = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(3);

                                trackInfoTitle = result.title;
                                trackInfoAlbum = result.album;
                                trackInfoArtist = result.artist;
                                trackInfoYear = result.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;

                                showingTrackInfo = true;
                                showDialog(2);   // Show Track Info dialog
                            }
                        };
                        // Asset tracks are opened by file descriptor, with the playlist folder
                        // prefixed when set, e.g. folder "music" and "a.mp3" give "music/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(ml);
                            infoTask = task;
                            try {
                                String from = item.uri;

                                String path = playlist != null ? playlist.folder : null;
                                if (path != null && !"".equals(path))
                                    from = path + "/" + from;

                                task.execute(
                                        getAssets().openFd(from)
                                );
                            } catch (IOException e) {
                                // If the asset cannot be opened the dialog still appears, with the
                                // item's title and description only.
                                e.printStackTrace();

                                infoTask = null;
                                pendingItem = null;

                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showTrackInfoDialog(item, DownloadResult.empty());
                                        }
                                    }
                                    );
                                }
                            }
                        }
                        else {
                            MetadataLoadTask task = new MetadataLoadTask(ml);
                            infoTask = task;
                            task.execute(item.uri);
                        }
                    }
                }
                else {  // Nothing to look up, so close the progress dialog
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                            }
                        }
                        );
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the radio item for the current shuffle mode: off for SEQUENTIAL, on for anything
        // else.
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleModeGroup = shuffleModeMenuItem.getSubMenu();
            if (shuffleModeGroup != null) {
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                int modeId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem radioButtonItem = shuffleModeGroup.findItem(modeId);
                if (radioButtonItem != null)
                    radioButtonItem.setChecked(true);
            }
        }

        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatModeGroup = repeatModeMenuItem.getSubMenu();
            if (repeatModeGroup != null) {
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                // Repeat defaults to the off item; ONE_TRACK and ALL_TRACKS select their own
                // items.
                int modeId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem radioButtonItem = repeatModeGroup.findItem(modeId);
                if (radioButtonItem != null)
                    radioButtonItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return, the manager's saved status decides: EXPANDED expands again, SAVED reloads a
        // file no older than one day, any other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409703_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylistFile(24L * 60L * 60L * 1000L);  // No older than one day
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that a configuration change is retaining state; onPause clears it.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match those read in onCreate; the info dialog's scroll is read from the
        // live view only while it is shown.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    this.trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen opened by requestWriteSettingsThenSet; if access is
        // now granted the pending sound request moves on to the storage permission check.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequest != -1 && pendingTrack != -1)
                    setRingtoneWhenPermitted(pendingRequest, pendingTrack);
            }
            else {
                pendingRequest = -1;
                pendingTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Player type is reloaded from preferences each time the screen starts.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first connection is still pending.
        if (!audioBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop resets the fields,
        // so repeated starts do not register twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null)
                this.broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null)
                this.broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409703.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null)
                this.broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Shows the idle state until the audio service connects and refreshes again.
        refreshPlayerUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio409703_PlaylistManager.isSavingOrExpanding(this))
                savePlaylistFile();
        }

        if (syncTask != null) {
            // The sync pass is cancelled because the cache service it uses is about to be unbound.
            syncTask.cancel(true);
            syncTask = null;
        }

        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            // Both flags are reset so the next onStart binds again.
            bindRequested = false;
        }

        if (cacheBound) {
            // The cache service is released before unbinding, then the reference is dropped.
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next refreshPlayerUi and setTrackTitle look them up
        // again.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any pending spinner request.
        hideRefreshProgress();
    }
}
