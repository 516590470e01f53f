/*
 * Runs an audio playlist screen: it builds a Playlist from track array resources or has
 * Audio409697_PlaylistManager load or expand one, lists it in a RecyclerView and hands it to a
 * bound AudioService. onStart binds AudioService and AudioCacheService and registers three local
 * receivers; onStop saves an expandable playlist, unbinds and unregisters, so each onStart has to
 * bind again. Service broadcasts drive the seek bar, time labels, title and play/pause buttons,
 * while manager broadcasts swap in a new playlist through maintainPlaylistContinuity. Shuffle and
 * repeat modes persist in preferences and are mirrored onto the service. Row menus set sounds,
 * share, show track info or drive caching.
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
 * Acts as its own click listener for the control buttons and as the item-click and context-menu
 * listener for PlaylistAdapter2 rows, so row taps and long presses arrive at onItemClick and
 * onCreateItemContextMenu carrying the row index.
 */
public class Audio409697 extends MivorioActivity
    implements
        View.OnClickListener,
        PlaylistAdapter2.ItemClickListener,
        PlaylistAdapter2.ContextMenuListener {
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; the progress dialog
     * DIALOG_GETTING_TRACK_INFO is shown while metadata loads and is then removed and replaced by
     * DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context-menu group ids. Each menu item is added with one of these as its group and the
     * playlist index as its item id, so onContextItemSelected switches on the group and reads the
     * row from getItemId. The values 11, 12, 13 and 19 are handed to
     * AudioCacheService.addCacheActions.
     */
    private static final int CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_CACHE_AND_PLAY = 11;
    private static final int CONTEXT_MENU_CACHE = 12;
    private static final int CONTEXT_MENU_CANCEL_CACHE = 13;
    private static final int CONTEXT_MENU_PLAY_CACHED = 14;
    private static final int CONTEXT_MENU_PLAY_CACHED_ALT = 15;
    private static final int CONTEXT_MENU_PAUSE_CACHED_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_CACHED_TRACK = 17;
    private static final int CONTEXT_MENU_RESET_TRACK = 18;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE = 19;

    /**
     * Keys in two preference stores: REPEAT_MODE and PLAYLIST_MODE go to the named store returned
     * by getPrefs, while listIndex, currentTrack and playerState go to the activity's own
     * getPreferences store.
     */
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    private static final String SHUFFLE_MODE_PREF = "PLAYLIST_MODE";
    private static final String LIST_INDEX_PREF = "listIndex";
    private static final String TRACK_INDEX_PREF = "currentTrack";
    private static final String PLAYER_STATE_PREF = "playerState";

    /**
     * The playlist file name is passed to the manager for load, save and expand requests; the
     * cache index name is merged into the cache service's current file each time that service
     * connects.
     */
    private static final String PLAYLIST_FILENAME = "Audio409697_playlist.json";
    private static final String CACHE_INDEX_FILENAME = "audio_cache.dat";

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate, carrying the title text
     * and refresh-action state across recreation.
     */
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    private static boolean defaultEnabled = true;

    private static MivorioActivity.AdHelper adLoader = new MivorioActivity.AdHelper();

    private int backgroundColor;
    private String statusText;
    /**
     * Taken from the binder's weak reference on connect and cleared in onDestroy, not in onStop;
     * the reference can come back null, so each use checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Non-null only between the cache connection and onStop; when it is null, the context-menu
     * cache actions fall back to started-service intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started on each cache-service connection and cancelled in onStop so its loop ends early.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Track-info dialog contents: filled by fillStreamInfo, TagLoadListener or ShowTrackInfoTask,
     * read in onPrepareDialog, and saved in onSaveInstanceState so an open dialog is rebuilt with
     * the same text and scroll offset after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null while the progress dialog is pending. When it is
     * found in the saved state, onCreate treats the start as a configuration change and loads the
     * playlist with maximum age 0.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, kept so cancelling the progress dialog or onDestroy can cancel
     * it.
     */
    TrackInfoTask metadataTask;
    /**
     * URI of the last live stream whose metadata download came back null or empty;
     * differsFromLastBad compares against it so a later info request for that stream skips the
     * download and shows the dialog without stream statistics.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need expansion by the playlist manager; it gates the load in
     * onCreate, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, track 0 is played once both the playlist and the service are available, by
     * whichever of onServiceConnected and refreshList sees both first.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * refreshMenuItem exists only after onCreateOptionsMenu; progressWhenReady records a refresh
     * started before that, so the menu code can expand the action view once the item is found.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;
    /**
     * Whether the refresh menu item is kept in the options menu; set when the playlist is
     * expandable.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * The screen's own playlist; onServiceConnected replaces it with the service's instance when
     * both describe the same playlist, after which both sides share one object.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSnapshot;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to ActivityUtils.getActivityTitle to build fallback share text when a track gives
     * none.
     */
    int selectedIndex = -1;
    /**
     * Pending sound request: type 1, 2 or 3 for ringtone, notification or alarm, plus the playlist
     * index. Both return to -1 when the request completes, is refused or is cancelled.
     */
    private int permissionRequestType = -1;
    private int permissionRequestTrack = -1;
    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * One Toast is reused so each showToast call replaces the message on screen instead of
     * queueing another toast.
     */
    private Toast toast = null;

    /**
     * Overwritten by applyControlColors; accentColor tints the buttons and the shuffle or repeat
     * indicator when that mode is on, secondaryColor tints an indicator when its mode is off.
     */
    private int accentColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * bindRequested keeps onStart and playTrack from issuing a second bind while one is pending;
     * onStop resets both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Current phase of the blink: true while the current-time label is hidden.
     */
    private boolean timeHidden = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so posted runnables can
     * touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1; reset to -1 once it has
     * been played so it cannot replay.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles the audio-service bind. onServiceConnected and refreshList both check for pending
     * auto-play, since either the service or the playlist may become available last.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds the service through a weak reference, so get() may return null and
            // the code below checks audioService before use.
            WeakBinder binder = (WeakBinder)service;
            audioService = (AudioService)binder.reference.get();
            serviceBound = true;
            // Refreshes the controls as soon as the service is known, then resumes the
            // paused-state blink if the service is paused on this playlist.
            updatePlaybackUi();
            hidesProgressBar();

            if (audioService != null && isServiceOnThisTrack() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Reconciles playlists: if the service already holds a non-empty list that is the same
            // playlist, the screen adopts that instance and gives it to the adapter, so position
            // and order are shared; if the service has none or an empty one, it receives this
            // screen's list. A different non-empty list in the service is left in place.
            if (playlist != null && audioService != null) {
                Playlist existingPlaylist = audioService.getPlaylist();
                if (existingPlaylist != null && existingPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(existingPlaylist)) {
                        playlist = existingPlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(usesAudioCache());
                        usesAudioCache();
                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(existingPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(usesAudioCache());
                }
                usesAudioCache();
                // An explicit track from the intent takes precedence over autoPlayPending, which
                // plays index 0; each flag is cleared after use so the bind in a later onStart
                // does not replay.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn from the saved or playlist modes because the adopted service
            // playlist may carry different ones.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * On connect, merges CACHE_INDEX_FILENAME into the cache service's index, selects this
     * screen's index file and starts a CacheSyncTask that reconciles cache entries with the files
     * on storage and with playback.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            cacheService = (AudioCacheService)binder.reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete(CACHE_INDEX_FILENAME);
            cacheService.setCurrentFile("Audio409697_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
            usesAudioCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag makes the next onStart start and bind the cache service again.
            cacheBound = false;
            cacheSnapshot = null;
            usesAudioCache();
        }
    };

    // toggles the current time display while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // showTimeDisplay stops this timer and forces the label back to VISIBLE, so the
                // label does not stay hidden once playback resumes or stops.
                if (timeHidden) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeHidden = !timeHidden;
            }
        }
    });

    /**
     * Self-rescheduling one-second tick: copies the service position to the seek bar and
     * current-time label and posts itself again only while the service reports playing, so pausing
     * or stopping ends the loop without removing the callback.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int milliseconds = audioService.getPosition();
                    // getPosition returns -1 when there is no position; the bar is given -1, which
                    // ProgressBar clamps to 0, and the label shows 0:00.
                    if (milliseconds != -1) {
                        String timeString = FormatUtils.formatMilliseconds(milliseconds);
                        seekBar.setProgress(milliseconds);
                        setCurrentTimeText(timeString);
                    } else {
                        seekBar.setProgress(milliseconds);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                    return;
                }
                hidesProgressBar();
            }
        }
    };

    private static boolean tracksProgress() {
        return true;
    }

    private static boolean hidesProgressBar() {
        return false;
    }

    private static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Returns false, so the connection callback always passes false to setAutoPlay.
     */
    private static boolean usesAudioCache() {
        return false;
    }

    /**
     * Counts a missing telephony service as a phone; only a device reporting PHONE_TYPE_NONE is
     * treated as non-phone, which hides the ringtone menu item and makes setAsSound refuse a
     * ringtone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Setting a sound requires external storage in the MEDIA_MOUNTED state; a read-only mount
     * fails this check.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view to show progress. If the options menu is not built
     * yet, progressWhenReady becomes true so onCreateOptionsMenu starts the action view later.
     */
    private void startRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        progressWhenReady = (refreshMenuItem == null);
    }

    /**
     * Collapses the action view and drops any deferred start, so a menu built later does not show
     * progress.
     */
    private void stopRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on each call because onStop nulls it. When the service is on
     * this playlist it shows duration, position and play state and installs a seek listener;
     * otherwise it disables the bar, zeroes both times, shows the no-track title, stops the blink
     * and redraws the rows.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServiceOnThisTrack()) {
                seekBar.setEnabled(true);
                // Duration and position are read only once the player is prepared; before that the
                // bar just resets to 0.
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is replaced only when no view is cached yet, no title is recorded
                    // or the no-track text is shown, so a message set earlier by a broadcast, such
                    // as an error, is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String time = null;
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        time = FormatUtils.formatMilliseconds(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTimeText(time);
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        time = FormatUtils.formatMilliseconds(totalTime);
                    } else {
                        time = "0:00";
                    }
                    setTotalTimeText(time);
                    // Starts the one-second progress loop; progressRunnable stops reposting itself
                    // once playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek the player, and only while it is on this playlist;
                        // setProgress calls from progressRunnable and the receivers also fire this
                        // callback, but with fromUser false, so they are ignored.
                        if (fromUser && audioService != null) {
                            if (isServiceOnThisTrack()) {
                                audioService.seekTo(progress);
                            }
                            String time = FormatUtils.formatMilliseconds(progress);
                            setCurrentTimeText(time);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                showTimeDisplay();
                // Redraws every row now that the service is not playing this list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist is placed in the manager's static current-playlist slot before startService, so
     * the slot is filled before the SAVE request is delivered.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.action.SAVE", null,
                this, Audio409697_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio409697_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Called whenever playback leaves the paused state, so the blinking label ends up visible.
     */
    private void showTimeDisplay() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the share text. Example: title Song, artist A, no album, year 1999 and a remote uri u
     * give Song (A, 1999) u, wrapped in the listening_to string. Non-empty artist, album and year
     * are joined by a comma and space inside parentheses; without any of them no parentheses are
     * added. An item without a title contributes only its URI.
     */
    private String describeTrack(AudioItem item) {
        String listenString = "";
        if (item != null) {
            String nowPlaying = item.title;
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // Remote items append their URI after a space so the recipient can open the
                // stream.
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
                listenString = nowPlaying;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    listenString = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, listenString);
    }

    /**
     * Asks the manager service to load the saved playlist file, passing the maximum age as an
     * extra; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver, which expands from resources in the second case.
     */
    private void requestPlaylistLoad(long maximumAgeMilliseconds) {
        Intent loadIntent = new Intent("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.action.LOAD", null,
                this, Audio409697_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumAgeMilliseconds);
        startService(loadIntent);
    }

    /**
     * Fills the info fields for a live stream. With a real result the title gains two line
     * separators and the current song title, if it has one, and the stream block lists online
     * state, current and unique listeners, peak and maximum listeners and bitrate, one per line.
     * With null or the empty result only the item title is set and the block is blank. Artist,
     * album and year are cleared in both cases.
     */
    private void fillStreamInfo(AudioItem item, DownloadResult result) {
        String shoutcastString;
        // The empty result is compared by identity, so this relies on DownloadResult.empty()
        // returning one shared instance.
        if (result != null && result != DownloadResult.empty()) {
            String carRet = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + carRet + carRet + result.getSongTitle() : item.title;
            shoutcastString = getString(result.online != 0 ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)
                    + carRet
                    + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                    + carRet
                    + getString(R.string.metadata_peak_listeners, result.peakListeners)
                    + carRet
                    + getString(R.string.metadata_max_listeners, result.maxListeners)
                    + carRet
                    + getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastString = "";
        }
        trackInfoShoutcast = shoutcastString;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the task fields at once, then posts the dialog swap to the handler so removeDialog
     * and showDialog run on the main thread whatever thread delivered the result.
     */
    private void showTrackInfoDialog(final AudioItem finalItem, final DownloadResult result) {
        metadataTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillStreamInfo(finalItem, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    differsFromLastBad(finalItem.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE only recolours the current drawable with the accent colour; SEQUENTIAL and any other
     * mode reset the shuffle icon and tint it with secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to both the screen's list and the service's list. When hasSameOrder reports
     * a match after the local shuffle, as when the service holds the very instance adopted in
     * onServiceConnected, the service list is not shuffled a second time; otherwise it is shuffled
     * on its own. The mode is then shown, stored and optionally announced.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit writes the preference synchronously on the calling thread, the main thread here.
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(SHUFFLE_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; ALL_TRACKS keeps the plain repeat icon and
     * differs from OFF only by colour. In ALL_TRACKS the second setColorFilter replaces the first,
     * so the accent colour is what shows.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, repeat is set on the service through its own setRepeatMode, then copied to
     * the local playlist, indicator and preferences.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with back or an outside touch calls onCancel instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel).create().show();
    }

    /**
     * Shows exactly one of play and pause: pause only when playing and the service is on this
     * playlist. The buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean canStop = isPlaying && isServiceOnThisTrack();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (canStop) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (canStop) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks for the file that the cache service maps the name to; false without a service or with
     * a null or empty name.
     */
    private boolean isCachedFilePresent(AudioCacheService cache, String filename) {
        return cache != null && filename != null && filename.length() > 0
                && new File(cache.getFilePath(filename)).exists();
    }

    /**
     * True only for a non-null address that differs from the last stream URI whose metadata came
     * back empty; a null address gives false, so it skips the download.
     */
    private boolean differsFromLastBad(String address) {
        if (address != null) {
            if (!address.equals(lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the pending type and track first, since the asynchronous paths below read them back.
     * Without WRITE_EXTERNAL_STORAGE it shows a rationale dialog whose OK starts the system
     * request, or requests directly; with the permission held it calls setAsSound at once and
     * clears the pending state.
     */
    private void requestStoragePermission(int type, int track) {
        permissionRequestType = type;
        permissionRequestTrack = track;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the recorded type, so
                                // onRequestPermissionsResult maps codes 1, 2 and 3 back to
                                // ringtone, notification and alarm.
                                ActivityCompat.requestPermissions(Audio409697.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestType);
                                break;
                            default:
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestType = -1;
                        permissionRequestTrack = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // Type codes 1, 2 and 3 match the context-menu handlers; any other value sets nothing
            // and only clears the pending state.
            switch (type) {
                case 1:
                    setAsSound(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(track, RingtoneManager.TYPE_ALARM);
                    break;
            }
            permissionRequestType = -1;
            permissionRequestTrack = -1;
        }
    }

    /**
     * Gives the service a freshly loaded list without losing its place. The receivers assign the
     * field before calling, so playlist and newPlaylist are the same object here. If the old
     * service list is the same playlist, the service's current index carries over; when the item
     * there differs from what the service is playing, it is searched by item, then by URI.
     * Example: service plays X at index 4, new list holds X at 6, so 6 becomes current. A
     * different playlist returns early.
     */
    private void maintainPlaylistContinuity(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }
        Playlist oldList = audioService.getPlaylist();
        if (oldList != null) {
            // Playlist.prepare is called before the comparison and has no arguments. This order is
            // kept as it stands.
            Playlist.prepare();
            if (!oldList.matches(playlist)) {
                if (!oldList.isSamePlaylist(newPlaylist)) {
                    return;
                }
                int currentPosition = oldList.getCurrentIndex();
                if (currentPosition == -1
                        || !AudioItem.areSame(newPlaylist.getItem(currentPosition), audioService.getCurrentItem())) {
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null) {
                        currentPosition = newPlaylist.indexOf(serviceItem);
                        if (currentPosition == -1) {
                            currentPosition = newPlaylist.indexOfUri(serviceItem.uri);
                        }
                    } else {
                        currentPosition = -1;
                    }
                }
                // An index of -1 or out of range leaves the new list's current index as it was.
                if (newPlaylist.isValidIndex(currentPosition)) {
                    newPlaylist.setCurrentIndex(currentPosition);
                }
            }
            newPlaylist.state = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        // playerType 0 (an Audio screen's list) is set on every playlist hand-over, the same as at
        // every other setPlaylist call in this class.
        audioService.playerType = 0;
    }

    /**
     * Null or empty messages are dropped; otherwise the shared Toast gets the new text and is
     * shown again.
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
     * Explains the need, then opens the system write-settings screen for this package with request
     * code 50. onActivityResult continues with the storage-permission step for the recorded type
     * and track, or clears them if writing is still not allowed.
     */
    private void requestWriteSettingsPermission(final int type, int track) {
        permissionRequestType = type;
        permissionRequestTrack = track;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestType = -1;
                        permissionRequestTrack = -1;
                    }
                });
    }

    /**
     * Looks the view up on first use and caches it; onStop does not clear this cache.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Validates, then delegates to SetRingtoneService with the item, the playlist folder and the
     * ringtone type. A toast ends the attempt when storage is not mounted, there is no playlist,
     * the index is invalid, the item is a live stream, or a ringtone is wanted on a non-phone
     * device. The service answers with RINGTONE_SET or ERROR broadcasts to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (!isPhoneDevice()
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Intent setRingtone = new Intent(this, SetRingtoneService.class);
                    setRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtone.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setRingtone);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            soundTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Looks the view up on first use and caches it; blinkTimer and showTimeDisplay also use this
     * cached view.
     */
    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * A colour of -1 means take the text colour of the toolbar theme; if that theme attribute
     * resolves to 0 the previous accentColor stays. secondaryColor is derived from the accent
     * through the themed context, or equals the accent without one. Buttons and time and title
     * text get the accent; the shuffle and repeat indicators get the secondary colour until their
     * update methods recolour them.
     */
    private void applyControlColors(int color) {
        if (color == -1) {
            int base = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (base != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, base));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        secondaryColor = accentColor;
        int base = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (base != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, base), accentColor);
        }
        ImageView img = (ImageView)findViewById(R.id.play);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView)findViewById(R.id.pause);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView txt = (TextView)findViewById(R.id.track_title);
        if (txt != null) {
            txt.setTextColor(accentColor);
        }
        txt = (TextView)findViewById(R.id.time_current);
        if (txt != null) {
            txt.setTextColor(accentColor);
        }
        img = (ImageView)findViewById(R.id.prev);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView)findViewById(R.id.next);
        if (img != null) {
            img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView)findViewById(R.id.indicator_shuffle);
        if (img != null) {
            img.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        img = (ImageView)findViewById(R.id.indicator_repeat);
        if (img != null) {
            img.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        txt = (TextView)findViewById(R.id.time_total);
        if (txt != null) {
            txt.setTextColor(accentColor);
        }
    }

    /**
     * statusText mirrors the shown title and is saved across recreation; updatePlaybackUi and the
     * Stopped handling compare it with the no-track string.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Moves the local current index first, then, if the adapter has a row there and the service
     * exists, hands the list to the service and sends a play intent with the index. trackTitleView
     * is dropped so the next setTrackTitle looks the view up again. When not bound yet it binds
     * and returns, leaving the UI refresh to onServiceConnected. Without a service nothing plays,
     * though the local index has moved.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            startService(playIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Maps RingtoneManager types to display names used in toasts; any other value throws
     * IllegalArgumentException, so callers pass only the three types.
     */
    private String soundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds a playlist with the fixed id, the current modes and this class name but no tracks,
     * publishes it through the manager's static slot, then asks the manager to fill it from the
     * four track arrays and save it afterwards. The refresh action runs until PLAYLIST_EXPANDED or
     * an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409697_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audio409697/playlist_84";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = this.getClass().getName();
        Audio409697_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409697_track_files);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409697_track_titles);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409697_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409697_track_types);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAction();
    }

    /**
     * Creates the adapter on first use or points the existing one at the current playlist, then
     * restores the saved scroll position. Once both playlist and service exist, pending auto-play
     * runs: the intent's track takes precedence over autoPlayPending, and playback starts only if
     * the service is stopped, or paused on a different playlist, so an active session on this list
     * is not interrupted.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this,
                    this, playlist, R.layout.audio_list_row_audio409697));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist == null || audioService == null) {
            return;
        }
        boolean autoPlayHandled = false;
        if (autoPlayTrack >= 0) {
            autoPlayHandled = true;
            Playlist oldList = audioService.getPlaylist();
            boolean sameList = playlist.isSamePlaylist(oldList);
            if (audioService.isStopped()
                    || (audioService.isPaused() && !sameList)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        }
        if (autoPlayPending) {
            if (!autoPlayHandled) {
                Playlist oldList = audioService.getPlaylist();
                boolean sameList = playlist.isSamePlaylist(oldList);
                if (audioService.isStopped()
                        || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Named store for shuffle and repeat modes, separate from the getPreferences store that holds
     * the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", MODE_PRIVATE);
    }

    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Prefers the saved preference, then the playlist's mode, then the service's, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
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
     * Same order as getRepeatMode: saved preference, playlist, service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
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
     * A missing key yields OFF; a stored string that is not a RepeatMode name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences p = getPrefs();
        return (p == null) ? null : Playlist.RepeatMode.valueOf(p.getString(REPEAT_MODE_PREF, Playlist.RepeatMode.OFF.name()));
    }

    /**
     * A missing key yields SEQUENTIAL; an unknown stored name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences p = getPrefs();
        return (p == null) ? null : Playlist.ShuffleMode.valueOf(p.getString(SHUFFLE_MODE_PREF, Playlist.ShuffleMode.SEQUENTIAL.name()));
    }

    /**
     * Scrolls to the first fully visible row recorded by saveListState, or to 0 when none was
     * saved.
     */
    private void restoreListScroll() {
        int index = 0;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            index = preferences.getInt(LIST_INDEX_PREF, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * NO_POSITION, meaning no row is fully visible, is stored as 0. The playlist's playback state
     * and current index are written in the same commit.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                if (preferencesEditor != null) {
                    preferencesEditor.putInt(LIST_INDEX_PREF, index);
                    if (playlist != null) {
                        preferencesEditor.putString(PLAYER_STATE_PREF, playlist.state.name());
                        preferencesEditor.putInt(TRACK_INDEX_PREF, playlist.getCurrentIndex());
                    }
                    preferencesEditor.commit();
                }
            }
        }
    }

    /**
     * True when the service exists and isSamePlaylist matches its playlist against this screen's;
     * the receivers, buttons and seek listener ignore the service otherwise.
     */
    private boolean isServiceOnThisTrack() {
        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so true is returned there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * A toolbar colour of -1 keeps the current background; the text colour, including -1, is
     * passed on to applyControlColors.
     */
    @Override
    protected final void applyColors(int toolbarColor, int textColor) {
        if (toolbarColor != -1) {
            backgroundColor = toolbarColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(backgroundColor);
            }
        }
        applyControlColors(textColor);
    }

    /**
     * Builds the long-press menu with the action as group id and the row as item id. Track info
     * appears only for a non-null item, ringtone only on a phone device, and share, notification
     * and alarm follow their flags.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(CONTEXT_MENU_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneDevice()) {
                contextMenu.add(CONTEXT_MENU_SET_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(CONTEXT_MENU_SET_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(CONTEXT_MENU_SET_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable
            // tracks.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                AudioCacheService.addCacheActions(contextMenu, index, item, cacheService, CONTEXT_MENU_CACHE_AND_PLAY, CONTEXT_MENU_CACHE, CONTEXT_MENU_CANCEL_CACHE, CONTEXT_MENU_REMOVE_FROM_CACHE);
            }
            if (shareEnabled) {
                contextMenu.add(CONTEXT_MENU_SHARE, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    /**
     * Negative positions such as NO_POSITION are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        String event = getEventName();
        String label = getString(R.string.Audio409697_activity_title);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409697_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adLoader.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the superclass ads first, then the banner into the content ad layout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * writing is now allowed and a request is pending, it continues with the storage step;
     * otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestType != -1 && permissionRequestTrack != -1) {
                    requestStoragePermission(permissionRequestType, permissionRequestTrack);
                }
            } else {
                permissionRequestType = -1;
                permissionRequestTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the list's current index, or 0 without a list, with player type 0. Previous and
     * next go through the service only when it is on this playlist; otherwise they just move the
     * local current index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackNumber = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackNumber);
                        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        String event = getEventName();
                        String label = getString(R.string.Audio409697_activity_title);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent didIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(didIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent didIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(didIntent);
                    }
                    break;
                case R.id.prev:
                    if (isServiceOnThisTrack()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isServiceOnThisTrack()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, each change announced by a toast.
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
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
                    }
                    break;
            }
        }
    }

    /**
     * The item id carries the row index set in onCreateItemContextMenu; unknown groups, and a
     * NO_POSITION id, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                // Only records the item and shows the progress dialog; onPrepareDialog starts the
                // actual metadata load.
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Sound actions check write-settings first, then storage permission; either may
                // detour through system dialogs before setAsSound runs.
                case CONTEXT_MENU_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case CONTEXT_MENU_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case CONTEXT_MENU_SET_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        String shareString = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
                                String nowPlaying = describeTrack(item1);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                        ActivityUtils.getActivityTitle(this, selectedIndex));
                                }
                                shareString = nowPlaying;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (shareString != null) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Builds a play intent for this row and wraps it in a PendingIntent, attaching a
                // pending load intent for the saved playlist file and the manager's action prefix.
                // The play PendingIntent goes to the cache download so playback starts after the
                // file is cached; without a bound cache service the download is requested through
                // a started-service intent.
                case CONTEXT_MENU_CACHE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            // Extras are not part of PendingIntent identity, so a fresh request
                            // code for each call keeps an earlier row's PendingIntent, with its
                            // old TRACK_INDEX, from being reused.
                            int requestId = RequestCodes.next();
                            Playlist pl = playlist;
                            String title = item1.title;
                            Intent playIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                            if (pl != null) {
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", pl.id);
                            }
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409697_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                            }
                            Intent loadIntent = Audio409697_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            PendingIntent startPlayingIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                            if (startPlayingIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(item1.uri, false, true, startPlayingIntent);
                                } else {
                                    // queue up a task to start the audio service and play the track after the track has been cached
                                    Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", startPlayingIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getString(R.string.Audio409697_activity_title);
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Downloads without playing, through the bound service or a started-service intent
                // with AUTOPLAY false.
                case CONTEXT_MENU_CACHE:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            } else {
                                cacheService.download(item1.uri, false);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_CANCEL_CACHE:
                    if (playlist != null && cacheService != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            cacheService.cancelDownload(item1.uri);
                        }
                    }
                    break;
                case CONTEXT_MENU_PLAY_CACHED:
                case CONTEXT_MENU_PLAY_CACHED_ALT:
                    playTrack(index);
                    getEventName();
                    getString(R.string.Audio409697_activity_title);
                    break;
                // Pause and stop act only when this row is the current track of the playlist the
                // service holds.
                case CONTEXT_MENU_PAUSE_CACHED_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP_CACHED_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(index);
                        if (isPlaying) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                // Rewinds the row. If it is the current track of the service's playlist, the
                // player seeks to 0 and the cache's stored position is reset; otherwise only the
                // stored position is reset, and only with a bound cache service. Rows are redrawn
                // only when something was reset.
                case CONTEXT_MENU_RESET_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        isPlaying = isPlaying && playlist.isCurrentIndex(index);
                        boolean shouldRefresh = false;
                        if (isPlaying) {
                            audioService.playerType = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(index), 0);
                            }
                            shouldRefresh = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(index), 0);
                                shouldRefresh = true;
                            }
                        }
                        if (shouldRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Removes the row's cached file through the bound service, or with a DELETE intent
                // when no cache service is bound.
                case CONTEXT_MENU_REMOVE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            if (cacheService == null) {
                                Intent deleteIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", item1.uri);
                                startService(deleteIntent);
                            } else {
                                cacheService.delete(item1.uri);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409697_activity_title);
        // Inflates the controls layout into the stub; an inflated id of NO_ID leaves the inflated
        // view with the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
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
        ImageButton btn = (ImageButton)findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        // The recycler view is required by audio_main; unlike the other views it is used without a
        // null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean configChanged = false;

        // Restores dialog and title state after recreation; a saved pendingTrackItem marks a
        // metadata load that was in progress and sets configChanged.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                configChanged = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
            needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        boolean sendingIntent = false;
        Intent intent = getIntent();
        // Intent extras are read only on a fresh start, so auto-play does not repeat after
        // rotation.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            sendingIntent = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file and
        // arrives later by broadcast, while a fixed one is built here from the four arrays and
        // shown at once. When the manager is busy, its pending work delivers the list by
        // broadcast, and the refresh action resumes if it is expanding.
        if (!Audio409697_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409697_track_types, R.array.Audio409697_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // This local shadows the field set just above and only picks the maximum age:
                // 86400000 ms on a normal start, 0 while a track-info dialog is open or loading.
                boolean needRefresh = (!showingTrackInfo && !configChanged);
                long delta = (needRefresh ? 86400000L : 0L);
                requestPlaylistLoad(delta);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio409697/playlist_84";
                Playlist.PlaylistExpander trackBuilder = builder.addTracks(this, R.array.Audio409697_track_files,
                            R.array.Audio409697_track_titles,
                            R.array.Audio409697_track_descriptions,
                            R.array.Audio409697_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.activityClassName = this.getClass().getName();
                playlist = trackBuilder.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio409697_track_types, R.array.Audio409697_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio409697_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 makes applyControlColors take the toolbar theme's text colour.
        applyControlColors(-1);
    }

    /**
     * The progress dialog's cancel listener cancels the running metadata task and removes the
     * dialog so a later request builds a fresh one. The info dialog's view is inflated here and
     * kept in trackInfoView for onPrepareDialog to fill; OK and cancel both clear
     * showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running, cancelling just dismisses the dialog and leaves
                        // pendingTrackItem as it is.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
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
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share item is forced onto the action bar when enabled and removed otherwise. The refresh
     * item stays only when needRefresh; finding it here lets a deferred startRefreshAction run
     * now. The menu is finished by the superclass's createOptionsMenu helper.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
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
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Cancels any metadata load still running, drops the pending item and service reference and
     * stops the blink timer before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    /**
     * Refresh saves the scroll position, then expands the playlist again from resources. Repeat
     * items act only with a playlist; shuffle items act without one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Always shows the no-current-track toast and reports the item handled.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                String event = getEventName();
                String label = getString(R.string.Audio409697_activity_title);
                return true;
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
            // Prefers the service's now-playing text and the remote URI of its current item when
            // the player is prepared; otherwise describes the playlist's current item. If both
            // give nothing, the activity title is shared.
            case R.id.share:
                String shareUrl = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = null;
                    title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        shareUrl = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (shareUrl.length() > 0) {
                            shareUrl += " ";
                        }
                        shareUrl += audioItem.uri;
                    }
                } else {
                    if (playlist != null
                            && playlist.getCurrentIndex() != -1) {
                        AudioItem item1 = playlist.getCurrentItem();
                        shareUrl = describeTrack(item1);
                    }
                }
                if (shareUrl.length() == 0) {
                    shareUrl = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(shareIntent);
                return true;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent didIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(didIntent);
                }
                return true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playback index each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * Chooses a loader by item kind: live streams download stream statistics unless that URI last
     * came back empty, assets read tags from an asset file descriptor, and other items load
     * metadata from their URI. Each loader reports to a listener that swaps in the info dialog.
     * Without a pending item an error toast is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrackItem != null) {
                    AudioItem item = pendingTrackItem;
                    if (item.type.isLiveStream()) {
                        if (differsFromLastBad(item.uri)) {
                            pendingTrackItem = item;
                            AudioLoadListener listener = new AudioLoadListener(item);
                            Downloader downloader = new Downloader(listener);
                            metadataTask = downloader;
                            downloader.execute(item.uri);
                            return;
                        } else {
                            // A stream that last returned nothing goes straight to the info dialog
                            // with the empty result, showing only title and description.
                            showTrackInfoDialog(item, DownloadResult.empty());
                        }
                    } else {
                        pendingTrackItem = item;
                        TagLoadListener infoLoadCallback = new TagLoadListener(item);
                        if (item.isAsset()) {
                            AssetInfoTask infoTask = new AssetInfoTask(infoLoadCallback);
                            metadataTask = infoTask;
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder audio and uri a.mp3 give audio/a.mp3; a null or
                            // empty folder uses the uri alone.
                            String path = (folder == null || "".equals(folder)) ? uri
                                    : (folder + "/" + uri);
                            try {
                                infoTask.execute(getAssets().openFd(path));
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask(item));
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(infoLoadCallback);
                            metadataTask = task;
                            task.execute(item.uri);
                            return;
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new TrackInfoErrorTask());
                    }
                }
                break;
            case DIALOG_TRACK_INFO:
                // Fills each section, hiding its heading, divider and text when the value is null
                // or empty; a missing title shows the no-title string instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        text.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle :
                                getString(R.string.track_has_no_title));
                    }
                        View label = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                            if (label != null) {
                                label.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        } else {
                            if (label != null) {
                                label.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoArtist);
                                text.setVisibility(View.VISIBLE);
                            }
                        }
                        label = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        text = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                            if (label != null) {
                                label.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        } else {
                            if (label != null) {
                                label.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoAlbum);
                                text.setVisibility(View.VISIBLE);
                            }
                        }
                        label = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        text = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                            if (label != null) {
                                label.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        } else {
                            if (label != null) {
                                label.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoYear);
                                text.setVisibility(View.VISIBLE);
                            }
                        }
                        label = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                            if (label != null) {
                                label.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        } else {
                            if (label != null) {
                                label.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoShoutcast);
                                text.setVisibility(View.VISIBLE);
                            }
                        }
                        label = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        text = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                            if (label != null) {
                                label.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (text != null) {
                                text.setVisibility(View.GONE);
                            }
                        } else {
                            if (label != null) {
                                label.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (text != null) {
                                text.setText(trackInfoDescription);
                                text.setVisibility(View.VISIBLE);
                                // The saved scroll offset is reapplied only when a description is
                                // shown, and through post so it runs after the dialog has laid out
                                // its content.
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
                    }
                }
                break;
            default:
        }
    }

    /**
     * Checks the shuffle and repeat radio items that match the current modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int menuItemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedItem = subMenu.findItem(menuItemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem selectedItem = subMenu.findItem(menuItemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 are the sound types from requestStoragePermission; an empty grant array, as on
     * cancel, or a denial sets nothing. The pending type and track are cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionRequestTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionRequestTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestType = -1;
        permissionRequestTrack = -1;
    }

    /**
     * For expandable playlists, syncs with the manager's last status: EXPANDED expands again from
     * resources, SAVED reloads the file with a maximum age of 86400000 ms, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409697_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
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
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The info dialog's scroll offset is captured only while it is showing; every info string is
     * saved, null included, and read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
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
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefresh);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is pending, using the START action with
     * player type 0 as the bind intent. The three local receivers are registered once each and
     * unregistered in onStop. updatePlaybackUi then uses whatever service reference remains; on a
     * first start it is null, so the not-playing state shows until onServiceConnected.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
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
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services with the cache released first, unregisters the receivers
     * and drops cached views and the refresh action. audioService itself is kept until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio409697_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            AudioCacheService.release(this, cacheService);
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Receives stream-statistics downloads; a null or empty result records the URI in lastBadHtml
     * so the next request for it skips the download. The info dialog is shown in either case.
     */
    private final class AudioLoadListener implements Downloader.DownloadListener2 {
        private final AudioItem item;

        AudioLoadListener(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onDownloadComplete(DownloadResult result) {
            if (result == null || result == DownloadResult.empty()) {
                lastBadHtml = item.uri;
            }
            showTrackInfoDialog(item, result);
        }
    }

    /**
     * Fills the info fields from tag metadata, taking the item title when the tag title is null or
     * empty, and swaps the progress dialog for the info dialog. It calls removeDialog and
     * showDialog directly, while showTrackInfoDialog posts them to the handler.
     */
    private final class TagLoadListener implements MetadataListener {
        private final AudioItem item;

        TagLoadListener(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onMetadataLoaded(TrackInfo info) {
            metadataTask = null;
            pendingTrackItem = null;
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            trackInfoTitle = (info.title != null && info.title.length() > 0) ? info.title : item.title;
            trackInfoArtist = info.artist;
            trackInfoAlbum = info.album;
            trackInfoYear = info.year;
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Posted when an asset cannot be opened; shows the info dialog with only the item title and
     * description.
     */
    private final class ShowTrackInfoTask implements Runnable {
        private final AudioItem item;

        ShowTrackInfoTask(AudioItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            fillStreamInfo(item, DownloadResult.empty());
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Posted when the progress dialog is prepared without a pending item; removes it and reports
     * that the item could not be read.
     */
    private final class TrackInfoErrorTask implements Runnable {
        @Override
        public void run() {
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            Toast.makeText(Audio409697.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_SHORT).show();
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                // nothing to do
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts: a loaded or expanded list replaces the screen's
     * list and is handed to the service, a failed load triggers expansion, and an expansion error
     * stops the refresh action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the list is replaced, so it compares with the old list: true
                // when the service exists and has no playlist or the same playlist as this screen.
                // Example: service on list A while the screen shows A gives true; service on B
                // gives false and B keeps playing.
                final boolean restartNeeded = !(audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap so the new list takes the modes in force
                // beforehand.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode playlistMode = getShuffleMode();
                final Playlist newPlaylist = Audio409697_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;
                    maintainPlaylistContinuity(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the loaded list, now carrying the current modes, back through the
                    // manager.
                    savePlaylist();
                    if (restartNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    tracksProgress();
                    updatePlaybackUi();
                    hidesProgressBar();
                    if (audioService != null && isServiceOnThisTrack() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    usesAudioCache();
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list could be loaded, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean restartNeeded = !(audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode playlistMode = getShuffleMode();
                final Playlist newPlaylist = Audio409697_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;
                    maintainPlaylistContinuity(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (restartNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    usesAudioCache();
                }
                // The refresh action stops whether or not a playlist was delivered.
                stopRefreshAction();
            } else if (!"com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Audio409697.PlaylistManager.broadcast.ERROR".equals(action)) {
                String request = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (request != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(request);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAction();
                            break;
                        default:
                            // other status messages need no action
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            usesAudioCache();
        }
    }

    /**
     * Ignores every broadcast while the service is on another playlist. STATE_CHANGED updates the
     * controls for the new state and redraws the rows; POSITION_CHANGED moves the bar and label;
     * NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServiceOnThisTrack()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button, before audio is heard, and
                        // resets the bar and time.
                        updatePlayPauseButtons(true);
                        showTimeDisplay();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showTimeDisplay();
                        // Stopped blanks the title unless it already shows the no-track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        tracksProgress();
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        showTimeDisplay();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String time = FormatUtils.formatMilliseconds(position);
                    setCurrentTimeText(time);
                } else {
                    hidesProgressBar();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                showsNowPlayingText();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string; while the service is stopped, a real
                // text is replaced by an empty title when a title other than the no-track string
                // is showing.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reconciles the cache index with the files on storage and with what the audio service is
     * playing. It reads activity fields from a background thread.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        /**
         * Holds the enclosing activity until the task finishes or is cancelled in onStop.
         */
        Audio409697 activity = Audio409697.this;

        /**
         * For each playlist item in the cache: a downloaded flag whose file is gone, or where
         * caching is not allowed, is cleared; a DOWNLOADED status without the flag becomes the
         * flag when the file exists, or NONE. With a service, queued items are downloaded when
         * streaming is allowed, and PLAYING or STREAMING marks turn STOPPED unless the item is
         * playing; the playing item is marked STREAMING, PLAYING or PAUSED. Returns whether
         * anything changed.
         */
        @Override
        protected final Boolean doInBackground(Object... params) {
            boolean changed = false;
            final AudioCacheService cache = activity.cacheService;
            if (activity.playlist == null || cache == null) {
                return false;
            }
            boolean isMounted = StorageUtils.isCacheAllowed();
            boolean downloadAllowed = StorageUtils.isStreamAllowed();
            final AudioService audioService = activity.audioService;
            if (audioService != null) {
                boolean isPlaying = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                // When the service is on another playlist, serviceItem is AudioItem.empty(), so no
                // row counts as the playing one.
                AudioItem serviceItem = isPlaying ? audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                // isCancelled is checked on each pass so a cancel from onStop ends the loop early.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.uri;
                        boolean equal = item.isSameAs(serviceItem);
                        if (cache.contains(uri)) {
                            CacheItem ci = cache.getCacheItem(uri);
                            if (ci.downloaded) {
                                if (!(isMounted && activity.isCachedFilePresent(cache, ci.fileName))) {
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (isMounted && activity.isCachedFilePresent(cache, ci.fileName)) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheStatus status = ci.status;
                            if (downloadAllowed
                                        && (status == CacheItem.CacheStatus.QUEUED)) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cache.download(item.uri, false);
                                }
                            } else if ((status == CacheItem.CacheStatus.PLAYING
                                    || status == CacheItem.CacheStatus.STREAMING)
                                    && (!isPlaying || !equal)) {
                                cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        if (isPlaying && equal) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cache.setStatus(uri,
                                            CacheItem.CacheStatus.STREAMING);
                                } else {
                                    cache.setStatus(uri,
                                            CacheItem.CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                cache.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service only file presence is reconciled; playback statuses stay as
                // they are.
                int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.uri;
                        if (cache.contains(uri)) {
                            CacheItem ci = cache.getCacheItem(uri);
                            if (ci.downloaded) {
                                if (!(isMounted && activity.isCachedFilePresent(cache, ci.fileName))) {
                                    cache.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else if (ci.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (isMounted && activity.isCachedFilePresent(cache, ci.fileName)) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Runs on the main thread after the background pass and redraws the rows only when an
         * entry changed.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (isCancelled()) {
                return;
            }
            if (result) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
