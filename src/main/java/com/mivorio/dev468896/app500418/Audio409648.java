/*
 * Drives an audio playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and
 * relays play, pause, seek, skip, shuffle and repeat commands to a bound AudioService. onStart
 * binds AudioService and AudioCacheService and registers three local broadcast receivers, and
 * onStop removes them again. Playback changes come back through AudioServiceReceiver, and playlist
 * load or expand results come back through PlaylistManagerReceiver. The playlist and audioService
 * fields are the state most methods share, and isServicePlayingPlaylist decides whether an update
 * or command concerns the service's current list. Context-menu actions set system sounds, share,
 * cache or play single tracks, and managed dialogs fetch and show track information in the
 * background.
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
 * Serves as its own click listener for the control buttons and as the playlist adapter's
 * item-click and context-menu listener, so rows and buttons all lead into the methods below.
 */
public class Audio409648 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Keys under which saveListState writes the playlist's state name and current index into the
     * activity's own preferences, next to LIST_INDEX.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Static helper, so every instance of the screen shares it; isAdEnabled asks it whether ads
     * are on.
     */
    private static MivorioActivity.AdHelper sStatusHolder = new MivorioActivity.AdHelper();

    /**
     * Names the shared-preferences file that holds the shuffle and repeat modes. List scroll and
     * track state go to getPreferences instead, which is a separate store.
     */
    private static final String PREFS_NAME = "com.mivorio.dev468896.app500418.AudioActivity";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Key for the first fully visible row, written by saveListState and read by restoreListScroll.
     */
    private static final String LIST_INDEX = "listIndex";

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate. Several string values
     * differ from the constant names, and changing a value makes bundles written with the old
     * value unreadable.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String HAVE_NEW_TRACK = "GettingTrackInfo";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATUS_TEXT = "StatusText";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String REFRESH_ANIMATING = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Managed dialog ids passed to showDialog. The progress dialog GETTING_TRACK_INFO_DIALOG is
     * shown first, and it is replaced by TRACK_INFO_DIALOG once data arrives.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * Sound kinds passed to SetRingtoneService. getSoundTypeName accepts only these three and
     * throws for any other value.
     */
    private static final int RINGTONE_TYPE = 1;
    private static final int NOTIFICATION_TYPE = 2;
    private static final int ALARM_TYPE = 4;

    /**
     * Context-menu groups. onCreateItemContextMenu adds each item with the action as its group and
     * the list position as its item id, and onContextItemSelected switches on the group and reads
     * the position back from the id.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY = 11;
    private static final int MENU_GROUP_CACHE = 12;
    private static final int MENU_GROUP_UNCACHE = 13;
    private static final int MENU_GROUP_RESTART = 14;
    private static final int MENU_GROUP_SEEK_TO_SONG = 15;
    private static final int MENU_GROUP_PAUSE_CACHING = 16;
    private static final int MENU_GROUP_STOP_CACHING = 17;
    private static final int MENU_GROUP_RESTART_CACHING = 18;
    private static final int MENU_GROUP_REMOVE_FROM_CACHE = 19;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult. The three
     * SET_* codes double as runtime-permission request codes in onRequestPermissionsResult.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    private static final int SET_RINGTONE_REQUEST_CODE = 1;
    private static final int SET_NOTIFICATION_REQUEST_CODE = 2;
    private static final int SET_ALARM_REQUEST_CODE = 3;

    /**
     * Playlist file that loadPlaylist, savePlaylist and expandPlaylist all hand to the playlist
     * manager.
     */
    private static final String PLAYLIST_FILENAME = "Audio409648_playlist.json";
    /**
     * cacheConnection makes CACHE_FILENAME the cache service's current file, right after merging
     * and deleting AUDIO_CACHE_FILENAME.
     */
    private static final String CACHE_FILENAME = "Audio409648_cache.dat";
    private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
    private static boolean sExtraFlag = true;

    /**
     * Assigned in onCreate, before any receiver or service connection exists. Several methods call
     * getAdapter on it directly.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track info dialog is open or should reopen. It is saved across recreation,
     * and OK or cancel clears it.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info text, captured in onSaveInstanceState and reapplied by
     * onPrepareDialog; it is reset to 0 for each new track.
     */
    int trackInfoScrollY;
    int pendingTrackIndex = -1;
    /**
     * Remember a ringtone, notification or alarm request across permission dialogs.
     * pendingStorageRequest holds the SET_* request code and pendingStorageType holds the chosen
     * list position; -1 in both means nothing is pending.
     */
    private int pendingStorageRequest = -1;
    private int pendingStorageType = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * autoPlayTrackIndex comes from the launching intent on a fresh start. Whichever of
     * onServiceConnected or refreshPlaylistView first has both a playlist and a service consumes
     * it and resets it to -1.
     */
    private boolean autoPlayPending;
    private int autoPlayTrackIndex = -1;
    private int lastRotation = -1;
    /**
     * Inflated in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    private TextView trackTitleView;
    /**
     * Text shown by the track info dialog. postTrackInfo or the metadata listener fills it, and
     * the bundle carries it across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * URI of the last live stream whose status fetch failed, compared by isNewHtml so that stream
     * is not fetched again. Being volatile makes writes from the download error callback visible
     * to other threads.
     */
    volatile String lastBadHtml;
    private Playlist playlist;
    /**
     * True when the resource arrays say the playlist must be expanded by the playlist manager. It
     * gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle. It is compared with the no_track string to decide whether
     * a later update may overwrite the title.
     */
    private String statusText;
    /**
     * Track whose info is being fetched. It is saved as a parcelable, so a recreated activity
     * knows a fetch was under way and loads the playlist with a zero maximum age.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Background fetch for the track info dialog. Cancelling the progress dialog or onDestroy
     * cancels it, and the completion paths clear it.
     */
    TrackInfoTask traceTask;
    private AudioService audioService;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private MenuItem refreshMenuItem;
    /**
     * True means an animation was asked for before the refresh menu item existed;
     * onCreateOptionsMenu then starts it.
     */
    private boolean refreshAnimating;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private CacheSnapshot pendingRequest;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Single Toast reused by showToast, so quick shuffle or repeat toggles replace the message
     * instead of queueing new ones.
     */
    private Toast toast = null;
    private LocalBroadcastManager broadcastManager;
    private Audio409648.PlaybackCacheTask cacheTask;
    /**
     * Tint for the main controls and time labels, replaced in applyThemeColors. secondaryColor
     * tints the shuffle and repeat indicators when they are off.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int backgroundColor;
    /**
     * bindService is asynchronous. serviceBindRequested keeps onStart from binding a second time
     * before onServiceConnected sets serviceBound, and onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false in onPause.
     */
    private boolean retainingInstance;

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    /**
     * Gates for the context-menu and share options. Each is checked both when the menu is built
     * and when the choice is handled.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareContextOption = true;
    private boolean showShareAction = true;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Visibility the next blink tick applies; it flips after every tick.
     */
    private boolean timeLabelVisible = false;

    /**
     * Created while the activity is constructed on the main thread. Posts to it run dialog work on
     * that thread whichever thread a fetch callback used.
     */
    private final Handler mainHandler = new Handler();

    // Blinks the current time label while playback is paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick applies timeLabelVisible and then flips it, so ticks alternate hidden and
            // shown. showCurrentTimeLabel stops the timer and forces the label visible.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeLabelVisible ? View.VISIBLE : View.INVISIBLE);
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Reads the service position once, updates the seek bar and current-time label, and reposts
     * itself after 1000 ms only while the service reports playing. The loop therefore ends by
     * itself on pause or stop, and refreshPlaybackUi restarts it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null
                    || seekBar == null) {
                return;
            }

            int msecs = audioService.getPosition();
            // A position of -1 means the service has none to report, so the label falls back to
            // 0:00.
            if (msecs != -1) {
                seekBar.setProgress(msecs);
                setCurrentTimeText(FormatUtils.formatMilliseconds(msecs));
            }
            else {
                seekBar.setProgress(msecs);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is a WeakBinder whose reference yields the service. get() may return
            // null, so audioService is null-checked below.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            // Runs first so the seek bar, buttons and title match the service before playlists are
            // reconciled.
            refreshPlaybackUi();

            // Reconnecting to a paused session of this playlist restarts the blinking time label
            // that signals pause.
            if (audioService != null
                    && isServicePlayingPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTask != null) {
                        blinkTask.start();
                    }
                }
            }

            // Reconciles the two playlists. A service with no list or an empty one receives ours.
            // A service already holding the same playlist lends its instance to the activity and
            // adapter, so both sides share one cursor and state. A different playlist on the
            // service is left alone.
            if (playlist != null
                    && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null
                        || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit track from the launching intent wins over autoPlayPending, which
                // means track 0. Both are cleared so a later reconnect does not start playback
                // again. This runs only when a playlist exists; otherwise refreshPlaylistView
                // handles auto-play later.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Shuffle and repeat indicators come from the stored modes, which getShuffleMode and
            // getRepeatMode prefer over the playlist's own.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy
            // nulls it.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;
            // The old cache file is merged in and the current file set before the pass starts, so
            // PlaybackCacheTask works on the settled records.
            audioCacheService.mergeAndDelete(AUDIO_CACHE_FILENAME);
            audioCacheService.setCurrentFile(CACHE_FILENAME);
            cacheTask = new PlaybackCacheTask();
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // Drops any queued cache snapshot, since no service remains to apply it.
            pendingRequest = null;
        }
    };

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state and is treated as
        // no storage.
        String storageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, so the ringtone option stays; only
        // PHONE_TYPE_NONE removes it.
        if (telephonyManager == null)
            return true;

        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startRefreshAnimation() {
        // Without a menu item yet, the request is remembered in refreshAnimating, and
        // onCreateOptionsMenu starts the animation once the item exists.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        } else
            refreshAnimating = true;
    }

    private void stopRefreshAnimation() {
        // Clears the pending flag even when no menu item exists, so a late onCreateOptionsMenu
        // does not start a stale animation.
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshAnimating = false;
    }

    private void refreshPlaybackUi() {
        // Looked up again on each call because onStop nulls seekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        // Live controls are shown only when the service holds this activity's playlist; otherwise
        // everything resets to the idle state in the else branch.
        if (audioService != null
                && isServicePlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The service's title is written only when no title view is cached yet or nothing
                // has been shown beyond no_track, so an error or blank set by the receiver is
                // kept.
                if (trackTitleView == null
                        || statusText == null
                        || statusText.equals(getString(R.string.no_track)))
                    setTrackTitle(audioService.getNowPlayingText());
                String text;
                int msecs = audioService.getPosition();
                if (msecs != -1) {
                    seekBar.setProgress(msecs);
                    text = FormatUtils.formatMilliseconds(msecs);
                } else {
                    seekBar.setProgress(0);
                    text = "0:00";
                }
                setCurrentTimeText(text);

                // Duration uses the same -1 convention as position, so an unknown length shows
                // 0:00.
                msecs = audioService.getDuration();
                if (msecs != -1)
                    text = FormatUtils.formatMilliseconds(msecs);
                else
                    text = "0:00";
                setTotalTimeText(text);

                // Starts the one-second progress loop; progressUpdater keeps reposting itself
                // while playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else
                seekBar.setProgress(0);
            // The listener is installed again on each refresh. User drags seek the service only
            // while it still holds this playlist, but the label follows the thumb either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser
                            && audioService != null) {
                        if (isServicePlayingPlaylist())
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

            updatePlayButtons(audioService.isPlaying());
        } else {
            // Idle state: disabled bar at 0, play button shown, both times 0:00, title no_track,
            // blinking stopped.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showCurrentTimeLabel();

            // Redrawing the rows lets them drop any playing or paused marker.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private boolean cachedFileExists(AudioCacheService cacheService, String path) {
        // The checks short-circuit, so no File is built from a null or empty name or without a
        // service.
        return cacheService != null
                && path != null
                && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * Background pass that brings cache records for every playlist item into line with the files
     * on disk and with the service's playback state.
     * The Boolean result says whether any record changed, and onPostExecute uses it to redraw the
     * list.
     */
    final class PlaybackCacheTask extends AsyncTask {
        /**
         * Alias for the enclosing activity; every field the pass touches is read through it.
         */
        Audio409648 owner = Audio409648.this;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;
            String filename;
            // The cache service is read into a local once, so the pass keeps one reference even if
            // onStop nulls owner.audioCacheService while it runs.
            AudioCacheService cacheService = owner.audioCacheService;

            if (owner.playlist != null
                    && cacheService != null) {
                // Storage and stream permission are sampled once per pass and applied to every
                // item.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                final AudioService audioService = owner.audioService;
                if (audioService != null) {
                    // For a foreign playlist the top item is AudioItem.empty(), so isSameAs can be
                    // called on each item without a null check and marks none as the top item.
                    boolean isServicePlaylist = owner.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem topAudioItem;
                    if (isServicePlaylist)
                        topAudioItem = audioService.getCurrentItem();
                    else
                        topAudioItem = AudioItem.empty();

                    int count = owner.playlist.size();
                    for (int index = 0; index < count; ++index) {
                        // onStop cancels the task, and the loop checks for that at each item so a
                        // long playlist stops early.
                        if (isCancelled())
                            break;

                        AudioItem audioItem = owner.playlist.getItem(index);
                        if (audioItem != null) {
                            filename = audioItem.uri;
                            boolean isTopItem = audioItem.isSameAs(topAudioItem);
                            if (cacheService.contains(filename)) {
                                CacheItem cacheItem = cacheService.getCacheItem(filename);
                                // A record marked downloaded whose file is gone, or whose storage
                                // is unavailable, is marked not downloaded. For example, a deleted
                                // cache file flips downloaded to false and sets changed.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && owner.cachedFileExists(cacheService, cacheItem.fileName))) {
                                        cacheService.setDownloaded(filename, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && owner.cachedFileExists(cacheService, cacheItem.fileName))
                                        cacheService.setDownloaded(filename, true);
                                    else
                                        cacheService.setStatus(filename, CacheItem.CacheStatus.NONE);
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued records start downloading only when streaming is allowed
                                // and the item is remote and not a live stream.
                                if (downloadAllowed
                                        && status == CacheItem.CacheStatus.QUEUED) {
                                    if (audioItem.isRemote() && !audioItem.type.isLiveStream())
                                        cacheService.download(audioItem.uri, false);
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                        || status == CacheItem.CacheStatus.STREAMING)
                                        && (!isServicePlaylist || !isTopItem)) {
                                    // A PLAYING or STREAMING status left on any item other than
                                    // the service's current one, or on any item of a foreign
                                    // playlist, is downgraded to STOPPED.
                                    cacheService.setStatus(filename, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current item gets its live status: STREAMING or
                            // PLAYING while playing, PAUSED while paused. A stopped item keeps
                            // whatever the checks above set.
                            if (isServicePlaylist
                                    && isTopItem) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming())
                                        cacheService.setStatus(filename, CacheItem.CacheStatus.STREAMING);
                                    else
                                        cacheService.setStatus(filename, CacheItem.CacheStatus.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setStatus(filename, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service, only the disk checks run; playback statuses are left
                    // as they are.
                    int count = owner.playlist.size();
                    for (int index = 0; index < count; ++index) {
                        if (isCancelled())
                            break;

                        AudioItem audioItem = owner.playlist.getItem(index);
                        if (audioItem != null) {
                            filename = audioItem.uri;
                            if (cacheService.contains(filename)) {
                                CacheItem cacheItem = cacheService.getCacheItem(filename);
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && owner.cachedFileExists(cacheService, cacheItem.fileName))) {
                                        cacheService.setDownloaded(filename, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && owner.cachedFileExists(cacheService, cacheItem.fileName))
                                        cacheService.setDownloaded(filename, true);
                                    else
                                        cacheService.setStatus(filename, CacheItem.CacheStatus.NONE);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            // Boxed into a Boolean, which onPostExecute casts back.
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;

            // A cancelled pass or one that changed nothing causes no redraw.
            if (!isCancelled()
                    && changed) {
                if (owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts about any other playlist are ignored, so this screen shows only its own
            // playback.
            if (!isServicePlayingPlaylist())
                return;

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name. The PLAYER_TYPE extra
                // is read but its value is not used.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(s);
                switch (playbackState) {
                    // On stop, the position and buttons reset. The title is blanked unless it
                    // already shows no_track.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayButtons(false);
                        showCurrentTimeLabel();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    // Shows the pause button as soon as preparing begins, before audio starts.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayButtons(true);
                        showCurrentTimeLabel();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    // refreshPlaybackUi reads duration and position and starts the progress loop;
                    // the label stops blinking.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        showCurrentTimeLabel();
                        break;
                    // Starts the blinking time label that marks pause.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinkTask != null)
                            blinkTask.start();
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows so the current-track marker follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Seeks made elsewhere move the bar and label; without a seek bar, nothing is
                // updated.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(pos));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text shows no_track. A real text is blanked while the
                // service is stopped and the title is not no_track, matching the Stopped case
                // above.
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                if (text == null
                        || text.length() == 0)
                    text = getString(R.string.no_track);
                else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        text = "";
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // Service errors replace the title; a missing message leaves it as is.
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null)
                    setTrackTitle(error);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, so it compares the service's
                // list with the one the activity held before this load. A service with no list
                // also counts.
                boolean isServicePlaylist = false;
                if (audioService != null
                        && (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist)))
                    isServicePlaylist = true;
                // Modes are read from preferences first so the user's stored choice overrides
                // whatever the loaded file holds.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio409648_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service is reconciled before the adapter redraw, so rows show the
                    // service's current track.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saving right away writes the loaded list, with the stored modes, back to
                    // PLAYLIST_FILENAME.
                    savePlaylist();
                    // A service that was on the old list or had none is pointed at the new
                    // instance.
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlaybackUi();

                    // A paused session of this playlist gets its blinking label back after the
                    // reload.
                    if (audioService != null) {
                        if (isServicePlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkTask != null)
                                    blinkTask.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Playlist loading from file failed
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED without saving here, since expandPlaylist asks
                // the manager to save after expanding.
                boolean isServicePlaylist = false;
                if (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)))
                    isServicePlaylist = true;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio409648_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (isServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // Runs whether or not a playlist arrived, so the refresh spinner always stops.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect: it stops the spinner. The STATUS extra must
                // name a PlaylistStatus constant.
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null
                && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service without a playlist skips the index work and simply receives the loaded one
            // below.
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Compared against the playlist field. Both receiver paths assign playlist =
                // loadedPlaylist first, so this compares the service list with the incoming one.
                if (!servicePlaylist.matches(playlist)) {
                    // A service playing some other playlist is left untouched, and the method
                    // returns without handing over the new list.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
                        return;
                    // Keeps the service's current track. The service's index is kept if the loaded
                    // list has the same item there; otherwise the current item is searched with
                    // indexOf and then by URI. Example: service at 3 on item X, loaded list has X
                    // at 5, so the cursor becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.areSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem topAudioItem = audioService.getCurrentItem();
                        if (topAudioItem != null) {
                            index = loadedPlaylist.indexOf(topAudioItem);
                            if (index == -1)
                                index = loadedPlaylist.indexOfUri(topAudioItem.uri);
                        }
                        else
                            index = -1;
                    }
                    // An index of -1 or out of range leaves the loaded list's cursor where it was.
                    if (loadedPlaylist.isValidIndex(index))
                        loadedPlaylist.setCurrentIndex(index);
                }
                // Copies the service's playback state so the new instance reports the same state.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 0;
        }
    }

    private void savePlaylist() {
        // The playlist itself does not travel in the intent. It is set as the manager's static
        // current playlist just before startService, and the manager reads it from there.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.SAVE", null,
                this, Audio409648_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio409648_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void showCurrentTimeLabel() {
        // Stops the pause blink and leaves the label shown; both playing and stopped states call
        // this.
        if (blinkTask != null
                && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding again only after onStop has cleared both flags avoids a second connection while
        // one is pending.
        if (serviceBound == false
                && serviceBindRequested == false) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound again only after onStop cleared cacheServiceBound on unbind.
        if (!cacheServiceBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers go on the LocalBroadcastManager created in onCreate. Each null check pairs
        // with onStop unregistering and nulling the receiver, so every start registers exactly
        // once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Runs before the service connects, so a first start shows the idle state;
        // onServiceConnected refreshes again once the binder arrives.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves only an expandable playlist, and not while the manager is already saving or
        // expanding.
        if (playlistExpandable
                && Audio409648_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }

        // Cancelling makes the running cache pass stop at its next item check and skip its redraw.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Both flags reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheServiceBound) {
            // The service is released before unbinding, and the reference is dropped so later code
            // takes the intent path to AudioCacheService.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached view references are dropped; setTrackTitle and refreshPlaybackUi look them up
        // again after restart.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    private String buildNowPlayingText(AudioItem audioItem) {
        // Builds "title (artist, album, year)", leaving out missing parts. Example: title T,
        // artist A, no album, year Y gives "T (A, Y)"; album B and year Y only give "T (B, Y)".
        // Without a title, the URI is used alone.
        String s = "";

        if (audioItem != null) {
            String combined = audioItem.title;
            if (combined != null && combined.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    combined += " (";
                    if (haveArtist) {
                        combined += artist;
                        if (haveAlbum)
                            combined += ", " + album;
                        if (haveYear)
                            combined += ", " + year;
                    } else {
                        if (haveAlbum) {
                            combined += album;
                            if (haveYear)
                                combined += ", " + year;
                        } else if (haveYear)
                            combined += year;
                    }
                    combined += ")";
                }
                // Items that ask for their URL to be shared get it appended after a space.
                if (audioItem.shouldShareUrl())
                    s = combined + " " + audioItem.uri;
                else
                    s = combined;
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                s = audioItem.uri;
            }
        }

        // The result is always wrapped by the listening_to format string, even when s stayed
        // empty.
        return getString(R.string.listening_to, s);
    }

    private boolean isServicePlayingPlaylist() {
        // True when the service holds a playlist that isSamePlaylist matches with this one;
        // despite the name, it does not check that audio is actually playing.
        return (audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean canWriteSettings() {
        // Before Android M, writing system settings needs no runtime grant, so the answer is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static String getEventPrefix() {
        // Evaluates to "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        int id = v.getId();
        // Hands the service this playlist before the play intent, so it starts from the activity's
        // current index, or 0 with no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(intent);

                String eventPrefix = getEventPrefix();
                String eventName;
                eventName = getString(R.string.Audio409648_activity_title);
            }
        } else if (id == R.id.pause) {
            // Pause and stop go through startService with the service's own action strings, so
            // they reach it even when the binder is not connected.
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service plays this list it moves the track itself. Otherwise only the local
            // cursor moves and the rows redraw, so the next play starts from there.
            if (isServicePlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, toasting each step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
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

    private String getSoundTypeName(int type) {
        // Maps a sound kind to its display string for toasts; any other kind throws
        // IllegalArgumentException.
        final int msgId;
        switch (type) {
            case RINGTONE_TYPE:
                msgId = R.string.ringtone;
                break;
            case NOTIFICATION_TYPE:
                msgId = R.string.notification_sound;
                break;
            case ALARM_TYPE:
                msgId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(msgId);
    }

    private void setAsRingtoneOrSound(int trackIndex, int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, valid index, not a live
        // stream, and telephony for ringtones. Each failure shows its own toast.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex))
                    audioItem = playlist.getItem(trackIndex);
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones are refused on devices without telephony; notification and
                        // alarm sounds still go through.
                        if (!hasTelephony()
                                && (ringtoneType == RINGTONE_TYPE)) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneService receives the item, the playlist folder and the
                            // kind. It answers with RINGTONE_SET or ERROR broadcasts, which
                            // onStart registers for.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
    }

    private void applyThemeColors(int textColor) {
        // -1 means no color was given, so the toolbar theme's text color is used. If the theme
        // attribute is missing, primaryColor keeps its current value.
        if (textColor == -1) {
            int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRes));
                primaryColor = textColor;
            }
        } else
            primaryColor = textColor;

        // secondaryColor starts equal to primaryColor and becomes the theme's secondary shade when
        // a toolbar theme exists.
        secondaryColor = primaryColor;

        int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeRes), primaryColor);
        }

        // Play, pause, prev, next, the title and both time labels get primaryColor. The shuffle
        // and repeat indicators get secondaryColor, which their update methods later change per
        // mode.
        ImageView iV = (ImageView) findViewById(R.id.play);
        if (iV != null) {
            iV.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        iV = (ImageView) findViewById(R.id.pause);
        if (iV != null) {
            iV.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tV = (TextView) findViewById(R.id.track_title);
        if (tV != null) {
            tV.setTextColor(primaryColor);
        }

        tV = (TextView) findViewById(R.id.time_current);
        if (tV != null) {
            tV.setTextColor(primaryColor);
        }

        iV = (ImageView) findViewById(R.id.prev);
        if (iV != null) {
            iV.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        iV = (ImageView) findViewById(R.id.next);
        if (iV != null) {
            iV.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        iV = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iV != null) {
            iV.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        iV = (ImageView) findViewById(R.id.indicator_repeat);
        if (iV != null) {
            iV.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        tV = (TextView) findViewById(R.id.time_total);
        if (tV != null) {
            tV.setTextColor(primaryColor);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is stored even when no view is found, so saved state and later checks still
        // see the latest title.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    private void setCurrentTimeText(String text) {
        // The view is looked up only once and cached; if the layout lacks it, the text is dropped.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
            return;

        playTrack(position);

        String eventPrefix = getEventPrefix();
        String eventName;
        eventName = getString(R.string.Audio409648_activity_title);
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // The menu is built only for a valid position. A null item still gets a generic header and
        // the sound options, but no track info, cache or share-by-item entries beyond those gated
        // below.
        if (playlist != null
                && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry also needs telephony, matching the check in setAsRingtoneOrSound.
            if (showRingtoneOption
                    && hasTelephony())
                menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            if (showNotificationOption)
                menu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            if (showAlarmOption)
                menu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            // Cache actions (the groups onContextItemSelected handles) for remote items that are
            // not live streams.
            if (item != null
                    && item.isRemote()
                    && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(menu, position, item, audioCacheService, MENU_GROUP_PLAY, MENU_GROUP_CACHE, MENU_GROUP_UNCACHE, MENU_GROUP_REMOVE_FROM_CACHE);
            }
            if (showShareContextOption)
                menu.add(MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    private boolean isNewHtml(String html) {
        // True for a non-null value other than lastBadHtml, so a stream whose fetch failed last
        // time is not fetched again.
        return (html != null && !html.equals(lastBadHtml));
    }

    private void storagePermissionRequest(int requestCode, int type) {
        // The request is recorded before any dialog, so both the rationale path and
        // onRequestPermissionsResult can find the code and position.
        pendingStorageRequest = requestCode;
        pendingStorageType = type;
        // 0 is PackageManager.PERMISSION_GRANTED, so any other result leads to a request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != 0) {

            // Permission is not granted; explain first if the system suggests it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // One listener serves both buttons: positive asks the system for the permission
                // using the stored code, and anything else clears the pending request.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio409648.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingStorageRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingStorageRequest = -1;
                                        pendingStorageType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingStorageRequest = -1;
                                pendingStorageType = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
        else {
            // Permission is already held, so the sound is set right away. The second argument
            // carries the list position from the context menu, not a sound kind.
            switch (requestCode) {
                case SET_RINGTONE_REQUEST_CODE:
                    setAsRingtoneOrSound(type, RINGTONE_TYPE);
                    break;
                case SET_NOTIFICATION_REQUEST_CODE:
                    setAsRingtoneOrSound(type, NOTIFICATION_TYPE);
                    break;
                case SET_ALARM_REQUEST_CODE:
                    setAsRingtoneOrSound(type, ALARM_TYPE);
                    break;
                default:
                    break;
            }
            pendingStorageRequest = -1;
            pendingStorageType = -1;
        }
    }

    private void requestWriteSettingsPermission(int requestCode, int type) {
        // Records the request so onActivityResult can resume it once the settings screen returns.
        pendingStorageRequest = requestCode;
        pendingStorageType = type;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system write-settings page for this package. The
                                // outcome returns through onActivityResult with
                                // WRITE_SETTINGS_REQUEST_CODE.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingStorageRequest = -1;
                                pendingStorageType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingStorageRequest = -1;
                        pendingStorageType = -1;
                    }
                });
    }

    private void updatePlayButtons(boolean onState) {
        // Pause shows only when onState is true and the service holds this playlist; otherwise
        // play shows. The two buttons are never both visible.
        boolean play = (onState && isServicePlayingPlaylist());

        if (play) {
            if (playButton == null)
                playButton = (ImageButton) findViewById(R.id.play);
            if (playButton != null)
                playButton.setVisibility(View.GONE);

            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton == null)
                pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void playTrack(int trackIndex) {
        // The cursor moves before the service receives the playlist, so the service sees the
        // chosen index.
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        // The adapter's item is used only as a guard. Without an adapter or an item at that index,
        // nothing is sent to the service.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem audioItem = (adapter != null ? adapter.getItem(trackIndex) : null);

        if (audioItem == null)
            return;

        // Without a service nothing plays, though the cursor has already moved.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Forces setTrackTitle to look the view up again.
            trackTitleView = null;

            // An unbound activity binds with the same intent so callbacks resume; a bound one
            // refreshes the controls at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else
                refreshPlaybackUi();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the list position; -1 means the item did not come from this menu.
        final int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();
        // Track info stores the item and shows the progress dialog; onPrepareDialog starts the
        // fetch.
        if (groupId == MENU_GROUP_TRACK_INFO) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    pendingTrackInfoItem = audioItem;
                    showDialog(GETTING_TRACK_INFO_DIALOG);
                }
            }
            return true;
        }

        String eventPrefix;
        String eventName;

        switch (groupId) {
            case MENU_GROUP_RINGTONE:
                // Each sound option first needs write-settings access, which is asked for in the
                // settings screen, and then storage permission before setAsRingtoneOrSound runs.
                if (showRingtoneOption) {
                    if (canWriteSettings())
                        storagePermissionRequest(SET_RINGTONE_REQUEST_CODE, position);
                    else
                        requestWriteSettingsPermission(SET_RINGTONE_REQUEST_CODE, position);
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (showNotificationOption) {
                    if (canWriteSettings())
                        storagePermissionRequest(SET_NOTIFICATION_REQUEST_CODE, position);
                    else
                        requestWriteSettingsPermission(SET_NOTIFICATION_REQUEST_CODE, position);
                }
                break;
            case MENU_GROUP_ALARM:
                if (showAlarmOption) {
                    if (canWriteSettings())
                        storagePermissionRequest(SET_ALARM_REQUEST_CODE, position);
                    else
                        requestWriteSettingsPermission(SET_ALARM_REQUEST_CODE, position);
                }
                break;
            case MENU_GROUP_SHARE:
                // Builds the share text from the item with buildNowPlayingText and opens the
                // system share sheet; a missing item or playlist only shows a toast.
                if (showShareContextOption) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);
                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingTrackIndex));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            case MENU_GROUP_PLAY:
                // Play asks the cache to download the remote item and fire a prepared play intent
                // when done. Live streams and local items are skipped.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null
                            && audioItem.isRemote()
                            && !audioItem.type.isLiveStream()) {
                        String uriString = audioItem.uri;
                        // Each PendingIntent gets its own request code from RequestCodes.next().
                        // With flags 0, Android hands back an existing PendingIntent whose intent
                        // and request code match, along with its old extras.
                        int requestCode = RequestCodes.next();
                        String title = audioItem.title;
                        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (playlist != null)
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio409648_PlaylistManager.getActionPrefix());
                        if (title != null
                                && !title.isEmpty())
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        // A pending load intent lets the service reload PLAYLIST_FILENAME through
                        // the manager when it runs the play intent.
                        Intent loadIntent = Audio409648_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (autoPlayIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent to AudioCacheService carries the same URI, the autoplay flag
                            // and the pending play intent.
                            if (audioCacheService != null) {
                                audioCacheService.download(uriString, false, true, autoPlayIntent);
                            } else {
                                Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", uriString);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(i);
                            }
                            eventPrefix = getEventPrefix();
                            eventName = getString(R.string.Audio409648_activity_title);
                        } else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case MENU_GROUP_CACHE:
                // Same two paths as Play, without autoplay: a direct download call, or a DOWNLOAD
                // intent when the service is unbound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null
                            && audioItem.isRemote()
                            && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(i);
                        }
                        else
                            audioCacheService.download(audioItem.uri, false);
                    }
                }
                break;
            case MENU_GROUP_UNCACHE:
                // Cancelling a download needs the bound cache service; otherwise nothing happens.
                if (playlist != null
                        && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            case MENU_GROUP_RESTART:
            case MENU_GROUP_SEEK_TO_SONG:
                // Restart and seek-to-song both play the chosen position through playTrack.
                playTrack(position);
                eventPrefix = getEventPrefix();
                eventName = getString(R.string.Audio409648_activity_title);
                break;
            case MENU_GROUP_PAUSE_CACHING:
                // Pause acts only when the position is the current item of the service's playlist;
                // any other row is ignored.
                if (audioService != null
                        && playlist != null) {
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_STOP_CACHING:
                if (audioService != null
                        && playlist != null) {
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_RESTART_CACHING:
                if (audioService != null
                        && playlist != null) {
                    // Restart rewinds the service to 0 when this row is playing and resets the
                    // cache's stored position either way, when a cache service is bound. The rows
                    // redraw only if something changed.
                    boolean changed = false;

                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case MENU_GROUP_REMOVE_FROM_CACHE:
                // Deleting uses the bound service or, without one, a DELETE intent carrying the
                // URI.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent i = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(i);
                        }
                        else
                            audioCacheService.delete(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    private void showTrackInfoAfterLoad(final AudioItem item, final DownloadResult result) {
        // The fetch is over, so the task reference and pending item are cleared at once, before
        // the posted dialog work runs.
        traceTask = null;
        pendingTrackInfoItem = null;

        // Dialog calls go through mainHandler so they run on the main thread.
        if (mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    postTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
    }

    private void showToast(String msg) {
        // Null or empty messages are skipped. The shared Toast gets its text replaced and is shown
        // again.
        if (msg != null
                && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private void postTrackInfo(final AudioItem item, final DownloadResult result) {
        String combined;
        String combined2;

        // A null result, or the very instance DownloadResult.empty(), takes the else branch and
        // shows only the item title.
        if (result != null
                && result != DownloadResult.empty()) {
            String line_separator = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, a blank line, and the
            // song title. Otherwise the item title is used alone.
            combined = result.getSongTitle().length() > 0
                    ? (item.title + line_separator + line_separator + result.getSongTitle())
                    : item.title;
            // A non-zero online value shows the online status. Listener counts and bitrate follow,
            // one per line.
            combined2 = (getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line_separator +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + line_separator +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + line_separator +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + line_separator +
                    getString(R.string.metadata_bitrate, result.bitrate));
        } else {
            combined = item.title;
            combined2 = "";
        }

        // Artist, album and year are cleared for streams, so only the title, stream status and
        // description sections show.
        trackInfoTitle = combined;
        trackInfoShoutcast = combined2;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        // SEQUENTIAL restores the plain icon in secondaryColor and SHUFFLE tints it with
        // primaryColor. An unknown mode returns early after applying the default look.
        ImageButton b = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (b != null) {
            int tintColor = secondaryColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    b.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tintColor = secondaryColor;
                    break;
                case SHUFFLE:
                    tintColor = primaryColor;
                    break;
                default:
                    b.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    b.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            b.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        // ONE_TRACK switches to the repeat-one icon. ONE_TRACK and ALL_TRACKS end up tinted
        // primaryColor by the final setColorFilter, while OFF uses secondaryColor.
        ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            int tintColor = secondaryColor;
            switch (repeatMode) {
                case OFF:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tintColor = secondaryColor;
                    break;
                case ALL_TRACKS:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    v.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tintColor = primaryColor;
                    break;
                case ONE_TRACK:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tintColor = primaryColor;
                    break;
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    v.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            v.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        // The local list is shuffled whenever SHUFFLE is chosen, including when it was already on.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();

        // The service's list takes the new mode. It is shuffled again only when it has no local
        // counterpart or its order differs from the local list's, so a shared instance is not
        // shuffled twice.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                if (playlist == null
                        || !servicePlaylist.hasSameOrder(playlist))
                    servicePlaylist.shuffle();
        }
        updateShuffleIndicator(shuffleMode);

        // commit writes synchronously, so getShuffleMode sees the new value right away.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null
                && toastText.length() > 0)
            showToast(toastText);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        // The service is told directly and the local list updated, so both agree even when they
        // are different instances.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null
                && toastText.length() > 0)
            showToast(toastText);
    }

    private void showConfirmDialog(String confirmMessage,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The same listener goes to both buttons; the callers tell them apart by the which
        // argument.
        new AlertDialog.Builder(this)
                .setMessage(confirmMessage)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private SharedPreferences getPrefs() {
        // Named file shared by the mode methods, unlike getPreferences used for list state.
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    private void restoreListScroll() {
        // Scrolls to the stored first row, or 0 when none was saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(LIST_INDEX, 0);

            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // The first completely visible row is saved. NO_POSITION, as with an empty list, is
            // stored as 0.
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == RecyclerView.NO_POSITION)
                firstVisiblePosition = 0;
            SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, firstVisiblePosition);
                    if (playlist != null) {
                        // Playlist state and index are saved only when a playlist exists; the
                        // scroll row is always saved.
                        editor.putString(PLAYER_STATE, playlist.state.name());
                        editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        // Returns the stored mode, or SEQUENTIAL when nothing was stored. The stored string must
        // name a ShuffleMode constant, since valueOf throws otherwise.
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String s = prefs.getString(PLAYLIST_MODE,
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(s);
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The playlist and service fallbacks apply only when loadShuffleMode returns null, so the
        // preference value normally wins.
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        // Returns the stored repeat mode, or OFF by default; like the shuffle loader, it relies on
        // valueOf with the stored name.
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String s = prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(s);
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The fallbacks run only when loadRepeatMode returns null.
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    private void loadPlaylist(long maxAgeMilliSecs) {
        // Asks the manager to load PLAYLIST_FILENAME. The answer arrives as a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast, and the latter triggers expandPlaylist.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.LOAD", null,
                this, Audio409648_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The caller picks the age limit: onCreate passes 0 while track info is pending and a day
        // otherwise, and onRestart passes a day.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    private void expandPlaylist() {
        // Uses the application context, so the request does not hold the activity.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409648.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409648_PlaylistManager.class);

        String callerId = getClass().getName();

        // Builds an empty playlist shell carrying the id, the stored modes and this class name. It
        // is set as the manager's current playlist before the service starts, so the manager fills
        // it from the resource arrays.
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Audio409648/playlist_46";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.activityClassName = callerId;
        Playlist listPlaylist = playlistExpander.build();

        Audio409648_PlaylistManager.setCurrentPlaylist(listPlaylist);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409648_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409648_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409648_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409648_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager saves the expanded list itself, which is why the PLAYLIST_EXPANDED handler
        // does not call savePlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
        startRefreshAnimation();
    }

    private void refreshPlaylistView() {
        if (recyclerView == null)
            return;

        // The first call creates the adapter with this activity as context and both listeners;
        // later calls only swap the playlist.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, R.layout.audio_list_row_audio409648));
        else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // Scrolls back to the row saved by saveListState.
        restoreListScroll();

        // Auto-play starts a track only when the service is stopped, or paused on another
        // playlist, so an active session of this list is never interrupted. The request is cleared
        // either way.
        if (playlist != null
                && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused()
                            && !isServicePlaylist))
                    playTrack(autoPlayTrackIndex);
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused()
                            && !isServicePlaylist))
                    playTrack(0);
                autoPlayPending = false;
            }
        }
    }

    @Override
    protected void applyColors(int backgroundColor, int textColor) {
        // -1 means no background color was given, so the control strip keeps its color; text
        // colors are applied in any case.
        if (backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null)
                ll.setBackgroundColor(this.backgroundColor);
        }
        applyThemeColors(textColor);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Audio409648_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        // The decision is delegated to the shared static helper with the "none" argument.
        return sStatusHolder.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        // Loads the banner into contentAdLayout after the base class work.
        super.loadAds();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    protected String getActivityType() {
        return "Audio";
    }

    @Override
    public String[] getActivityClasses() {
        // Returns the class list from the activity_000_classes resource array.
        String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
        return activityClasses;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen with access granted resumes the stored request
        // through storagePermissionRequest. Without access, the request is dropped.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingStorageRequest != -1
                        && pendingStorageType != -1)
                    storagePermissionRequest(pendingStorageRequest, pendingStorageType);
            } else {
                pendingStorageRequest = -1;
                pendingStorageType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers every receiver on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409648_activity_title);

        // Inflates the control strip into the stub's place. If inflation yields no view, the stub
        // is hidden.
        ViewStub viewStumb = (ViewStub) findViewById(R.id.music_controls);
        if (viewStumb != null) {
            viewStumb.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, View.NO_ID, lets the inflated view keep the id from its own
            // layout.
            viewStumb.setInflatedId(-1);
            View view = viewStumb.inflate();
            if (view == null)
                viewStumb.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        // The list uses a fixed-size RecyclerView with a vertical LinearLayoutManager;
        // restoreListScroll and saveListState work through layoutManager.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean haveNewTrack = false;
        // Restores dialog, title, refresh and expandability state saved by onSaveInstanceState. A
        // saved pending item means a track info fetch was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            pendingTrackInfoItem = savedInstanceState.getParcelable(HAVE_NEW_TRACK);
            if (pendingTrackInfoItem != null)
                haveNewTrack = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);

            refreshAnimating = savedInstanceState.getBoolean(REFRESH_ANIMATING);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreation after rotation does not
        // auto-play again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from file. Otherwise the list
        // is built right away from the resource arrays and shown.
        if (!Audio409648_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409648_track_types, R.array.Audio409648_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A zero age is passed while track info is pending or showing; otherwise one day.
                loadPlaylist(showingTrackInfo || haveNewTrack ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays with
                // the stored modes, and no manager broadcast is involved.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Audio409648/playlist_46";
                Playlist.PlaylistExpander tracksExpander = playlistExpander.addTracks(this,
                        R.array.Audio409648_track_files,
                        R.array.Audio409648_track_titles,
                        R.array.Audio409648_track_descriptions,
                        R.array.Audio409648_track_types);
                tracksExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksExpander.shuffleMode = getShuffleMode();
                tracksExpander.repeatMode = getRepeatMode();
                tracksExpander.activityClassName = getClass().getName();
                playlist = tracksExpander.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is already busy. A fresh start still works out expandability, and a
            // running expansion restarts the refresh spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409648_track_types, R.array.Audio409648_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio409648_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, layout);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is forced into the action bar with its icon, or removed entirely when
        // sharing is off.
        if (showShareAction) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current mode each time the menu opens; SHUFFLE
        // maps to shuffle_mode_on.
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                int subId = R.id.shuffle_mode_on;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                    subId = R.id.shuffle_mode_off;
                MenuItem subItem = subMenu.findItem(subId);
                if (subItem != null)
                    subItem.setChecked(true);
            }
        }

        Playlist.RepeatMode repeatMode = getRepeatMode();
        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                // OFF and any other mode check repeat_mode_off.
                int subId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        subId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        subId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                MenuItem subItem = subMenu.findItem(subId);
                if (subItem != null)
                    subItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        String eventPrefix;
        String eventName;
        // Entries that leave handled false fall through to the base class.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the rebuilt list can return to
                // it.
                saveListState();
                expandPlaylist();

                eventPrefix = getEventPrefix();
                eventName = getString(R.string.Audio409648_activity_title);

                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat entries act only with a playlist loaded; otherwise the base class gets
                // the item.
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
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // Share text comes from the prepared service when it has a real title, plus the
                // URL when the item allows it. Otherwise it is built from the local current item,
                // and as a last resort from the activity title.
                String nowPlayingText = "";
                if (audioService != null
                        && audioService.isPrepared()) {
                    String playingTitle = audioService.getNowPlayingText();
                    if (playingTitle != null
                            && playingTitle.length() > 0
                            && !playingTitle.equals(getString(R.string.no_track)))
                        nowPlayingText = getString(R.string.listening_to, playingTitle);

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null
                            && currentItem.shouldShareUrl()) {
                        if (nowPlayingText.length() > 0)
                            nowPlayingText += " ";
                        nowPlayingText += currentItem.uri;
                    }
                } else if (playlist != null
                        && playlist.getCurrentIndex() != -1) {
                    // Used only when the service is absent or not prepared and the local list has
                    // a current index.
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlayingText = buildNowPlayingText(currentItem);
                }

                if (nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, pendingTrackIndex));

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);

                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll row and playlist state on every pause, so a later start can restore
        // them.
        saveListState();

        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results run the stored action with the position kept in pendingStorageType.
        // Grant is checked as result 0, PERMISSION_GRANTED, and the pending request is cleared
        // whatever the outcome.
        switch (requestCode) {
            case SET_RINGTONE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0)
                    setAsRingtoneOrSound(pendingStorageType, RINGTONE_TYPE);
                break;
            case SET_NOTIFICATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0)
                    setAsRingtoneOrSound(pendingStorageType, NOTIFICATION_TYPE);
                break;
            case SET_ALARM_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0)
                    setAsRingtoneOrSound(pendingStorageType, ALARM_TYPE);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingStorageRequest = -1;
        pendingStorageType = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to an expandable playlist reads the manager's last status. EXPANDED expands
        // again and SAVED reloads with a day's age limit; any other status does nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409648_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any track info fetch and stops the blink timer so neither touches a destroyed
        // activity.
        if (traceTask != null) {
            traceTask.cancel(true);
            traceTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (blinkTask != null) {
            blinkTask.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a fetch runs, and onCreate treats its presence as
        // haveNewTrack.
        if (pendingTrackInfoItem != null)
            outState.putParcelable(HAVE_NEW_TRACK, pendingTrackInfoItem);
        outState.putString(LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog view only while it is showing; otherwise
        // the last value is left unsaved.
        if (showingTrackInfo
                && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(REFRESH_ANIMATING, refreshAnimating);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause resets the
        // mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fills the info dialog from the trackInfo fields each time it is shown; the view must
        // already exist from onCreateDialog.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo
                    && trackInfoView != null) {
                TextView titleTV = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTV != null)
                    titleTV.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

                // Each section, made of heading, divider line and text, is shown only when its
                // value is non-empty, and hidden with GONE otherwise so it takes no space.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTV = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null
                                && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistTV != null) {
                        artistTV.setText(trackInfoArtist);
                        artistTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistTV != null)
                        artistTV.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTV = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumTV != null) {
                        albumTV.setText(trackInfoAlbum);
                        albumTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumTV != null)
                        albumTV.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTV = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearTV != null) {
                        yearTV.setText(trackInfoYear);
                        yearTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearTV != null)
                        yearTV.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTV = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTV != null) {
                        shoutcastTV.setText(trackInfoShoutcast);
                        shoutcastTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTV != null)
                        shoutcastTV.setVisibility(View.GONE);
                }

                View descrHeading = trackInfoView.findViewById(R.id.description_heading);
                View descrLine = trackInfoView.findViewById(R.id.description_line);
                TextView descrTV = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descrHeading != null)
                        descrHeading.setVisibility(View.VISIBLE);
                    if (descrLine != null)
                        descrLine.setVisibility(View.VISIBLE);
                    if (descrTV != null) {
                        descrTV.setText(trackInfoDescription);
                        descrTV.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out; an
                        // immediate scrollTo would act on the old height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                } else {
                    if (descrHeading != null)
                        descrHeading.setVisibility(View.GONE);
                    if (descrLine != null)
                        descrLine.setVisibility(View.GONE);
                    if (descrTV != null)
                        descrTV.setVisibility(View.GONE);
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Showing the progress dialog starts the fetch. A null pending item just closes the
            // dialog on the main thread.
            final AudioItem trackItem = pendingTrackInfoItem;
            if (trackItem != null) {
                // Live streams fetch stream status with a Downloader unless their URI matches
                // lastBadHtml. Any other item reads tag metadata from an asset or a URI.
                if (trackItem.type.isLiveStream()) {
                    if (isNewHtml(trackItem.uri)) {
                        pendingTrackInfoItem = trackItem;
                        Downloader.DownloadListener2 metadataListener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfoAfterLoad(trackItem, result);
                            }

                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                // A stream whose status page can't be had is not asked again;
                                // onDownloadComplete follows with the empty result.
                                lastBadHtml = trackItem.uri;
                            }
                        };
                        // Kept in traceTask so cancelling the dialog or destroying the activity
                        // cancels the download.
                        Downloader shoutcastTask = new Downloader(metadataListener);
                        traceTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{trackItem.uri});
                        return;
                    }
                    // A stream that failed before goes straight to the dialog with an empty
                    // result, showing only its title and description.
                    showTrackInfoAfterLoad(trackItem, DownloadResult.empty());
                    return;
                }

                pendingTrackInfoItem = trackItem;
                // Metadata title wins when non-empty; otherwise the item title is used. Album,
                // artist and year come from the tags, and the stream status section is emptied.
                MetadataListener infoListener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo metadata) {
                        traceTask = null;
                        pendingTrackInfoItem = null;
                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                        trackInfoTitle = metadata.title != null && metadata.title.length() > 0 ? metadata.title : trackItem.title;
                        trackInfoAlbum = metadata.album;
                        trackInfoArtist = metadata.artist;
                        trackInfoYear = metadata.year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = trackItem.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(TRACK_INFO_DIALOG);
                    }
                };
                if (trackItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    traceTask = assetTask;
                    try {
                        String fileName = trackItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // A non-empty playlist folder prefixes the asset name: folder f and file
                        // a.mp3 give f/a.mp3; otherwise the bare name is opened.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still appears with the item
                        // title only, through the same posted steps as the stream path.
                        e.printStackTrace();
                        traceTask = null;
                        pendingTrackInfoItem = null;
                        if (mainHandler != null)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                                    postTrackInfo(trackItem, DownloadResult.empty());
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(TRACK_INFO_DIALOG);
                                }
                            });
                    }
                    return;
                }
                // Remote or file URIs are read by MetadataLoadTask; the listener above opens the
                // info dialog when it finishes.
                MetadataLoadTask uriTask = new MetadataLoadTask(infoListener);
                traceTask = uriTask;
                uriTask.execute(new String[]{trackItem.uri});
            } else {
                if (mainHandler != null)
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    });
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TRACK_INFO_DIALOG:
                // The info view is inflated once per dialog creation and kept in trackInfoView for
                // onPrepareDialog and onSaveInstanceState. OK or cancel clears showingTrackInfo so
                // it does not reopen after recreation.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
            case GETTING_TRACK_INFO_DIALOG:
                // Indeterminate progress dialog that stays open until a fetch callback removes it
                // or the user cancels.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling with a fetch running cancels the task, forgets the pending
                        // item and removes the dialog, so it is created afresh for the next
                        // request.
                        if (traceTask != null) {
                            traceTask.cancel(true);
                            traceTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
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
}
