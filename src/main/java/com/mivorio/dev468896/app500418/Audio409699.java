/*
 * Runs one screen that lists a fixed set of audio tracks, plays them through a bound AudioService
 * and keeps their download records in a bound AudioCacheService. The list is either built at once
 * from four resource arrays or obtained from Audio409699_PlaylistManager, which answers each load,
 * expand and save request with a local broadcast that PlaylistManagerReceiver turns into a new
 * list. onStart binds both services and registers the receivers, and onStop undoes all of it in
 * reverse, so every service callback and broadcast lands between those two calls. Playback
 * broadcasts move the seek bar, times and title only while the service holds this screen's list,
 * the test made by isPlayingCurrent. Shuffle and repeat modes are written to shared preferences
 * and read back before any other source. Row context menus set a track as ringtone, notification
 * or alarm after permission checks, share it, fetch its info into a dialog, or drive its cache
 * entry.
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
 * The activity is its own click listener for the control buttons and the adapter's row click and
 * row context-menu listener. Receivers, service connections, background tasks and UI methods all
 * share the fields below, so each of them checks for null before use.
 */
public class Audio409699 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /* Broadcast receivers: */

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles the audio service's local broadcasts. Every broadcast is dropped unless the
         * service currently holds this screen's playlist, so playback started from another screen
         * never moves this seek bar, title or buttons.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrent()) {
                return;
            }
            // For a state change, each state sets which of play and pause is visible and whether
            // the elapsed time blinks. After any state the whole list is redrawn, so the row
            // markers follow the new state too.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that matches no constant
                // and NullPointerException when the extra is missing, so the service must always
                // send a valid state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing: a new track is loading, so its title is taken from the service
                    // and the seek bar and elapsed time go back to 0.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Stopped: progress resets and the title is cleared, except when the label
                    // already shows the no-track text, which is kept.
                    case Stopped: {
                        resetProgress();
                        updatePlayButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing: updateControls reads duration and position from the service and
                    // starts the one-second progress poll.
                    case Playing: {
                        updateControls();
                        updatePlayButtons(true);
                        stopBlink();
                        break;
                    }
                    // Paused: the play button returns and the elapsed time begins to blink until
                    // another state calls stopBlink.
                    case Paused: {
                        updatePlayButtons(false);
                        startBlink();
                        break;
                    }
                    default:
                        break;
                }
                // recyclerView is set in onCreate, which always runs before onStart registers this
                // receiver, so it is not checked for null here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (status != null) {
                    setTrackTitle(status);
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts and
     * unregistered in onStop together with the other receivers.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ringtone results need no UI update here.
        }
    }

    /**
     * Reacts to the playlist manager's broadcasts. LOADED and EXPANDED both adopt the manager's
     * current playlist and redraw; only LOADED saves it back and may restart blinking. NOT_LOADED
     * falls back to expanding the list from resources, and only an expanding error ends the
     * progress indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before playlist is replaced, so it compares the old list with the
                // service's list. A service with no list at all counts as playing this list, so it
                // is handed the new one.
                boolean playingCurrent = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap, so the incoming list takes the modes in
                // effect now instead of whatever it carried when saved. Saved preferences come
                // first in currentRepeatMode and currentShuffleMode.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Audio409699_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Here playlist and newPlaylist are the same object. updateServicePlaylist
                    // returns without handing it over when the service holds a different list.
                    updateServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    savePlaylist();
                    // Repeats the hand-over unconditionally when the old list was the playing one,
                    // so the service plays the fresh object even when updateServicePlaylist
                    // returned early.
                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        // playerType goes back to 0 (an Audio list) whenever this screen hands the
                        // service a playlist.
                        audioService.playerType = 0;
                    }
                    updateControls();
                    // updateControls does not start blinking, so a service paused on this list
                    // resumes the blinking elapsed time here.
                    if (audioService != null && isPlayingCurrent()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The manager could not supply a saved list, so the list is rebuilt from the
                // resource arrays. That answer comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as PLAYLIST_LOADED, but the list is not saved from here, because
                // expandPlaylist already asks the manager to save after expanding.
                boolean playingCurrent = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Audio409699_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // The progress indicator stops even when the manager had no current playlist to
                // return.
                stopProgress();
            } else if ("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed with valueOf, which throws for an unknown name. Only
                // ERROR_EXPANDING ends the progress indicator; any other status leaves it running.
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /* Caching playlist files: */

    final class PlaylistCacheTask extends AsyncTask {

        /**
         * Set by cacheConnection just before execute. doInBackground reads the activity's
         * playlist, services and helpers from the background thread through this reference.
         */
        Audio409699 activity;

        /**
         * Walks the screen's list and brings each track's cache record into line with the files on
         * storage and with the audio service's live state. It returns true when any record
         * changed, and onPostExecute then redraws the list.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean rc = false;
            final AudioCacheService cache = activity.audioCacheService;
            if (activity.playlist != null && cache != null) {
                // Read once for the whole pass. When storage is unavailable every file counts as
                // missing, so records marked downloaded are flagged as not downloaded.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean allowDownloads = StorageUtils.isStreamAllowed();
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // playing tells whether the service holds this list. When it does not,
                    // currentItem is the placeholder from AudioItem.empty(), and the live-status
                    // step at the end of the loop is skipped by its playing test.
                    boolean playing = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = playing ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // isCancelled is checked on each pass, so cancel(true) from onStop ends the
                    // walk between tracks.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Only tracks that already have a cache record are reconciled. The
                            // live-status step below runs for every track, with or without a
                            // record.
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // A record flagged as downloaded whose file is gone loses the
                                // flag. For example, a file deleted outside the app reads as not
                                // downloaded on the next start.
                                if (cacheItem.downloaded) {
                                    boolean exists = storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!exists) {
                                        cache.setDownloaded(uri, false);
                                        rc = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean exists = storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    rc = true;
                                }
                                // A queued download resumes only when streaming is allowed and the
                                // track is downloadable and not a live stream; live streams have
                                // no file to cache.
                                CacheItem.CacheStatus status = cacheItem.status;
                                if (allowDownloads && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if (status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) {
                                    if (!playing || !isCurrent) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        rc = true;
                                    }
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING from the
                            // service's live state, or PAUSED. A stopped service leaves the record
                            // as it is.
                            if (playing && isCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    rc = true;
                                } else if (audioService.isPaused()) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    rc = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a connected audio service only the file-existence repair runs, and
                    // play statuses stay untouched because there is no live state to compare them
                    // with.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean exists = storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (!exists) {
                                        cache.setDownloaded(uri, false);
                                        rc = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean exists = storageAvailable && activity.isCachedFileAvailable(cache, cacheItem.fileName);
                                    if (exists) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    rc = true;
                                }
                            }
                        }
                    }
                }
            }
            // Autoboxed to Boolean. onPostExecute casts it back, and doInBackground has no other
            // return path.
            return rc;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object rc) {
            // A cancelled task never redraws. The activity may be in onStop by then, and this
            // check keeps onPostExecute from touching its views.
            if (!isCancelled() && ((Boolean) rc).booleanValue()) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /* Alarm for timer updates and blinking the play indicator: */

    private static boolean blinkEnabled = true;
    /**
     * Phase of the blink. The runnable shows the label when this is true and hides it when false,
     * then flips it, so the label alternates on each timer tick.
     */
    private boolean blinkOn = false;

    /**
     * Each BlinkTimer tick toggles the elapsed-time label. When the label has not been looked up
     * yet the phase does not flip, so the first visible tick always starts from the same phase.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Stops the timer and forces the label visible, so a stop during the hidden phase never leaves
     * the time invisible. It does nothing before the label has been looked up once.
     */
    private void stopBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the timer. The Paused state, onServiceConnected and the playlist receiver start it,
     * and every other playback state stops it.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread. Track-info
     * callbacks use it to move dialog work onto that thread.
     */
    private final Handler handler = new Handler();

    /* Misc. members: */

    int selectedIndex = -1;

    /**
     * Mirror of the title label, written only by setTrackTitle. Several places compare it with the
     * no-track string to decide whether the service's title may overwrite it, and it survives
     * recreation through instance state.
     */
    private String statusText;

    /**
     * Static, so every instance of this screen shares one helper.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * The context-menu group (1 ringtone, 2 notification, 3 alarm) and the row index of a
     * set-as-sound request, held across the permission dialogs and the system settings screen. -1
     * means nothing is pending, and every outcome resets both.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistCacheTask cacheTask;

    /**
     * Uri of the last stream whose info fetch failed. isNotLastBadHtml compares against it, so
     * reopening info for that stream shows the stored details without a new fetch. It is saved in
     * instance state.
     */
    volatile String lastBadHtml;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause. The track-info
     * callbacks return early while it is set, so a configuration change does not open dialogs on
     * the instance being torn down.
     */
    private boolean retainedInstance;

    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Set when progress is requested before the refresh menu item exists. onCreateOptionsMenu
     * starts the progress once the item is there, and the flag survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the menu keeps the refresh action. It is true only for lists the manager can expand.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Whether the resource tracks need the manager to expand them, per Playlist.isExpandable. Only
     * then do onStop, onRestart and the refresh action involve the manager.
     */
    private boolean playlistExpandable;
    /**
     * The list shown on screen. After onServiceConnected it can be the very object the service
     * plays, so index changes here reach the service.
     */
    private Playlist playlist;
    /**
     * Replaced by applyTheme, which onCreate always calls, before any indicator is tinted with it.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int layoutColor;
    /**
     * Request to play from track 0 once both the list and the service are available. It is cleared
     * after one attempt.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none.
     * onServiceConnected or refreshList, whichever first finds both list and service, consumes it
     * and takes it over autoPlayPending.
     */
    private int autoPlayIndex = -1;
    private int displayRotationValue = -1;

    /**
     * Looked up again in updateControls and nulled in onStop, so it never refers to a view from
     * before a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * audioBinding is set when a bind is requested and audioBound once connected. onStart checks
     * both, so a bind still waiting for its connection is not requested twice.
     */
    private boolean audioBound = false;
    private boolean audioBinding = false;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Taken from the WeakBinder's reference on connect. Every user checks it for null, because the
     * reference may already be cleared and onDestroy nulls it.
     */
    private AudioService audioService;
    /**
     * Set on connect and nulled in onStop. Context-menu actions send intents to the cache service
     * instead when it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private CacheSnapshot cacheListener;

    /**
     * Brings seek bar, times, title and buttons into line with the service. When the service holds
     * this list they show its duration and position and the poll starts if playing; otherwise the
     * controls go to the idle state with the no-track title.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrent()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is used only when the label has not been found, has no
                    // text yet or shows the no-track string, so an error message or a cleared
                    // title stays put.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    // -1 is the service's value for "no position", and it is shown as 0:00 with an
                    // empty bar.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMilliseconds(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(FormatUtils.formatMilliseconds(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the one-second poll. progressUpdater reposts itself only while
                        // the service is playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Replaced on every call. Only drags by the user seek, and only while the service
                // still plays this list; the time label follows the drag in any case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrent()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Final button state from the service. updatePlayButtons shows pause only when the
                // list is also current.
                updatePlayButtons(audioService.isPlaying());
            } else {
                // Idle state: the bar is disabled so it cannot be dragged, and all rows are
                // redrawn so none shows as playing.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each run copies the service position into the bar and label, then posts itself 1000 ms later
     * while the service is still playing, so pausing or stopping ends the chain without any
     * explicit cancel.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int counter = audioService.getPosition();
                    if (counter != -1) {
                        seekBar.setProgress(counter);
                        setCurrentTime(FormatUtils.formatMilliseconds(counter));
                    } else {
                        seekBar.setProgress(counter);
                        setCurrentTime("0:00");
                    }
                    // The playing test runs after the update, so the last position before a pause
                    // is still drawn.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Used on Stopped. It looks the seek bar up again if onStop cleared it, and resets only the
     * bar and elapsed time, leaving the total time as it was.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Exactly one of play and pause is visible. Each button is looked up once and then kept in its
     * field.
     */
    private void updatePlayButtons(boolean playing) {
        // The pause button shows only while this list is the one playing.
        boolean showPause = playing && isPlayingCurrent();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expanding the refresh item's action view shows the progress. Before the menu exists the
     * request is only recorded in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a menu built later does not start a progress that has
     * already ended.
     */
    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    TrackInfoTask infoTask;
    AudioItem infoItem;

    /**
     * Only MEDIA_MOUNTED counts; read-only or missing external storage makes setAsSound refuse.
     */
    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Before API 23 the write-settings permission is granted at install time, so it is reported as
     * held; from API 23 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    /**
     * PHONE_TYPE_NONE means the device has no phone radio, and then a ringtone cannot be set. A
     * missing TelephonyManager counts as having a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * False for a missing cache, a null or empty file name, or a file that does not exist at the
     * cache's path for that name.
     */
    private boolean isCachedFileAvailable(AudioCacheService cache, String cacheKey) {
        return cache != null && cacheKey != null && cacheKey.length() > 0
                && new File(cache.getFilePath(cacheKey)).exists();
    }

    /**
     * With OFF as the default for a missing key, this returns null only when getPrefs gives no
     * preferences. valueOf throws if the stored name is no longer a constant.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode rc = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            rc = Playlist.RepeatMode.valueOf(modeName);
        }
        return rc;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode rc = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            rc = Playlist.ShuffleMode.valueOf(modeName);
        }
        return rc;
    }

    /**
     * Order of precedence: saved preference, then the screen's list, then the service, then OFF.
     * Because of the default in savedRepeatMode, the saved or default value nearly always decides.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order of precedence as currentRepeatMode, ending at SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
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
     * Attaches an adapter on first use or hands the existing one the current list, restores the
     * scroll position, and then tries any pending auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
                    playlist, R.layout.audio_list_row_audio409699));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // Auto-play needs both the list and the service; without either the request stays pending
        // for onServiceConnected.
        if (playlist != null && audioService != null) {
            boolean playingCurrent;
            // An explicit index takes precedence over autoPlayPending. The index is cleared after
            // one attempt whether or not a track started.
            if (autoPlayIndex >= 0) {
                playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: play when the service is stopped, or paused on another
                // list. A service paused on this same list keeps its paused track and position.
                if (audioService.isStopped() || audioService.isPaused() && !playingCurrent) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (autoPlayPending) {
                playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingCurrent) {
                    playTrack(0);
                }
            } else {
                // Nothing pending, so autoPlayPending is left as it is.
                return;
            }
            autoPlayPending = false;
        }
    }

    // Hands the new playlist to the audio service, keeping its current track where possible.
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a list. When the service has no list the new one is
        // simply handed over; otherwise the service's current track is looked for in the new list
        // before the hand-over.
        if (audioService != null && newPlaylist != null) {
            Playlist audioServiceList = audioService.getPlaylist();
            if (audioServiceList != null) {
                Playlist.prepare();
                // At both call sites playlist and newPlaylist are the same object. A service list
                // that belongs to a different playlist is left alone and this method returns
                // without handing anything over.
                if (!audioServiceList.matches(playlist)) {
                    if (!audioServiceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when the new list holds the same item there.
                    // Otherwise the item is searched for, then its uri: for example, a track at
                    // index 3 that moved to 5 after a reload is found at 5.
                    int index = audioServiceList.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, so rows draw the right marker
                // before the next broadcast.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * CURRENT_TRACK, PLAYER_STATE and LIST_INDEX go to the activity's own getPreferences file;
     * REPEAT_MODE and PLAYLIST_MODE go to the named file from getPrefs.
     */
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYER_STATE = "playerState";
    private static final String LIST_INDEX = "listIndex";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    private void updateModeIndicators() {
        updateShuffleIndicator(currentShuffleMode());
        updateRepeatIndicator(currentRepeatMode());
    }

    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    private View trackInfoView;

    private boolean showShareAction = true;

    /**
     * The named preferences file holding the shuffle and repeat modes that currentShuffleMode and
     * currentRepeatMode read first.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Scrolls back to the first fully visible row saved by saveListPosition, or to the top when
     * none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Asks the manager to read the saved list file. maxAgeMs is passed on unchanged; onRestart
     * passes one day (86400 * 1000 = 86,400,000 ms). The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent playlistIntent = new Intent("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.action.LOAD", null,
                this, Audio409699_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409699_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(playlistIntent);
    }

    /**
     * Publishes an empty list carrying this screen's id, source, modes and class name as the
     * manager's current playlist, then asks the manager to fill it from the four resource arrays
     * and save it. PLAYLIST_EXPANDED or an ERROR broadcast ends the progress started here.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409699_PlaylistManager.class);
        // Unlike the direct build in onCreate, no tracks are added here; the arrays travel in the
        // intent instead.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409699/playlist_86";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = currentRepeatMode();
        // The class name ties the list to this activity. The same is set in onCreate.
        expander.activityClassName = getClass().getName();
        // Set before the intent is sent, so the request and the published list agree when the
        // manager starts on it.
        Audio409699_PlaylistManager.setCurrentPlaylist(expander.build());
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409699_track_files);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409699_track_titles);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409699_track_descriptions);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409699_track_types);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409699_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        startProgress();
    }

    /**
     * Publishes the screen's list as the manager's current one and asks it to write the same file
     * that loadPlaylist reads.
     */
    private void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.action.SAVE", null,
                this, Audio409699_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409699_playlist.json");
        Audio409699_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Stores the first fully visible row for restoreListPosition, plus the list's state and
     * current index. commit writes synchronously.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (an empty list, or no row fully visible) is saved as 0.
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, firstVisible);
                    if (playlist != null) {
                        // playlist.state must be non-null here, because name() is called on it.
                        editor.putString(PLAYER_STATE, playlist.state.name());
                        editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The test that gates broadcasts and controls: true only when both exist and the service's
     * list is the same playlist as this screen's.
     */
    private boolean isPlayingCurrent() {
        if (audioService != null && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * On connect, the screen and the service settle on one list: the service's list is adopted
     * when it is the same playlist, and an empty service is given this screen's list. Pending
     * auto-play then starts and the mode indicators are drawn.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The reference may already be cleared, leaving audioService null; the steps below
            // check for that.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound = true;
            updateControls();
            if (audioService != null && isPlayingCurrent() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            // Without a list yet (a manager load still running) nothing is shared, and the
            // playlist receiver hands the list over when it arrives.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // An empty service list counts as none.
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        // The screen now works on the same object the service plays, so current
                        // index and state changes show on both sides. The adapter is switched to
                        // that object too.
                        playlist = audioPlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    // This branch also assigns the list when the service held some other empty
                    // list.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                // Unlike refreshList, auto-play here does not check whether the service is busy;
                // the launching intent takes precedence over whatever it was playing.
                if (autoPlayIndex >= 0) {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag changes; audioService keeps its last value until onDestroy.
            audioBound = false;
        }

    };

    /**
     * On connect the cache service is taken from the WeakBinder, the older "audio_cache.dat" file
     * is passed to mergeAndDelete, this screen's cache file is selected, and the reconciliation
     * task is started.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            // The file is selected before the task runs, so the task reads and updates this
            // screen's records.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409699_cache.dat");
            // A fresh task per connection; onStop cancels it and drops the reference.
            cacheTask = new PlaylistCacheTask();
            cacheTask.activity = Audio409699.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
        }

    };

    /**
     * Gives "audio_event": "Audio" lower-cased plus the suffix.
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Asks the shared static helper with the "none" setting.
     */
    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409699_activity_title);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1) during a layout change, are
     * ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        eventName();
        getString(R.string.Audio409699_activity_title);
    }

    /**
     * -1 means no colour given: the controls keep their background and applyTheme derives the
     * toolbar colour from the theme.
     */
    @Override
    protected final void applyColors(int theme_primary, int theme_toolbar) {
        if (theme_primary != -1) {
            layoutColor = theme_primary;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(layoutColor);
            }
        }
        applyTheme(theme_toolbar);
    }

    /**
     * primaryColor comes from the argument, or from the toolbar theme's text colour when the
     * argument is -1. With -1 and no toolbar theme attribute, primaryColor keeps its previous
     * value.
     */
    private void applyTheme(int theme_toolbar) {
        if (theme_toolbar == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                theme_toolbar = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                primaryColor = theme_toolbar;
            }
        } else {
            primaryColor = theme_toolbar;
        }
        // secondaryColor equals primaryColor unless the toolbar theme gives a derived secondary
        // colour. Play, pause, prev, next, title and times use the primary; the shuffle and repeat
        // indicators use the secondary.
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        // SRC_IN replaces each icon's colour with the filter colour and keeps its shape.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Order: inflate the controls, wire the buttons, set up the list, restore saved state, start
     * or rejoin the playlist load, then theme. Services and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409699_activity_title);

        // The controls ViewStub is replaced by the music_controls layout. With View.NO_ID the
        // inflated root keeps its own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // Later lookups of R.id.play, R.id.pause and the rest find views inside this inflated
            // layout.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // Later code uses recyclerView without null checks, so the layout must contain
        // R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // This local shadows the field. It also becomes true when a track-info fetch was in
        // progress, so the list load below treats a pending fetch like an open dialog.
        boolean showingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A fetch that was running when the activity was destroyed is restored as infoItem,
            // which makes the restored dialog 3 start it again.
            infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (infoItem != null) {
                showingTrackInfo = true;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The auto-play extra is read only on first creation, so recreating the screen after
        // rotation does not restart the track.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle the list is loaded (expandable) or built in place. When it is
        // busy the flags are restored, progress is shown if it is expanding, and the result
        // arrives through the receiver registered in onStart.
        if (!Audio409699_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                            R.array.Audio409699_track_types, R.array.Audio409699_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMs = 0;
                // One day unless the track-info dialog is showing or a fetch was pending, in which
                // case 0 is passed.
                if (!this.showingTrackInfo && !showingTrackInfo) {
                    maxAgeMs = 86400 * 1000L;
                }
                loadPlaylist(maxAgeMs);
            } else {
                // Non-expandable: the list is built straight from the four arrays and attached.
                // The service is not bound yet, so auto-play waits for onServiceConnected.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409699/playlist_86";
                expander = expander.addTracks(this,
                        R.array.Audio409699_track_files, R.array.Audio409699_track_titles,
                        R.array.Audio409699_track_descriptions, R.array.Audio409699_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = currentRepeatMode();
                expander.activityClassName = getClass().getName();
                playlist = expander.build();
                refreshList();
            }

        } else {
            // On a fresh start both flags are computed; after recreation the saved values from
            // above stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409699_track_types, R.array.Audio409699_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio409699_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is stored for later comparison; a missing display leaves -1.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotationValue = d.getRotation();
        }

        // -1 makes applyTheme derive both colours from the toolbar theme.
        applyTheme(-1);

    }

    private static final int REQUEST_CODE_FOR_SYSTEM_SETTINGS = 50;

    /**
     * Return from the system write-settings screen. If the permission is now held, the pending
     * request goes on to the storage permission step; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    ensureStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Equals menu group 1. Permission requests use the group as request code, so groups 1, 2 and 3
     * map back to sound types in onRequestPermissionsResult.
     */
    private static final int SET_RINGTONE_PERMISSION_REQUEST_CODE = 1;

    /**
     * Records the request, then asks for external storage write permission if needed, with a
     * rationale dialog when the system recommends one. With the permission already held the sound
     * is set at once, and any group other than 1 to 3 only clears the pending values.
     */
    private void ensureStoragePermission(int group, int item) {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialogMessage(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio409699.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionGroup);
                                        break;
                                    // showDialogMessage gives both buttons this listener, so this
                                    // branch handles Cancel.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionGroup = -1;
                                        pendingPermissionItem = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        group);
            }
        } else {
            // Group to sound type: 1 ringtone, 2 notification, 3 alarm.
            switch (group) {
                case 1:
                    setAsSound(item, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(item, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Explains why, then opens the system screen where the user grants this package write-settings
     * access. The result returns to onActivityResult under REQUEST_CODE_FOR_SYSTEM_SETTINGS.
     */
    private void requestWriteSettings(int group, int item) {
        pendingPermissionGroup = group;
        pendingPermissionItem = item;
        showDialogMessage(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // A "package:" uri opens the settings page for this one app
                                // instead of the full list.
                                intent.setData(Uri.parse("package:" +
                                        "com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent,
                                        REQUEST_CODE_FOR_SYSTEM_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionItem = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                    }
                });
    }

    /**
     * One Toast is reused, so quick mode toggles replace its text instead of queueing toasts. Null
     * or empty messages show nothing.
     */
    private void showToast(String message) {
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
     * Only the three RingtoneManager types used by this screen have names; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundName(int sound) {
        int soundName;
        switch (sound) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                soundName = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(sound));
        }
        return getString(soundName);
    }

    /**
     * The label is looked up once and cached; onStop does not clear this field.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * statusText changes even when the label is missing, so saved state and the title comparisons
     * follow the intended text.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Sets the screen's current index, hands the list to the service and sends a play intent for
     * that index. Without a connected service nothing is sent and no bind is made, though the
     * index still changes.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter; a position the adapter cannot resolve makes this a
        // no-op apart from the index change.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            startService(startIntent);
            // Cleared so the next setTrackTitle looks the label up again.
            trackTitleView = null;

            // The play intent also serves as the bind intent when the screen is not bound yet;
            // otherwise the controls update at once.
            if (!audioBound) {
                audioBinding = true;
                bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Play resumes from the list's current index, or 0 without a list; pause and stop send service
     * actions. Prev and next go through the service only when it plays this list, and otherwise
     * only move the screen's own current index.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // The index and player type travel as extras with the service's own play
                    // action.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    eventName();
                    getString(R.string.Audio409699_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingCurrent is true only with a non-null service, so audioService is usable
                // here.
                if (isPlayingCurrent()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrent()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between the two modes, using the mode currently in effect, which is the
                // saved preference if there is one.
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new mode.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                switch (repeatMode) {
                    case OFF:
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks in order: storage mounted, a list, a valid index, not a live stream, and a phone
     * radio for ringtones. Then SetRingtoneService receives the item, the list's folder and the
     * sound type. Each failed check shows its own toast.
     */
    private void setAsSound(int index, int whichSound) {
        if (isStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundName(whichSound)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A ringtone needs a phone radio; notification and alarm sounds do not.
                    if (!hasPhoneService() && whichSound == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The folder is sent along because asset tracks are stored relative to it.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", whichSound);
                    startService(intent);
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundName(whichSound)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Group ids name the action and item ids carry the row index, which onContextItemSelected
     * reads back. Ringtone needs a phone radio; track info and the cache actions need an item. An
     * invalid index builds no menu at all.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(index);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Each entry also depends on its enable flag, which onContextItemSelected checks again.
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, index, audioItem, audioCacheService, 11, 12, 13, 19);
        }
        if (shareEnabled) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Per-action switches for the row menu; each one hides its entry and blocks the action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * The item id is the row index; id -1 goes to the superclass. The group decides the action: 1
     * to 3 set a sound, 4 shares, 6 shows info, 11 to 13 and 19 drive the cache, 14 to 18 act on
     * playback.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row index is used against the list without a range check; playlist.getItem decides
        // what an out-of-range index returns.
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        int group = item.getGroupId();
        Intent intent;
        AudioItem audioItem;
        switch (group) {
            // Setting a sound needs write-settings access first, then storage permission; each
            // step may detour through a dialog and resumes via the pending fields.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(group, id);
                    } else {
                        requestWriteSettings(group, id);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(group, id);
                    } else {
                        requestWriteSettings(group, id);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(group, id);
                    } else {
                        requestWriteSettings(group, id);
                    }
                }
                break;
            // Shares a plain-text line describing the row's track; a missing list or item shows an
            // error toast instead.
            case 4:
                if (shareEnabled) {
                    intent = null;
                    int errorMessageId = -1;
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String message = describeTrack(audioItem);
                            if (message.length() == 0) {
                                String listening = ActivityUtils.getActivityTitle(this, selectedIndex);
                                message = getString(R.string.listening_to, listening);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            errorMessageId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorMessageId = R.string.error_no_playlist;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Stores the item and shows the progress dialog; onPrepareDialog(3) reads infoItem and
            // starts the fetch.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        infoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Download, then play. A PLAY intent for AudioService, with the index, list id,
            // manager prefix, title and a PendingIntent that reloads the saved list, is wrapped in
            // a PendingIntent that the cache fires when the download finishes.
            case 11:
                if (playlist == null) {
                    return true;
                }
                audioItem = playlist.getItem(id);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
                    return true;
                }
                // Each PendingIntent gets its own request code from RequestCodes.next().
                // PendingIntent matching ignores extras, so reusing a code with flags 0 would
                // return the earlier PendingIntent with the earlier extras.
                int pendingIntentId = RequestCodes.next();
                intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", id);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                if (playlist != null) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
                }
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409699_PlaylistManager.getActionPrefix());
                String activityTitle = audioItem.title;
                if (activityTitle != null && !activityTitle.isEmpty()) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", activityTitle);
                }
                // The load intent lets the service rebuild this list from its file when the
                // download ends after this screen is gone.
                Intent getPlaylistIntent = Audio409699_PlaylistManager.createLoadIntent(
                        this, "Audio409699_playlist.json");
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), getPlaylistIntent, 0));
                // Without a bound cache service the same request goes as a DOWNLOAD intent with
                // AUTOPLAY set.
                PendingIntent autoPlayIntent = PendingIntent.getService(this, pendingIntentId, intent, 0);
                if (autoPlayIntent != null) {
                    // A bound cache service takes the request directly; the unbound path below
                    // sends the same uri, autoplay flag and intent through startService.
                    if (audioCacheService != null) {
                        audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                    } else {
                        Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                        startService(downloadIntent);
                    }
                    eventName();
                    getString(R.string.Audio409699_activity_title);
                } else {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
                break;
            // Download only; the same intent path without autoplay when the cache service is not
            // bound.
            case 12:
                if (playlist == null) {
                    return true;
                }
                audioItem = playlist.getItem(id);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream()) {
                    return true;
                }
                if (audioCacheService != null) {
                    audioCacheService.download(audioItem.uri, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13:
                if (playlist == null || audioCacheService == null) {
                    return true;
                }
                audioItem = playlist.getItem(id);
                if (audioItem == null) {
                    return true;
                }
                audioCacheService.cancelDownload(audioItem.uri);
                break;
            // Both groups play the row through playTrack.
            case 14:
            case 15:
                playTrack(id);
                eventName();
                getString(R.string.Audio409699_activity_title);
                break;
            // Pause and stop act only when the row is the service's current track on this list;
            // for any other row nothing is sent.
            case 16:
                if (audioService == null || playlist == null) {
                    return true;
                }
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService == null || playlist == null) {
                    return true;
                }
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                if (audioService == null || playlist == null) {
                    return true;
                }
                boolean needsUpdate = false;
                // Only the current track is rewound. With the cache service connected, the row's
                // saved play position is reset to 0 whether or not it is current.
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(id), 0);
                    }
                    needsUpdate = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(id), 0);
                    needsUpdate = true;
                }
                if (needsUpdate) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the cached file, directly or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (playlist == null) {
                    return true;
                }
                audioItem = playlist.getItem(id);
                if (audioItem == null) {
                    return true;
                }
                if (audioCacheService != null) {
                    audioCacheService.delete(audioItem.uri);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                    startService(downloadIntent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // true marks the item as handled, so the superclass does not see it.
        return true;
    }

    /**
     * Bundle keys, also read by their literal values in onCreate.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String LAST_BAD_HTML = "LastBad7Html";

    /**
     * Saves the info dialog's contents and open state, a fetch still in progress, the dialog's
     * scroll position, the progress and menu flags, and the title, for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        if (infoItem != null) {
            savedState.putParcelable("GettingTrackInfo", infoItem);
        }

        savedState.putString(LAST_BAD_HTML, lastBadHtml);

        savedState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is read only while the dialog is open; otherwise no offset is saved
        // and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, starts and binds the cache service, registers the three
     * receivers, then updates the controls. The service connects later, so the first update
     * usually draws the idle state.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Both flags are checked, so a bind still waiting for its connection is not requested a
        // second time.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound again after each onStop, which releases and unbinds it.
        if (!cacheBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheConnection, BIND_AUTO_CREATE);
        }
        // A receiver is registered only when its field is null, and onStop nulls each field, so
        // each receiver is registered at most once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409699.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Draws the controls before the service connects; onServiceConnected redraws them.
        updateControls();
    }

    /**
     * Undoes onStart: the list is saved if the manager is idle, the cache task is cancelled, both
     * services are released and unbound, the receivers are removed and cached views are dropped.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is busy, so a save does not overlap a running save or expand.
        if (playlistExpandable && !Audio409699_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // cancel(true) stops the walk at its next isCancelled check, and onPostExecute then does
        // not touch the views.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both flags reset, so the next onStart binds again.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
        }
        // The cache service is released before unbinding and then nulled, so menu actions fall
        // back to intents until it reconnects.
        if (cacheBound) {
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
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
        // Views are dropped so updateControls and setTrackTitle look them up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        stopProgress();
    }

    /**
     * Cancels any running info fetch and stops the blink timer before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Receives the stream status-page download for a live stream's info dialog.
     */
    private class StreamListener implements Downloader.DownloadListener2 {

        AudioItem item;

        StreamListener(Audio409699 activity, AudioItem item) {
            this.item = item;
        }

        /**
         * Ignored while the instance is being retained, so the old activity opens no dialog during
         * a configuration change.
         */
        @Override
        public void onDownloadComplete(DownloadResult result) {
            if (retainedInstance) {
                return;
            }
            showTrackInfo(item, result);
        }

        /**
         * A stream whose status page can't be had is not fetched again; onDownloadComplete
         * follows with the empty result.
         */
        @Override
        public void onDownloadError(String streamUri, int code) {
            lastBadHtml = item.uri;
        }

    }

    /**
     * Same as StreamListener, for file and asset metadata. This screen shows no tags: setTrackInfo
     * clears artist, album and year.
     */
    private class MetadataListener implements com.mivorio.dev468896.app500418.MetadataListener {

        AudioItem item;

        MetadataListener(Audio409699 activity, AudioItem item) {
            this.item = item;
        }

        /**
         * The loaded TrackInfo is not read; the dialog shows the item's title and description with
         * an empty status section.
         */
        @Override
        public void onMetadataLoaded(TrackInfo info) {
            if (retainedInstance) {
                return;
            }
            showTrackInfo(item, DownloadResult.empty());
        }

    }

    /**
     * Posted when dialog 3 is prepared without an item: the progress dialog is removed and an
     * error toast is shown.
     */
    private class TrackInfoMissing implements Runnable {

        TrackInfoMissing(Audio409699 activity) {
        }

        public void run() {
            if (retainedInstance) {
                return;
            }
            removeDialog(3);
            String text = getString(R.string.error_could_not_get_selected_item);
            Toast.makeText(Audio409699.this, text, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posted when an asset cannot be opened. The uri is recorded as failed and the dialog opens
     * with the basic item details.
     */
    private class TrackInfoFailure implements Runnable {

        AudioItem item;

        TrackInfoFailure(Audio409699 activity, AudioItem item) {
            this.item = item;
        }

        public void run() {
            if (retainedInstance) {
                return;
            }
            removeDialog(3);
            lastBadHtml = item.uri;
            showTrackInfo(item, DownloadResult.empty());
        }

    }

    /**
     * A null uri counts as bad, so a live stream with no uri goes straight to showTrackInfo.
     */
    private boolean isNotLastBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Fills the dialog fields. A real stream result adds the song title and a five-line status
     * block; artist, album and year are always cleared and the description comes from the item.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String text;
        // The result is compared with DownloadResult.empty() by reference, with !=, not with
        // equals.
        if (result != null && result != DownloadResult.empty()) {
            String sep = System.getProperty("line.separator");
            // With a song title the dialog title becomes the item title, a blank line, then the
            // song: "Jazz Radio", empty line, "Blue Train". An empty song title leaves only the
            // item title.
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + sep + sep + result.getSongTitle() : item.title;
            text = getString(result.online != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + sep
                    + getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + sep
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + sep
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + sep
                    + getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            text = "";
        }
        trackInfoShoutcast = text;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the task and item first, so a cancelled progress dialog has nothing to cancel, then
     * posts the dialog switch to the main thread.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        infoTask = null;
        infoItem = null;
        if (handler != null) {
            // Inside the post: the progress dialog is removed, the fields are filled, scroll goes
            // back to the top and dialog 2 is shown, whose onPrepareDialog draws the fields.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNotLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Both buttons share okListener, which must therefore switch on which. Back or an outside tap
     * goes to cancelListener.
     */
    private void showDialogMessage(String msg,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Dialog 2 draws the stored info, and dialog 3 starts the fetch for infoItem. showDialog calls
     * this on each show, so each show of dialog 3 starts a new fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each section (artist, album, year, status, description) is shown with its
                // heading and line only when its text is non-empty, and hidden with both
                // otherwise. An empty title shows the no-title text.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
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
                            // Posted so the scroll runs after the new description text has been
                            // laid out, restoring the offset saved across recreation.
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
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
            case 3:
                // Copied into a local because the fetch paths below clear or replace infoItem.
                final AudioItem item = infoItem;
                if (item != null) {
                    // Live streams fetch their status page unless they failed before. Assets are
                    // read with AssetInfoTask from an opened descriptor, and all other tracks with
                    // MetadataLoadTask from the uri.
                    if (item.type.isLiveStream()) {
                        if (isNotLastBadHtml(item.uri)) {
                            infoItem = item;
                            StreamListener listener = new StreamListener(this, item);
                            Downloader task = new Downloader(listener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        infoItem = item;
                        MetadataListener listener = new MetadataListener(this, item);
                        // Assets are opened from the playlist folder: folder "sounds" and uri
                        // "a.mp3" give "sounds/a.mp3". An empty folder uses the uri as it is.
                        // With no playlist the folder is null.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            infoTask = task;
                            try {
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                // openFd throws IOException when the asset cannot be opened, and
                                // the catch below then shows the basic details.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                infoTask = null;
                                infoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFailure(this, item));
                                }
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // No item to fetch, for example after a cancel cleared it; the error path is
                    // posted.
                    if (handler != null) {
                        handler.post(new TrackInfoMissing(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog 2 is the info layout with OK; OK and cancel both clear showingTrackInfo so it is not
     * restored. Dialog 3 is an indeterminate progress dialog whose cancel stops the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
                trackInfoView = inflater
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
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
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling stops the task and removes the dialog, so the next info request
                // builds a fresh one. Without a running task the cancel does nothing more.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            infoItem = null;
                            // removeDialog discards the dialog instead of keeping it for reuse.
                            removeDialog(3);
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
     * The share action always shows in the bar. The refresh item is kept only for expandable
     * lists, and a progress requested before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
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
        // refreshMenuItem is stored only here, which is why startProgress defers until the menu
        // exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Returns the base class's menu setup with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Handles the options menu. Shuffle items do not set handled, so they also reach the
     * superclass; the repeat items count as handled only with a list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the list is rebuilt, so refreshList can
                // restore it.
                saveListPosition();
                expandPlaylist();
                eventName();
                getString(R.string.Audio409699_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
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
            case R.id.share:
                String message = "";
                // With a prepared track, the message uses the service's now-playing text unless it
                // is empty or the no-track string.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    // For a live stream the uri follows the message, separated by a space when the
                    // message is not empty.
                    if (currentItem != null && currentItem.isLiveStream()) {
                        message += (message.length() > 0 ? " " : "") + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeTrack(playlist.getCurrentItem());
                }
                // As a last resort the activity title fills the listening template.
                if (message.length() == 0) {
                    String listening = ActivityUtils.getActivityTitle(this, selectedIndex);
                    message = getString(R.string.listening_to, listening);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            // The shuffle items leave handled false, so the superclass also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The repeat icon and colour mirror the mode: OFF draws the plain icon in the secondary
     * colour, ONE_TRACK the repeat-one icon in the primary, ALL_TRACKS the plain icon in the
     * primary. The last setColorFilter decides the colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color;
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SEQUENTIAL draws the plain icon in the secondary colour. SHUFFLE changes only the colour to
     * the primary and keeps whatever icon is set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                case SHUFFLE:
                    color = primaryColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shuffles this screen's list, and shuffles the service's list too unless hasSameOrder reports
     * that it holds this list's tracks. The mode is saved, and the saved value decides
     * currentShuffleMode from then on.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            // Choosing SEQUENTIAL only changes the mode; the order produced by an earlier shuffle
            // is kept here.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's list gets the same mode, and is shuffled only when it is not in the same
        // order as this screen's list.
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !audioPlaylist.hasSameOrder(playlist))) {
                audioPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The service, the screen's list, the indicator and the saved preference all take the mode,
     * which keeps them in step; commit writes synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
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
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Builds the share text: the title with album, artist and year in parentheses, for example
     * "Song (Album, Artist, 1999)", or "Song (Artist)" when only the artist is known.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the fields present are joined with ", "; with none of them the parentheses
                // are left out.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                description = title;
                // A live stream adds its uri after the text. An item without a title is described
                // by its uri alone.
                if (item.isLiveStream()) {
                    description += (description.length() > 0 ? " " : "") + item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                description = item.uri;
            }
        }
        // The result is always wrapped in the listening template, even when the description is
        // empty.
        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Saves the scroll position on every pause and clears retainedInstance.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        // During a configuration change onRetainCustomNonConfigurationInstance runs after onPause,
        // so the flag stays true while the old instance is torn down and late track-info callbacks
        // to it return early.
        retainedInstance = false;

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks this instance as retained; the superclass's value is returned unchanged.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Each time the menu opens, the shuffle and repeat submenus check the item for the mode now in
     * effect; any repeat mode other than the two named falls back to off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = currentShuffleMode();
                int which = mode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(which);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = currentRepeatMode();
                int which = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        which = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        which = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(which);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists, coming back from the stopped state resets ads and refreshes the list
     * according to the manager's stored status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            // EXPANDED rebuilds the list from resources and SAVED reloads the file with one day as
            // the maximum age; any other status leaves the list as it is.
            PlaylistStatus status = Audio409699_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400 * 1000L);
            }
        }
    }

    /**
     * The request code is the menu group, 1 to 3, and a granted permission sets the pending row as
     * that sound type. A refusal does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, granted or not.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

}
