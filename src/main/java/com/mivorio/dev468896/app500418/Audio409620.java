/*
 * Shows a resource-defined track list with playback controls and drives playback by sending
 * start-service intents to a bound audio service, while a second bound service tracks download
 * cache state per track. The playlist is either built directly from resource arrays in onCreate or
 * loaded and expanded in the background by a playlist-manager service, whose results come back as
 * local broadcasts handled by PlaylistManagerReceiver. onStart binds both services and registers
 * the receivers, and onStop saves, unbinds and unregisters, so the service fields and receivers
 * are only live between those two calls. Service broadcasts and a once-a-second runnable keep the
 * seek bar, time labels, title and play/pause buttons in step. Each row's context menu can set the
 * track as a system sound after a chain of permission checks, show a track-info dialog filled by
 * background tasks, manage cached downloads, or share.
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
 * Acts as its own click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener, so the row position reported by the adapter is the index used everywhere
 * below.
 */
public class Audio409620
        extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * These three values serve three roles: context-menu group ids, the requestType stored in
     * pendingPermissionRequest, and the requestCode passed to requestPermissions.
     * onRequestPermissionsResult relies on that to map a grant back to the sound type.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    /**
     * Ids for showDialog/onCreateDialog. They only need to differ from each other, so overlapping
     * with the menu group values above is harmless.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_STARTING_TRACK = 3;
    private static final int CONTEXT_GROUP_TRACK_INFO = 6;
    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume the
     * sound action that was waiting for this grant.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    /**
     * Not reassigned anywhere in this class. It is passed to ActivityUtils.getActivityTitle when a
     * share text comes out empty.
     */
    int currentTrackIndex = -1;
    /**
     * Together with pendingTrackIndex, this records a set-as-sound request across permission
     * dialogs; -1 in either field means nothing is pending, and every completion or cancel path
     * resets both.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    /**
     * The item whose details are being fetched while the progress dialog is up. It is saved as a
     * parcelable so a recreated activity can restart the fetch, and cleared once a result arrives
     * or the dialog is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Refreshed from preferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single reused toast, so a new message replaces the text of the one already showing instead
     * of queuing another.
     */
    private Toast toast = null;
    private boolean retainedInstance;

    private static boolean licensed = true;
    /**
     * Consulted by isAdEnabled to decide whether banner ads are shown.
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * The last text passed to setTrackTitle. It is kept even when the view is missing, and is
     * saved and restored across recreation. Several checks compare it with the no_track
     * placeholder to tell a real title from the idle state.
     */
    private String statusText;
    /**
     * True when the resource track list must be expanded by the playlist manager rather than built
     * inline. It selects the load path in onCreate and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is played once both the playlist and the service are available.
     * It is cleared after the first attempt.
     */
    private boolean autoPlayPending;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    /**
     * Background of the controls panel, set by applyColors only when it is passed a value other
     * than -1.
     */
    private int backgroundColor;
    /**
     * Tint for enabled controls and for modes that are on; inactiveColor is for modes that are
     * off. applyThemeColors replaces both.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * The running background fetch for the track-info dialog, held so the progress dialog's cancel
     * and onDestroy can cancel it. It is null when no fetch is in flight.
     */
    TrackInfoTask trackInfoLoader;
    private CacheSnapshot mCacheSnapshot;

    /**
     * Set only by the connection callbacks and onStop. audioService can still be null while this
     * is true, because the binder holds only a weak reference.
     */
    private boolean serviceBound = false;
    private AudioService audioService;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a weak reference, so get() may return null. That is why the code
            // below, and most methods, check audioService for null separately from serviceBound.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            // Runs before the playlist sync below so the controls leave the idle state as soon as
            // the service is known. A second refresh happens through playTrack if auto-play fires.
            refreshPlaybackUi();

            // The service is already paused on this playlist, so the time text blinks.
            if(audioService != null && isPlayingCurrentPlaylist() && audioService.getState() ==
                    AudioService.PlaybackState.Paused) {
                if(titleBlinker != null) {
                    titleBlinker.start();
                }
            }

            // Initialize audio service's playlist if it hasn't been initialized yet.
            if(playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service playlist means nothing has been queued yet, so it simply takes
                // ours, with auto-play off so nothing starts on its own.
                if(servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                else if(playlist.isSamePlaylist(servicePlaylist)) {
                    // Adopting the service's instance means index, state and shuffle order changes
                    // made through either reference are seen by both. setShuffleMode depends on
                    // this when it skips a second shuffle of the same list.
                    playlist = servicePlaylist;
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);

                    // Re-bind the adapter to the service's playlist.
                    PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if(playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit track from the launching intent wins over autoPlayPending. Both
                // flags are cleared so the start happens only once per launch.
                if(autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if(autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The icons are redrawn after binding because getShuffleMode and getRepeatMode can
            // fall back to the service's values.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Bound in onStart, released and cleared in onStop. While false, cache actions are sent as
     * intents to the service instead of direct calls.
     */
    private boolean cacheServiceBound;
    /**
     * Prevents a second bindService while a bind from onStart or playTrack is still pending.
     * onStop resets it after unbinding.
     */
    private boolean bindRequested = false;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheServiceBound = true;

            // These two calls run before the cleanup task starts, so the task sees the cache data
            // of the file selected here.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409620_cache.dat");
            // The task reconciles each playlist track's cache entry with the files on storage.
            // onStop cancels it.
            infoTask = new CacheCleanupTask();
            infoTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // Dropping the snapshot on disconnect means no stale cache view outlives the service.
            mCacheSnapshot = null;
        }
    };

    /**
     * Each receiver field is created and registered in onStart and unregistered and nulled in
     * onStop, so non-null means currently registered.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * These switches are all true here. They gate which context-menu entries are added and whether
     * the matching actions run.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * The list shown by the adapter. It can be replaced wholesale by manager broadcasts, or
     * swapped for the service's own instance when both describe the same playlist.
     */
    private Playlist playlist;

    private CacheCleanupTask infoTask;
    /**
     * Obtained in onCreate and used for every receiver registration, so these broadcasts stay
     * inside the app process.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Decides whether the refresh menu item is kept, and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a refresh spinner requested before the menu existed. onCreateOptionsMenu replays it
     * once refreshMenuItem is found.
     */
    private boolean refreshSpinning;
    /**
     * Set only in onCreateOptionsMenu, and null when the menu is not built yet or the refresh item
     * was removed.
     */
    private MenuItem refreshMenuItem;

    /** Text for track info dialog. */
    private View trackInfoView;
    /**
     * These strings fill the track-info dialog in onPrepareDialog. They are all saved and restored
     * so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's description, captured in onSaveInstanceState and
     * reapplied after layout. It is reset to 0 for each new result.
     */
    int trackInfoScrollY;

    /**
     * Holds the last string reported by a failed stream-info download. A live item whose uri
     * equals it skips the network fetch. volatile makes a write from a callback thread visible to
     * the UI thread.
     */
    volatile String lastBadHtml;

    /**
     * True from the moment a result is shown until OK or cancel. onPrepareDialog fills the views
     * only while it is set, and it is saved across recreation.
     */
    boolean showingTrackInfo;

    /**
     * Self-rescheduling position poll: each run reads the service position, updates the bar and
     * label, and reposts itself 1000 ms later only while playing. Pausing or stopping ends the
     * loop; refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // onStop nulls seekBar, so a run already posted when the activity stops exits here
            // instead of touching views.
            if(audioService == null || seekBar == null) {
                return;
            }
            int position = audioService.getPosition();
            if(position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            }
            else {
                // A position of -1 means unknown. ProgressBar clamps the negative value to 0, and
                // the label shows 0:00.
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }
            if(audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    private boolean titleVisible = false;
    /**
     * Each tick flips the elapsed-time label between visible and invisible. It is started when
     * playback is paused on this playlist, and resetTitleBlink stops it and leaves the label
     * visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if(currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Created with the activity on the main thread. Background callbacks post their dialog and
     * view work through it.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start. -1
     * means none, and it is cleared after its single use.
     */
    private int autoPlayTrack = -1;

    private boolean isPhoneAvailable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, so only a device that reports
        // PHONE_TYPE_NONE loses the ringtone option.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expanding the action view shows the spinner. If the menu is not built yet, the request is
     * recorded in refreshSpinning and replayed from onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if(refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Clears refreshSpinning in both branches, so a stop also cancels a spinner that was only
     * queued.
     */
    private void stopRefreshAnimation() {
        if(refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * False while unbound or before any playlist exists. Most service-driven UI updates are gated
     * on this so another screen's playback does not drive these controls.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below API 23 there is no runtime write-settings grant, so it is treated as held.
     */
    private boolean canWriteSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        else {
            return true;
        }
    }

    /**
     * Null or empty names return false without touching storage. Otherwise the service maps the
     * stored name to a full path and the file's existence decides.
     */
    private boolean cachedFileExists(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * Puts every playback widget into a state that matches the service. The seek bar is looked up
     * again each call because onStop nulls the field.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null) {
            // Idle state: the service is absent or busy with another playlist. Controls are
            // disabled and zeroed, the title shows no_track, blinking stops, and the list redraws
            // so no row still looks active.
            if(audioService == null || isPlayingCurrentPlaylist() == false) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // From here the service is known to be playing or holding this playlist.
            seekBar.setEnabled(true);

            // Duration and position are only read once the player is prepared. Before that the bar
            // just sits at 0.
            if(audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());

                // The service's now-playing text only replaces a missing or placeholder title, so
                // an error message or a title set by a broadcast is kept.
                if(trackTitleView == null ||
                        statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                String timeText;

                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    timeText = FormatUtils.formatMilliseconds(position);
                } else {
                    seekBar.setProgress(0);
                    timeText = "0:00";
                }
                setCurrentTimeText(timeText);

                int duration = audioService.getDuration();
                // Example: a duration of 185000 ms gives a label built by formatMilliseconds,
                // while -1 falls back to 0:00.
                timeText = (duration != -1) ? FormatUtils.formatMilliseconds(duration) : "0:00";
                setTotalTimeText(timeText);

                // Starts the one-second progress loop when this refresh finds playback already
                // running.
                if(audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
            else {
                seekBar.setProgress(0);
            }

            // The listener is attached again on every refresh. A user drag seeks only when the
            // service is on this playlist, but the elapsed label follows the thumb either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Called last so the buttons reflect whichever branch above ran.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Stores the text first so it survives even when the view cannot be found. The view is found
     * lazily because onStop and playTrack null the cached reference.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stopping alone could leave the label hidden mid-blink, so visibility is forced back on.
     */
    private void resetTitleBlink() {
        if(titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of play and pause is visible when both are found. Example: the service is
     * playing another screen's playlist, isPlaying arrives true but the second test fails, so play
     * stays visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks the playlist manager to write the playlist to its JSON file. Completion is reported by
     * a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist() {
        Intent load = new Intent("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.action.SAVE",
                null, this, Audio409620_PlaylistManager.class);
        load.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409620_playlist.json");
        // The playlist travels through the manager's static setter, not the intent, so it must be
        // set before startService.
        Audio409620_PlaylistManager.setCurrentPlaylist(playlist);
        startService(load);
    }

    /**
     * Results come back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts. The latter makes the
     * receiver fall back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent load = new Intent("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.action.LOAD",
                null, this, Audio409620_PlaylistManager.class);
        load.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409620_playlist.json");
        // The age limit in milliseconds passed to the manager. onCreate passes 0 when track info
        // is showing or pending, and 86400000 (24 hours) otherwise.
        load.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * Rebuilds the playlist from the resource arrays in the manager service and saves it
     * afterwards. The result arrives as PLAYLIST_EXPANDED or as an ERROR broadcast, and either one
     * stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio409620_PlaylistManager.class);
        // A shell playlist with the id, modes and activity class but no tracks. The manager fills
        // it from the four array resource ids put in the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same id as the static build in onCreate, so both construction paths produce the same
        // playlist identity.
        expander.id = "Audio409620/playlist_18";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = this.getClass().getName();
        Audio409620_PlaylistManager.setCurrentPlaylist(expander.build());
        expand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio409620_track_files);
        expand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio409620_track_titles);
        expand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio409620_track_descriptions);
        expand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio409620_track_types);
        expand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                "Audio409620_playlist.json");
        expand.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand);
        // The spinner is started after startService. If the menu is not built yet, it is queued
        // through refreshSpinning.
        startRefreshAnimation();
    }

    /**
     * Binds the current playlist to the list and then honours any pending auto-play. It is called
     * after every playlist replacement.
     */
    private void refreshPlaylistView() {
        if(recyclerView == null) {
            return;
        }

        // The first call creates the adapter. Later calls reuse it and just swap the playlist, so
        // scroll state and view holders survive.
        if(recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter2(this, this, this, playlist,
                            R.layout.audio_list_row_audio409620));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the row saved by saveListPosition after the data is attached.
        restoreListPosition();

        if(playlist != null && audioService != null) {
            // Auto-play starts only if the service is stopped, or paused on a different playlist,
            // so it never interrupts playback the user left running. The requested index is
            // consumed either way.
            if(autoPlayTrack >= 0) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if(autoPlayPending) {
                // With no explicit track, the pending request plays the first row under the same
                // interruption rule.
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
            }
            else {
                // Neither auto-play request is set, so there is nothing to clear.
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * A named preferences file for shuffle and repeat modes, separate from the activity-private
     * file used for list position.
     */
    private SharedPreferences getPreferences2() {
        return this.getSharedPreferences(
                "com.mivorio.dev468896.app500418." + "AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Resolution order: saved preference, then this playlist, then the service, then SEQUENTIAL.
     * The fallbacks are reached only if getSavedShuffleMode returns null, which needs null
     * preferences.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if(audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.repeatMode;
            }
            else if(audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * A missing key yields SEQUENTIAL. A stored string that is not a constant name makes valueOf
     * throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPreferences2();
        if(prefs != null) {
            String savedMode = prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(savedMode);
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPreferences2();
        if(prefs != null) {
            String savedMode = prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(savedMode);
        }
        return mode;
    }

    /**
     * Applies the mode to both this playlist and the service's playlist, redraws the icon,
     * persists the choice, and shows the toast if one is given. Switching to SEQUENTIAL does not
     * reorder anything.
     */
    private void setShuffleMode(
                                 Playlist.ShuffleMode shuffleMode,
                                 String toast) {
        if(playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // This local shadows the field; this.playlist below refers to the activity's own list.
        Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
        if(playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Prevents double shuffling. When the service holds the very instance adopted in
                // onServiceConnected, it was just shuffled above, hasSameOrder reports a match,
                // and it is left alone.
                boolean needShuffle = this.playlist != null ? !playlist.hasSameOrder(this.playlist) : true;
                if (needShuffle) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);

        // commit writes synchronously, so the next getSavedShuffleMode already sees the new value.
        SharedPreferences prefs = getPreferences2();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if(toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * The service gets the mode through its setter while the local playlist field is set directly.
     * The preference write means getRepeatMode returns it from now on.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPreferences2();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if(shuffle != null) {
            switch(shuffleMode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                // SHUFFLE only changes the tint and keeps whatever drawable is already set.
                case SHUFFLE:
                    shuffle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if(repeat != null) {
            switch(repeatMode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                // ONE_TRACK switches to the repeat-one drawable. Both ONE_TRACK and ALL_TRACKS end
                // with the active tint.
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(
                            ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                 default:
                     repeat.setImageDrawable(getResources().getDrawable(
                             R.drawable.ic_repeat_black_24dp));
                     repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            // Created lazily with empty text, then updated by setText so each call reuses one
            // toast.
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound. The checks
     * run in a fixed order (storage, playlist, index, live stream, phone for ringtones), and the
     * first one that fails shows a long toast and returns.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if(!isExternalStorageMounted()) {
            Toast unable = Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG);
            unable.show();
            return;
        }

        if(playlist == null) {
            Toast unable = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            unable.show();
            return;
        }

        // An out-of-range index is treated like a missing item instead of reaching getItem.
        AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if(item == null) {
            Toast unable = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG);
            unable.show();
            return;
        }

        // Live streams have no finite file to install, so they are refused for every sound type.
        if(item.type.isLiveStream()) {
            Toast unable = Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG);
            unable.show();
            return;
        }

        if(!isPhoneAvailable() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
            Toast unable = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG);
            unable.show();
            return;
        }

        // The item, its playlist folder and the RingtoneManager type go to the service. Outcomes
        // come back as RINGTONE_SET or ERROR broadcasts to SetRingtoneReceiver.
        Intent setSound = new Intent(Audio409620.this, SetRingtoneService.class);
        setSound.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        setSound.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        setSound.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
        startService(setSound);
    }

    private String getSoundTypeName(int soundType) {
        int nameId;
        switch(soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            // Callers only pass the three RingtoneManager types; any other value throws
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(nameId);
    }

    /**
     * Like setCurrentTimeText below, this looks the view up lazily and silently does nothing if
     * the layout lacks it.
     */
    private void setTotalTimeText(String totalTime) {
        if(totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if(totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if(currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void saveListPosition() {
        if(layoutManager != null) {
            // Remembers the first fully visible row. NO_POSITION, as with an empty list or a row
            // taller than the screen, is stored as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt("listIndex", position);
                    // Playback state and current index are written too, though restoreListPosition
                    // reads only listIndex.
                    if(playlist != null) {
                        editor.putString("playerState",
                                playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * A missing key scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if(layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Builds its name by lower-casing a literal and appending a suffix, giving audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409620_activity_title);
    }

    /**
     * The class names come from a string-array resource.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void applyColors(int backgroundColor, int accentColor) {
        // -1 means keep the current background. The accent goes to applyThemeColors, where -1
        // means derive it from the toolbar theme.
        if(backgroundColor != -1) {
            this.backgroundColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if(layout != null) {
                layout.setBackgroundColor(this.backgroundColor);
            }
        }
        applyThemeColors(accentColor);
    }

    /**
     * Computes activeColor and inactiveColor and tints every control. The shuffle and repeat icons
     * start with the inactive tint, and updateShuffleIcon/updateRepeatIcon later retint them per
     * mode.
     */
    private void applyThemeColors(int playbackControlsColor) {
        // With -1 and no toolbar theme attribute, activeColor keeps its previous value, which is
        // the field default on first use.
        if(playbackControlsColor == -1) {
            int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if(themeId != 0) {
                playbackControlsColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                activeColor = playbackControlsColor;
            }
        } else {
            activeColor = playbackControlsColor;
        }

        inactiveColor = activeColor;
        // The inactive tint is the theme's secondary shade of activeColor. Without a toolbar theme
        // it equals activeColor, so on and off icons look alike.
        int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if(themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), activeColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if(playView != null) {
            playView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if(pauseView != null) {
            pauseView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if(titleView != null) {
            titleView.setTextColor(activeColor);
        }

        TextView currentView = (TextView) findViewById(R.id.time_current);
        if(currentView != null) {
            currentView.setTextColor(this.activeColor);
        }

        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if(prevView != null) {
            prevView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView) findViewById(R.id.next);
        if(nextView != null) {
            nextView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if(shuffleView != null) {
            shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if(repeatView != null) {
            repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalView = (TextView) findViewById(R.id.time_total);
        if(totalView != null) {
            totalView.setTextColor(activeColor);
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return licenseChecker.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The banner goes into contentAdLayout after the base class has loaded its own ads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case WRITE_SETTINGS_REQUEST_CODE:
                // Returning from the system settings screen does not report the grant in
                // resultCode, so it is checked directly. If granted, the pending request resumes
                // through setLoadRequest, which may still ask for storage permission.
                if(canWriteSettings() == true) {
                    if(pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                        setLoadRequest(pendingPermissionRequest, pendingTrackIndex);
                    }
                } else {
                    // A denial drops the pending request so a later grant cannot replay it.
                    pendingPermissionRequest = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        // super is called for every request code, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id. Play, pause and stop always go through service intents, while
     * prev/next move the service only when it is on this playlist and otherwise just move this
     * playlist's cursor.
     */
    @Override
    public void onClick(View view) {
        if(view == null) {
            return;
        }

        int id = view.getId();
        if(id == R.id.play) {
            if(audioService != null) {
                // Play always hands this playlist to the service first, replacing anything it
                // held, then starts at the current index, or 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                Intent play = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(play);

                getEventName();
                getString(R.string.Audio409620_activity_title);
            }
        }
        else if(id == R.id.pause) {
            // Pause and stop are sent whatever playlist the service holds.
            if(audioService != null) {
                Intent pause = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(pause);
            }
        }
        else if(id == R.id.stop) {
            if(audioService != null) {
                Intent stop = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stop);
            }
        }
        else if(id == R.id.prev) {
            // When the service is on another playlist or none, previous only moves the local
            // cursor and redraws the rows; nothing starts playing.
            if(isPlayingCurrentPlaylist()) {
                Intent prev = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(prev);
            }
            else {
                if(playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if(id == R.id.next) {
            if(isPlayingCurrentPlaylist()) {
                Intent next = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(next);
            }
            else {
                if(playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if(id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so the toggle always lands on SHUFFLE
            // or SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        }
        else if(id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with its own toast.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch(repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Invalid rows get an empty menu.
        if(playlist == null || playlist.isValidIndex(position) == false) {
            return;
        }

        // Each entry's item id is the row position, so onContextItemSelected recovers the row from
        // getItemId and the action from the group id.
        AudioItem item = playlist.getItem(position);
        if(item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry needs a phone-capable device as well as the feature switch, matching
        // the refusal in setAsSound.
        if(ringtoneEnabled && isPhoneAvailable()) {
            menu.add(PERMISSION_REQUEST_RINGTONE, position, 0,
                    R.string.audio_context_menu_ringtone);
        }

        if(notificationEnabled) {
            menu.add(PERMISSION_REQUEST_NOTIFICATION, position, 0,
                    R.string.audio_context_menu_notification_sound);
        }

        if(alarmEnabled) {
            menu.add(PERMISSION_REQUEST_ALARM, position, 0,
                    R.string.audio_context_menu_alarm_sound);
        }

        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
        if(item != null && item.isDownloadable() && !item.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, position, item, audioCacheService, 11, 12, 13, 19);
        }

        // Share is added last, so it appears at the bottom.
        if(shareEnabled) {
            menu.add(CONTEXT_GROUP_SHARE, position, 0,
                    R.string.audio_context_menu_share);
        }
    }

    /**
     * Items with id -1 did not come from the row menu and go straight to the base class. For the
     * groups below, handled is set even when a feature switch blocked the action, so those items
     * never reach super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if(position == -1) {
            return super.onContextItemSelected(item);
        }

        boolean handled = false;
        switch(item.getGroupId()) {
            case PERMISSION_REQUEST_RINGTONE:
                if(ringtoneEnabled) {
                    // Write-settings is checked first. If it is held, setLoadRequest checks
                    // storage permission next and then calls setAsSound. If not, the request waits
                    // in the pending fields until onActivityResult resumes it.
                    if(canWriteSettings()) {
                        setLoadRequest(PERMISSION_REQUEST_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, position);
                    }
                }
                handled = true;
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                if(notificationEnabled) {
                    if(canWriteSettings()) {
                        setLoadRequest(PERMISSION_REQUEST_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, position);
                    }
                }
                handled = true;
                break;
            case PERMISSION_REQUEST_ALARM:
                if(alarmEnabled) {
                    if(canWriteSettings()) {
                        setLoadRequest(PERMISSION_REQUEST_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, position);
                    }
                }
                handled = true;
                break;
            case CONTEXT_GROUP_TRACK_INFO:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The fetch itself starts in onPrepareDialog for the progress dialog,
                        // which reads the item stored here.
                        pendingTrackInfoItem = audioItem;
                        showDialog(DIALOG_STARTING_TRACK);
                    }
                }
                handled = true;
                break;
            case CONTEXT_GROUP_SHARE:
                if(shareEnabled) {
                    Intent shareIntent = null;
                    String listeningText = null;
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            listeningText = buildListeningText(audioItem);
                            // Falls back to the generic listening text built from the activity
                            // title.
                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to,
                                        ActivityUtils.getActivityTitle(
                                                this, currentTrackIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                        } else {
                            Toast unable = Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            unable.show();
                        }
                    }
                    else {
                        Toast unable = Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG);
                        unable.show();
                    }
                    if(shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            // Groups 11 to 19 are matched by number here (onCreateItemContextMenu adds 11, 12, 13 and
            // 19), so their values must not collide with the named groups 1, 2, 3, 4 and 6.
            case 11:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Two separate request codes keep the play and load PendingIntents from
                        // matching earlier ones, because PendingIntent matching ignores extras.
                        int creqCode = RequestCodes.next();
                        Playlist playlist = this.playlist;
                        String title = audioItem.title;
                        // The play intent, fired when the download finishes, carries the index,
                        // playlist id, manager prefix, optional title and a pending load intent.
                        // The service can then reload the saved playlist even if this activity is
                        // gone.
                        Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                null, this, AudioService.class);
                        play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
                        play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
                        }
                        play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio409620_PlaylistManager.getActionPrefix());
                        if ((title != null) && !title.isEmpty()) {
                            play.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio409620_PlaylistManager.createLoadIntent(this,
                                "Audio409620_playlist.json");
                        play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(
                                this, creqCode, play, 0);
                        if (pendingIntent != null) {
                            // A bound service takes the call directly. Otherwise a DOWNLOAD intent
                            // carries the same pending intent with AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(download);
                            }
                            getEventName();
                            getString(R.string.Audio409620_activity_title);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                handled = true;
                break;
            case 12:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Download-only: without a bound service the intent carries AUTOPLAY false
                        // and no pending play intent.
                        if(audioCacheService == null) {
                            Intent download = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            download.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(download);
                        }
                        else {
                            audioCacheService.download(audioItem.uri, false);
                        }
                    }
                }
                handled = true;
                break;
            case 13:
                // Cancel is only sent to a bound service; there is no intent path when unbound.
                if(playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                handled = true;
                break;
            // Both groups simply play the row as if it had been tapped.
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getString(R.string.Audio409620_activity_title);
                handled = true;
                break;
            case 16:
                if(audioService != null && playlist != null) {
                    // Pause acts only when the row is the service's current track on this
                    // playlist; otherwise the selection is ignored.
                    boolean playingSelectedTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                    if(playingSelectedTrack) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent pause = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pause);
                    }
                }
                handled = true;
                break;
            // Stop follows the same current-track rule as pause.
            case 17:
                if(audioService != null && playlist != null) {
                    boolean playingSelectedTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                    if(playingSelectedTrack) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        Intent stop = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stop);
                    }
                }
                handled = true;
                break;
            // Restart seeks to 0 and sets the row's saved position to 0. The list redraws only if
            // something changed.
            case 18:
                if(audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean playingSelectedTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                    if(playingSelectedTrack) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if(audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(position), 0);
                        }
                        changed = true;
                    }
                    else if(audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if(changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case 19:
                if(playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Delete goes through the bound service if there is one, otherwise through
                        // a DELETE intent with the same uri.
                        if(audioCacheService == null) {
                            Intent delete = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(delete);
                        }
                        else {
                            audioCacheService.delete(audioItem.uri);
                        }
                    }
                }
                handled = true;
                break;
        }

        // Groups with no case here, and the case of no match, fall through to the base class.
        return handled || super.onContextItemSelected(item);
    }

    /**
     * Builds the share sentence. The title gets the non-empty artist, album and year in
     * parentheses, joined by commas, and a shareable uri is appended. Example: title T, artist A,
     * no album, year Y gives "T (A, Y)". A blank title uses the uri alone.
     */
    private String buildListeningText(AudioItem item) {
        String trackText = "";
        if(item != null) {
            String title = item.title;
            if(title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // A parenthesis is opened only if at least one detail exists, so a bare title
                // stays bare.
                if(haveArtist || haveAlbum || haveYear) {
                    title += " (";
                    if(haveArtist) {
                        title += artist;
                        if(haveAlbum) {
                            title += ", " + album;
                        }
                        if(haveYear) {
                            title += ", " + year;
                        }
                    }
                    else if(haveAlbum) {
                        title += album;
                        if(haveYear) {
                            title += ", " + year;
                        }
                    }
                    else if(haveYear) {
                        title += year;
                    }
                    title += ")";
                }

                // The uri is appended after a space only for items that allow their url to be
                // shared.
                if(item.shouldShareUrl()) {
                    if(title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                trackText = title;
            }
            else if(item.uri != null && item.uri.length() > 0) {
                trackText = item.uri;
            }
        }
        // The result always goes through the listening_to format, even when trackText is empty.
        return getString(R.string.listening_to, trackText);
    }

    /**
     * Runs a set-as-sound request once storage permission is held. The pending fields are set
     * first because the rationale dialog and onRequestPermissionsResult read them later.
     */
    private void setLoadRequest(int requestType, int index) {
        pendingPermissionRequest = requestType;
        pendingTrackIndex = index;
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Shows an explanation only when Android suggests it; otherwise the system dialog is
            // requested straight away.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is pendingPermissionRequest as it stands when
                                // OK is clicked, so onRequestPermissionsResult can map it back to
                                // the sound type.
                                ActivityCompat.requestPermissions(Audio409620.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionRequest);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancel and any other button drop the pending request.
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), onClick, onCancel);
            }
            else {
                ActivityCompat.requestPermissions(Audio409620.this,
                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingPermissionRequest);
            }
            // Returns while the permission answer is outstanding; onRequestPermissionsResult
            // continues the request.
            return;
        }

        // Permission is already granted, so the request runs now and the pending fields are
        // cleared right after.
        switch(pendingPermissionRequest) {
            case PERMISSION_REQUEST_RINGTONE:
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case PERMISSION_REQUEST_ALARM:
                setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the user to grant write-settings before continuing. OK opens the system screen for this
     * package, and the result returns through onActivityResult with WRITE_SETTINGS_REQUEST_CODE.
     */
    private void requestWriteSettingsPermission(int requestType, int index) {
        pendingPermissionRequest = requestType;
        pendingTrackIndex = index;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Declining keeps nothing pending, so returning from settings later has no
                        // effect.
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), onClick, onCancel);
    }

    private void showConfirmDialog(String msg, DialogInterface.OnClickListener onClick,
                                   DialogInterface.OnCancelListener onCancel) {
        // One listener serves both buttons and tells them apart by which. Back or outside-touch
        // goes to the cancel listener instead.
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel);
        alert.create().show();
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if(position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getString(R.string.Audio409620_activity_title);
    }

    private void playTrack(int position) {
        if(playlist != null) {
            // The cursor moves even when no service is bound, so the row stays selected for a
            // later play.
            playlist.setCurrentIndex(position);
        }
        // The item is read through the adapter, so a position the adapter cannot resolve sends
        // nothing.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item = null;
        if(adapter != null) {
            item = adapter.getItem(position);
        }
        // Only with both an item and a service is the playlist handed over and a PLAY intent sent.
        // With no service, just the cursor moved.
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent play = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            play.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", position);
            startService(play);
            // Forces setTrackTitle to look the view up again.
            trackTitleView = null;

            if(!serviceBound) {
                bindRequested = true;
                // Binds with the same play intent. onServiceConnected will then sync the playlist
                // and refresh the UI.
                bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Already bound, so the controls are refreshed now instead of waiting for
                // broadcasts.
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Null counts as already seen. Otherwise any string other than the last failed one is new.
     */
    private boolean hasNewHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * DownloadResult.empty() is compared by identity, so only that shared instance counts as
     * "no info". With a description, the title reads title, two line separators, then the
     * description. Artist, album and year are blanked here; the tag reader fills them in
     * afterwards.
     */
    private void setTrackInfo(AudioItem item, DownloadResult info) {
        String shoutcast;
        if ((info != null) && (info != DownloadResult.empty())) {
            // On Android this is normally "\n". The title and extra song line are separated by two
            // of them.
            String crlf = System.getProperty("line.separator");
            trackInfoTitle =
                    ((info.getSongTitle().length() > 0) ?
                    item.title + crlf + crlf + info.getSongTitle() : item.title);
            // A non-zero online value reads as online.
            shoutcast = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // The current-listener line formats two values, current and unique listeners, into one
            // resource string.
            shoutcast += crlf + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
            shoutcast += crlf + getString(R.string.metadata_peak_listeners, info.peakListeners);
            shoutcast += crlf + getString(R.string.metadata_max_listeners, info.maxListeners);
            shoutcast += crlf + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            // With no info, only the track title and description are filled, leaving the stream
            // status empty so its section is hidden.
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are blanked here for every result; the tag-reading path assigns
        // them after this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Completes a stream-info fetch. The loader and pending item are cleared immediately, and all
     * dialog and view work is posted to the main-thread handler because the callback may not run
     * there.
     */
    private void onTrackInfoLoaded(final AudioItem item, final DownloadResult info) {
        trackInfoLoader = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the managed progress dialog, so it is neither shown
                    // again nor restored on recreation.
                    removeDialog(DIALOG_STARTING_TRACK);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Shown after the fields are set, so the onPrepareDialog call that showDialog
                    // triggers reads the new values.
                    showDialog(DIALOG_TRACK_INFO);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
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
            case DIALOG_STARTING_TRACK:
                // An indeterminate progress dialog with no buttons, dismissed only by a result
                // handler or by cancelling.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the background fetch and drops the pending item, so a
                        // late result has nothing left to show.
                        if(trackInfoLoader != null) {
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_STARTING_TRACK);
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
     * The framework calls this before each showing of a managed dialog, including restored ones.
     * For the info dialog it fills the views; for the progress dialog it starts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == DIALOG_TRACK_INFO) {
            // Fields are written only while a result is being shown, so a dialog prepared after OK
            // or cancel keeps its old views.
            if(showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    // An empty or missing title is replaced by the track_has_no_title text.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream status, description) has a heading, a
                // divider line and a text view. All three are shown together when the text is
                // non-empty and hidden together otherwise.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // The stream-status section appears only for live items with a real download
                // result, because setTrackInfo leaves it empty in every other case.
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                // Only the description section restores the scroll position, since it is the one
                // that can be long enough to scroll.
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Restore the saved scroll position once the dialog has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if(id == DIALOG_STARTING_TRACK) {
            // This is also where a fetch resumes if the progress dialog is prepared again with
            // pendingTrackInfoItem restored from saved state.
            final AudioItem item = pendingTrackInfoItem;
            if(item != null) {
                if(item.type.isLiveStream()) {
                    // A live item is fetched unless its uri equals the last string reported
                    // through onDownloadError. In that case the dialog opens with empty stream info
                    // straight away.
                    if(hasNewHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        // The download result goes through onTrackInfoLoaded.
                        Downloader shoutcastTask = new Downloader(new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult info) {
                                onTrackInfoLoaded(item, info);
                            }

                            @Override
                            public void onDownloadError(String html, int code) {
                                // Recording the string makes a later request for the same uri take
                                // the immediate empty-result path below.
                                lastBadHtml = html;
                            }
                        });
                        // The task is held before it starts so cancelling the progress dialog can
                        // reach it.
                        trackInfoLoader = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }
                    // Shows title and description only, without a network request.
                    onTrackInfoLoaded(item, DownloadResult.empty());
                    return;
                }

                pendingTrackInfoItem = item;
                // For non-live items the tags are read; the shared listener posts the result to
                // the UI thread.
                MetadataListener tagListener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(final TrackInfo info) {
                        trackInfoLoader = null;
                        pendingTrackInfoItem = null;
                        if(handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_STARTING_TRACK);
                                    // Order matters: setTrackInfo blanks artist, album and year,
                                    // so the tag values must be assigned after it.
                                    setTrackInfo(item, null);
                                    trackInfoArtist = info.artist;
                                    trackInfoAlbum = info.album;
                                    trackInfoYear = info.year;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if(item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    trackInfoLoader = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets are opened relative to the playlist folder when it is non-empty.
                        // Example: folder f and uri a.mp3 give f/a.mp3; with no folder the uri is
                        // used as is.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch(IOException e) {
                        e.printStackTrace();
                        trackInfoLoader = null;
                        pendingTrackInfoItem = null;
                        if(handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_STARTING_TRACK);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }

                // Anything neither live nor an asset is read from its uri in the background.
                MetadataLoadTask urlTask = new MetadataLoadTask(tagListener);
                trackInfoLoader = urlTask;
                urlTask.execute(new String[]{item.uri});
                return;
            }

            // With no pending item there is nothing to fetch, so the progress dialog is removed on
            // the next loop.
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_STARTING_TRACK);
                    }
                });
            }
        }
    }

    /**
     * Builds the menu from XML, then pins share to the bar when enabled and removes it otherwise.
     * The refresh item is kept only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, aMenu);

        if(shareMenuEnabled) {
            MenuItem shareItem = aMenu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            aMenu.removeItem(R.id.share);
        }

        if(needRefreshAction) {
            refreshMenuItem = aMenu.findItem(R.id.refresh);
            // Replays a spinner that was requested before the menu item existed.
            if(refreshSpinning) {
                startRefreshAnimation();
            }
        } else {
            // Clearing the field makes later spinner calls only set the flag.
            refreshMenuItem = null;
            aMenu.removeItem(R.id.refresh);
        }

        // The result of the base class's helper decides whether the menu is displayed.
        return super.createOptionsMenu(inflater, aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        boolean handled = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        switch(aMenuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle items leave handled false, so the base class also receives them after
            // the mode is set.
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            // The repeat items change the mode only when a playlist exists, and count as handled
            // only then.
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if(audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;
            // Saves the scroll position before the playlist is rebuilt.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Audio409620_activity_title);

                handled = true;
                break;
            case R.id.share:
                String listeningText = "";
                // A prepared service is preferred as the share source even if it is playing
                // another playlist. Its now-playing text is used unless it is the placeholder, and
                // the current item's uri is added when sharing is allowed.
                if(audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if(title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, title);
                    }

                    AudioItem item = audioService.getCurrentItem();
                    if(item != null && item.shouldShareUrl()) {
                        if(listeningText.length() > 0) {
                            listeningText += " ";
                        }
                        listeningText += item.uri;
                    }
                }
                else if(playlist != null) {
                    // Otherwise this playlist's current item is described, if it has one.
                    int index = playlist.getCurrentIndex();
                    if(index != -1) {
                        AudioItem item = playlist.getCurrentItem();
                        listeningText = buildListeningText(item);
                    }
                }

                // Falls back to the activity title so the shared text is never empty.
                if(listeningText.length() == 0) {
                    listeningText = getString(R.string.listening_to,
                            ActivityUtils.getActivityTitle(this, currentTrackIndex));
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(share);

                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(aMenuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu) {
        MenuItem shuffleMenuItem = aMenu.findItem(R.id.shuffle_mode);
        if(shuffleMenuItem != null) {
            SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if(shuffleMenu != null) {
                int checkShuffleItem = R.id.shuffle_mode_off;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the on item.
                if(shuffleMode != Playlist.ShuffleMode.SEQUENTIAL) {
                    checkShuffleItem = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = shuffleMenu.findItem(checkShuffleItem);
                if(shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = aMenu.findItem(R.id.repeat_mode);
        if(repeatMenuItem != null) {
            SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if(repeatMenu != null) {
                // Off is checked by default, so any repeat value not listed below shows as off.
                int checkRepeatItem = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case ONE_TRACK:
                        checkRepeatItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkRepeatItem = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(checkRepeatItem);
                if(repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(aMenu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                // An empty results array, which happens when the request is interrupted, counts as
                // a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_ALARM:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending fields are cleared after every result, including codes handled by super.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Setup order matters: the controls stub is inflated before the buttons are looked up, saved
     * state is restored before the playlist decision, and the playlist is either awaited from a
     * busy manager, requested from it, or built inline from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before anything else so onStart can register receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Audio409620_activity_title);

        // Inflate the music controls into their stub.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if(musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id instead of overwriting it.
            musicControlsStub.setInflatedId(View.NO_ID);

            View inflatedView = musicControlsStub.inflate();
            if(inflatedView == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Each button is optional. A missing view just gets no listener.
        if(playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if(prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if(next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if(shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if(repeat != null) {
            repeat.setOnClickListener(this);
        }

        // The layout must contain this view; it is used without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells RecyclerView that content changes never resize the list itself,
        // avoiding full layout passes on updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending;

        if(savedInstanceState != null) {
            // A fetch is treated as pending if the dialog was showing or an item was still being
            // fetched. This shortens the playlist cache age chosen below.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // This key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingTrackInfoItem != null) {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }

            // The spinner flag is restored and replayed once the menu is built.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Auto-play is read only on a fresh start, so recreation after rotation does not restart a
        // track.
        if((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // A manager that is already loading or expanding will broadcast its result to the receiver
        // registered in onStart, so no new request is made. Expandability is computed here only on
        // a fresh start, because otherwise it was restored.
        if(Audio409620_PlaylistManager.isLoadingOrExpanding(this)) {
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio409620_track_types, R.array.Audio409620_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion in progress shows the spinner; a plain load does not.
            if (Audio409620_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio409620_track_types, R.array.Audio409620_track_files);
            if(playlistExpandable) {
                // Load playlist in the background.
                long maxAgeMillis = (showingTrackInfo || trackInfoPending) ? 0L : 86400000L;
                needRefreshAction = true;
                loadPlaylist(maxAgeMillis);
            }
            else {
                // Load the static playlist.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same id as expandPlaylist uses, so both build paths yield the same playlist
                // identity.
                expander.id = "Audio409620/playlist_18";
                expander = expander.addTracks(this,
                        R.array.Audio409620_track_files,
                        R.array.Audio409620_track_titles,
                        R.array.Audio409620_track_descriptions,
                        R.array.Audio409620_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.activityClassName = this.getClass().getName();
                // The static path attaches the list right away. Any auto-play waits until the
                // service is also bound.
                playlist = expander.build();
                refreshPlaylistView();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // getDefaultDisplay can be absent, in which case the field keeps -1.
            displayRotation = display.getRotation();
        }

        // Passing -1 derives the control colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved at every pause so restoreListPosition has a recent row
        // after a reload.
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An expanded status triggers a new
        // expansion, a saved one a load accepting a day-old file, and any other status does
        // nothing.
        if(playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409620_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if(status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

    /**
     * Set when the activity is kept for a configuration change. onPause resets it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only while a fetch is pending, so a missing key restores as null and no fetch
        // restarts.
        if(pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the live view only while the dialog shows. Otherwise the
        // key is omitted and onCreate reads the default 0.
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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

        // Saved under the key onCreate reads back, so a spinner queued before recreation is
        // replayed.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshed on every start, so a preference change takes effect when returning to this
        // screen.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked because a bind can be pending, for example from playTrack, before
        // onServiceConnected sets serviceBound.
        if(!serviceBound && !bindRequested) {
            bindRequested = true;

            // The bind intent carries a START action. Binding with BIND_AUTO_CREATE creates the
            // service if needed.
            Intent play = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null, this, AudioService.class);
            play.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if(!cacheServiceBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start. onStop unregisters and nulls it, so the null
        // test stops double registration.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            // Intents must carry CATEGORY_DEFAULT or have no categories to match this filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if(audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if(setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if(playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the service connects this shows the idle state. onServiceConnected refreshes
        // again.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is already saving or expanding, since the save-after-expand
        // flag writes the file anyway.
        if(playlistExpandable && !Audio409620_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling stops the cleanup loop at its next isCancelled check and suppresses its
        // onPostExecute redraw.
        if(infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbinding does not stop playback started with startService; the service keeps running on
        // its own.
        if(serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if(cacheServiceBound) {
            // Released before unbinding, while the reference is still valid.
            AudioCacheService.release(this, audioCacheService);
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are dropped so the next start looks them up again. A pending progress run then
        // finds seekBar null and exits.
        trackTitleView = null;
        seekBar = null;
        // Stopping also clears refreshSpinning, so a spinner is not replayed after the restart.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels any track-info fetch so its callbacks do not post dialogs after destruction.
        if(trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if(titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Keeps the service's playlist in step with a newly loaded playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist does not match the current one, it is adopted only
                // if it describes the same playlist as the new one. Otherwise the service keeps
                // its unrelated playlist untouched.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when the new list still has the playing item
                    // there. Otherwise the item is searched for by identity and then by uri.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            // Example: one track is inserted before the playing one, so old index
                            // 3 now holds a different item. indexOf then finds the playing item at
                            // 4.
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that could not be found leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied from the service whenever it had a playlist, on
                // both the matching and the re-indexed path.
                newPlaylist.state = audioService.getState();
            }
            // Reached whenever the service holds no playlist, holds a matching one, or holds the
            // same playlist. Only the early return above skips it.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 0;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies playlist-manager results on the main thread. Loads and expansions replace the
     * playlist, an expansion or expansion error stops the spinner, and a not-loaded result
     * triggers expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // playlist with the old list, or with an empty service.
                boolean isPlaylistSynchronized = audioService != null &&
                        (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist is handed over through the manager's static getter, not in
                // the intent. A null result leaves everything as it was.
                Playlist manualPlaylist = Audio409620_PlaylistManager.getCurrentPlaylist();
                if(manualPlaylist != null) {
                    // Saved modes are applied over whatever the file stored, so the user's last
                    // choice wins.
                    playlist = manualPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Written back straight away, so the file stores the modes just applied.
                    savePlaylist();
                    // The service follows the new list if it was empty or on the old one before
                    // the load.
                    if(isPlaylistSynchronized) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    // Refreshed after the service has the new list, so isPlayingCurrentPlaylist
                    // compares against the right one.
                    refreshPlaybackUi();
                    if(audioService != null && isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if(titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }

            else if("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or too-old saved file falls back to rebuilding from resources.
                expandPlaylist();
            }

            else if("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaylistSynchronized = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Same as the loaded branch, but no save here; the manager saves because the
                // expansion intent asked it to.
                Playlist manualPlaylist = Audio409620_PlaylistManager.getCurrentPlaylist();
                if(manualPlaylist != null) {
                    playlist = manualPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if(isPlaylistSynchronized) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }

                // Stopped even when no playlist came back, so the spinner cannot stay up after an
                // expansion.
                stopRefreshAnimation();
            }

            else if("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if("com.mivorio.dev468896.app500418.Audio409620.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if(status != null) {
                    // valueOf throws IllegalArgumentException on a status name that is not a
                    // constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies audio-service broadcasts to the controls. Every broadcast is ignored unless the
     * service is playing this playlist, so another screen's playback leaves these widgets alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(!isPlayingCurrentPlaylist()) {
                return;
            }

            if("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // A missing or unknown state string makes valueOf throw.
                switch(AudioService.PlaybackState.valueOf(state)) {
                    case Stopped:
                        if(seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if(seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTitleBlink();
                        // A stopped player clears a real title to an empty string, but leaves the
                        // placeholder in place.
                        if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if(audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // The pause button is shown already during preparation, so the user can
                        // stop a slow start.
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        if(seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // A full refresh reads the new duration and starts the progress loop.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTitleBlink();
                        break;
                    // Paused shows play and starts the blinking time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if(titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows so the active row's indicator follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if(seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. A real text while the player is stopped, with
                // a real title showing, becomes empty, mirroring the Stopped case above.
                if((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = getString(R.string.no_track);
                }
                else if((audioService != null) &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error message replaces the title only when the broadcast carries one.
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if(message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reconciles each playlist track's cache entry with storage and with the service in the
     * background. Downloaded flags follow the files, queued downloads restart when streaming is
     * allowed, and play statuses follow the service. It returns whether anything changed.
     */
    final class CacheCleanupTask extends AsyncTask<Object, Object, Object> {
        /**
         * Reads the activity's fields from the background thread, so they are sampled at the
         * moment each one is used.
         */
        Audio409620 activity = Audio409620.this;

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean anyChanges = false;
            AudioCacheService cache = activity.audioCacheService;
            if (activity.playlist != null && cache != null) {
                // Without usable storage every cached file counts as missing, so downloaded
                // entries are reset below.
                boolean canUseCache = StorageUtils.isStorageAvailable();
                boolean canDownload = StorageUtils.isStreamAllowed();

                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean isPlayingCurrentPlaylist = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, the comparison is against a
                    // placeholder item instead of the service's current one.
                    AudioItem currentItem = isPlayingCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();

                    // The cancel check on each pass lets onStop end the loop early.
                    for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null) {
                            continue;
                        }

                        String fromUri = track.uri;
                        boolean isCurrentTrack = track.isSameAs(currentItem);

                        if (cache.contains(fromUri)) {
                            CacheItem item = cache.getCacheItem(fromUri);
                            // A downloaded entry whose file is gone, or whose storage cannot be
                            // read, loses its downloaded flag.
                            if(item.downloaded) {
                                boolean isExternallyCached = canUseCache && activity.cachedFileExists(cache, item.fileName);
                                if (!isExternallyCached) {
                                    cache.setDownloaded(fromUri, false);
                                    anyChanges = true;
                                }
                            }
                            else if(item.status == CacheItem.CacheStatus.DOWNLOADED) {
                                // A DOWNLOADED status without the flag is settled by the file: the
                                // flag is set if the file exists, otherwise the status drops to
                                // NONE.
                                boolean isExternallyCached = canUseCache && activity.cachedFileExists(cache, item.fileName);
                                if (isExternallyCached) {
                                    cache.setDownloaded(fromUri, true);
                                } else {
                                    cache.setStatus(fromUri, CacheItem.CacheStatus.NONE);
                                }
                                anyChanges = true;
                            }

                            CacheItem.CacheStatus status = item.status;
                            // Queued entries restart their download only when streaming is allowed
                            // and the track is a downloadable non-live item.
                            if (canDownload && status == CacheItem.CacheStatus.QUEUED) {
                                if (track.isDownloadable() && !track.type.isLiveStream()) {
                                    cache.download(track.uri, false);
                                }
                            }
                            else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                    && (!isPlayingCurrentPlaylist || !isCurrentTrack)) {
                                // A track still marked playing or streaming that is not the
                                // service's current track on this playlist is set to STOPPED.
                                cache.setStatus(fromUri, CacheItem.CacheStatus.STOPPED);
                                anyChanges = true;
                            }
                        }

                        // The current track's status is taken from the service: streaming or
                        // playing while it plays, paused while paused. In any other state the
                        // entry is left as is.
                        if (isPlayingCurrentPlaylist && isCurrentTrack) {
                            CacheItem.CacheStatus status;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    status = CacheItem.CacheStatus.STREAMING;
                                }
                                else {
                                    status = CacheItem.CacheStatus.PLAYING;
                                }
                            } else {
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                status = CacheItem.CacheStatus.PAUSED;
                            }
                            cache.setStatus(fromUri, status);
                            anyChanges = true;
                        }
                    }
                } else {
                    // Without a bound audio service, only the file checks run and play statuses
                    // are not touched.
                    int trackCount = activity.playlist.size();

                    for (int i = 0; (i < trackCount) && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        if (cache.contains(uri)) {
                            CacheItem cacheItem = cache.getCacheItem(uri);
                            // A downloaded entry whose file still exists needs no change, so it
                            // skips the change flag.
                            if(cacheItem.downloaded) {
                                if (canUseCache && activity.cachedFileExists(cache, cacheItem.fileName)) {
                                    continue;
                                }
                                cache.setDownloaded(uri, false);
                            }
                            else {
                                // Entries that are neither flagged nor DOWNLOADED are skipped
                                // without change.
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                    continue;
                                }
                                if (canUseCache && activity.cachedFileExists(cache, cacheItem.fileName)) {
                                    cache.setDownloaded(uri, true);
                                } else {
                                    cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            // Reached only when a flag or status was actually rewritten above.
                            anyChanges = true;
                        }
                    }
                }
            }
            else if(activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // The boolean is boxed into the Object result and unboxed in onPostExecute.
            return anyChanges;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean anyChanges = (Boolean) result;
            // The rows are redrawn only when the task was not cancelled and some entry changed.
            if ((!isCancelled()) && anyChanges && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
