/*
 * Shows one podcast's playlist in a RecyclerView and drives playback, download and track-info
 * actions for it. onStart binds to AudioService and AudioCacheService and registers four local
 * broadcast receivers, and onStop undoes all of it. As a result, the audioService, cacheService
 * and playlist fields are only filled while the activity is started. The playlist is either built
 * inline from resource arrays or loaded and expanded through the playlist manager service. Loaded
 * or expanded results come back as broadcasts, replace the playlist field and are handed to the
 * audio service. After either service connects, or the cache file loads, CacheSyncTask reconciles
 * each track's cache status in the background and redraws the list only if something changed.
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
 * Acts as the click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener. This is why refreshAdapter passes this activity to PlaylistAdapter2 three
 * times.
 */
public class Podcast_1604906064_e4558ff3fe extends MivorioActivity implements
        android.view.View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener {

    /**
     * Starts at -1 and is read here only as the index given to ActivityUtils.getActivityTitle.
     * That happens when share text would otherwise be empty.
     */
    int  lastIndex = -1;
    /**
     * Holds the ringtone kind (1 ringtone, 2 notification, 3 alarm) and the track index while a
     * permission prompt is open. The pair lets the request resume afterwards. -1 in either field
     * means nothing is pending, and every prompt outcome resets both to -1.
     */
    private int       pendingRingtoneType = -1;
    private int       pendingTrackIndex   = -1;
    private LocalBroadcastManager broadcastManager;
    /**
     * audioBound is true from onServiceConnected until onStop or onServiceDisconnected.
     * audioBindRequested stops onStart and playTrack from binding a second time while a bind is
     * already in flight.
     */
    private boolean   audioBound;
    private AudioService audioService;
    private boolean   audioBindRequested;
    /**
     * Same pattern as the audio binding: cacheBound tracks a live connection, and
     * cacheBindRequested blocks a second bind while one is pending.
     */
    private boolean   cacheBound;
    private AudioCacheService          cacheService;
    private boolean                    cacheBindRequested;
    /**
     * Each receiver is non-null only while registered with the LocalBroadcastManager. onStart
     * creates and registers it; onStop unregisters it and nulls it again.
     */
    private AudioCacheServiceReceiver  cacheReceiver;
    private AudioServiceReceiver       audioReceiver;
    private SetRingtoneReceiver        ringtoneReceiver;

    /**
     * Receives the playlist manager's load, save, expand and error broadcasts. It is what replaces
     * the playlist field with the manager's current playlist.
     */
    private PlaylistManagerReceiver    playlistReceiver;
    /**
     * The playlist the adapter shows. It is swapped for the service's instance on connect when
     * both are the same playlist, and for the manager's playlist on PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED.
     */
    private Playlist   playlist;
    /**
     * Re-read from PodcastPreferences on every onStart, so a change made in the preferences screen
     * applies when this screen returns.
     */
    private PlayerType playerMode    = PlayerType.STREAM;
    private TextView   trackTitleView;
    private SeekBar    seekBar;
    private TextView   currentTimeView;

    /**
     * Static, so every instance of this activity shares one gate; isAdEnabled asks it.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    /**
     * Static switch checked in onCreateItemContextMenu before the download entries (groups 11 and
     * 12) are added.
     */
    private static boolean showDownloadOptions = true;

    /**
     * The most recently started sync task; onStop cancels it. cacheListener is cleared when the
     * cache service disconnects.
     */
    private CacheSyncTask cacheSyncTask;
    private CacheSnapshot cacheListener;
    /**
     * One Toast is reused by setRepeatMode, so quick successive mode changes replace the text
     * instead of queuing several toasts.
     */
    private Toast   toast       = null;
    private int     unsetFlagsA = -536870913;
    private int     unsetFlagsB = -536870913;
    /**
     * Each flag gates one ringtone group in onContextItemSelected: 1 ringtone, 2 notification, 3
     * alarm. While a flag is false, choosing that group does nothing.
     */
    private boolean canSetRingtone      = false;
    private boolean canSetNotification  = false;
    private boolean canSetAlarm         = false;
    /**
     * The last text put into the track title view. It is saved under StatusText and shown again in
     * onCreate, so an error message survives recreation.
     */
    private String  statusText;
    /**
     * True when the refresh animation was asked for before the refresh menu item existed.
     * onCreateOptionsMenu replays it then. It is also saved across recreation under
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    /**
     * Contents and scroll offset of the track-info dialog (id 2). All of it is saved in
     * onSaveInstanceState and read back in onCreate, so the dialog reopens with the same text
     * after rotation.
     */
    private boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * Inflated in onCreateDialog case 2 and filled in onPrepareDialog. onSaveInstanceState reads
     * its scroll view to store the offset.
     */
    private View trackInfoView;
    /**
     * The item whose info is being fetched for the progress dialog (id 3). It is parcelled across
     * recreation, and a non-null value after restore makes onCreate treat the start as a
     * configuration change.
     */
    AudioItem pendingItem;

    /**
     * The running metadata lookup. onDestroy cancels it, and so does cancelling the progress
     * dialog; showTrackInfo and the metadata listener clear it when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the last live stream whose status lookup returned an empty result. onPrepareDialog
     * uses isDifferentFromBad to skip querying that stream again and shows empty info at once.
     */
    volatile String lastBadHtml;

    /**
     * shareEnabled adds the share entry (group 4) to each row's context menu. showShareOption
     * keeps the toolbar share action always visible; otherwise that action is removed from the
     * menu.
     */
    private boolean shareEnabled    = true;
    private boolean showShareOption = true;

    private int scrollOffset;
    /**
     * Records the position into scrollOffset unless it is -1; count is not used.
     */
    @Override
    protected void applyColors(int pos, int count)
    {
        if (pos != -1)
            scrollOffset = pos;
    }

    private boolean blinkOn = false;
    /**
     * Each run flips the elapsed-time view between visible and invisible, so successive runs make
     * it blink. Nothing happens until currentTimeView has been looked up.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Created on the thread that builds the activity, the main thread. Task callbacks post dialog
     * changes through it so removeDialog and showDialog run on that thread.
     */
    private final  Handler  handler          = new Handler();
    /**
     * Rotation of the default display at creation time; it stays -1 if getDefaultDisplay returns
     * null.
     */
    private int     displayRotation     = -1;
    // Periodically updates the progress bar while audio is playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    //  Update the progress bar
                    int bufferPos = audioService.getPosition();
                    // A position of -1 shows "0:00" as text, and the bar is given -1 as its
                    // progress.
                    if (bufferPos != -1) {
                        seekBar.setProgress(bufferPos);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(bufferPos));
                    }
                    else
                    {
                        seekBar.setProgress(bufferPos);
                        setCurrentTimeText("0:00");
                    }

                    //  Update again in 1 second if still playing
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    /**
     * Used to save and restore the first fully visible row index through SharedPreferences.
     */
    private LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * When true, track 0 starts once both the playlist and the audio service are present. onCreate
     * sets it false, and it is cleared after use.
     */
    private boolean autoPlayFirst;

    /**
     * True when the track-type and file arrays describe a playlist that must be expanded, for
     * example from a feed. That playlist then goes through the manager service's load, expand and
     * save steps instead of being built inline.
     */
    private boolean playlistExpandable;
    /**
     * needRefresh keeps the refresh menu item. retainingConfig is set when a non-configuration
     * instance is retained and cleared in onPause.
     */
    private boolean needRefresh;
    private boolean retainingConfig;
    /**
     * Taken from the start intent's AutoPlayTrack extra on a fresh start. It is used once and
     * reset to -1 by whichever of onServiceConnected or refreshAdapter runs first with both a
     * playlist and a service.
     */
    int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service comes from the binder's reference. audioService is null-checked below
            // before any use, so audioBound can be true while audioService is null.
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioBound = true;
            // If the service already holds a non-empty copy of this same playlist, this screen
            // adopts the service's instance so the current index and state match. If the service
            // holds a different non-empty playlist, both are left alone. If the service holds
            // none, this screen's playlist is handed to it.
            if (playlist != null && audioService != null) {
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(newPlaylist)) {
                        playlist = newPlaylist;
                        // 2 is the same player type this class sends in every PLAYER_TYPE extra
                        // and assigns on every hand-over to the service.
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter =
                                (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(newPlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Runs a sync now that the service's current item is known, so the row of the
                // playing track can show playing, streaming or paused.
                startCacheSync();
                // An explicit track from the start intent wins over autoPlayFirst. Both flags are
                // cleared so the autoplay happens once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Rebuilds the menu so onPrepareOptionsMenu recomputes whether "go to current track"
            // is shown.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            audioBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // mergeAndDelete folds the shared audio_cache.dat into the service, then
            // setCurrentFile points it at this screen's own cache file. onStart repeats the same
            // pair when the service is already bound.
            cacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheBound = true;
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604906064_e4558ff3fe_cache.dat");
            if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // Gives the adapter the service so each row can show its cache status.
            PlaylistAdapter2 adapter =
                    (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(cacheService);
            startCacheSync();
        }

        // Drops the cache listener and detaches the service from the adapter, so rows stop
        // querying a service that has gone.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheListener = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(null);
        }
    };

    private static boolean isExternalStorageMounted( ) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as removed or
        // read-only, returns false.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Each call starts a fresh task and overwrites cacheSyncTask. onStop cancels the one stored
     * last.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            Void[] params = { };
            cacheSyncTask.execute(params);
        }
    }

    /**
     * Looks the view up lazily and caches it. If the layout has no time view the text is dropped
     * without error.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * statusText is stored before the view lookup, so the text is still saved for recreation even
     * when the view is missing.
     */
    private void showStatusText(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * The first call creates the adapter with this activity as all three listeners; later calls
     * only swap in the current playlist and cache service. After that the saved scroll position is
     * restored, and any pending autoplay is tried.
     */
    private void refreshAdapter() {
        if (recyclerView == null)
            return;
        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        if (recyclerAdapter == null)
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this,
                    playlist, cacheService, R.layout.podcast_list_row_podcast_1604906064_e4558ff3fe));
        else {
            PlaylistAdapter2 adapter =  (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null)
                    adapter.setCache(cacheService);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // Plays only if the service is stopped, or paused on a different playlist, so
                // current playback is not interrupted. Example: the service is playing track 3 of
                // this playlist and autoPlayTrack is 5. isStopped and isPaused are both false, so
                // nothing plays, but autoPlayTrack is still reset to -1.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                    playTrack(0);
            } else
                return;

            // Reached after either autoplay branch, so the first-track request is used at most
            // once.
            autoPlayFirst = false;
        }
    }

    private void restoreScrollPosition() {
        // Reads the row index stored under listIndex, defaulting to row 0 when nothing was saved.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example when one tall row fills the screen;
            // row 0 is stored instead.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1)
                index = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    // Also records the playback state name and current track index next to the
                    // scroll position. commit writes synchronously before returning.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected String getActivityType() {
        return "Podcast";
    }

    private static String getEventName() {
        // Yields "podcast_event".
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    public void onItemClick(int n) {
        // A negative index, such as RecyclerView's NO_POSITION, is ignored.
        if (n < 0)
            return;
        Intent activityIntent =
                new Intent(this, Podcast_1604906064_e4558ff3fe_Episode.class);
        // CLEAR_TOP brings an existing episode screen forward instead of stacking another one. The
        // episode screen receives only the index; the playlist itself goes through the manager's
        // static setter.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("TRACK_INDEX", n);
        Podcast_1604906064_e4558ff3fe_PlaylistManager.setCurrentPlaylist(playlist);

        // The launch goes through AdLoader.showInterstitial, which receives the intent wrapped in
        // an IntentLauncher.
        AdLoader.showInterstitial(this, new IntentLauncher(this, activityIntent));
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // The keys written here must match the reads in onCreate; "LastBad7Html" is spelled the
        // same way in both places.
        super.onSaveInstanceState(state);

        if (pendingItem != null)
            state.putParcelable("GettingTrackInfo", pendingItem);
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is open and its scroll view
        // exists; otherwise the last stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackTitle);
        state.putString("TrackInfoAlbum", trackAlbum);
        state.putString("TrackInfoArtist", trackArtist);
        state.putString("TrackInfoYear", trackYear);
        state.putString("TrackInfoShoutcast", trackShoutcast);
        state.putString("TrackInfoDescription", trackDescription);
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefresh);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onDestroy() {
        // Cancels any running metadata lookup and drops references to the pending item and the
        // service before the activity is torn down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the mark again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used by requestWriteSettingsPermission to open the system
        // write-settings screen. If the permission is now granted the pending ringtone request
        // resumes; otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604906064_e4558ff3fe_activity_title);

        // The recycler must exist in the content view; a missing view fails at setHasFixedSize.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean changedOrientation = false;
        // Restores the dialog and status fields written by onSaveInstanceState. A surviving
        // pendingItem sets changedOrientation, which shortens the playlist load age below.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedState.getString("LastBad7Html");
            pendingItem = savedState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                changedOrientation = true;
            trackTitle = savedState.getString("TrackInfoTitle");
            trackAlbum = savedState.getString("TrackInfoAlbum");
            trackArtist = savedState.getString("TrackInfoArtist");
            trackYear = savedState.getString("TrackInfoYear");
            trackShoutcast = savedState.getString("TrackInfoShoutcast");
            trackDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

            statusText =  savedState.getString("StatusText");
            if (statusText != null) {
                showStatusText(statusText);
            }
            refreshInProgress =
                savedState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        // The start intent's extras are read only on a fresh start, so a recreated activity does
        // not autoplay a second time.
        if ((startIntent != null) && (savedState == null)) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification =
                startIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;

        //  Load any saved playlist state
        if (!Podcast_1604906064_e4558ff3fe_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906064_e4558ff3fe_track_types,
                                            R.array.Podcast_1604906064_e4558ff3fe_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                loadPlaylist(showingTrackInfo || changedOrientation ?
                                            0 : 24*60*60*1000L);
            } else {
                // Builds the fixed playlist directly from the four resource arrays. The id,
                // source, shuffle, repeat and episode class match what expandPlaylist sets, and
                // the adapter is filled at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Podcast_1604906064_e4558ff3fe/podcast_playlist_122";
                Playlist.PlaylistExpander expander = builder.addTracks(this, R.array.Podcast_1604906064_e4558ff3fe_track_files, R.array.Podcast_1604906064_e4558ff3fe_track_titles, R.array.Podcast_1604906064_e4558ff3fe_track_descriptions, R.array.Podcast_1604906064_e4558ff3fe_track_types);
                expander.source = Playlist.PlaylistSource.MANUAL;
                expander.shuffleMode =
                        getShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe_Episode";
                playlist = expander.build();
                refreshAdapter();
            }
        } else {
            // The manager is already busy. On a fresh start the expandable flag is recomputed, and
            // the refresh animation is shown if an expansion is running; the animation waits for
            // the menu when the menu does not exist yet.
            if (savedState == null)
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604906064_e4558ff3fe_track_types, R.array.Podcast_1604906064_e4558ff3fe_track_files);
            if (Podcast_1604906064_e4558ff3fe_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null)
            displayRotation = d.getRotation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // see whether the playlist needs to be reloaded
        if (playlistExpandable) {
            // For expandable playlists, a manager status of EXPANDED triggers a new expansion and
            // skips the load. SAVED reloads the saved file if it is less than a day old.
            AdLoader.reset();
            PlaylistStatus status =
                 Podcast_1604906064_e4558ff3fe_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist if saved for less than 24 hours
                loadPlaylist(24*60*60*1000L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        // Binds with BIND_AUTO_CREATE so the audio service is created on demand. The START action
        // and player type 2 travel in the bind intent.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                             null,
                             this,
                             AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, so it keeps running after onStop unbinds.
        // BIND_IMPORTANT raises its priority while this screen is bound. The intent uses the
        // application context.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                             null,
                             this.getApplicationContext(),
                             AudioCacheService.class);
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection,
                        Context.BIND_AUTO_CREATE |
                        Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604906064_e4558ff3fe_cache.dat");
        }

        // The receivers are registered with LocalBroadcastManager, so only broadcasts from inside
        // this process reach them. Each one is created only when null, so a second onStart without
        // an onStop does not register it twice.
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding, which
        // avoids starting a second write.
        if (playlistExpandable &&
                        !Podcast_1604906064_e4558ff3fe_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Stops the background status sync before the services it reads are unbound.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        // The adapter lets go of the cache service before the service is released and unbound, so
        // no row queries it afterwards.
        PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache(null);
        AudioCacheService.release(this, cacheService);
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        // Unregisters all four receivers so no broadcast reaches this screen while it is stopped.
        // The cached track title view and seek bar are dropped and any refresh animation is
        // stopped.
        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick( View v ) {
        if (v == null)
            return;
        int id = v.getId();
        // Play hands this screen's playlist to the service and starts its play action at the
        // playlist's current index, or 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(),
                                 null,
                                 this,
                                 audioService.getClass());
                int startIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", startIndex);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                String eventName = getEventName();
                String paramValue = getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                                 null,
                                 this,
                                 audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                                 null,
                                 this,
                                 audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go to the service only when it holds this playlist. Otherwise only
            // the playlist's cursor moves and the list is redrawn, so the highlighted row changes
            // without playback.
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                                 null,
                                 this,
                                 audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                                              Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(),
                                 null,
                                 this,
                                 audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                                              Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                Playlist.ShuffleMode mode =
                    Playlist.ShuffleMode.SHUFFLE;
                String message =
                    getString(R.string.audio_shuffle_is_on);
            } else {
                Playlist.ShuffleMode mode =
                    Playlist.ShuffleMode.SEQUENTIAL;
                String message =
                    getString(R.string.audio_shuffle_is_off);
            }

        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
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
                    setRepeatMode(Playlist.RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Asks the manager service to load the saved playlist file if it is no older than
     * maxAgeMillis. The reply arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the
     * receiver answers with expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.LOAD",
                            null,
                            this,
                            Podcast_1604906064_e4558ff3fe_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                         "Podcast_1604906064_e4558ff3fe_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS",
                         maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.SAVE",
                            null,
                            this,
                            Podcast_1604906064_e4558ff3fe_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                         "Podcast_1604906064_e4558ff3fe_playlist.json");
        // The manager reads the playlist through its static setter, so setCurrentPlaylist must
        // come before startService.
        Podcast_1604906064_e4558ff3fe_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void expandPlaylist() {
        Intent intent =
            new Intent("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.action.EXPAND",
               null,
               getApplicationContext(),
               Podcast_1604906064_e4558ff3fe_PlaylistManager.class);
        // Seeds the manager with a playlist carrying the id and settings, then passes the resource
        // array ids for it to expand. SAVE_AFTER_EXPANDING makes it write the same file
        // afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // status arrives.
        Playlist.PlaylistExpander expander =
            new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604906064_e4558ff3fe/podcast_playlist_122";
        expander.source =
            Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode =
            getShuffleMode();
        expander.repeatMode =
            Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe_Episode";
        Podcast_1604906064_e4558ff3fe_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast_1604906064_e4558ff3fe_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast_1604906064_e4558ff3fe_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast_1604906064_e4558ff3fe_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast_1604906064_e4558ff3fe_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                                          "Podcast_1604906064_e4558ff3fe_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                        true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * The result is used as the shuffle mode in onCreate, expandPlaylist and both playlist
     * receiver branches.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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

    private void playTrack(int trackIndex) {
        // The playlist cursor moves first, so the row is highlighted even if the adapter has no
        // item for that index or no service is bound.
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        AudioItem item =
            (adapter != null) ? adapter.getItem(trackIndex) : null;
        if (item == null)
            return;

        if (audioService == null)
            return;

        audioService.setPlaylist(playlist);
        audioService.playerType = 2;
        audioService.setAutoPlay(true);
        Intent intent = new Intent(audioService.getPlayAction(),
                         null,
                         this,
                         audioService.getClass());
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);

        // Resumes at the position the cache service stored for this URI. 0 or more goes into
        // SEEK_TO, and a negative value starts from the default position.
        if (cacheService != null) {
            int pos = cacheService.getPosition(item.uri);
            if (pos >= 0)
                intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", pos);
        }

        startService(intent);
        // The track title view is looked up again on next use. If the service is not bound yet,
        // the play intent is also used to bind it.
        trackTitleView = null;
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener onClick,
                                   DialogInterface.OnCancelListener onCancel) {
        // Both buttons share one click listener, which tells them apart by which. Dismissing with
        // back or outside touch goes to the cancel listener instead.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel).create().show();
    }

    private void startRefreshAnimation() {
        boolean refreshPending;
        // With the menu item present the action view is expanded now and nothing is left pending.
        // Without it refreshInProgress becomes true so onCreateOptionsMenu can replay the
        // animation.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
        refreshInProgress = refreshPending;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        refreshInProgress = false;
    }

    private boolean isDifferentFromBad(String newHtml) {
        // Null counts as not different, so a null URI never triggers a lookup.
        return (newHtml != null && !newHtml.equals(lastBadHtml));
    }

    private boolean isCurrentPlaylistPlaying() {
        // True whenever the service holds the same playlist, whether or not audio is actually
        // playing.
        return (audioService != null && playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean cachedFileExists(AudioCacheService cache, String fileName) {
        // A null cache, null name or empty name returns false without touching the file system.
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Builds share text from the item's metadata. For example, title "Intro", no album, artist
     * "Host" and no date give "Intro (Host)" plus a space and the item's URI. With album, artist
     * and date it reads "title (album, artist, date) uri". A missing title gives only the URI, and
     * a null item gives an empty value inside the listening_to string.
     */
    private String buildTrackLabel(AudioItem item) {
        String value = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String date = item.date;

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (date != null && date.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this,
                                                 d.getTime(),
                                                 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            Date d = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this,
                                                 d.getTime(),
                                                 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date d = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this,
                                 d.getTime(),
                                 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }

                if (title.length() > 0)
                    title += " ";

                title += item.uri;

                value = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    value = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, value);
    }

    private boolean canWriteSettings( )
    {
        // Before API 23 writing system settings needs no runtime grant, so true is returned.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                   Settings.System.canWrite(this) : true;
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager
                 = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE, as on
        // devices without a radio, returns false.
        return (telephonyManager == null ||
                            telephonyManager.getPhoneType() !=
                                                        TelephonyManager.PHONE_TYPE_NONE);
    }

    private void setRingtoneWithPermission(int ringtoneType,
                                           int itemIndex) {
        // The request is stored first so the asynchronous permission paths can pick it up later.
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a confirm dialog comes first. OK requests the permission,
            // while Cancel or dismissal clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                             Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message =
                    getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog,
                                                          int which) {
                                          switch (which) {
                                              case DialogInterface.BUTTON_POSITIVE:
                                                  // The request code is the ringtone kind 1 to 3,
                                                  // which onRequestPermissionsResult maps back to a
                                                  // RingtoneManager type.
                                                  ActivityCompat.requestPermissions(Podcast_1604906064_e4558ff3fe.this,
                                                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                                   pendingRingtoneType);
                                                  break;
                                              default: //  negative
                                                  pendingRingtoneType = -1;
                                                  pendingTrackIndex = -1;
                                                  break;
                                          }
                                      }
                                  },
                                  new DialogInterface.OnCancelListener() {
                                      @Override
                                      public void onCancel(DialogInterface dialog)
                                      {
                                          pendingRingtoneType = -1;
                                          pendingTrackIndex = -1;
                                      }
                                  });
                return;
            }
            ActivityCompat.requestPermissions(this,
                              new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                              ringtoneType);
            return;
        }
        // Maps kind 1, 2 or 3 to the ringtone, notification or alarm type. Other kinds do nothing,
        // and the pending request is cleared either way.
        switch (ringtoneType) {
            case 1:
                setAudioAs(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAudioAs(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAudioAs(itemIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    private void requestWriteSettingsPermission(int ringtoneType,
                                                int itemIndex) {
        // Stores the request, then asks before opening the system write-settings page for this
        // app's package. Request code 50 lets onActivityResult resume the request; Cancel or
        // dismissal clears it.
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = itemIndex;
        String message =
            getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                          new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog,
                                                  int which) {
                                  switch (which) {
                                      case DialogInterface.BUTTON_POSITIVE:
                                          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                          intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                          startActivityForResult(intent, 50);
                                          break;
                                      default: //  negative
                                          pendingRingtoneType = -1;
                                          pendingTrackIndex = -1;
                                          break;
                                  }
                              }
                          },
                          new DialogInterface.OnCancelListener() {
                              @Override
                              public void onCancel(DialogInterface dialog) {
                                  pendingRingtoneType = -1;
                                  pendingTrackIndex = -1;
                              }
                          });
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // The mode is applied to the service and the playlist and persisted under REPEAT_MODE in
        // the named preferences file. A toast appears only for a non-empty message, so the options
        // menu, which passes null, changes the mode silently.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences settings =
            getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity",
                             Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // The share action is kept on the toolbar with its icon when showShareOption is set;
        // otherwise it is removed from the menu.
        if (showShareOption) {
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
        // The refresh item stays only when the playlist can be refreshed. A refresh requested
        // before the menu existed starts its animation here.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 2 is the track-info dialog. OK and cancel both clear showingTrackInfo so a later
            // rotation does not reopen it.
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView =
                                factory.inflate(R.layout.audio_track_info,
                                                                null);

                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView
                ).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false;
                    }
                }
                ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            }
            break;

            // Id 3 is the indeterminate progress dialog shown while info loads. Cancelling it
            // stops the lookup and removes the dialog so the next showDialog(3) builds it fresh.
            case 3: {
                ProgressDialog progressDialog =
                    new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                    getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface iface) {
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(3);
                            }
                        }
                    });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // Context entries carry the track position as the item id and the action as the group id,
        // as set by onCreateItemContextMenu. An id of -1 goes to the base class.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int option = menuItem.getGroupId();
        boolean logEvent = false;
        switch (option) {
            // Groups 1 to 3 set the track as ringtone, notification or alarm. Without
            // write-settings permission the settings prompt comes first and the request resumes in
            // onActivityResult.
            case 1:
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;

            case 2:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;

            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;

            // Shares the track's label as plain text. If the label is empty the screen title is
            // used instead, and the toasts cover a missing item or playlist.
            case 4:
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String shareText = buildTrackLabel(item);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ActivityUtils.getActivityTitle(this, lastIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        startActivity(intent);
                }
                break;

            // Stores the item and shows the progress dialog; onPrepareDialog case 3 starts the
            // lookup.
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;

            case 11:    //  download and play
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // Each call takes a new request code, so this PendingIntent is not merged
                        // with an earlier one that has an equal intent. The cache service fires it
                        // to start playback once the download finishes.
                        int requestCode =
                            RequestCodes.next();
                        PendingIntent intent =
                                        createPlayPendingIntent(this,
                                                                playlist,
                                                                position,
                                                                item.title,
                                                                requestCode);
                        if (intent != null) {
                            if (cacheService != null) {
                                cacheService.download(item.uri,
                                                      false, true,
                                                      intent);
                            } else {
                                // Without a bound cache service the same download goes out as a
                                // DOWNLOAD intent. It carries the source URI, autoplay on and the
                                // play PendingIntent.
                                Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                                cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                    item.uri);
                                cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                cacheIntent.putExtra(
                                    "com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                    intent);
                                startService(cacheIntent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                                                R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:    //  download
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // A plain download of a remote, non-live item, with autoplay off. It goes
                        // through the bound service when there is one and through a start intent
                        // otherwise.
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent(
                                "com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            cacheIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI",
                                item.uri);
                            cacheIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            cacheService.download(item.uri, false);
                        }
                    }
                }
                break;

            case 13:    //  cancel download
                // Cancel works only through a bound cache service.
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                break;

            case 14:    //  stream
            case 15:    //  play
                // Both stream and play start the track through playTrack, which resumes from any
                // cached position.
                playTrack(position);
                logEvent = true;
                break;

            case 16:    //  pause
                // Pause and stop act only when the row is the service's current track on this
                // playlist; other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (samePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                         null,
                                         this,
                                         audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:    //  stop
                if (audioService != null && playlist != null) {
                    boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (samePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        Intent intent = new Intent(audioService.getStopAction(),
                                         null,
                                         this,
                                         audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18:    //  rewind
                // On the playing track the service seeks to 0 and the stored position resets. On
                // any other track only the stored position resets, so playTrack's SEEK_TO later
                // starts it at 0. The list is redrawn only if something was reset.
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (samePlaylist && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(position), 0);
                        }
                        rewound = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(position), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:    //  delete
                // Deletes the cached file through the bound service or a DELETE intent. The
                // DELETED broadcast then shows the toast.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (cacheService == null) {
                            Intent deleteIntent =
                                new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                           null,
                                           getApplicationContext(),
                                           AudioCacheService.class);
                            deleteIntent.putExtra(
                                "com.mivorio.dev468896.app500418.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.delete(item.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }

        if (logEvent) {
            String eventName = getEventName();
            String paramValue = getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // answer becomes 1 when an item is handled here. Anything left at 0, including repeat
        // items with no playlist and both shuffle items, falls through to the base class.
        int answer = 0;
        switch (menuItem.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    answer = 1;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    answer = 1;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    answer = 1;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent =
                        new Intent(audioService.getStopAction(),
                                   null,
                                   this,
                                   audioService.getClass());
                    startService(intent);
                }
                answer = 1;
                break;

            case R.id.share:
                {
                    String text = "";
                    // Prefers the service's now-playing text, unless it is empty or the no_track
                    // placeholder, followed by the current item's URI. Without a prepared service
                    // the playlist's current item label is used, and the screen title is the last
                    // fallback.
                    if (audioService != null && audioService.isPrepared()) {
                        String nowPlaying = audioService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0 &&
                                    !nowPlaying.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, nowPlaying);
                        }
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            if (text.length() > 0)
                                text += " ";
                            text += item.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem item = playlist.getCurrentItem();
                        text = buildTrackLabel(item);
                    }
                    if (text.length() == 0)
                        text = getString(R.string.listening_to,
                                     ActivityUtils.getActivityTitle(this, lastIndex));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(intent);
                }
                answer = 1;
                break;

            case R.id.goto_current_track:
                // Opens the episode screen for the current track only when the service is on this
                // playlist and has a current index; otherwise a toast says there is no current
                // track.
                boolean haveTrackToGoTo = false;
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (samePlaylist && currentIndex != -1) {
                        haveTrackToGoTo = true;
                        Intent trackIntent =
                           new Intent(this, Podcast_1604906064_e4558ff3fe_Episode.class);
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        trackIntent.putExtra("TRACK_INDEX", currentIndex);

                        Podcast_1604906064_e4558ff3fe_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(trackIntent);
                    }
                }
                if (!haveTrackToGoTo) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                answer = 1;
                break;

            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode =
                    Playlist.ShuffleMode.SEQUENTIAL;
            }
            break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode =
                    Playlist.ShuffleMode.SHUFFLE;
            }
            break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                answer = 1;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshAdapter can restore it
                // when PLAYLIST_EXPANDED arrives.
                saveScrollPosition();
                expandPlaylist();
                String eventName = getEventName();
                String paramValue = getString(R.string.Podcast_1604906064_e4558ff3fe_activity_title);
                answer = 1;
                break;

            default:
                break;
        }
        return (answer != 0) ? true : super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scroll index, player state and current track are written on each pause, and the
        // retained-configuration mark is cleared.
        saveScrollPosition();
        retainingConfig = false;
    }

    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String status;
        // A non-empty result is a live stream's status. For example, a result with song title
        // "News" gives the item title, two line separators and "News". Online or offline,
        // listeners, peak, maximum and bitrate follow on separate lines. Artist, album and year
        // are blanked so those sections hide.
        if (result != null && result != DownloadResult.empty()) {
            String endl = System.getProperty("line.separator");
            trackTitle = (result.getSongTitle().length() > 0)
                    ? item.title + endl + endl + result.getSongTitle()
                    : item.title;
            status = getString(
                             (result.online != 0) ? R.string.metadata_status_online
                                                 : R.string.metadata_status_offline) +
                             endl +
                             getString(R.string.metadata_current_listeners,
                                                  result.currentListeners, result.uniqueListeners) +
                             endl +
                             getString(R.string.metadata_peak_listeners,
                                                  result.peakListeners) +
                             endl +
                             getString(R.string.metadata_max_listeners,
                                                  result.maxListeners) +
                             endl +
                             getString(R.string.metadata_bitrate,
                                                  result.bitrate);
        } else {
            trackTitle = item.title;
            status = "";
        }

        trackShoutcast = status;
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.description;
    }

    private void showTrackInfo(final AudioItem item,
                                       final DownloadResult result) {
        // Task references are cleared at once. The dialog swap is posted to the handler, which
        // closes the progress dialog, fills the fields, resets the scroll and shows the info
        // dialog.
        infoTask = null;
        pendingItem = null;
        if (handler != null)
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(3);
                fillTrackInfo(item, result);
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);
                isDifferentFromBad(item.uri);
            }
        });
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each of the five sections is shown only when its text is non-empty. Otherwise
                // its heading, divider and text are set to GONE so no gap remains.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String title = (trackTitle != null &&
                                            trackTitle.length() > 0) ? trackTitle : getString(R.string.track_has_no_title);
                        textView.setText(title);
                    }

                    String artist = trackArtist;
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (artist != null && artist.length() > 0) {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(artist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    String album = trackAlbum;
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (album != null && album.length() > 0) {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(album);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    String year = trackYear;
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (year != null && year.length() > 0) {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(year);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    String shoutcast = trackShoutcast;
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (shoutcast != null && shoutcast.length() > 0) {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(shoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }

                    String description = trackDescription;
                    View descHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descLineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (description != null && description.length() > 0) {
                        if (descHeadingView != null)
                            descHeadingView.setVisibility(View.VISIBLE);
                        if (descLineView != null)
                            descLineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(description);
                            textView.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied in a posted runnable, after the
                            // dialog has laid out its text.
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
                        if (descHeadingView != null)
                            descHeadingView.setVisibility(View.GONE);
                        if (descLineView != null)
                            descLineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;

            case 3: {
                // For a live stream the status is downloaded unless this URI last gave an empty
                // result, in which case empty info is shown at once. An empty answer is recorded
                // in lastBadHtml.
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isDifferentFromBad(item.uri)) {
                            pendingItem = item;
                            Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                                @Override
                                public void onDownloadComplete(DownloadResult result) {
                                    DownloadResult info = (result != DownloadResult.empty())
                                            ? result : null;
                                    if (info == null) {
                                        // remember the stream that gave no status, so it is not queried again
                                        lastBadHtml = item.uri;
                                        info = DownloadResult.empty();
                                    }
                                    showTrackInfo(item, info);
                                }
                            };
                            Downloader downloader = new Downloader(listener);
                            infoTask = downloader;
                            String[] urlString = { item.uri };
                            downloader.execute(urlString);
                        } else {
                            DownloadResult result = DownloadResult.empty();
                            showTrackInfo(item, result);
                        }
                    } else {
                        pendingItem = item;
                        // For other items, metadata is read and the info dialog is shown on the
                        // handler. A missing title falls back to the item's title, and missing
                        // metadata leaves artist, album and year empty.
                        MetadataListener listener = new MetadataListener() {
                            @Override
                            public void onMetadataLoaded(TrackInfo result) {
                                final TrackInfo metadata = (result instanceof TrackInfo)
                                        ? result : null;
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null)
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            trackTitle = (metadata != null && metadata.title != null
                                                    && metadata.title.length() > 0) ? metadata.title : item.title;
                                            trackAlbum = (metadata != null) ? metadata.album : "";
                                            trackArtist = (metadata != null) ? metadata.artist : "";
                                            trackYear = (metadata != null) ? metadata.year : "";
                                            trackShoutcast = "";
                                            trackDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                            }
                        };
                        // Asset items are opened from the app's assets, prefixed with the playlist
                        // folder when one is set. For example, folder "audio" and URI "a.mp3" give
                        // "audio/a.mp3". If opening fails, the dialog shows the item's own title
                        // and description.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            infoTask = task;
                            try {
                                String url = item.uri;
                                String dir = playlist != null ? playlist.folder : null;
                                if (dir != null && !"".equals(dir))
                                    url = dir + "/" + url;
                                AssetFileDescriptor descriptor = getAssets().openFd(url);
                                AssetFileDescriptor[] params = {descriptor};
                                task.execute(params);
                            } catch (IOException error) {
                                error.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null)
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            fillTrackInfo(item, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                            }
                        } else {
                            MetadataLoadTask task = new MetadataLoadTask(listener);
                            infoTask = task;
                            String[] urls = { item.uri };
                            task.execute(urls);
                        }
                    }
                } else {
                    // With no pending item the progress dialog is just closed, posted so it runs
                    // after this prepare call returns.
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.goto_current_track);
        if (menuItem != null) {
            // "Go to current track" shows only when the service holds this playlist and the
            // playlist has a current index.
            boolean haveTrackToGoTo = (playlist != null &&
                    audioService != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                playlist.getCurrentIndex() != -1);
            menuItem.setVisible(haveTrackToGoTo);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Keeps the service's playlist in step with the one shown here.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // When the service's list does not match this screen's playlist but is the same
                // playlist as newPlaylist, the current index is carried over. If the item at the
                // service's index differs in newPlaylist, it is found by item and then by URI. For
                // example, with service index 4 and the item now at 2, the index becomes 2. A
                // different playlist returns early without handing newPlaylist to the service.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist))
                        return;
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 ||
                                !AudioItem.areSame(
                                    newPlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The playback state is copied from the service so the rows show playing or paused
                // correctly.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // STATUS_CHANGE redraws every row so cache status icons update.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                           "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra(
                                            "com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                            playlist != null) {
                    playlist.indexOfUri(fromUri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra(
                                            "com.mivorio.dev468896.app500418.extra.FROM_URI");
                // The toast appears only when the deleted URI belongs to this playlist.
                if (fromUri != null && fromUri.length() > 0 &&
                            playlist != null && playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                            R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(
                                                "com.mivorio.dev468896.app500418.extra.FILENAME");
                // Whether the shared cache file or this screen's file loaded, the sync runs again
                // and the rows are redrawn to match the loaded statuses.
                if (filename != null &&
                            (filename.equals("audio_cache.dat") ||
                                     filename.equals("Podcast_1604906064_e4558ff3fe_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMessage =
                                intent.getStringExtra(
                                                "com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // A non-empty error message from the cache service is shown as a long toast.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Toast.makeText(Podcast_1604906064_e4558ff3fe.this, errorMessage,
                                                              Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service is on another playlist, so that playlist's
            // state does not show here.
            if (!isCurrentPlaylistPlaying())
                return;
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String extraState =
                    intent.getStringExtra(
                                "com.mivorio.dev468896.app500418.extra.STATE");

                int playerType = intent.getIntExtra(
                                             "com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                                             0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates move the bar and elapsed text only when the seek bar reference
                // is set.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String error =
                    intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                // Errors go into the title view through showStatusText, which also keeps them for
                // recreation.
                if (error != null) {
                    showStatusText(error);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // playIt is computed before the playlist field is replaced, so it compares the
                // service's list with the playlist shown until now. It is true when the service
                // has none or the same one.
                boolean playIt = (audioService != null &&
                                        (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist current = Podcast_1604906064_e4558ff3fe_PlaylistManager.getCurrentPlaylist();
                if (current != null) {
                    // The loaded playlist gets repeat OFF and the current shuffle mode and is
                    // synced with the service. It is then shown and written back to its file.
                    playlist = current;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (playIt) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist of acceptable age exists, so it is built by expansion instead.
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playIt = (audioService != null &&
                                        (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Same steps as a load, except no save here, because the expansion was asked to
                // save itself; the refresh animation then ends.
                Playlist current = Podcast_1604906064_e4558ff3fe_PlaylistManager.getCurrentPlaylist();
                if (current != null) {
                    playlist = current;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    if (playIt) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906064_e4558ff3fe.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString =
                    intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                // Only ERROR_EXPANDING is acted on; other statuses are ignored.
                if (statusString != null) {
                    PlaylistStatus status =
                                        PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604906064_e4558ff3fe.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int positionIndex)
    {
        // An invalid index or a missing playlist gives no menu. Each entry uses the action as its
        // group and the position as its id, which onContextItemSelected decodes.
        if (playlist == null ||
                    !playlist.isValidIndex(positionIndex))
            return;
        AudioItem item = playlist.getItem(positionIndex);
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (cacheService != null) {
            // This branch covers remote, non-live items not yet cached. Example: status NONE on a
            // track that is not current gives download-and-play, download and stream. Rewind is
            // added if a position was saved, and share is added last.
            if (item != null && item.isRemote() && !item.isLiveStream() &&
                        !cacheService.isCached(item.uri)) {
                if (showDownloadOptions) {
                    CacheItem.CacheStatus status;
                    // Download entries are offered only when the item is not queued, downloading,
                    // downloaded or playing. Download-and-play is also left out while the item is
                    // streaming.
                    boolean canDownload = cacheService != null
                            && (status = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canDownload) {
                        if (cacheService.getStatus(item.uri) !=
                                        CacheItem.CacheStatus.STREAMING) {
                            menu.add(11, positionIndex, 0,
                                             R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, positionIndex, 0,
                                         R.string.audio_context_menu_download);
                    }
                }
                if (cacheService != null &&
                            cacheService.getStatus(item.uri) ==
                                            CacheItem.CacheStatus.DOWNLOADING) {
                    menu.add(13, positionIndex, 0,
                                     R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheStatus streamStatus;
                boolean canStream = cacheService != null
                        && (streamStatus = cacheService.getStatus(item.uri)) != CacheItem.CacheStatus.STREAMING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                        && streamStatus != CacheItem.CacheStatus.PLAYING;
                if (canStream) {
                    menu.add(14, positionIndex, 0,
                                     R.string.audio_context_menu_stream);
                }
                boolean samePlaylist = (audioService != null &&
                                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                                playlist.isCurrentIndex(
                                                    positionIndex));
                // Pause needs the row to be the service's current track and playing. Stop and
                // rewind need it playing or paused, with rewind only past position 0. Other rows
                // get rewind only if the cache holds a saved position.
                if (samePlaylist && audioService.isPlaying())
                    menu.add(16, positionIndex, 0,
                                     R.string.audio_context_menu_pause);
                if (samePlaylist && (audioService.isPlaying() ||
                                             audioService.isPaused())) {
                    menu.add(17, positionIndex, 0,
                                     R.string.audio_context_menu_stop);
                    if (audioService != null &&
                                audioService.getPosition() > 0) {
                        menu.add(18, positionIndex, 0,
                                         R.string.audio_context_menu_rewind);
                    }

                } else if (cacheService.getPosition(item.uri) > 0) {
                    menu.add(18, positionIndex, 0,
                                     R.string.audio_context_menu_rewind);
                }
            } else {
                // This branch covers local, live or cached items and uses the playlist's state.
                // Play is offered unless the row is current and Playing. Pause is offered for
                // Playing or Preparing, and stop for any state but Stopped. Delete is offered only
                // for cached items.
                boolean samePlaylist = (audioService != null &&
                                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                                playlist.isCurrentIndex(
                                                    positionIndex));
                AudioService.PlaybackState playbackState =
                    playlist.state;
                if (!samePlaylist ||
                            playbackState != AudioService.PlaybackState.Playing)
                    menu.add(15, positionIndex, 0,
                                     R.string.audio_context_menu_play);
                if (samePlaylist) {
                    if (playbackState == AudioService.PlaybackState.Playing ||
                                playbackState == AudioService.PlaybackState.Preparing)
                        menu.add(16, positionIndex, 0,
                                         R.string.audio_context_menu_pause);
                    if (playbackState != AudioService.PlaybackState.Stopped)
                        menu.add(17, positionIndex, 0,
                                         R.string.audio_context_menu_stop);
                    if (audioService != null &&
                                audioService.getPosition() > 0) {
                        menu.add(18, positionIndex, 0,
                                         R.string.audio_context_menu_rewind);
                    }
                } else if (cacheService.getPosition(item.uri) > 0) {
                    menu.add(18, positionIndex, 0,
                                     R.string.audio_context_menu_rewind);
                }
                if (item != null && cacheService.isCached(item.uri)) {
                    menu.add(19, positionIndex, 0,
                                     R.string.audio_context_menu_delete);
                }
            }
        }

        // Share is added for every valid row, even without a cache service.
        if (shareEnabled) {
            menu.add(4, positionIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    static PendingIntent createPlayPendingIntent(Context context,
                                                 Playlist playlist,
                                                 int trackIndex,
                                                 String title,
                                                 int requestCode) {
        Intent playIntent = createPlayIntent(context, playlist, trackIndex, title);
        // Flags 0 return an existing PendingIntent when one matches this request code and intent;
        // a fresh request code keeps them apart.
        PendingIntent pendingIntent =
            PendingIntent.getService(context, requestCode, playIntent, 0);
        return pendingIntent;
    }

    private static Intent createPlayIntent(Context context, Playlist playlist,
                                                         int trackIndex, String title) {
        // The play intent carries the index, the player type, the playlist id when a playlist
        // exists, the manager's action prefix and an optional title. It also holds a PendingIntent
        // that loads this screen's saved playlist file, so the audio service has a way to load the
        // playlist itself.
        Intent playIntent =
            new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                           null,
                           context,
                           AudioService.class);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null)
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                Podcast_1604906064_e4558ff3fe_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty())
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        Intent loadIntent = Podcast_1604906064_e4558ff3fe_PlaylistManager.createLoadIntent(context, "Podcast_1604906064_e4558ff3fe_playlist.json");
        PendingIntent pendingIntent =
            PendingIntent.getService(context, RequestCodes.next(),
                                     loadIntent, 0);
        playIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                pendingIntent);
        return playIntent;
    }

    @Override
    protected boolean isAdEnabled() {
        // The decision comes from the shared static gate, queried with "none".
        return adGate.isEnabled(this, "none");
    }

    @Override
    public void loadAds() {
        super.loadAds();
        // Reloads the banner into the same content slot that onCreate filled.
        LinearLayout contentAdLayout =
                        (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The request code is the ringtone kind given in setRingtoneWithPermission. A grant
        // applies it to the pending track; for example, code 2 with pending index 5 sets track 5
        // as the notification sound. Any outcome clears the pending request.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 &&
                                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 &&
                                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    private String ringtoneTypeName(int type) {
        int id;
        // Names the ringtone, notification and alarm types; any other type throws
        // IllegalArgumentException.
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    id = R.string.ringtone;
                    break;

                case RingtoneManager.TYPE_NOTIFICATION:
                    id = R.string.notification_sound;
                    break;

                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            id = R.string.alarm_sound;
        }
        return getString(id);
    }

    private void setAudioAs(int index, int type) {
        // Checks run in order: external storage, playlist, valid index, not a live stream, and
        // phone service for the ringtone type. Each failure shows a toast and stops. On success
        // SetRingtoneService gets the item, the folder and the type.
        if (!isExternalStorageMounted()) {
            Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                                      getString(R.string.unable_to_set_no_external_storage,
                                                    ringtoneTypeName(
                                                        type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                                      R.string.error_no_playlist,
                                      Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item =
            (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
        if (item == null) {
            Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                                      R.string.error_could_not_get_selected_item,
                                      Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                                      getString(R.string.unable_to_set_live_stream,
                                                    ringtoneTypeName(
                                                        type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPhoneService() &&
                    type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(Podcast_1604906064_e4558ff3fe.this,
                                      R.string.unable_to_set_ringtone_on_wifi,
                                      Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent =
            new Intent(Podcast_1604906064_e4558ff3fe.this,
                       SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER",
                        playlist.folder);
        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Reconciles each track's cache status with the files on disk and the audio service's current
     * item. It returns whether any status changed, so onPostExecute redraws only then.
     */
    final class CacheSyncTask
    extends android.os.AsyncTask<java.lang.Void, java.lang.Void, java.lang.Boolean>
    {
        public CacheSyncTask()
        {
        }

        @Override
        protected java.lang.Boolean doInBackground(java.lang.Void... params)
        {
            boolean changed = false;
            // The services are read into locals once, so the loop works on the same objects even
            // if onStop clears the fields meanwhile.
            final AudioCacheService service = cacheService;
            final AudioService audioService = Podcast_1604906064_e4558ff3fe.this.audioService;
            if (playlist != null && service != null) {
                boolean isExternal = StorageUtils.isCacheAllowed();
                boolean allow = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    // The loop stops early once the task is cancelled.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uriString = item.uri;
                            boolean isCurrent = item.isSameAs(
                                                currentItem);
                            //  Verify the status of the item, downloaded or not.
                            if (service.contains(uriString)) {
                                CacheItem cacheItem =
                                    service.getCacheItem(uriString);
                                // A track marked downloaded loses the mark when caching is not
                                // allowed or its file is missing. A DOWNLOADED status without the
                                // mark gains it if the file exists, and otherwise drops back to
                                // NONE.
                                if (cacheItem.downloaded) {
                                    if (!(isExternal && cachedFileExists(service, cacheItem.fileName))) {
                                        service.setDownloaded(uriString, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status ==
                                                   CacheItem.CacheStatus.DOWNLOADED) {
                                    if (isExternal && cachedFileExists(service, cacheItem.fileName)) {
                                        service.setDownloaded(uriString, true);
                                    } else {
                                        service.setStatus(uriString, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued remote, non-live tracks are downloaded again when
                                // streaming is allowed. A PLAYING or STREAMING status on a track
                                // that is not the service's current one becomes STOPPED.
                                if (allow &&
                                            status ==
                                                    CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        service.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING ||
                                                   status == CacheItem.CacheStatus.STREAMING) &&
                                                   (!samePlaylist || !isCurrent)) {
                                    service.setStatus(uriString,
                                                           CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track takes STREAMING or PLAYING from the service while
                            // audio plays, and PAUSED while paused. A stopped service leaves the
                            // status untouched.
                            if (samePlaylist && isCurrent) {
                                CacheItem.CacheStatus status;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming())
                                        status = CacheItem.CacheStatus.STREAMING;
                                    else
                                        status = CacheItem.CacheStatus.PLAYING;
                                } else {
                                    if (!audioService.isPaused())
                                        continue;
                                    status =
                                       CacheItem.CacheStatus.PAUSED;
                                }
                                service.setStatus(uriString, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the downloaded mark is reconciled. Tracks
                    // whose mark and file already agree are skipped without counting as a change.
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uriString = item.uri;
                            //  Verify the status of the item, downloaded or not.
                            if (service.contains(uriString)) {
                                CacheItem cacheItem =
                                    service.getCacheItem(uriString);
                                if (cacheItem.downloaded) {
                                    if (isExternal && cachedFileExists(service, cacheItem.fileName))
                                        continue;
                                    service.setDownloaded(uriString, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                        continue;
                                    if (isExternal && cachedFileExists(service, cacheItem.fileName)) {
                                        service.setDownloaded(uriString, true);
                                    } else {
                                        service.setStatus(uriString, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService cache = service;
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(java.lang.Boolean result)
        {
            // The list is redrawn only for a finished, uncancelled run that changed something, and
            // only while the recycler still exists.
            if (!isCancelled() && result.booleanValue() && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
