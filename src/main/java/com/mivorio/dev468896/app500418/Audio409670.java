/*
 * Shows a playlist of audio tracks in a RecyclerView with a control bar, and drives playback by
 * binding to AudioService and sending it intent actions through startService. It also binds to
 * AudioCacheService; each time that connection comes up, a CacheSyncTask brings cache records in
 * line with files on disk and with the service's playback state. Playlists are either built from
 * resource arrays or, when expandable, loaded, expanded and saved through
 * Audio409670_PlaylistManager, whose results return as local broadcasts. Service state, position
 * and now-playing text reach AudioServiceReceiver, which updates the seek bar, times and title.
 * Bindings and receivers are set up in onStart and torn down in onStop, and shuffle and repeat
 * modes persist in shared preferences.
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
 * Acts as click listener for the control bar and as item-click and context-menu listener for
 * PlaylistAdapter2. refreshPlaylistView passes this activity for all three roles when it creates
 * the adapter.
 */
public class Audio409670 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText" and restored in onCreate. Code compares it with the no_track string to tell a
     * real title from the idle placeholder.
     */
    private String statusText;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback "listening to" text when no
     * track label is available for sharing.
     */
    int currentIndex = -1;
    /**
     * Each of these three codes is used twice: as a value of pendingRingtoneType and as the
     * request code given to requestPermissions. That lets onRequestPermissionsResult map the code
     * straight to a RingtoneManager type without other state.
     */
    private static final int REQUEST_STORAGE_PERMISSION_RINGTONE = 1;
    private static final int REQUEST_STORAGE_PERMISSION_NOTIFICATION = 2;
    private static final int REQUEST_STORAGE_PERMISSION_ALARM = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult resumes the ringtone
     * flow only for this code.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    private int pendingRingtoneType = -1; // one of the REQUEST_STORAGE_PERMISSION codes above
    /**
     * Playlist index the ringtone flow acts on once permissions are settled. Each end of the flow
     * (grant, refusal, cancel) resets it to -1 together with pendingRingtoneType, and
     * onActivityResult continues only when both are set.
     */
    private int pendingTrackIndex = -1;
    /**
     * Action bar background colour applied to the control bar; applyColors sets it only when a
     * colour other than -1 is passed.
     */
    private int barColor;
    /**
     * Obtained through a WeakBinder, so the reference can be null even after onServiceConnected.
     * It is tested before most uses, and onDestroy clears it.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * serviceBound records a live connection. serviceBindRequested marks a bindService call that
     * has not yet been answered, so onStart does not bind twice if it runs again before
     * onServiceConnected. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * True from the cache connection callback until onStop or a disconnect; it guards unbinding
     * and keeps onStart from binding a second time.
     */
    private boolean cacheBound;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private PlayerType playerType = PlayerType.STREAM;
    private Playlist playlist;
    /**
     * Reconciliation task started on every cache service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheSnapshot cacheRecord;
    private SeekBar seekBar;
    private TextView timeTotalView;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * A single Toast reused by showToast, so a new shuffle or repeat message replaces the one on
     * screen instead of queueing behind it.
     */
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * Tints for the control bar, overwritten by applyThemeColors. primaryTint marks the play
     * controls and the active shuffle and repeat states; accentTint marks the inactive states.
     */
    private int primaryTint = 0xdfffffff;
    private int accentTint = 0xdfffffff;
    /**
     * Visibility switches for context-menu entries and the share action. Each is checked when the
     * menu is built and again when its entry is chosen.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareContextItem = true;
    private boolean showShareAction = true;
    /**
     * Visibility phase of the blinking elapsed-time view, flipped on every blink tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it
     * (dialog changes after background loads) run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launch intent's "AutoPlayTrack" extra, or -1 for none. It is held until
     * both the playlist and the service are available, then played once and reset.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * State of the track-info dialog (dialog 2): the text for each section, the scroll offset and
     * whether the dialog is open. onSaveInstanceState writes all of them, so the dialog reopens
     * with the same content after recreation.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * URI of the last live stream whose status download failed. isNewBadHtml compares against it
     * so that stream is not fetched again. Saved under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Item whose info is loading behind the progress dialog (dialog 3). It is saved as a
     * Parcelable, and a non-null value restored in onCreate counts as a track-info load in
     * progress.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running metadata or status load. It is cancelled when the progress dialog is cancelled or
     * the activity is destroyed, and showTrackInfo clears it.
     */
    TrackInfoTask trackInfoTask;

    private static boolean firstLaunch = true;
    protected RecyclerView recyclerView;

    /**
     * playlistExpandable means the playlist comes through Audio409670_PlaylistManager rather than
     * straight from resources. refreshInProgress asks for the refresh spinner to start once the
     * menu item exists. needRefreshAction keeps the refresh menu item. All three survive
     * recreation through the saved state.
     */
    private boolean playlistExpandable;
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    /**
     * Set when the system asks for a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Static, so one AdHelper is shared by every instance of this activity; isAdEnabled asks it.
     */
    private static MivorioActivity.AdHelper activityPolicy = new MivorioActivity.AdHelper();

    /**
     * Polls the service once a second while it plays and moves the seek bar and elapsed time. It
     * reschedules itself only while isPlaying() is true, so the loop ends when playback stops;
     * refreshPlaybackUi starts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // onStop nulls seekBar, so a tick still pending after the activity stops ends the loop
            // here.
            if (audioService == null || seekBar == null)
                return;
            final int seekPos = audioService.getPosition();
            // A position of -1 means the service has none; the elapsed text then shows "0:00"
            // instead of a formatted value.
            if (seekPos != -1) {
                seekBar.setProgress(seekPos);
                setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
            } else {
                seekBar.setProgress(seekPos);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is a WeakBinder wrapping a weak reference to the service. get() may
            // return null, which is why the later steps test audioService.
            audioService = (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;
            // Runs before the playlist handoff below, so the bar first reflects whatever the
            // service is already doing.
            refreshPlaybackUi();
            // Reconnecting to a paused session on this playlist restarts the blinking elapsed time
            // that marks pause.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                final Playlist aPlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one is given this activity's list. If the
                // service already holds the same playlist, this activity adopts the service's
                // instance, so current index and order are shared. A service busy with another
                // playlist is left untouched.
                if (aPlaylist == null || aPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSamePlaylist(aPlaylist)) {
                    playlist = aPlaylist;
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(aPlaylist);
                    }
                }

                // Autoplay waits until this point because playTrack needs audioService. A launch
                // index takes priority over autoPlayPending, which plays from index 0. Both flags
                // are cleared so the track is not started twice.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The icons follow the saved preference or, failing that, the playlist's or the
            // service's modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy or
            // the next connection.
            serviceBound = false;
        }
    };

    private final ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The cache bookkeeping runs in this order. Old records from "audio_cache.dat" are
            // merged and that file removed, then this activity's record file is selected, then
            // CacheSyncTask runs. The task reads activity.cacheService, so it must start after the
            // field is set.
            cacheService = (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409670_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Clearing the flag means the next onStart binds again.
            cacheBound = false;
            cacheRecord = null;
        }
    };

    /**
     * While playback is paused, blink timer ticks toggle the elapsed-time view between visible and
     * invisible. showTimeCurrent stops the timer and forces the view visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView == null) {
                return;
            }
            timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;
        }
    });

    @Override
    protected final boolean isAdEnabled() {
        return activityPolicy.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityType() {
        return "Audio";
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    /**
     * -1 keeps the current bar colour. The theme colour is passed on to applyThemeColors in every
     * case, and there -1 means derive it from the toolbar theme.
     */
    @Override
    protected final void applyColors(int actionBarBgColor, int themeColor) {
        if (actionBarBgColor != -1) {
            barColor = actionBarBgColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(barColor);
            }
        }
        applyThemeColors(themeColor);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Audio409670_activity_title);
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * resultCode is not consulted; permission is checked again with canWriteSystemSettings. If it
     * was granted and a ringtone request is pending, the flow moves on to the storage permission
     * step. Otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (!canWriteSystemSettings()) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            } else {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRingtoneType, pendingTrackIndex);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        final int vi = v.getId();
        // Play hands the activity's playlist to the service and starts at the playlist's current
        // index, or 0 without a playlist, with player type 0.
        if (vi == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
                getEventName();
                getString(R.string.Audio409670_activity_title);
            }
        } else if (vi == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (vi == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (vi == R.id.prev) {
            // When the service plays this playlist, previous and next go to the service. Otherwise
            // only the local cursor moves and the rows are redrawn, so the highlighted track
            // changes without starting playback.
            if (isPlayingThisPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (vi == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (vi == R.id.indicator_shuffle) {
            // The shuffle button toggles SHUFFLE and SEQUENTIAL; any mode other than SEQUENTIAL
            // goes to SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (vi == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
            // naming the new mode.
            final Playlist.RepeatMode repeatMode = getRepeatMode();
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service and playlist-manager events arrive through this manager. Receivers registered on
        // it in onStart get only broadcasts sent within this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409670_activity_title);
        // The control bar is a ViewStub inflated from music_controls. With NO_ID as the inflated
        // id, the inflated root keeps its own layout id. If inflation yields no view, the stub is
        // hidden.
        final ViewStub barStub = (ViewStub) findViewById(R.id.music_controls);
        if (barStub != null) {
            barStub.setLayoutResource(R.layout.music_controls);
            barStub.setInflatedId(View.NO_ID);
            final View barView = barStub.inflate();
            if (barView == null) {
                barStub.setVisibility(View.GONE);
            }
        }
        // Play and pause are kept in fields because updatePlayPauseButtons toggles them; the other
        // controls only need a click listener.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The layout must provide the recycler, since it is used without a null check here and in
        // several later methods.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // True when a track-info load was in progress before recreation. Together with
        // showingTrackInfo it decides the max age passed when loading the playlist below.
        boolean isWaitingForTrackInfo = false;
        // Restores state written by onSaveInstanceState under the same keys, including the
        // spelling "LastBad7Html". A key changed on one side must be changed on the other.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                isWaitingForTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once, so the bar does not flash the idle text before
            // the service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Intent startIntent = getIntent();
        // Launch extras are read only on first creation. After recreation autoPlayTrack stays -1,
        // so a configuration change does not restart the track.
        if ((startIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // With the playlist manager idle, this picks the source. An expandable list is loaded from
        // "Audio409670_playlist.json" with a max age of 86400000 ms (24 hours), or 0 when a
        // track-info dialog is open or pending. Otherwise the list is built straight from the
        // track resource arrays under the fixed id "Audio409670/playlist_72".
        if (!Audio409670_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409670_track_types, R.array.Audio409670_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0L;
                final boolean otherDialogIsOpen = (showingTrackInfo || isWaitingForTrackInfo);
                if (!otherDialogIsOpen) {
                    maxAgeMillis = 86400000L;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409670/playlist_72";
                Playlist.PlaylistExpander loadedExpander = expander.addTracks(this,
                        R.array.Audio409670_track_files,
                        R.array.Audio409670_track_titles,
                        R.array.Audio409670_track_descriptions,
                        R.array.Audio409670_track_types
                );
                // Before build() the list takes the saved shuffle and repeat modes and this
                // activity's class name.
                loadedExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = getRepeatMode();
                loadedExpander.activityClassName = getClass().getName();
                playlist = loadedExpander.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio409670_track_types, R.array.Audio409670_track_files);
            }
            if (Audio409670_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyThemeColors derive the tints from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info and dialog 3 is the progress dialog shown while that info
        // loads. onPrepareDialog fills dialog 2 and starts the load for dialog 3.
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog fills its sections and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setCancelable(true).setView(trackInfoView)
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
            case 3:
                final ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the progress dialog cancels the load and clears the pending item.
                // removeDialog drops the cached instance, so the next showDialog(3) builds and
                // prepares a fresh one.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dlg;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When showShareAction is set, the share item is pinned to the action bar with its icon;
        // otherwise it is removed.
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
        // The refresh item exists only when needRefreshAction is set. Its reference is kept for
        // showRefreshProgress, and a spinner requested before the menu existed (refreshInProgress)
        // starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy() {
        // Cancels a running info load and drops the service reference. The blink timer is stopped
        // so its runnable no longer touches views.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = false;
        switch(item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                ok = true;
                break;

            // The list position is saved before expansion, so refreshPlaylistView can scroll back
            // to it when the new list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getString(R.string.Audio409670_activity_title);
                ok = true;
                break;

            case R.id.share:

                // Share text prefers the service's now-playing text, skipping the no_track
                // placeholder, followed by the item's URI when the item allows sharing it. Without
                // a prepared service the local current item's label is used. As a last resort the
                // text is a "listening to" line with the activity title.
                String nowPlayingText = "";
                if (audioService != null && audioService.isPrepared()) {
                    final String audioServiceNowPlaying = audioService.getNowPlayingText();
                    if (audioServiceNowPlaying != null && audioServiceNowPlaying.length() > 0 && !audioServiceNowPlaying.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, audioServiceNowPlaying);
                    }
                    final AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.shouldShareUrl()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = buildTrackLabel(playlist.getCurrentItem());
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                ok = true;
                break;

            // The shuffle entries leave ok false, so the superclass also sees them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Repeat entries take effect only with a playlist; without one they fall through to
            // the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    ok = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    ok = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    ok = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                ok = true;
                break;
        }
        return (ok || super.onOptionsItemSelected(item));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is stored on every pause, so restoreListPosition can bring it back
        // on the next playlist refresh.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled each time it is shown, and the title falls back to
        // track_has_no_title. The artist, album, year, trackInfoShoutcast and description sections
        // each show heading, divider and text only when the value is non-empty, and hide all three
        // otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView txt = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (txt != null) {
                    String displayTitle = getString(R.string.track_has_no_title);
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        displayTitle = trackInfoTitle;
                    }
                    txt.setText(displayTitle);
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                txt = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoArtist);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                txt = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoAlbum);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                txt = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoYear);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoShoutcast);
                        txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                txt = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (txt != null) {
                        txt.setText(trackInfoDescription);
                        txt.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so the saved offset is applied after the new
                            // description text has been laid out.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (txt != null) {
                        txt.setVisibility(View.GONE);
                    }
                }
            } else {
                // When the dialog is not marked as showing, its view is left as it is.
                return;
            }
        } else if (id == 3) {
            // Dialog 3 starts the load for pendingTrackInfoItem. Live streams fetch their status
            // page through Downloader, unless the URI is the one that last failed; then the info
            // dialog opens at once with an empty result. Other items read their tags, assets
            // through AssetInfoTask and anything else through MetadataLoadTask.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult downloadResult) {
                                showTrackInfo(item, downloadResult);
                            }

                            // A stream whose status page can't be had is remembered, so it is not
                            // asked again. onDownloadComplete follows with the empty result.
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                lastBadHtml = item.uri;
                            }
                        };
                        Downloader task = new Downloader(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }
                pendingTrackInfoItem = item;
                // The tags are not shown here: setTrackInfoText shows the item's title and
                // description.
                MetadataListener listener = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo info) {
                        showTrackInfo(item, null);
                    }
                };
                // Asset paths are taken relative to the playlist folder when one is set; for
                // example "a.mp3" in folder "music" opens "music/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        String path = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            path = folder + "/" + path;
                        }
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(listener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, for example after recreation, the progress dialog is removed.
            // The removal is posted so it runs after this prepare call returns.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes. Any repeat mode other than
     * ALL_TRACKS and ONE_TRACK checks the "off" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final int shuffleItemResId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem item = shuffleMenu.findItem(shuffleItemResId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatResourceId;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatResourceId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        repeatResourceId = R.id.repeat_mode_single;
                        break;

                    default:
                        repeatResourceId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = repeatMenu.findItem(repeatResourceId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the pendingRingtoneType value passed to requestPermissions. Only a
        // grant of the first permission continues with pendingTrackIndex; a refusal does nothing
        // further.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case REQUEST_STORAGE_PERMISSION_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case REQUEST_STORAGE_PERMISSION_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending state is cleared after every result, including codes handled by the superclass.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user returns to a stopped activity, an expandable playlist is refreshed from
        // the manager's recorded status. EXPANDED expands again, SAVED reloads the file with a 24
        // hour max age, and other statuses do nothing. AdLoader.reset() runs first.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio409670_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a non-configuration instance was requested; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is written only when set, so a null restored value means no load was in
        // progress.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view. When the dialog is not showing, no
        // offset is written.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding is requested once per start; serviceBindRequested covers the gap until
        // onServiceConnected sets serviceBound. The START intent carries player type 0.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            bindService(cache, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when absent, and onStop unregisters and nulls them all,
        // so each start gets one registration of each.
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // If the service has not connected yet, this shows the idle bar: no track, zero times,
        // disabled seek bar.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio409670_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // After cancelling, the sync loop exits at its next isCancelled check and onPostExecute
        // skips the redraw.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding resets both bind flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheBound) {
            // The cache service is released before unbinding and the field is cleared. Later menu
            // actions then fall back to sending intents to AudioCacheService.
            AudioCacheService.release(this, cacheService);
            unbindService(cacheServiceConnection);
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

        // Nulling these views forces fresh lookups; a null seekBar also ends the progressUpdater
        // loop.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        // Each entry's group id encodes the action and its item id the playlist index;
        // onContextItemSelected reads both back. Invalid indexes get no menu.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        final AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry appears only when hasTelephony reports a phone.
        if (showRingtoneItem && hasTelephony()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationItem) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmItem) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for downloadable tracks.
        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, index, item, cacheService, 11, 12, 13, 19);
        }
        if (showShareContextItem) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int menuItemIndex = item.getItemId();
        // Item id -1 is handed to the superclass; other ids are read as playlist indexes.
        if (menuItemIndex == -1) {
            return super.onContextItemSelected(item);
        }
        Intent serviceIntent;
        switch (item.getGroupId()) {
            // Ringtone, notification and alarm run the same two-step flow. If the app cannot write
            // system settings, the user is first sent to the settings screen, with type and index
            // kept for onActivityResult. Otherwise it goes straight to the storage permission
            // check.
            case 1:
                if (showRingtoneItem) {
                    if (!canWriteSystemSettings()) {
                        requestWriteSettingsPermission(REQUEST_STORAGE_PERMISSION_RINGTONE, menuItemIndex);
                    } else {
                        requestStoragePermission(REQUEST_STORAGE_PERMISSION_RINGTONE, menuItemIndex);
                    }
                }
                break;

            case 2:
                if (showNotificationItem) {
                    if (!canWriteSystemSettings()) {
                        requestWriteSettingsPermission(REQUEST_STORAGE_PERMISSION_NOTIFICATION, menuItemIndex);
                    } else {
                        requestStoragePermission(REQUEST_STORAGE_PERMISSION_NOTIFICATION, menuItemIndex);
                    }
                }
                break;

            case 3:
                if (showAlarmItem) {
                    if (!canWriteSystemSettings()) {
                        requestWriteSettingsPermission(REQUEST_STORAGE_PERMISSION_ALARM, menuItemIndex);
                    } else {
                        requestStoragePermission(REQUEST_STORAGE_PERMISSION_ALARM, menuItemIndex);
                    }
                }
                break;

            // Share uses buildTrackLabel for the chosen row and falls back to the activity title
            // when the label is empty. A missing item or missing playlist yields an error toast
            // instead.
            case 4:
                if (showShareContextItem) {
                    int errorResourceId = 0;
                    serviceIntent = null;
                    if (playlist != null) {
                        final AudioItem playlistItem = playlist.getItem(menuItemIndex);
                        if (playlistItem != null) {
                            String nowPlayingText = buildTrackLabel(playlistItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, currentIndex));
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            serviceIntent = intent;
                        } else {
                            errorResourceId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorResourceId = R.string.error_no_playlist;
                    }
                    if (serviceIntent != null) {
                        startActivity(serviceIntent);
                    } else if (errorResourceId != 0) {
                        Toast.makeText(this, errorResourceId, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            // Storing the item and showing dialog 3 is enough, because onPrepareDialog starts the
            // load for pendingTrackInfoItem.
            case 6:
                if (playlist != null) {
                    final AudioItem infoItem = playlist.getItem(menuItemIndex);
                    if (infoItem != null) {
                        pendingTrackInfoItem = infoItem;
                        showDialog(3);
                    }
                }
                break;

            // Download-and-play builds a PendingIntent that tells AudioService to play this index
            // of this playlist, with the playlist id, manager prefix and title. It is handed to
            // the cache service with the download request. A second PendingIntent that reloads
            // "Audio409670_playlist.json" travels inside it as an extra.
            case 11:
                if (playlist != null) {
                    final AudioItem playlistItem = playlist.getItem(menuItemIndex);
                    if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own code from RequestCodes.next(). Intent
                        // equality ignores extras, so with flag 0 two equal intents under one
                        // request code would share one PendingIntent and its older TRACK_INDEX.
                        final int pendingIntentRequestCode = RequestCodes.next();
                        final Playlist currentPlaylist = playlist;
                        final String distinctPlaylistName = playlistItem.title;
                        Intent intent = new Intent(
                                "com.mivorio.dev468896.app500418.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", menuItemIndex);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio409670_PlaylistManager.getActionPrefix());
                        if (distinctPlaylistName != null && !distinctPlaylistName.isEmpty()) {
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", distinctPlaylistName);
                        }
                        Intent playlistLoadIntent = Audio409670_PlaylistManager.createLoadIntent(this, "Audio409670_playlist.json");
                        PendingIntent playlistLoadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", playlistLoadPendingIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this, pendingIntentRequestCode, intent, 0);
                        if (pendingIntent != null) {
                            // With the cache service bound, the request goes straight to it.
                            // Otherwise a DOWNLOAD intent starts the service with the same URI,
                            // AUTOPLAY true and the PendingIntent.
                            if (cacheService != null) {
                                cacheService.download(playlistItem.uri, false, true, pendingIntent);
                            } else {
                                serviceIntent = new Intent(
                                        "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(serviceIntent);
                            }
                            getEventName();
                            getString(R.string.Audio409670_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download without autoplay, using the same bound or intent path as above with
            // AUTOPLAY false.
            case 12:
                if (playlist != null) {
                    final AudioItem playlistItem = playlist.getItem(menuItemIndex);
                    if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(playlistItem.uri, false);
                        } else {
                            serviceIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;

            // Cancelling needs the bound service; without it this entry does nothing.
            case 13:
                if (playlist != null && cacheService != null) {
                    final AudioItem playlistItem = playlist.getItem(menuItemIndex);
                    if (playlistItem != null) {
                        cacheService.cancelDownload(playlistItem.uri);
                    }
                }
                break;

            case 14:
            case 15:
                playTrack(menuItemIndex);
                getEventName();
                getString(R.string.Audio409670_activity_title);
                break;

            // Pause and stop act only when the row is the current item of the playlist the service
            // is playing. A menu opened on another row therefore cannot pause or stop unrelated
            // playback.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;

            // Rewind seeks the service to 0 when the row is the playing one. For any row, a bound
            // cache service's stored position for that URI is reset to 0. Rows are redrawn only if
            // one of these happened.
            case 18:
                if (playlist != null && audioService != null) {
                    boolean cacheStopped = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(menuItemIndex), 0);
                        }
                        cacheStopped = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(menuItemIndex), 0);
                        cacheStopped = true;
                    }
                    if (cacheStopped) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Delete goes to the bound cache service, or as a DELETE intent when it is unbound.
            case 19:
                if (playlist != null) {
                    final AudioItem playlistItem = playlist.getItem(menuItemIndex);
                    if (playlistItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(playlistItem.uri);
                        } else {
                            serviceIntent = new Intent(
                                    "com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", playlistItem.uri);
                            startService(serviceIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onItemClick(int playlistIndex) {
        // Negative positions are ignored.
        if (playlistIndex < 0)
            return;
        playTrack(playlistIndex);
        getEventName();
        getString(R.string.Audio409670_activity_title);
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean isPlayingThisPlaylist() {
        // True when the service holds the same playlist as this activity. Playback controls and
        // the service receiver act on the service only in that case.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Exactly one of play and pause is visible: pause only when requested and the service is on
     * this playlist. The buttons are looked up lazily when the fields are still null.
     */
    private void updatePlayPauseButtons(boolean enablePause) {
        boolean ok = (enablePause && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (ok) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (ok) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, and commits the
     * name under "REPEAT_MODE". getRepeatMode reads that preference first, so the saved value
     * governs later reads. commit writes synchronously.
     */
    private void setRepeatMode(final Playlist.RepeatMode newRepeatMode, String showToastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }
        updateRepeatIcon(newRepeatMode);
        final SharedPreferences appPrefs = getAppPreferences();
        if (appPrefs != null) {
            final SharedPreferences.Editor prefs = appPrefs.edit();
            if (prefs != null) {
                prefs.putString("REPEAT_MODE", newRepeatMode.name());
                prefs.commit();
            }
        }
        if (showToastMessage != null && showToastMessage.length() > 0) {
            showToast(showToastMessage);
        }
    }

    /**
     * The local list is reshuffled every time SHUFFLE is set, even if it was already shuffled. The
     * service's list gets the mode too, but is reshuffled only when its order differs from the
     * local list. That skips a second shuffle when both refer to the same list. Saved under
     * "PLAYLIST_MODE".
     */
    private void setShuffleMode(final Playlist.ShuffleMode newShuffleMode, String showToastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = newShuffleMode;
            if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist loadedPlaylist = null;
        if (audioService != null) {
            loadedPlaylist = audioService.getPlaylist();
        }
        if (loadedPlaylist != null) {
            loadedPlaylist.shuffleMode = newShuffleMode;
            if (newShuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !loadedPlaylist.hasSameOrder(playlist))) {
                loadedPlaylist.shuffle();
            }
        }
        updateShuffleIcon(newShuffleMode);
        final SharedPreferences appPrefs = getAppPreferences();
        if (appPrefs != null) {
            final SharedPreferences.Editor prefs = appPrefs.edit();
            if (prefs != null) {
                prefs.putString("PLAYLIST_MODE", newShuffleMode.name());
                prefs.commit();
            }
        }
        if (showToastMessage != null && showToastMessage.length() > 0) {
            showToast(showToastMessage);
        }
    }

    /**
     * A null or empty message shows nothing, which is why menu-driven mode changes pass null.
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
     * SHUFFLE keeps the current drawable and tints it with primaryTint. SEQUENTIAL and any other
     * mode set the plain shuffle drawable with accentTint.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator == null) {
            return;
        }
        switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                shuffleIndicator.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
                break;

            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Only ONE_TRACK uses the repeat-one drawable. ONE_TRACK and ALL_TRACKS end up with
     * primaryTint; OFF and any other mode with accentTint.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator == null) {
            return;
        }
        switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatIndicator.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeatIndicator.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
                break;

            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Handles results from the playlist manager service started by loadPlaylist, expandPlaylist
     * and savePlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service counts as on this playlist when it has none or the same one; only
                // then is the new list handed to it below.
                final boolean playlistWasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the playlist is replaced and then applied to the loaded
                // list, so a loaded file does not override the current shuffle and repeat choice.
                final Playlist.RepeatMode lastRepeatMode = getRepeatMode();
                final Playlist.ShuffleMode lastShuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audio409670_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastShuffleMode;
                    applyLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list, now carrying the current modes, is saved back through the
                    // manager.
                    savePlaylist();
                    if (playlistWasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A load that does not succeed falls back to a fresh expansion from resources.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion mirrors the load path but does not save here, because expandPlaylist
                // asked the manager to save after expanding. The spinner is hidden even if no
                // playlist came back.
                final boolean playlistWasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode lastRepeatMode = getRepeatMode();
                final Playlist.ShuffleMode lastShuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audio409670_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastShuffleMode;
                    applyLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playlistWasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed with valueOf, which throws for a name that is not a
                // PlaylistStatus constant. Only ERROR_EXPANDING is acted on, by stopping the
                // spinner.
                final String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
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
     * Records type and index, then checks WRITE_EXTERNAL_STORAGE. If the permission is missing, a
     * rationale dialog comes first when the platform asks for one; then requestPermissions runs
     * with the type as request code, and the flow finishes in onRequestPermissionsResult. If it is
     * granted, the ringtone is set at once and the pending state cleared.
     */
    private void requestStoragePermission(final int ringtoneType, final int index) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio409670.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
            }
        } else {
            // Permission is granted
            switch (pendingRingtoneType) {
                case REQUEST_STORAGE_PERMISSION_RINGTONE:
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_STORAGE_PERMISSION_NOTIFICATION:
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_STORAGE_PERMISSION_ALARM:
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Before API 23 (M) there is no runtime write-settings permission to check, so this reports
     * true.
     */
    private boolean canWriteSystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * On confirmation this opens the system write-settings screen for this app with request code
     * 50, and the answer comes back in onActivityResult. Refusing or cancelling clears the pending
     * request.
     */
    private void requestWriteSettingsPermission(final int ringtoneType, final int index) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * A missing TelephonyManager counts as a phone; only a reported PHONE_TYPE_NONE disables
     * ringtone actions.
     */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks run in this order: external storage mounted, a playlist, a valid index, not a live
     * stream, and a phone for ringtones. Each failure shows a toast. On success SetRingtoneService
     * receives the item, the playlist folder and the type.
     */
    private void setItemAsRingtone(int index, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int labelResId;
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    labelResId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    labelResId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        } else {
            labelResId = R.string.alarm_sound;
        }
        return getString(labelResId);
    }

    /**
     * Time and title views are looked up lazily and cached after the first successful lookup.
     */
    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state keeps the latest
     * title.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * With -1, the primary tint is the text colour of the toolbar theme when that attribute
     * resolves; otherwise it is the given colour. accentTint starts equal to it and is replaced by
     * ThemeUtils.getSecondaryColor when the toolbar theme resolves. Play, pause, prev, next and
     * the text views take primaryTint; shuffle and repeat take accentTint until their update
     * methods retint them.
     */
    private void applyThemeColors(final int themeColor) {
        if (themeColor == -1) {
            final int themeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                primaryTint = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            primaryTint = themeColor;
        }
        accentTint = primaryTint;
        final int toolbarThemeResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            accentTint = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), primaryTint);
        }

        ImageView control = (ImageView) findViewById(R.id.play);
        if (control != null) {
            control.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        control = (ImageView) findViewById(R.id.pause);
        if (control != null) {
            control.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(primaryTint);
        }
        text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(primaryTint);
        }
        control = (ImageView) findViewById(R.id.prev);
        if (control != null) {
            control.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        control = (ImageView) findViewById(R.id.next);
        if (control != null) {
            control.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }
        control = (ImageView) findViewById(R.id.indicator_shuffle);
        if (control != null) {
            control.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }
        control = (ImageView) findViewById(R.id.indicator_repeat);
        if (control != null) {
            control.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }
        text = (TextView) findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(primaryTint);
        }
    }

    /**
     * The local index is set first, so the row is selected even without a service. Playback starts
     * only if the adapter has an item at that index and the service reference is set.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // When the connection is down, the play intent is reused to bind again.
            // onServiceConnected then refreshes the UI, so the refresh here is skipped.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Events are ignored while the service plays a different playlist, so this bar shows
            // only its own playlist's playback.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // The state extra is parsed with valueOf, which throws on a missing or unknown
                // name.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new title and the pause button, and resets progress to
                    // 0:00 while the track loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showTimeCurrent();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Playing goes through refreshPlaybackUi, which sets the duration and restarts
                    // the once-a-second progress loop.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showTimeCurrent();
                        break;

                    // Paused shows the play button and starts blinking the elapsed time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // Stopped resets progress and blanks a real title; the no_track placeholder is
                    // left as it is.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        showTimeCurrent();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }
                // Rows are redrawn after every state change, so each row's display matches the new
                // playback state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. While the service is stopped and a
                // real title is showing, incoming text blanks the title instead, the same as the
                // Stopped handling above.
                if (!(nowPlayingText != null && nowPlayingText.length() != 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a null message is ignored.
                final String errorMsg = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    private void refreshPlaybackUi() {
        // The seek bar is found again on each call because onStop nulls it; without it nothing is
        // updated.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            // For prepared playback the bar's max is the service duration, so progress values and
            // seekTo share one unit. A duration of -1 shows "0:00" as total time.
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // An existing real title is kept. The service's text is used only when the title
                // view is not cached, no title is set, or the placeholder is showing.
                if (!(trackTitleView != null && statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                final int duration = audioService.getDuration();
                setTotalTime(duration != -1 ? FormatUtils.formatMilliseconds(duration) : "0:00");

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000); // progress bar updates every second
                }
            } else {
                seekBar.setProgress(0);
            }
            // The listener is replaced on each refresh. Only drags by the user seek, and only
            // while the service is on this playlist; the elapsed text follows the thumb either
            // way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(FormatUtils.formatMilliseconds(progress));
                        }
                    }
                }
            });
            // Pause shows only while the service reports playing.
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            // Idle state: disabled bar, zero times, the no_track title, a steady elapsed-time
            // view, and redrawn rows.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            showTimeCurrent();
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets only the progress and the elapsed text; the total time stays.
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
     * Clearing the task and pending item first keeps a recreation from restarting the load. The
     * dialog swap is posted to the UI thread, since this is reached from load callbacks. It
     * removes the progress dialog, fills the texts, resets the scroll to the top and shows the
     * info dialog.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfoText(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * When result is neither null nor DownloadResult.empty(), the title gets the stream's song
     * after a blank line: item "Station A" with song "Song B" gives "Station A", separator,
     * separator, "Song B". The trackInfoShoutcast text then lists status, current and unique
     * listeners, peak, max and bitrate, one per line. Otherwise only the item title is used.
     * Artist, album and year are cleared in both cases, so those sections stay hidden.
     */
    private void setTrackInfoText(AudioItem item, DownloadResult result) {
        String shoutcastText;
        if (result != null && result != DownloadResult.empty()) {
            final String lineSep = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSep + lineSep + result.getSongTitle() : item.title;
            String status = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcastText = status + lineSep +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)) + lineSep +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)) + lineSep +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)) + lineSep +
                    getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Hands a newly loaded list to the service. If the service's list does not match the
     * activity's list but is the same playlist, the service's current track is located in the new
     * list by its old index, then by item, then by URI. Example: the service plays item X at index
     * 4 and the reload put X at 6. Index 4 fails the identity check, indexOf returns 6, and 6
     * becomes current. A service on another playlist is left untouched.
     */
    private void applyLoadedPlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // keep the track the service is playing selected in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The loaded list takes over the service's playback state before being handed
                // over.
                loadedPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 0;
        }
    }

    /**
     * True for a non-null URI other than the last failed one; null is never new.
     */
    private boolean isNewBadHtml(String newHtml) {
        return (newHtml != null && !newHtml.equals(lastBadHtml));
    }

    /**
     * An entry counts as cached only if the service's path for it exists on disk. A null or empty
     * name or an unbound service gives false.
     */
    private boolean isCachedFile(AudioCacheService service, String fileUri) {
        return service != null && fileUri != null && fileUri.length() > 0
                && new File(service.getFilePath(fileUri)).exists();
    }

    /**
     * Sets the manager's static current playlist to one built with this activity's id, source,
     * modes and class name but no addTracks call. It then starts EXPAND with the resource array
     * ids and asks for the result to be saved to "Audio409670_playlist.json". The answer arrives
     * as PLAYLIST_EXPANDED or ERROR, and the refresh spinner shows meanwhile.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409670_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409670/playlist_72";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audio409670_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409670_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409670_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409670_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409670_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409670_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshProgress();
    }

    /**
     * Asks the manager to load the saved list with the given max age; the answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.action.LOAD", null, this, Audio409670_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409670_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The manager saves its static current playlist, so that must be set to this activity's list
     * before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409670.PlaylistManager.action.SAVE", null, this, Audio409670_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409670_playlist.json");
        Audio409670_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops blinking and leaves the elapsed time visible; without a cached view nothing happens.
     */
    private void showTimeCurrent() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shuffle and repeat preferences live in this named file, separate from the per-activity file
     * used for the list position.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * getSavedRepeatMode returns a mode whenever the preferences exist, defaulting to OFF. The
     * playlist, service and OFF fallbacks therefore apply only if it returns null. getShuffleMode
     * below works the same way with SEQUENTIAL.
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
     * valueOf throws if a stored name is no longer a RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            final String stateStr = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            final Playlist.RepeatMode state = Playlist.RepeatMode.valueOf(stateStr);
            return state;
        }
        return null;
    }

    /**
     * valueOf throws if a stored name is no longer a ShuffleMode constant.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            final String stateStr = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            final Playlist.ShuffleMode state = Playlist.ShuffleMode.valueOf(stateStr);
            return state;
        }
        return null;
    }

    /**
     * The adapter is created once and later given each new playlist. After the saved scroll
     * position is restored, a pending autoplay runs only when the service is stopped, or paused on
     * another playlist, so playback already under way on this list is not interrupted. The flags
     * are cleared either way.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist,
                    R.layout.audio_list_row_audio409670));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist playlistOnService = audioService.getPlaylist();
                boolean playingOtherList = !playlist.isSamePlaylist(playlistOnService);

                if (audioService.isStopped() || (audioService.isPaused() && playingOtherList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;

            } else if (autoPlayPending) {
                Playlist playlistOnService = audioService.getPlaylist();
                boolean playingOtherList = !playlist.isSamePlaylist(playlistOnService);
                if (audioService.isStopped() || (audioService.isPaused() && playingOtherList)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by which; the cancel listener covers
     * back presses and taps outside.
     */
    private void showConfirmDialog(String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * getPreferences is private to this activity; index 0 is used when nothing was saved.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1), along with the
     * playlist's state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemIndex == -1) {
                itemIndex = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", itemIndex);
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
     * Without a menu item yet, the flag stays set and onCreateOptionsMenu starts the spinner
     * later. Once the action view expands, the flag is cleared.
     */
    private void showRefreshProgress() {
        refreshInProgress = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshInProgress = false;
        }
    }

    /**
     * Clears the flag even without a menu item, so a later onCreateOptionsMenu does not start a
     * spinner.
     */
    private void hideRefreshProgress() {
        refreshInProgress = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
    }

    /**
     * Builds "title (album, artist, year)" from the non-empty parts only. Title "Song", artist
     * "Ann" and year "1999" give "Song (Ann, 1999)"; with no extras it is just "Song". The URI
     * follows after a space when the item allows sharing it. Without a title the URI alone is
     * used. The result is wrapped in the listening_to string.
     */
    private String buildTrackLabel(AudioItem playlistItem) {
        String nowPlayingText = "";
        if (playlistItem != null) {
            String itemTitle = playlistItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String album = playlistItem.album;
                final boolean hasAlbum = (album != null && album.length() > 0);
                String artist = playlistItem.artist;
                final boolean hasArtist = (artist != null && artist.length() > 0);
                String year = playlistItem.year;
                final boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    itemTitle += " (";
                    if (hasAlbum) {
                        itemTitle += album;
                        if (hasArtist) {
                            itemTitle += ", " + artist;
                        }
                        if (hasYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (hasArtist) {
                        itemTitle += artist;
                        if (hasYear)
                            itemTitle += ", " + year;
                    } else {
                        if (hasYear)
                            itemTitle += year;
                    }
                    itemTitle += ")";
                }
                if (playlistItem.shouldShareUrl()) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += playlistItem.uri;
                }
                nowPlayingText = itemTitle;
            } else {
                if (playlistItem.uri != null && playlistItem.uri.length() > 0) {
                    nowPlayingText = playlistItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Brings cache records in line with files on disk and with playback. doInBackground reads the
     * activity's playlist and services and returns whether any record changed. onPostExecute then
     * redraws the rows unless the task was cancelled.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio409670 activity = Audio409670.this;

        @Override
        protected final void onPostExecute(Object result) {
            final boolean needUiRefresh = (Boolean) result;
            if (!isCancelled() && needUiRefresh && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] unused) {
            // Fields are copied into locals, so the pass works on one playlist and one pair of
            // services even if the activity fields change meanwhile.
            Playlist currentPlaylist = activity.playlist;
            final AudioCacheService cache = activity.cacheService;
            final AudioService audio = activity.audioService;
            boolean didChange = false;
            if (currentPlaylist != null && cache != null) {
                // The isCacheAllowed result gates every file check; when it is false, entries
                // marked downloaded are treated as lost. The isStreamAllowed result gates resuming
                // QUEUED downloads.
                boolean hasExternalStorage = StorageUtils.isCacheAllowed();
                boolean isAutoCacheOn = StorageUtils.isStreamAllowed();
                if (audio != null) {
                    boolean changesMatchService = currentPlaylist.isSamePlaylist(audio.getPlaylist());
                    // When the service plays another playlist, serviceItem is AudioItem.empty(),
                    // and the playing-row handling below also requires changesMatchService.
                    AudioItem serviceItem = changesMatchService ? audio.getCurrentItem() : AudioItem.empty();
                    final int playlistLength = currentPlaylist.size();
                    for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                        AudioItem nextItem = currentPlaylist.getItem(i);
                        if (nextItem != null) {
                            String fileUri = nextItem.uri;
                            boolean isPlayingCurrent = nextItem.isSameAs(serviceItem);
                            // For each cached entry: a downloaded flag whose file is gone is
                            // cleared. A DOWNLOADED status without the flag gets the flag if the
                            // file exists, or falls back to NONE. A queued entry resumes when
                            // allowed and the item is downloadable and not a live stream. A
                            // PLAYING or STREAMING entry that is not the service's current item
                            // becomes STOPPED.
                            if (cache.contains(fileUri)) {
                                CacheItem snap = cache.getCacheItem(fileUri);
                                if (snap.downloaded) {
                                    boolean isFileReady = (hasExternalStorage && activity.isCachedFile(cache, snap.fileName));
                                    if (!isFileReady) { // file has been lost
                                        cache.setDownloaded(fileUri, false);
                                        didChange = true;
                                    }
                                } else if (snap.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (hasExternalStorage && activity.isCachedFile(cache, snap.fileName)) {
                                        cache.setDownloaded(fileUri, true);
                                    } else {
                                        cache.setStatus(fileUri, CacheItem.CacheStatus.NONE);
                                    }
                                    didChange = true;
                                }
                                CacheItem.CacheStatus status = snap.status;
                                if (isAutoCacheOn && status == CacheItem.CacheStatus.QUEUED) {
                                    if (nextItem.isDownloadable() && !nextItem.type.isLiveStream()) {
                                        cache.download(nextItem.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!changesMatchService || !isPlayingCurrent)) {
                                    cache.setStatus(fileUri, CacheItem.CacheStatus.STOPPED);
                                    didChange = true;
                                }
                            }
                            // The current item's status then follows the service: STREAMING or
                            // PLAYING while it plays, PAUSED while it is paused. This also runs
                            // for items without a cache entry.
                            if (changesMatchService && isPlayingCurrent) {
                                if (audio.isPlaying()) {
                                    if (audio.isStreaming()) {
                                        cache.setStatus(fileUri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(fileUri, CacheItem.CacheStatus.PLAYING);
                                    }
                                    didChange = true;
                                } else if (audio.isPaused()) {
                                    cache.setStatus(fileUri, CacheItem.CacheStatus.PAUSED);
                                    didChange = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run. Entries whose flag matches an
                    // existing file, and entries neither flagged nor DOWNLOADED, are skipped; the
                    // rest are corrected as above.
                    final int playlistLength = currentPlaylist.size();
                    for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                        AudioItem nextItem = currentPlaylist.getItem(i);
                        if (nextItem != null) {
                            String fileUri = nextItem.uri;
                            if (cache.contains(fileUri)) {
                                CacheItem snap = cache.getCacheItem(fileUri);
                                if (snap.downloaded) {
                                    if (hasExternalStorage && activity.isCachedFile(cache, snap.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(fileUri, false);
                                } else {
                                    if (snap.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (hasExternalStorage && activity.isCachedFile(cache, snap.fileName)) {
                                        cache.setDownloaded(fileUri, true);
                                    } else {
                                        cache.setStatus(fileUri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                didChange = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // The flag is boxed to Boolean and cast back in onPostExecute.
            return didChange;
        }
    }
}
