/*
 * Shows a podcast episode list in a RecyclerView and drives playback and downloads through two
 * bound services: AudioService plays tracks and AudioCacheService stores downloaded audio and
 * saved positions. When created, the activity either builds the playlist straight from resource
 * arrays or asks the playlist manager service to load or expand it. The manager's results come
 * back as local broadcasts; PlaylistManagerReceiver installs the new playlist, attaches it to the
 * audio service and refreshes the list. onStart binds both services and registers four local
 * receivers, and onStop saves the playlist, unbinds and unregisters, so service references are
 * only dependable between those two callbacks. Row context menus send each episode to play, pause,
 * stop, rewind, download, delete, share or ringtone actions. CacheSyncTask brings cache entries
 * back in line with the files on disk and with the current playback state.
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
import android.content.res.AssetFileDescriptor;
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

public class Podcast_1604925797_bf2138a16a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {
    /**
     * Static, so every instance shares it; onCreateItemContextMenu reads it to decide whether the
     * download and download-and-play entries are offered.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Set in playerConnection.onServiceConnected and cleared in onDestroy; it is null until the
     * first connection, so every use checks it first.
     */
    private AudioService audioService;
    /**
     * True from onServiceConnected until onStop unbinds; onServiceDisconnected also clears it
     * without clearing audioService.
     */
    private boolean serviceBound = false;
    /**
     * Stops onStart and playTrack from calling bindService a second time while a bind is still
     * waiting for its connection callback; onStop resets it.
     */
    private boolean serviceBindRequested = false;
    /**
     * Whether the track resource arrays need expanding through the playlist manager. It is kept
     * across recreation and decides whether onStop saves the playlist and whether onRestart
     * reloads it.
     */
    private boolean playlistExpandable;
    /**
     * A request to start track 0 once both the service and a playlist exist; onServiceConnected
     * and refreshList consume it and clear it.
     */
    private boolean pendingPlay;
    private boolean retainingInstance;
    /**
     * The playlist the list shows. It is replaced by the service's own instance when both are the
     * same playlist, and by the manager's result after a load or an expand.
     */
    private Playlist playlist;
    /**
     * This field and the trackInfo strings below hold what dialog 2 shows. onSaveInstanceState
     * writes them and onCreate reads them back, so the dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while progress dialog 3 is up. A non-null value
     * restored in onCreate counts as a track info dialog in progress.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The fetch started by onPrepareDialog for dialog 3. It is cancelled when that dialog is
     * cancelled or the activity is destroyed, and cleared by showTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with an item uri by isNewBadHtml: a live stream whose uri equals this value gets
     * empty info without a download. It is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The last text given to setStatusText, kept so it survives recreation.
     */
    private String statusText;
    /**
     * Last position passed to applyColors, ignoring -1.
     */
    private int savedPosition;
    /**
     * Refreshed from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once by setRepeatMode and then reused, so repeated taps replace the text of one
     * toast instead of queueing new ones.
     */
    private Toast toast = null;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * The layout manager referenced in onCreate
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The RecyclerView referenced in onCreate
     */
    protected RecyclerView recyclerView;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so runnables posted by background callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Puts the service position on the seek bar and time text, then posts itself again on the seek
     * bar every 1000 ms while the service is playing. The loop stops as soon as the service, the
     * seek bar or playback is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A service position of -1 means no position yet, and the time text shows 0:00
                    // instead of a formatted value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Posting again only while playing ends the loop on pause or stop; some other
                    // call has to post the runnable again to resume updates.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(Podcast_1604925797_bf2138a16a.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };
    /**
     * These three flags gate context menu groups 1, 2 and 3 (ringtone, notification, alarm) in
     * onContextItemSelected; all three start false.
     */
    private boolean ringtoneEnabled = false;
    private boolean alarmEnabled = false;
    private boolean notificationEnabled = false;
    /**
     * Flipped by blinkTimer on each tick after it applies the visibility.
     */
    private boolean blinkVisible = false;
    /**
     * Display rotation recorded at the end of onCreate, or -1 when no default display was
     * returned.
     */
    private int lastRotation = -1;
    /**
     * Non-null only after onCreateOptionsMenu ran with needRefreshAction set; it is the item whose
     * action view is expanded and collapsed to show refresh progress.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before the menu existed; onCreateOptionsMenu replays it, and
     * it is kept across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu; it is set for expandable
     * playlists and kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Read by progressUpdater and the position broadcast, and cleared in onStop together with
     * trackTitleView.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. Whichever of
     * onServiceConnected or refreshList finds both service and playlist first plays it once and
     * resets it.
     */
    private int autoPlayTrack = -1;
    /**
     * The cache service's bound and bind-requested flags follow the same rules as serviceBound and
     * serviceBindRequested.
     */
    private boolean cacheServiceBound;
    private boolean cacheBindRequested;
    private AudioCacheService cacheService;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot cacheInfo;
    /**
     * The most recent sync started by startCacheSync; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Passed to ActivityUtils.getActivityTitle when share text has to fall back to the activity
     * title.
     */
    int lastIndex = -1;
    /**
     * The ringtone type code (1 to 3) and row index of a ringtone request waiting on a permission;
     * -1 means none, and every outcome of the permission flow resets both.
     */
    private int pendingPermissionCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Static helper asked by isAdEnabled.
     */
    private static MivorioActivity.AdHelper adGate = new MivorioActivity.AdHelper();
    private int pendingIntentFlags = -536870913;
    private int defaultIntentFlags = -536870913;
    /**
     * Runs when the audio service binds: it adopts or supplies the playlist, starts a cache sync
     * and plays any pending track.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            // The binder carries the service object in its reference field; the null check below
            // covers the case where get() returns nothing.
            audioService = (AudioService) ((WeakBinder) serviceBinder).reference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // If the service already holds a non-empty playlist, the activity adopts the
                // service's instance when both are the same playlist, so the index and state are
                // shared; a different playlist is left untouched. An empty or missing service
                // playlist is replaced with this one.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // Runs after the playlist is settled, so the sync compares cache entries with the
                // list actually in use.
                startCacheSync();
                // autoPlayTrack wins over pendingPlay, and both are cleared, so a later reconnect
                // does not start playback again. For example, AutoPlayTrack 2 plays index 2 and
                // then resets the field to -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingPlay = false;
                } else if (pendingPlay) {
                    playTrack(0);
                    pendingPlay = false;
                }
            }
            // Rebuilds the menu so goto_current_track visibility reflects the newly connected
            // service.
            supportInvalidateOptionsMenu();
        }
    };
    /**
     * Runs when the cache service binds or drops, and connects its state to the adapter.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // On disconnect the adapter loses its cache source, so rows stop reading status from a
            // service that is gone.
            cacheServiceBound = false;
            cacheInfo = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            cacheService = (AudioCacheService) ((WeakBinder) serviceBinder).reference.get();
            cacheServiceBound = true;
            // Calls mergeAndDelete with the shared cache file name and then points the service at
            // this activity's own cache file; onStart repeats the same two calls when the service
            // is already bound.
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604925797_bf2138a16a_cache.dat");
            // Autoplay is switched back on only when the audio service is playing this playlist.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter may not exist yet if the playlist is still loading; refreshList passes
            // cacheService to it later.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(cacheService);
            }
            startCacheSync();
        }
    };
    /**
     * Toggles the current time view on each timer tick. The flag flips after it is applied, so
     * with blinkVisible starting false the first tick hides the text and the second shows it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Collapses the refresh action view and drops any deferred start; both PLAYLIST_EXPANDED and
     * ERROR_EXPANDING call it.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Without a menu item yet, the request is only recorded, and onCreateOptionsMenu calls this
     * again once refreshMenuItem exists.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * The intent carries only the action and file name, so the playlist itself has to be handed to
     * the manager through setCurrentPlaylist before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.action.SAVE", null, this, Podcast_1604925797_bf2138a16a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925797_bf2138a16a_playlist.json");
        Podcast_1604925797_bf2138a16a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Sets up the list, restores saved state and then either builds the playlist directly or
     * starts or waits for a manager load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStart registers every receiver through this manager, so it must exist before onStart
        // runs.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Podcast_1604925797_bf2138a16a_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // true when a track info dialog was showing or being prepared
        boolean hasShowingInfo;
        // A restored fetch item counts as a showing dialog too, so the load below asks for a
        // maximum age of 0 and the info dialog sees fresh data.
        if (savedInstanceState != null) {
            hasShowingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = hasShowingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                hasShowingInfo = true;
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
                setStatusText(statusText);
            }
            // Restored here because the menu may already need them when it is created after
            // recreation.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            hasShowingInfo = false;
        }
        Intent intent = getIntent();
        // Extras are read only on a fresh start, so after a rotation autoPlayTrack stays -1 and
        // the track does not start again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingPlay = false;
        // If the manager is already loading or expanding, no new request is made; the outcome
        // arrives through PlaylistManagerReceiver.
        if (!Podcast_1604925797_bf2138a16a_PlaylistManager.isLoadingOrExpanding(this)) {
            // For an expandable playlist the saved JSON is loaded with a maximum age of 0 while a
            // track info dialog is involved, and DAY_IN_MILLIS (86,400,000 ms) otherwise.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925797_bf2138a16a_track_types, R.array.Podcast_1604925797_bf2138a16a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                if (showingTrackInfo || hasShowingInfo) {
                    loadPlaylist(0L);
                } else {
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            } else {
                // Non-expandable tracks are built at once from the four resource arrays, under the
                // same fixed id that expandPlaylist uses, and shown straight away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604925797_bf2138a16a/podcast_playlist_183";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this, R.array.Podcast_1604925797_bf2138a16a_track_files, R.array.Podcast_1604925797_bf2138a16a_track_titles, R.array.Podcast_1604925797_bf2138a16a_track_descriptions, R.array.Podcast_1604925797_bf2138a16a_track_types);
                withTracks.source = Playlist.PlaylistSource.MANUAL;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = Playlist.RepeatMode.OFF;
                withTracks.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a_Episode";
                playlist = withTracks.build();
                refreshList();
            }
        } else {
            // On a fresh start the flags are not in the bundle, so they are computed here; after
            // recreation they were restored above.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1604925797_bf2138a16a_track_types, R.array.Podcast_1604925797_bf2138a16a_track_files);
            }
            // The spinner is deferred through startProgressWhenReady because the menu does not
            // exist yet.
            if (Podcast_1604925797_bf2138a16a_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume
        // while this screen is in front.
        setVolumeControlStream(3);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
        // Display rotation is stored so a later rotation can be compared with it.
        WindowManager windowManager = (WindowManager) getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Reloads the banner into the same layout onCreate used.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adLayout);
    }

    /**
     * Ad visibility is decided entirely by the shared static helper, with "none" as its key.
     */
    @Override
    protected final boolean isAdEnabled() {
        return adGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.audio_main);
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
    protected final String getActivityType() {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
    }

    /**
     * Creates the adapter the first time, with this activity as both listeners; later calls swap
     * in the current playlist and cache. It then restores the scroll position and consumes any
     * pending playback request.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is built with whatever cacheService holds now, possibly null;
        // cacheConnection passes the service in once it binds.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1604925797_bf2138a16a));
        } else {
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter2 != null) {
                adapter2.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter2.setCache(cacheService);
                }
            }
        }
        restoreListPosition();
        // Nothing is consumed until both playlist and service exist, so a call made before the
        // bind leaves the request for onServiceConnected.
        if (playlist != null && audioService != null) {
            // Example: with autoPlayTrack 2 and the service paused on another playlist, track 2
            // plays; paused on this same playlist, nothing plays. Either way the field is reset to
            // -1.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isStopped() || (isPaused() &&
                // !samePlaylist). A paused service on this same playlist is never restarted from
                // here.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Returns without touching pendingPlay when no request is waiting.
                if (!pendingPlay) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Reached only after a request was looked at with both playlist and service present.
            pendingPlay = false;
        }
    }

    /**
     * Loaded and expanded playlists get this repeat mode, OFF, in PlaylistManagerReceiver.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Returns SEQUENTIAL: the local starts with that value, so the null branch is not entered.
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

    /**
     * Applies the mode to the service and the playlist, then stores its enum name as REPEAT_MODE
     * in the preferences file named after the SoundBoardActivity class. A toast is shown only for
     * a non-empty message; the menu callers pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String confirmationMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // The length checks stop a toast from showing with empty text.
        if (confirmationMessage != null && confirmationMessage.length() > 0 && confirmationMessage != null && confirmationMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(confirmationMessage);
                toast.show();
            }
        }
    }

    /**
     * Reads listIndex from the activity's own preferences, defaulting to 0, and scrolls to it.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row together with the playlist's state name and current
     * index; onPause and the refresh action call it.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // This returns -1 when no row is fully visible, for instance when one row is taller
            // than the list, so the fallback keeps the saved index at 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // The state is stored by enum name, so renaming a PlaybackState constant
                        // would leave stale values in storage.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * When the activity returns from being stopped, an expandable playlist is refreshed based on
     * the manager's stored status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // EXPANDED triggers a new expand, and SAVED a load with a one-day maximum age; any other
        // status leaves the list as it is.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Podcast_1604925797_bf2138a16a_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
     * The keys written here must match the ones onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the fetch item only when it exists lets onCreate treat any restored item as a
        // fetch in progress.
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Scroll position is read from the live dialog only while it is showing; otherwise the
        // previous trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services if no bind is active or pending and registers the four local receivers;
     * onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read on every start so changes made on the preferences screen take effect when the user
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not already
        // running.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, 1);
        }
        // The cache service is started before it is bound, so it keeps running after onStop
        // unbinds it.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(intent);
            bindService(intent, cacheConnection, 65);
        } else if (cacheServiceBound && cacheService != null) {
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Podcast_1604925797_bf2138a16a_cache.dat");
        }
        // Each receiver is registered only while its field is null; onStop nulls them, so every
        // start registers each one once. Local broadcasts reach only this process.
        if (cacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(cacheServiceReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * The list position is saved here rather than in onStop, so it is stored before the process
     * can be killed in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks that the activity is being kept for a configuration change; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Releases everything onStart acquired, in an order that keeps later steps from touching
     * released objects.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only if the manager is not already saving or expanding, so two
        // writes to the same file are not started.
        if (playlistExpandable && !Podcast_1604925797_bf2138a16a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The sync is cancelled before the cache service is released, so the background loop stops
        // reading from it.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // The adapter drops its cache source before the service is released and unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, cacheService);
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
            cacheService = null;
        }
        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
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
        // Views cached for lazy lookup are dropped here and looked up again when next needed.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * Cancels the info fetch so its callback does not post dialog work to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Returns "podcast_event".
     */
    private static String getEventPrefix() {
        return "Podcast".toLowerCase() + "_event";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets the current index before the adapter lookup, then starts the service with a play intent
     * for that track, adding the resume position stored in the cache. It binds with the same
     * intent if the service is not bound yet.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // The index is set even if the service is missing, so the list shows the chosen track
            // as current.
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        } else {
            item = null;
        }
        // Both the adapter item and the service are needed; without either, the method only
        // changes the playlist index.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            // Example: if the cache holds 30000 for the item's uri, SEEK_TO 30000 is added; a
            // negative value adds no seek.
            if (cacheService != null) {
                int savedPosition = cacheService.getPosition(item.uri);
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Forces setStatusText to look the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, 1);
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON no older than maxAgeMillis. The answer arrives as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expand.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.action.LOAD", null, this, Podcast_1604925797_bf2138a16a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925797_bf2138a16a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Seeds the manager with an empty playlist carrying the fixed id and modes, and sends the
     * resource ids of the four track arrays so the manager builds and saves the tracks. The
     * refresh spinner runs until PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1604925797_bf2138a16a_PlaylistManager.class);
        // Unlike onCreate, no tracks are added here; the manager fills them from the resource ids
        // in the extras.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604925797_bf2138a16a/podcast_playlist_183";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a_Episode";
        Podcast_1604925797_bf2138a16a_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604925797_bf2138a16a_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604925797_bf2138a16a_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604925797_bf2138a16a_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604925797_bf2138a16a_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604925797_bf2138a16a_playlist.json");
        // The expanded playlist is written to the same JSON file loadPlaylist reads.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * True only when the service's playlist is the same playlist as the one shown;
     * AudioServiceReceiver and the prev and next buttons depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Turns a RingtoneManager type into its label for toasts. Example: TYPE_ALARM gives
     * alarm_sound, while a value such as 3 throws IllegalArgumentException("Invalid type: 3");
     * setTrackAs passes only 1, 2 or 4.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * Request code 50 comes back from the write settings screen opened by
     * requestWriteSettingsPermission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // If the setting is now granted and a request is waiting, the flow moves on to the
                // storage permission step; a refusal drops the waiting request.
                if (pendingPermissionCode != -1 && pendingTrackIndex != -1) {
                    setRingtoneWithPermission(pendingPermissionCode, pendingTrackIndex);
                }
            } else {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows share as an icon action when showShareAction is set and removes it otherwise. The
     * refresh item is kept only when needRefreshAction is set, and then any deferred spinner start
     * is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // The item may be missing from the inflated menu, hence the null check.
        if (showShareAction) {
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
        // Without the refresh item, refreshMenuItem becomes null, and startRefreshProgress only
        // records requests.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * goto_current_track is visible only when the service holds this playlist and the playlist has
     * a current index other than -1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean hasCurrent = false;
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (samePlaylist && currentTrack != -1) {
                    hasCurrent = true;
                }
            }
            item.setVisible(hasCurrent);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Records the request so the permission callbacks can complete it. Without storage permission
     * it asks for it, showing a rationale dialog first when the platform suggests one; the request
     * code equals the ringtone code.
     */
    private void setRingtoneWithPermission(int ringtoneType, int trackIndex) {
        pendingPermissionCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        // A value of 0 is PackageManager.PERMISSION_GRANTED, so any other result means storage
        // permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // In this dialog, OK requests the permission with the stored code, and cancel, other
            // buttons or dismissal drop the waiting request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Podcast_1604925797_bf2138a16a.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionCode);
                                return;
                            default:
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Using the ringtone code as the request code lets onRequestPermissionsResult know
            // which type to set.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }
        // Codes 1, 2 and 3 become ringtone types 1, 2 and 4, the values getRingtoneTypeName
        // accepts; other codes set nothing.
        switch (ringtoneType) {
            case 1:
                setTrackAs(trackIndex, 1);
                break;
            case 2:
                setTrackAs(trackIndex, 2);
                break;
            case 3:
                setTrackAs(trackIndex, 4);
                break;
            default:
                break;
        }
        // Cleared after the synchronous path, because nothing is left waiting.
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * One listener serves both buttons and switches on the button constant it receives.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Opens the system write settings screen for this package after the user confirms; the result
     * comes back in onActivityResult with code 50.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingPermissionCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE: {
                        // On API 23 and later this settings action lets the user grant the write
                        // settings permission to the package named in the data uri.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    default:
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Before API 23 there is no runtime write settings check, so this returns true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Completes a waiting ringtone request when storage permission was granted. The grant array is
     * empty when the request was interrupted, and the length check covers that case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The switch uses the same code-to-type mapping as setRingtoneWithPermission: 1 to
                // 1, 2 to 2, 3 to 4.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAs(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAs(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setTrackAs(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The waiting request is cleared after every result, including codes passed on to super.
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Handles the transport buttons. Play, pause and stop need a bound service and do nothing
     * without one; prev and next fall back to moving the local index when the service is not
     * playing this playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play starts from the playlist's current index, or 0 when there is no
                    // playlist.
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    getEventPrefix();
                    getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
                    return;
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist it moves the track itself; otherwise only
                // the highlighted row changes, and a full redraw shows it.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                // With neither service nor playlist, the user gets the no-playlist toast.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    Playlist.ShuffleMode onMode = Playlist.ShuffleMode.SHUFFLE;
                    getString(R.string.audio_shuffle_is_on);
                    return;
                }
                Playlist.ShuffleMode offMode = Playlist.ShuffleMode.SEQUENTIAL;
                getString(R.string.audio_shuffle_is_off);
            } else if (viewId == R.id.indicator_repeat) {
                // The local starts as OFF, so a tap on the repeat indicator sets ONE_TRACK and
                // shows its confirmation.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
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
     * Opens the episode screen for the tapped row through the interstitial helper, which receives
     * an IntentLauncher wrapping the intent; negative indexes are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604925797_bf2138a16a_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        // The episode screen gets the same playlist instance through the manager's static slot,
        // not through the intent.
        Podcast_1604925797_bf2138a16a_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Each entry uses the row position as its item id, and its group id selects the action in
     * onContextItemSelected. Download, playback and delete entries need a bound cache service;
     * share needs only a valid row.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Invalid positions get no menu entries at all.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                // menu group ids are matched in onContextItemSelected
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri)) {
                    if (downloadOptionsEnabled) {
                        // Example: a remote item with status NONE gets groups 11, 12 and 14. One
                        // that is STREAMING gets only 12 from this part, because 11 is skipped for
                        // streaming items and 14 needs a non-streaming status.
                        boolean canDownload = false;
                        if (cacheService != null) {
                            CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
                            canDownload = status != CacheItem.CacheStatus.QUEUED && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (cacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel is offered only while the download is running.
                    if (cacheService != null && cacheService.getStatus(item.uri) == CacheItem.CacheStatus.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = false;
                    if (cacheService != null) {
                        CacheItem.CacheStatus status = cacheService.getStatus(item.uri);
                        canStream = status != CacheItem.CacheStatus.STREAMING && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED && status != CacheItem.CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }
                    // True when the service holds this playlist and the row is its current index.
                    boolean current = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (current && audioService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind needs a saved offset: the live service position for the current row,
                    // or the cache's stored position for any other row.
                    if (current && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Local or cached items use the playlist's own state. Play is offered unless
                    // this row is the one playing; pause while playing or preparing; stop unless
                    // stopped.
                    boolean current = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    AudioService.PlaybackState playerState = playlist.state;
                    // Example: the current row while Paused gets play and stop, plus rewind when
                    // the position is above 0.
                    if (!current || playerState != AudioService.PlaybackState.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }
                    if (current) {
                        if (playerState == AudioService.PlaybackState.Playing || playerState == AudioService.PlaybackState.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != AudioService.PlaybackState.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.uri) > 0) {
                        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is only meaningful for an item that has a cached copy.
                    if (item != null && cacheService.isCached(item.uri)) {
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added for every valid row, whether or not the cache service is bound.
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the row position put there by onCreateItemContextMenu. Handled groups return
     * true, and id -1 or an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items with id -1 were not created for a row, so they go straight to super.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Group 6 opens progress dialog 3; its onPrepareDialog starts the info fetch for
        // gettingTrackInfoItem.
        if (groupId == 6) {
            // show the track info dialog for the selected item
            if (playlist != null) {
                AudioItem selected = playlist.getItem(position);
                if (selected != null) {
                    gettingTrackInfoItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                // Each ringtone group first needs the write settings permission and then storage
                // permission; a disabled type does nothing.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                // The share text comes from describeItem, and the activity title is used only when
                // that text is empty.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            String described = describeItem(selected);
                            // lastIndex selects which activity title ActivityUtils returns for the
                            // fallback text.
                            String text = described.length() == 0
                                    ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.lastIndex)) : described;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download and play works only for remote, non-live items. The cache fires the pending
            // play intent when the file is ready; without a bound service the same request is sent
            // as a DOWNLOAD intent with autoplay extras.
            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        // A fresh request code per request keeps pending intents for different
                        // tracks apart, since PendingIntent reuses a matching intent that has the
                        // same request code.
                        int requestCode = RequestCodes.next();
                        PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, position, selected.title, requestCode);
                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(selected.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventPrefix();
                            getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only, through the bound service or, when unbound, through a DOWNLOAD intent
            // with autoplay off.
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null && selected.isRemote() && !selected.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.download(selected.uri, false);
                        }
                    }
                }
                break;
            // Cancel needs the bound service; there is no intent fallback.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        cacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            // Stream and play both go through playTrack, which resumes from the cache's saved
            // position when there is one.
            case 14:
            case 15:
                playTrack(position);
                getEventPrefix();
                getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
                break;
            // The menu may be stale by the time it is chosen, so pause and stop check again that
            // the row is still the service's current track.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the current track the service seeks to 0 and the cached position is zeroed; for
            // any other row only the cached position is zeroed. The list redraws only when one of
            // these happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean updated = false;
                    // Example: rewinding a non-current row with an unbound cache service changes
                    // nothing, so no redraw happens.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(position), 0);
                        }
                        updated = true;
                    } else if (cacheService != null) {
                        cacheService.setPosition(playlist.getUri(position), 0);
                        updated = true;
                    }
                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Delete goes through the bound service or a DELETE intent; the DELETED broadcast then
            // shows a toast.
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(position);
                    if (selected != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", selected.uri);
                            startService(intent);
                        } else {
                            cacheService.delete(selected.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Checks, in order, mounted storage, a playlist, a valid index, that the item is not a live
     * stream and, for ringtones, telephony. The first failed check shows its own toast; otherwise
     * SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void setTrackAs(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams cannot be stored as a sound, so the toast names the requested
                    // type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs a phone; notification and alarm sounds work on
                    // any device.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Only PHONE_TYPE_NONE, as on a Wi-Fi-only tablet, counts as no telephony; a missing manager
     * is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only positions other than -1 are recorded.
     */
    @Override
    protected final void applyColors(int position, int duration) {
        if (position != -1) {
            savedPosition = position;
        }
    }

    /**
     * Builds "title (artist, album, date) uri", leaving out empty parts, and wraps the result in
     * the listening_to string. Example: title T, artist A and no album or date give "T (A) uri";
     * an empty title leaves just the uri, and empty title and uri leave "".
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String itemDate = item.date;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = itemDate != null && itemDate.length() > 0;
                // Without any detail the parentheses are left out, giving "title uri".
                if (hasArtist || hasAlbum || hasDate) {
                    String details = itemTitle + " (";
                    Date date;
                    if (hasArtist) {
                        String withArtist = details + artist;
                        details = hasAlbum ? withArtist + ", " + album : withArtist;
                        if (hasDate) {
                            date = DateParser.parse(itemDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else if (!hasAlbum) {
                        if (hasDate) {
                            date = DateParser.parse(itemDate);
                            details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    } else {
                        details = details + album;
                        if (hasDate) {
                            date = DateParser.parse(itemDate);
                            details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                        }
                    }
                    itemTitle = details + ")";
                }
                // The uri is appended even when it is null, because string concatenation turns
                // null into "null".
                text = (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + item.uri;
            } else {
                String itemUri = item.uri;
                if (itemUri != null && itemUri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Task callbacks may arrive off the UI thread, so the task references are cleared here and the
     * dialog swap is posted to the handler. The posted work removes progress dialog 3, fills the
     * fields, resets the scroll and shows dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        // handler is final and set when the activity is built, so this check passes.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog 2 fields from the item and, when real metadata exists, from the stream
     * result. Artist, album and year are set empty, so onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcast;
        // DownloadResult.empty() is compared by reference and means no metadata. Then only the
        // title is shown and the stream section stays empty.
        if (result != null && result != DownloadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after two line separators.
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + result.getSongTitle() : item.title;
            // The stream section has five lines: online or offline status, current and unique
            // listeners, peak, maximum and bitrate.
            shoutcast = new StringBuilder()
                    .append(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True for any non-null uri that is not equal to lastBadHtml; while lastBadHtml is null, every
     * non-null uri counts as new.
     */
    private boolean isNewBadHtml(String s) {
        return s != null && !s.equals(lastBadHtml);
    }

    /**
     * Resolves the cache-relative name through the service and checks that the file exists; a null
     * or empty name gives false without touching the disk.
     */
    private boolean isCachedFileOnDisk(AudioCacheService cache, String path) {
        return cache != null && path != null && path.length() > 0
                && new File(cache.getFilePath(path)).exists();
    }

    /**
     * The view is looked up on first use and then kept.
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
     * Each call starts a new task and replaces the stored reference. AsyncTask.execute runs tasks
     * one after another on the shared serial executor, so overlapping syncs queue.
     */
    private void startCacheSync() {
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
            cacheSyncTask.execute(new Void[0]);
        }
    }

    /**
     * Gives the service a newly loaded copy of its playlist without losing the playing track. When
     * the service holds a different instance of the same playlist, the current item is found again
     * by index, then by item, then by uri; the service state is copied and the new playlist
     * installed.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service playlist neither matches the activity's current one nor is the
                // same playlist as the new one, the service keeps its own list and the method
                // returns.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service plays uri X at index 3, and the refreshed feed added an
                    // episode at the top. Index 3 now holds a different item, indexOf finds X at
                    // 4, and the new playlist's current index becomes 4.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // An index of -1 also triggers the search.
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem thisItem = audioService.getCurrentItem();
                        if (thisItem != null) {
                            currentIndex = newPlaylist.indexOf(thisItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(thisItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The state is copied so row indicators and menus see the service's real playback
                // state.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist, or after the index was carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Stores the text so onSaveInstanceState keeps it even when the view is not found.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // dialog 2 shows the track info, dialog 3 the progress while it is loaded
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            // OK and cancel both clear showingTrackInfo, so the dialog is not reopened after the
            // next recreation.
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface d, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface d) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            // An indeterminate progress dialog shown while the info fetch runs.
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface d) {
                        // Cancelling stops the task and removes the dialog, so the next
                        // showDialog(3) builds a new one and onPrepareDialog starts a new fetch.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * Dialog 2 gets filled with the saved track info. Preparing dialog 3 starts the info fetch.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // Each of the five sections follows the same pattern: heading, line and text are
            // visible with a non-empty value and GONE without one; the title falls back to
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleControl = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleControl != null) {
                    titleControl.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album and year are set to "" by setTrackInfo, so only title, stream info
                // and description can appear through that path.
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
                } else {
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
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                } else {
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
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                } else {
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
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                } else {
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
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout; only a visible description
                        // restores the saved offset.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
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
        } else if (dialogId == 3) {
            // Chooses a fetch by item kind. A live stream downloads its stream info unless its uri
            // equals lastBadHtml; an asset is read from the APK's assets; anything else goes
            // through MetadataLoadTask. Only the live stream path passes a real result to
            // showTrackInfo.
            final AudioItem trackItem = gettingTrackInfoItem;
            if (trackItem != null) {
                // A live stream that matches lastBadHtml skips the download and shows empty info
                // immediately.
                if (trackItem.type.isLiveStream()) {
                    if (isNewBadHtml(trackItem.uri)) {
                        gettingTrackInfoItem = trackItem;
                        Downloader.DownloadListener2 onLoaded = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(trackItem, result);
                            }
                        };
                        Downloader downloader = new Downloader(onLoaded);
                        trackInfoTask = downloader;
                        downloader.execute(new String[]{trackItem.uri});
                        return;
                    }
                    showTrackInfo(trackItem, DownloadResult.empty());
                    return;
                }
                gettingTrackInfoItem = trackItem;
                MetadataListener onLoaded = new MetadataListener() {
                    @Override
                    public void onMetadataLoaded(TrackInfo result) {
                        showTrackInfo(trackItem, DownloadResult.empty());
                    }
                };
                // Assets are opened by path inside the playlist folder. Example: folder "audio"
                // and uri "ep1.mp3" give "audio/ep1.mp3"; with no folder the uri is used as given.
                if (trackItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(onLoaded);
                    trackInfoTask = assetInfoTask;
                    try {
                        String itemUri = trackItem.uri;
                        String playlistFolder = playlist != null ? playlist.folder : null;
                        // An empty folder string is treated the same as no folder.
                        String path = playlistFolder != null && !"".equals(playlistFolder) ? playlistFolder + "/" + itemUri : itemUri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    Toast.makeText(Podcast_1604925797_bf2138a16a.this, getString(R.string.unable_to_get_track_info, trackItem.uri), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask infoTask = new MetadataLoadTask(onLoaded);
                trackInfoTask = infoTask;
                infoTask.execute(new String[]{trackItem.uri});
                return;
            }
            // With no item, as after recreation without a saved item, the dialog is removed and a
            // generic error is shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                        Toast.makeText(Podcast_1604925797_bf2138a16a.this, getString(R.string.unable_to_get_track_info_unknown), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Handles the options menu. Repeat items need a playlist and otherwise fall through to super;
     * share builds its text from the service's now-playing text and uri, or from the current
     * playlist item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (samePlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast_1604925797_bf2138a16a_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast_1604925797_bf2138a16a_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            // The list position is saved before the expand, so the rebuilt list can scroll back to
            // it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventPrefix();
                getString(R.string.Podcast_1604925797_bf2138a16a_activity_title);
                return true;
            // The repeat menu items pass no message, so no confirmation toast is shown.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            // Share prefers live service data when a track is prepared and falls back to
            // describeItem for the playlist's current item.
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The placeholder no_track text is left out of the share text.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = describeItem(playlist.getCurrentItem());
                }
                // If no text was produced, the activity title is shared instead.
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.lastIndex)) : text;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                return true;
            }
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                break;
            }
            // Stop is consumed even when the service is not bound.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the play intent in a service PendingIntent with no flags, so a unique request code is
     * needed to tell tracks apart.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * A play intent for the given track that also carries the playlist id, the manager action
     * prefix, an optional title and a PendingIntent that loads the saved playlist JSON.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        // The manager prefix goes with the playlist id so the receiving service knows which
        // manager's actions apply.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604925797_bf2138a16a_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        // The nested load intent gets its own request code, separate from the outer one.
        Intent loadPlaylistIntent = Podcast_1604925797_bf2138a16a_PlaylistManager.createLoadIntent(context, "Podcast_1604925797_bf2138a16a_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadPlaylistIntent, 0));
        return intent;
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to manager results. LOADED and EXPANDED install the manager's playlist, NOT_LOADED
     * starts an expand, and ERROR carries a status extra; SAVED needs no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if ("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced. It is true when there is no
                // service, when the service has no playlist, or when the service's playlist is the
                // same as the one shown.
                boolean serviceIsPlayingOurPlaylist = !(audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604925797_bf2138a16a_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshList();
                    // Saving the freshly loaded playlist writes it back with the repeat and
                    // shuffle modes just set.
                    savePlaylist();
                    if (serviceIsPlayingOurPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                return;
            }
            // No saved playlist within the maximum age, so the manager builds it again from the
            // resource arrays.
            if ("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            // Same steps as LOADED without the save, because the expand request already asked the
            // manager to save, and the refresh spinner stops.
            if ("com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceIsPlayingOurPlaylist = !(audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Podcast_1604925797_bf2138a16a_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylistToService(playlist);
                    refreshList();
                    if (serviceIsPlayingOurPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                // Progress stops even when the manager had no playlist to hand back.
                stopRefreshProgress();
                return;
            }
            // This handles only ERROR; SAVED and any other action fall through unhandled.
            if (!"com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604925797_bf2138a16a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = i.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604925797_bf2138a16a.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * A background task that reconciles each playlist item's cache entry with the file on disk and
     * with the service's playback state. It returns whether anything changed, so onPostExecute
     * redraws only when needed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        public CacheSyncTask() {
        }

        /**
         * The field values are copied into locals first, so changes made on the UI thread during
         * the loop do not swap the services mid-scan.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            // A null cache or playlist skips the scan and returns false.
            final AudioCacheService cache = cacheService;
            final AudioService audioService = Podcast_1604925797_bf2138a16a.this.audioService;
            Playlist current = playlist;
            boolean stateChanged = false;
            if (current != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();
                // With a service the scan also fixes playback statuses; without one it only checks
                // files.
                if (audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another playlist, a placeholder item stands in for
                    // the current one.
                    AudioItem nowPlaying = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    stateChanged = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(nowPlaying);
                            // Example: an entry marked downloaded whose file is gone becomes not
                            // downloaded. An entry with status DOWNLOADED but no downloaded flag
                            // gets the flag when its file exists, and NONE when it does not.
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                // File checks also need storage to be available; without storage,
                                // every downloaded entry is treated as missing.
                                if (cacheItem.downloaded) {
                                    if (!(storageAvailable && isCachedFileOnDisk(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        stateChanged = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && isCachedFileOnDisk(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    stateChanged = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // Queued entries are restarted here, but only when streaming is
                                // allowed and the item is a remote, non-live file.
                                if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    stateChanged = true;
                                }
                            }
                            // The current item's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves it
                            // unchanged.
                            if (samePlaylist && isCurrent) {
                                CacheItem.CacheStatus newStatus;
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        newStatus = CacheItem.CacheStatus.STREAMING;
                                    } else {
                                        newStatus = CacheItem.CacheStatus.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused, so this item's status is left as
                                    // it is.
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    newStatus = CacheItem.CacheStatus.PAUSED;
                                }
                                cache.setStatus(uri, newStatus);
                                stateChanged = true;
                            }
                        }
                    }
                } else {
                    int size = playlist.size();
                    stateChanged = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem cacheItem = cache.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    if (storageAvailable && isCachedFileOnDisk(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFileOnDisk(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                stateChanged = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = cache;
            }
            return stateChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Skips the redraw when the task was cancelled, nothing changed or the list is gone.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            // Unboxing result assumes doInBackground returned a non-null Boolean, which it does.
            if (!isCancelled() && result && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reacts to cache broadcasts: status changes redraw the list, deletions of this playlist's
     * items show a toast, cache file loads start a new sync, and errors show their message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // STATUS_CHANGE only redraws; the adapter reads the new status from the cache.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // This block covers every action except DOWNLOADED and ALREADY_IN_CACHE, which
            // continue to the uri lookup at the end.
            if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    && !"com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // The deletion toast appears only when the deleted uri belongs to this playlist.
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                    String uri = i.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                    if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(Podcast_1604925797_bf2138a16a.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Only a load of the shared cache file or of this activity's cache file triggers a
                // new sync.
                if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                    String filename = i.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                    if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1604925797_bf2138a16a_cache.dat"))) {
                        startCacheSync();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
                // CANCELLED is ignored; ERROR shows its message only when it is non-empty.
                if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                        && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                    String message = i.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Toast.makeText(Podcast_1604925797_bf2138a16a.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            // DOWNLOADED and ALREADY_IN_CACHE look up the uri in the playlist.
            String uri = i.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && playlist != null) {
                playlist.indexOfUri(uri);
            }
        }
    }

    /**
     * Applies audio service broadcasts to the UI, but only while the service plays this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // Broadcasts about another playlist are dropped before any action check.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                i.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                i.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Moves the seek bar and time text to the broadcast position, defaulting to 0, if a
            // seek bar is present.
            if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = i.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(seekPosition));
                }
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            }
            // ERROR messages go to the status text, where onSaveInstanceState keeps them;
            // TRACK_CHANGED needs no handling here.
            if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = i.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }
}
