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

public class Podcast_1604926365_39bfd5edbd extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter2.ContextMenuListener,
        PlaylistAdapter2.ItemClickListener
{
    /**
     * Context menu group ids. The row position goes in the menu item id, so onContextItemSelected
     * dispatches on the group. The ringtone, notification and alarm values are also used as the
     * runtime permission request code, which is why onRequestPermissionsResult switches on these
     * same constants.
     */
    static final int CONTEXTMENU_RINGTONE = 1;
    static final int CONTEXTMENU_NOTIFICATION = 2;
    static final int CONTEXTMENU_ALARM = 3;
    static final int CONTEXTMENU_SHARE = 4;

    static final int CONTEXTMENU_CHAPTERS = 6;

    /**
     * Download and playback groups. onCreateItemContextMenu adds these only while the cache
     * service is bound, because it reads each item's cache status to choose them.
     */
    static final int CONTEXTMENU_DOWNLOADANDPLAY = 11;
    static final int CONTEXTMENU_DOWNLOAD = 12;
    static final int CONTEXTMENU_CANCELDOWNLOAD = 13;
    static final int CONTEXTMENU_STREAM = 14;
    static final int CONTEXTMENU_PLAY = 15;
    static final int CONTEXTMENU_PAUSE = 16;
    static final int CONTEXTMENU_STOP = 17;
    static final int CONTEXTMENU_REWIND = 18;
    static final int CONTEXTMENU_DELETE = 19;

    /**
     * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog each time
     * they are shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAITING_FOR_TASK = 3;

    /**
     * Request code for the system write-settings screen. onActivityResult matches it to carry on a
     * ringtone-type request that was waiting on that grant.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Static, so it is shared by every instance of this activity. While false,
     * onCreateItemContextMenu leaves out both download entries.
     */
    private static boolean downloadMenuEnabled = true;

    /**
     * Static ad helper that isAdEnabled queries with the "none" key.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Written by applyColors with the active index whenever that index is not -1.
     */
    private int pendingSeek;
    /**
     * Last text given to setTrackTitle. It is saved in the instance state and put back in
     * onCreate, so a playback error shown in the title area survives a rotation.
     */
    private String statusText;

    // Audio service.
    private AudioService audioService;
    /**
     * The receiver fields are non-null only between onStart and onStop. onStart checks them for
     * null so a receiver is never registered twice.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * Bound is true only while connected. BindRequested is set as soon as bindService is called,
     * so a second onStart before the connection arrives does not bind again. onStop clears both
     * flags.
     */
    private boolean cacheServiceBound;
    private boolean cacheServiceBindRequested;
    private AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * Latest sync task started by startCacheSync. onStop cancels it.
     */
    private CacheSyncTask cacheTask;

    /**
     * Inflated once in onCreateDialog. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll offset.
     */
    private View infoDialogView;
    /**
     * Contents of the track-info dialog. showTrackInfo fills them, and they go through the
     * instance state so the dialog can be filled again after recreation. The scroll offset is
     * applied in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * pendingItem is the item whose info is being fetched, and pendingTask is the loader fetching
     * it. A non-null pendingItem is parcelled into the saved state, which tells onCreate that a
     * fetch was running. The waiting dialog's cancel and onDestroy both cancel the task.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Compared with item uris by isDifferentFromLastHtml. A live stream whose uri equals it skips
     * the download and gets an empty info dialog. It is restored from the saved state.
     */
    volatile String lastBadHtml;

    /**
     * playlistExpandable is true when the resource arrays describe a list that must be fetched
     * through the playlist manager; such a list is loaded or expanded asynchronously, saved in
     * onStop and refreshed in onRestart. While resumePending is true, the first track is played as
     * soon as both the playlist and the audio service are ready.
     */
    private boolean playlistExpandable;
    private boolean resumePending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in the next onPause.
     */
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh spinner is the refresh item's action view expanded. If a spinner is requested
     * before the menu exists, progressActive records that and onCreateOptionsMenu starts it later.
     * refreshNeeded decides whether the refresh item stays in the menu at all.
     */
    private MenuItem refreshMenuItem;
    private boolean progressActive;
    private boolean refreshNeeded;
    /**
     * True while the track-info dialog is on screen. Its OK button and cancel clear it, and
     * showTrackInfo sets it.
     */
    boolean trackInfoShowing;

    /**
     * playlist is replaced as a whole when the manager broadcasts a new list. cacheSource is
     * cleared when the cache service disconnects.
     */
    private Playlist playlist;
    private CacheSnapshot cacheSource;

    /**
     * Views looked up lazily. onStop drops progressBar and trackTitleView so the next use looks
     * them up again.
     */
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
     */
    int activityIndex = -1;
    /**
     * Group id and row of a ringtone, notification or alarm request that is waiting on the
     * write-settings screen or the permission dialog. Both are -1 when nothing is waiting, and
     * each path that ends a request resets them.
     */
    private int pendingPermissionCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Reused by setRepeatMode, so quick taps replace the shown text instead of queueing one toast
     * after another.
     */
    private Toast toast = null;
    private int primaryTextColor = -536870913;
    private int secondaryTextColor = -536870913;
    private boolean audioServiceBound = false;
    private boolean audioServiceBindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInActionBar = true;
    /**
     * Next visibility for the current-time view. blinkRunnable flips it on each run.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity. Loader callbacks post their dialog work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate, or -1 when no display is available.
     */
    private int displayRotation = -1;
    /**
     * Row index from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of the
     * audio-service connection and refreshAdapter first finds both a playlist and the service
     * plays it once and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to the playback service. The service is read from the WeakBinder's reference. The
     * null check below covers the case where that reference yields nothing.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            audioService = (AudioService) ((WeakBinder) binder).reference.get();
            audioServiceBound = true;

            // When the service already holds a non-empty list, it is adopted only if it is this
            // same list, so the local current index and state match what is playing. A different
            // list is left alone in the service. An empty list or no list is replaced by this
            // screen's playlist.
            if (playlist != null && audioService != null) {
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        playlist = activePlaylist;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(true);
                        PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.setPlaylist(activePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                }
                // With the service present, the sync can also fix the playing, streaming and
                // paused status of the current row.
                startCacheSync();
                // This path plays the requested track without checking the service state.
                // refreshAdapter, the other place that consumes autoPlayTrack, plays only when the
                // service is stopped or is paused on another list.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePending = false;
                } else if (resumePending) {
                    playTrack(0);
                    resumePending = false;
                }
            }
            // The visibility of "go to current track" depends on audioService, so the menu is
            // rebuilt now that the service is known.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag is cleared. audioService keeps its reference until onDestroy sets it
            // to null.
            audioServiceBound = false;
        }
    };

    /**
     * Connection to the cache service. It folds the shared audio_cache.dat into the service and
     * then makes this screen's own cache file current. onStart repeats the same pair when the
     * service is already bound.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((WeakBinder) binder).reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Podcast_1604926365_39bfd5edbd_cache.dat");

            // If the service is playing this list, auto-play is turned on for it.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())) {
                audioService.setAutoPlay(true);
            }
            // The adapter may not exist yet if this connection arrives before a playlist was
            // built. In that case refreshAdapter passes the cache in when it creates or updates
            // the adapter.
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache(audioCacheService);
            }

            // Each connection starts a sync. Without the audio service the task still matches the
            // downloaded flags against the files, but does not touch the play status.
            startCacheSync();
        }

        // Drops the snapshot and detaches the cache from the adapter. audioCacheService itself
        // stays set here; onStop clears it.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheSource = null;
            PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCache((CacheSnapshot) null);
            }
        }
    };

    /**
     * Each run flips the current-time view between visible and invisible, and does nothing while
     * that view has not been looked up yet.
     */
    private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable() {
        @Override
        public void run()
        {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reads the service position in milliseconds. For example, 65000 is set on the bar and passed
     * to FormatUtils.formatMilliseconds. A position of -1 sets the bar to -1 and shows 0:00. It
     * posts itself again after 1000 ms only while the service is playing, so it stops on its own
     * after a pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (audioService == null || progressBar == null) {
                return;
            }
            int position = audioService.getPosition();
            if (position != -1) {
                progressBar.setProgress(position);
                setCurrentTimeText(FormatUtils.formatMilliseconds(position));
            } else {
                progressBar.setProgress(position);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                progressBar.postDelayed(progressRunnable, 1000L);
            }
        }
    };

    @Override
    protected final boolean isHomeActivity()
    {
        return false;
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected final String getActivityType()
    {
        return "Podcast";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Collapses the refresh action view, which is how the spinner is hidden, and clears
     * progressActive so a later menu rebuild does not start it again.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressActive = false;
    }

    @Override
    public final String[] getActivityClasses()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Gives "podcast_event", the activity type in lower case with a suffix.
     */
    private static String getEventPrefix()
    {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Registers a new playlist description as the manager's current playlist, then asks the
     * manager service to expand it from the four resource arrays and save it to the JSON file. The
     * answer comes back to PlaylistManagerReceiver as PLAYLIST_EXPANDED or as ERROR, and both stop
     * the spinner started here; the ERROR case stops it only when the status is ERROR_EXPANDING.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Podcast_1604926365_39bfd5edbd_PlaylistManager.class);

        // The id, source, shuffle and repeat modes and the activity class name are the same ones
        // onCreate uses for the list it builds directly, so both paths describe the same playlist.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Podcast_1604926365_39bfd5edbd/podcast_playlist_197";
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd_Episode";
        Podcast_1604926365_39bfd5edbd_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1604926365_39bfd5edbd_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1604926365_39bfd5edbd_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1604926365_39bfd5edbd_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1604926365_39bfd5edbd_track_types);

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926365_39bfd5edbd_playlist.json");
        // Because of this flag the expanded list is saved by the manager. The PLAYLIST_EXPANDED
        // handler therefore does not call savePlaylist itself, unlike the PLAYLIST_LOADED handler.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the new playlist and the
     * cache. It then restores the saved scroll row and handles a pending auto-play. For example,
     * with autoPlayTrack 3 and the service paused on this same list, nothing is played, so the
     * paused track is not restarted, but autoPlayTrack is still reset to -1.
     */
    private void refreshAdapter()
    {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter2 adapter2 = new PlaylistAdapter2(this,
                                                             this,
                                                             this,
                                                             playlist,
                                                             audioCacheService,
                                                             R.layout.podcast_list_row_podcast_1604926365_39bfd5edbd);
            recyclerView.setAdapter(adapter2);
        } else {
            PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();

            if (adapter2 != null) {
                adapter2.setPlaylist(playlist);
                if (audioCacheService != null) {
                   adapter2.setCache(audioCacheService);
                }
            }
        }
        // Runs after each adapter update, so a refresh returns to the row saveListState recorded
        // before it.
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (resumePending) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            resumePending = false;
        }
    }

    /**
     * Scrolls to the row stored under listIndex in the activity's private preferences, or to row 0
     * when none is stored.
     */
    private void restoreListScroll()
    {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row. findFirstCompletelyVisibleItemPosition gives -1 for an
     * empty list or when no row fits fully on screen, and that is stored as 0. The playlist's
     * state name and current index go in the same commit, which writes synchronously.
     */
    private void saveListState()
    {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
    public void onCreate(Bundle savedInstanceState)
    {
        // broadcastManager must exist before onStart, because onStart registers the receivers
        // through it.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604926365_39bfd5edbd_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // True when the info dialog was showing or its data was still being fetched before
        // recreation. Either case requests the playlist with a maximum age of 0 instead of one
        // day.
        boolean trackInfoShowingOrReshowing = false;
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoShowingOrReshowing = trackInfoShowing;
            // These keys must match the ones written in onSaveInstanceState. A missing key gives
            // null, false or the stated default.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoShowingOrReshowing = true;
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
            // Restored so onCreateOptionsMenu starts the spinner again if it was running before
            // recreation.
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Intent extras are read only on first creation, so after a rotation autoPlayTrack stays
        // -1 and playback is not started again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        resumePending = false;
        // When the manager is not already loading or expanding, the source of the list is decided
        // here. An expandable list is requested from the manager with a maximum age of one day, or
        // 0 after the dialog case above. Otherwise the list is built at once from the four
        // resource arrays and shown.
        if (!Podcast_1604926365_39bfd5edbd_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Podcast_1604926365_39bfd5edbd_track_types,
                                                       R.array.Podcast_1604926365_39bfd5edbd_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                loadPlaylist(!trackInfoShowing && !trackInfoShowingOrReshowing ? 86400000L/*msecs in one day*/ : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Podcast_1604926365_39bfd5edbd/podcast_playlist_197";
                Playlist.PlaylistExpander loaded = expander.addTracks(this,
                          R.array.Podcast_1604926365_39bfd5edbd_track_files,
                          R.array.Podcast_1604926365_39bfd5edbd_track_titles,
                          R.array.Podcast_1604926365_39bfd5edbd_track_descriptions,
                          R.array.Podcast_1604926365_39bfd5edbd_track_types);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = getPlaybackOrder();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd_Episode";
                playlist = loaded.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                                                                           R.array.Podcast_1604926365_39bfd5edbd_track_types,
                                                                           R.array.Podcast_1604926365_39bfd5edbd_track_files);
            }
            if (Podcast_1604926365_39bfd5edbd_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The track-info dialog is built once and filled again by onPrepareDialog on each showing. Its
     * OK button and cancel both clear trackInfoShowing, so onSaveInstanceState stops asking for it
     * back. The waiting dialog's cancel stops the loader, forgets the item and removes the dialog,
     * but only while a task is pending.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder;
        Dialog dialog;
        switch (id) {
        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            infoDialogView = factory.inflate(R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this);
            dialog = builder.setCancelable(true)
                .setView(infoDialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int which) {
                     trackInfoShowing = false;
                  }
               })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialogInterface) {
                     trackInfoShowing = false;
                  }
               })
                .create();
            break;
        case DIALOG_WAITING_FOR_TASK:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface)
               {
                  if (pendingTask != null) {
                     pendingTask.cancel(true);
                     pendingTask = null;
                     pendingItem = null;
                     removeDialog(DIALOG_WAITING_FOR_TASK);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Each optional section, namely artist, album, year, Shoutcast and description, shows its
        // heading, divider line and text only when its string is non-empty. Otherwise all three
        // are set to GONE, so no empty heading is left. A missing or empty title falls back to
        // track_has_no_title.
        if (id == DIALOG_TRACK_INFO) {
         if (trackInfoShowing && infoDialogView != null) {
            TextView textView;
            View headingView;
            View lineView;

            textView = (TextView) infoDialogView.findViewById(R.id.title_text);
            if (textView != null) {
               textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
            }

            headingView = infoDialogView.findViewById(R.id.artist_heading);
            lineView = infoDialogView.findViewById(R.id.artist_line);
            textView = (TextView) infoDialogView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView = infoDialogView.findViewById(R.id.album_heading);
            lineView = infoDialogView.findViewById(R.id.album_line);
            textView = (TextView) infoDialogView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView = infoDialogView.findViewById(R.id.year_heading);
            lineView = infoDialogView.findViewById(R.id.year_line);
            textView = (TextView) infoDialogView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView = infoDialogView.findViewById(R.id.shoutcast_heading);
            lineView = infoDialogView.findViewById(R.id.shoutcast_line);
            textView = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            headingView = infoDialogView.findViewById(R.id.description_heading);
            lineView = infoDialogView.findViewById(R.id.description_line);
            textView = (TextView) infoDialogView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  // The scroll is posted because the ScrollView has not yet laid out the new text.
                  // scrollTo is limited by the child's current height, so an offset applied now
                  // could be cut short.
                  final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                      scrollView.post(new Runnable() {
                         @Override
                         public void run()
                         {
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
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
         }
        } else if (id == DIALOG_WAITING_FOR_TASK) {
            final AudioItem curItem = pendingItem;
            if (curItem != null) {
                if (curItem.type.isLiveStream()) {
                    if (isDifferentFromLastHtml(curItem.uri)) {
                        pendingItem = curItem;
                        class WhenDone implements Downloader.DownloadListener2 {
                            private AudioItem item;

                            public WhenDone(AudioItem item) {
                                this.item = item;
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult output)
                            {
                                showTrackInfo(this.item, output);
                            }
                        }
                        WhenDone downloadCompleteRunnable = new WhenDone(curItem);
                        Downloader task = new Downloader(downloadCompleteRunnable);
                        pendingTask = task;
                        task.execute(new String[] { curItem.uri });
                        return;
                    }
                    showTrackInfo(curItem, DownloadResult.empty());
                    return;
                }
                pendingItem = curItem;
                class WhenDone implements MetadataListener {
                    private AudioItem item;

                    public WhenDone(AudioItem item) {
                        this.item = item;
                    }

                    /**
                     * The TrackInfo argument is not passed on. The dialog is shown with an empty
                     * DownloadResult, so it falls back to the item's own title and description.
                     */
                    @Override
                    public void onMetadataLoaded(TrackInfo output)
                    {
                        showTrackInfo(this.item, DownloadResult.empty());
                    }
                }
                WhenDone downloadCompleteRunnable = new WhenDone(curItem);
                if (curItem.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(downloadCompleteRunnable);
                    pendingTask = task;
                    try {
                        // Asset names are relative to the playlist's folder. For example, folder
                        // "ep" and uri "a.mp3" open "ep/a.mp3", while a null or empty folder opens
                        // "a.mp3".
                        String assetName = curItem.uri;
                        String path = playlist != null ? playlist.folder : null;
                        if (path != null && !"".equals(path)) {
                            assetName = path + "/" + assetName;
                        }
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    removeDialog(DIALOG_WAITING_FOR_TASK);
                                    showTrackInfo(curItem, DownloadResult.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                MetadataLoadTask task = new MetadataLoadTask(downloadCompleteRunnable);
                pendingTask = task;
                task.execute(new String[] { curItem.uri });
                return;
            }
            // With no item to fetch, for example when the dialog is shown again with nothing left
            // pending, the waiting dialog is removed on the next turn of the main loop.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        removeDialog(DIALOG_WAITING_FOR_TASK);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is not consulted. canWriteSettings checks the actual grant. If it was
        // given, the remembered group and row go on to the storage step, otherwise the request is
        // dropped.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingTrackIndex != -1) {
                    requestStorageAccess(pendingPermissionCode, pendingTrackIndex);
                }
            } else {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
        // Hands this list to the service and starts its play action at the playlist's current
        // index, or at 0 when there is no playlist.
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                Intent intent = new Intent(audioService.getPlayAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                                (playlist != null ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);
                getEventPrefix();
                getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
            }
            break;
        case R.id.pause:
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        // If the service is playing this list, it moves to the previous track. Otherwise only the
        // local playlist cursor moves and the rows are redrawn. With no playlist a toast is shown.
        case R.id.prev:
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        // Mirrors the previous-track case. The local move passes AdvanceReason.MANUAL to the
        // playlist.
        case R.id.next:
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.indicator_shuffle:
            if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                getString(R.string.audio_shuffle_is_on);
            } else {
                getString(R.string.audio_shuffle_is_off);
            }
            break;
        case R.id.indicator_repeat:
            switch (Playlist.RepeatMode.OFF) {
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
            break;
        default:
            break;
        }
    }

    /**
     * Builds the row's menu from its cache status, and only while the cache service is bound.
     * Otherwise just Share can appear. A downloadable, non-live item that is not cached gets the
     * download, cancel, stream, pause, stop and rewind entries. Any other item gets play, pause,
     * stop, rewind and delete, judged from the playlist's own state.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (audioCacheService != null) {
            if (item != null && item.isDownloadable() && !item.isLiveStream() && !audioCacheService.isCached(item.uri)) {
                if (downloadMenuEnabled) {
                    String fromUri = item.uri;
                    CacheItem.CacheStatus status;
                    // Downloads are offered unless the item is already queued, downloading,
                    // downloaded or playing. For example, status NONE gives both download entries.
                    // STREAMING passes this test but fails the one below, so only the plain
                    // download entry appears.
                    boolean canDownload = audioCacheService != null
                            && (status = audioCacheService.getStatus(fromUri)) != CacheItem.CacheStatus.QUEUED
                            && status != CacheItem.CacheStatus.DOWNLOADING
                            && status != CacheItem.CacheStatus.DOWNLOADED
                            && status != CacheItem.CacheStatus.PLAYING;
                    if (canDownload) {
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING) {
                            menu.add(CONTEXTMENU_DOWNLOADANDPLAY, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(CONTEXTMENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
                    }
                }
                String fromUri = item.uri;
                // Cancel is offered only while the item is actually downloading.
                boolean isDownloading = audioCacheService != null && audioCacheService.getStatus(fromUri) == CacheItem.CacheStatus.DOWNLOADING;
                if (isDownloading) {
                    menu.add(CONTEXTMENU_CANCELDOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
                }
                fromUri = item.uri;
                CacheItem.CacheStatus streamStatus;
                // Stream is offered unless the item is streaming, downloading, downloaded or
                // playing. A QUEUED item still gets it.
                boolean isStreamable = audioCacheService != null
                        && (streamStatus = audioCacheService.getStatus(fromUri)) != CacheItem.CacheStatus.STREAMING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADING
                        && streamStatus != CacheItem.CacheStatus.DOWNLOADED
                        && streamStatus != CacheItem.CacheStatus.PLAYING;
                if (isStreamable) {
                    menu.add(CONTEXTMENU_STREAM, position, 0, R.string.audio_context_menu_stream);
                }
                // Pause, stop and rewind act on the service only when it is playing this list and
                // this row is the current one. For any other row, rewind appears when the cache
                // remembers a position greater than 0 for the uri.
                boolean isPlayingThisList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                isPlayingThisList = isPlayingThisList && playlist.isCurrentIndex(position);
                if (isPlayingThisList && audioService.isPlaying()) {
                    menu.add(CONTEXTMENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                }
                if (isPlayingThisList && (audioService.isPlaying() || audioService.isPaused())) {
                    menu.add(CONTEXTMENU_STOP, position, 0, R.string.audio_context_menu_stop);
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(CONTEXTMENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(CONTEXTMENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
            } else {
                // This branch judges the row by playlist.state instead of asking the service. Play
                // is offered unless this row is current and Playing. Pause is offered while
                // Playing or Preparing, and Stop unless Stopped. Delete is offered only for a
                // cached uri.
                boolean isPlayingThisList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                isPlayingThisList = isPlayingThisList && playlist.isCurrentIndex(position);
                AudioService.PlaybackState state = playlist.state;
                if (!isPlayingThisList || state != AudioService.PlaybackState.Playing) {
                    menu.add(CONTEXTMENU_PLAY, position, 0, R.string.audio_context_menu_play);
                }
                if (isPlayingThisList) {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(CONTEXTMENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(CONTEXTMENU_STOP, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getPosition() > 0) {
                        menu.add(CONTEXTMENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                    }
                } else if (audioCacheService.getPosition(item.uri) > 0) {
                    menu.add(CONTEXTMENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                }
                if (item != null && audioCacheService.isCached(item.uri)) {
                    menu.add(CONTEXTMENU_DELETE, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        if (shareEnabled) {
            menu.add(CONTEXTMENU_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Opens the episode screen for the tapped row. FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * instance to the front. Only the index travels in the intent, so the playlist is passed
     * through the manager's static current-playlist slot. The launch is handed to
     * AdLoader.showInterstitial together with an IntentLauncher for the intent.
     */
    @Override
    public final void onItemClick(int index)
    {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast_1604926365_39bfd5edbd_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604926365_39bfd5edbd_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    @Override
    protected final void applyColors(int activeIndex, int whichList)
    {
        // -1 is ignored, so pendingSeek keeps the last real index.
        if (activeIndex != -1) {
            pendingSeek = activeIndex;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the row position put there by onCreateItemContextMenu. -1 means the item did not
        // come from that menu, so the base class handles it.
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        // The three sound groups follow the same chain. First comes the write-settings grant,
        // which on Android M and later must be given on a system screen. Then comes the storage
        // permission, and then setTrackAsSound. A group whose enabled flag is off does nothing.
        case CONTEXTMENU_RINGTONE:
            if (!ringtoneEnabled) {
                break;
            }
            if (canWriteSettings()) {
                requestStorageAccess(CONTEXTMENU_RINGTONE, index);
            } else {
                requestWriteSettingsPermission(CONTEXTMENU_RINGTONE, index);
            }
            break;
        case CONTEXTMENU_NOTIFICATION:
            if (!notificationEnabled) {
                break;
            }
            if (canWriteSettings()) {
                requestStorageAccess(CONTEXTMENU_NOTIFICATION, index);
            } else {
                requestWriteSettingsPermission(CONTEXTMENU_NOTIFICATION, index);
            }
            break;
        case CONTEXTMENU_ALARM:
            if (!alarmEnabled) {
                break;
            }
            if (canWriteSettings()) {
                requestStorageAccess(CONTEXTMENU_ALARM, index);
            } else {
                requestWriteSettingsPermission(CONTEXTMENU_ALARM, index);
            }
            break;
        case CONTEXTMENU_SHARE:
            if (!shareEnabled) {
                break;
            }
            // The share text comes from describeAudioItem. If that comes back empty, a "listening
            // to" line with the activity title is used. A missing item or missing playlist shows a
            // toast and starts nothing.
            Intent sendIntent = null;

            int messageID;
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);

                if (audioItem != null) {
                    String message = describeAudioItem(audioItem);
                    if (message.length() == 0) {
                       message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, activityIndex));
                    }
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                } else {
                    messageID = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, messageID, Toast.LENGTH_LONG).show();
                }
            } else {
                messageID = R.string.error_no_playlist;
                Toast.makeText(this, messageID, Toast.LENGTH_LONG).show();
            }
            if (sendIntent != null) {
                startActivity(sendIntent);
            }
            break;
        // Live streams and items that cannot be downloaded are skipped. The play intent gets a
        // fresh request code from RequestCodes.next, because PendingIntent.getService with flags 0
        // would otherwise return an earlier matching intent with its old extras. Without a bound
        // cache service, the same request goes to the service as a DOWNLOAD intent with AUTOPLAY
        // set.
        case CONTEXTMENU_DOWNLOADANDPLAY:
            if (playlist != null) {
                AudioItem activeItem = playlist.getItem(index);
                if (activeItem != null && activeItem.isDownloadable() && !activeItem.type.isLiveStream()) {
                    int requestCode = RequestCodes.next();
                    PendingIntent intent = createPlayPendingIntent(this, playlist, index, activeItem.title, requestCode);
                    if (intent != null) {
                        if (audioCacheService != null) {
                            audioCacheService.download(activeItem.uri, false, true, intent);
                        } else {
                            Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                              null,
                                                              getApplicationContext(),
                                                              AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", activeItem.uri);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", intent);
                            startService(serviceIntent);
                        }
                        getEventPrefix();
                        getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        // Same checks as above but without playback. AUTOPLAY is false when the request goes
        // through the service intent.
        case CONTEXTMENU_DOWNLOAD:
            if (playlist != null) {
                AudioItem activeItem = playlist.getItem(index);
                if (activeItem != null && activeItem.isDownloadable() && !activeItem.type.isLiveStream()) {
                    if (audioCacheService == null) {
                       Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                                          null,
                                                          getApplicationContext(),
                                                          AudioCacheService.class);
                       serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", activeItem.uri);
                       serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                       startService(serviceIntent);
                    } else {
                        audioCacheService.download(activeItem.uri, false);
                    }
                }
            }
            break;
        case CONTEXTMENU_CANCELDOWNLOAD:
            if (playlist != null && audioCacheService != null) {
                AudioItem activeItem = playlist.getItem(index);
                if (activeItem != null) {
                    audioCacheService.cancelDownload(activeItem.uri);
                }
            }
            break;
        // Play and stream share one path. playTrack passes the cache's remembered position along.
        case CONTEXTMENU_PLAY:
        case CONTEXTMENU_STREAM:
            playTrack(index);
            getEventPrefix();
            getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
            break;
        // Pause and stop act only on the current row of the list the service is playing. For any
        // other row the choice is ignored.
        case CONTEXTMENU_PAUSE:
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case CONTEXTMENU_STOP:
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        // For the current row of the playing list, the service seeks to 0 and the remembered
        // position is cleared. For any other row only the remembered position is set to 0, so the
        // next playTrack passes SEEK_TO 0. The rows are redrawn only if something was reset.
        case CONTEXTMENU_REWIND:
            if (audioService != null && playlist != null) {
                boolean changed = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                    }
                    changed = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPosition(playlist.getUri(index), 0);
                    changed = true;
                }
                if (changed) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // Deletes the cached file, either directly or through a DELETE intent when the cache
        // service is not bound.
        case CONTEXTMENU_DELETE:
            if (playlist != null) {
                AudioItem activeItem = playlist.getItem(index);
                if (activeItem != null) {
                    if (audioCacheService == null) {
                        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                                          null,
                                                          getApplicationContext(),
                                                          AudioCacheService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", activeItem.uri);
                        startService(serviceIntent);
                    } else {
                        audioCacheService.delete(activeItem.uri);
                    }
                }
            }
            break;
        // Stores the item and shows the waiting dialog. That dialog's onPrepareDialog starts the
        // loader.
        case CONTEXTMENU_CHAPTERS:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(DIALOG_WAITING_FOR_TASK);
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Share is either pinned to the action bar with its icon or removed from the menu.
        if (shareInActionBar) {
            MenuItem shareActivityHeaderItem = menu.findItem(R.id.share);
            if (shareActivityHeaderItem != null) {
                shareActivityHeaderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareActivityHeaderItem != null) {
                    shareActivityHeaderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareActivityHeaderItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when refreshNeeded is true. Its reference is stored so
        // showRefreshSpinner can expand it, and a spinner requested before the menu existed is
        // started now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the loader here keeps a late result from reaching showTrackInfo after the
        // activity is gone.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
        // Opens the episode screen only when the service is playing this list and the list has a
        // current index. The break inside skips the toast that follows.
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean playingThisOne = playlist.isSamePlaylist(audioService.getPlaylist());
                int track = playlist.getCurrentIndex();

                if (playingThisOne && track != -1) {
                    intent = new Intent(this, Podcast_1604926365_39bfd5edbd_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", track);
                    Podcast_1604926365_39bfd5edbd_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        case R.id.share:
            {
                // Prefers what the service is playing: "listening to" with the now-playing text,
                // unless that is empty or the no_track text, followed by a space and the current
                // item's uri. Without a prepared service, the local current item is described
                // instead. If both give nothing, the text falls back to the activity title.
                String message = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                   message = describeAudioItem(playlist.getCurrentItem());
                }
                if (message.length() == 0) {
                   message = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, activityIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);
            }
            break;
        // The scroll row is saved before expanding, so refreshAdapter can return to it when the
        // new list arrives.
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            getEventPrefix();
            getString(R.string.Podcast_1604926365_39bfd5edbd_activity_title);
            break;
        case R.id.preferences:
            intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            break;
        // Without a playlist the repeat choices report unhandled, so the base class gets a chance
        // at them.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;
        case R.id.shuffle_mode_off:
        case R.id.shuffle_mode_on:
            handled = false;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        default:
            handled = false;
            break;
        }
        // The base class sees only items this switch left unhandled.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The scroll row and player state are saved each time the activity leaves the foreground,
        // not only when it stops.
        saveListState();

        retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Uses the same condition as the goto_current_track handler, so the item is visible only
        // when choosing it would open a track.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean playingThisOne = playlist.isSamePlaylist(audioService.getPlaylist());
                int track = playlist.getCurrentIndex();
                visible = (playingThisOne && track != -1);
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // The request code is the context menu group. Sound types 1, 2 and 4 are the
        // RingtoneManager ringtone, notification and alarm types that getSoundTypeName checks. The
        // track is the one saved before the request. Both pending fields are cleared after any
        // result, unrelated codes included.
        switch (requestCode) {
            case CONTEXTMENU_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, 1);
                }
                break;
            case CONTEXTMENU_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, 2);
                }
                break;
            case CONTEXTMENU_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only an expandable list is refreshed. The manager's status picks the step: EXPANDED
        // fetches again, SAVED reloads with a one-day maximum age, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus plStatus = Podcast_1604926365_39bfd5edbd_PlaylistManager.readStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Set when the activity is kept across a configuration change. onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The keys here must match those read in onCreate. The dialog's scroll offset is read from
        // the view and saved only while the dialog is showing. Otherwise onCreate gets its default
        // of 0.
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);

        bundle.putBoolean("ShowingTrackInfo", trackInfoShowing);
        if (trackInfoShowing) {
            if (infoDialogView != null) {
                View view = infoDialogView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressActive);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Asks the manager to load the list from the JSON file with the given maximum age. The result
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMillis)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.LOAD",
                                   null,
                                   this,
                                   Podcast_1604926365_39bfd5edbd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926365_39bfd5edbd_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        // The audio service is only bound here. It is started by the play, pause and stop intents
        // sent with startService elsewhere.
        if (!audioServiceBound && !audioServiceBindRequested) {
            audioServiceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                                            null,
                                            this,
                                            AudioService.class);
            startIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is both started and bound, and BIND_IMPORTANT is added. Because it was
        // started, it keeps running after onStop unbinds it. When it is already bound, only its
        // cache files are switched again.
        if (!cacheServiceBound && !cacheServiceBindRequested) {
            cacheServiceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
            startService(startIntent);
            bindService(startIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound) {
            if (audioCacheService != null) {
                audioCacheService.mergeAndDelete("audio_cache.dat");
                audioCacheService.setCurrentFile("Podcast_1604926365_39bfd5edbd_cache.dat");
            }
        }

        // Each receiver is created and registered once per start. The actions in each filter are
        // the ones that receiver's onReceive compares against.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                broadcastManager.registerReceiver(cacheReceiver, filter);
            }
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable list is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Podcast_1604926365_39bfd5edbd_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBindRequested = false;
        }
        // The adapter lets go of the cache before the service is released and unbound.
        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
           adapter.setCache((CacheSnapshot) null);
        }
        AudioCacheService.release(this, audioCacheService);
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
            audioCacheService = null;
        }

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
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Keeps the text in statusText even while the view is missing, so onSaveInstanceState still
     * has it.
     */
    private void setTrackTitle(String value)
    {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    private void setCurrentTimeText(String value)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * If the refresh item exists, its action view is expanded now and progressActive ends up
     * false. Otherwise progressActive is set to true so onCreateOptionsMenu starts the spinner
     * once the item exists.
     */
    private void showRefreshSpinner()
    {
        boolean start = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            start = false;
        }
        progressActive = start;
    }

    /**
     * Puts this playlist in the manager's static current-playlist slot and then asks the manager
     * to save to the JSON file. The PLAYLIST_SAVED reply needs no handling here.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.action.SAVE",
                                   null,
                                   this,
                                   Podcast_1604926365_39bfd5edbd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Podcast_1604926365_39bfd5edbd_playlist.json");
        Podcast_1604926365_39bfd5edbd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
    {
        Intent intent = createPlayIntent(context, playlist, trackIndex, title);
        // Flags 0 return an existing matching PendingIntent unchanged, which is why callers pass a
        // fresh request code.
        return PendingIntent.getService(context, requestCode, intent, 0);
    }

    /**
     * Builds a PLAY intent for the audio service with the track index, player type, playlist id
     * when there is a list, the manager's action prefix and a title when it is non-empty. It also
     * carries a pending LOAD intent for the manager, under its own fresh request code, which the
     * service can fire to load the list from the JSON file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
    {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                   null,
                                   context,
                                   AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1604926365_39bfd5edbd_PlaylistManager.getActionPrefix());
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);
        }
        Intent loadIntent = Podcast_1604926365_39bfd5edbd_PlaylistManager.createLoadIntent(context, "Podcast_1604926365_39bfd5edbd_playlist.json");
        int requestCode = RequestCodes.next();
        PendingIntent loadPendingIntent = PendingIntent.getService(context, requestCode, loadIntent, 0);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        return intent;
    }

    private static boolean isExternalStorageMounted()
    {
        // True only while external storage is mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings()
    {
        // Before Android M the write-settings permission is granted at install, so nothing is
        // checked there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener)
    {
        // One listener serves both buttons and tells them apart by its which argument. The cancel
        // listener covers back and taps outside the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void requestWriteSettingsPermission(final int ringtoneType, final int trackIndex)
    {
        // Remembers the request before leaving for the system screen. A positive answer opens the
        // manage-write-settings page for this package, and the result comes back in
        // onActivityResult. Negative, any other button or cancel forget the request.
        pendingPermissionCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                          new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i)
                             {
                       switch (i) {
                       case DialogInterface.BUTTON_NEGATIVE:
                    	   pendingPermissionCode = -1;
                    	   pendingTrackIndex = -1;
                           break;
                       case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
							startActivityForResult(intent,
									REQUEST_CODE_WRITE_SETTINGS);
                           break;
                       default:
                    	   pendingPermissionCode = -1;
                    	   pendingTrackIndex = -1;
                           break;
                       }
                    }
                },
                new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialog)
                   {
                 	   pendingPermissionCode = -1;
                 	   pendingTrackIndex = -1;
                  }
               });
    }

    /**
     * Asks for external storage access if needed; once granted, sets the track as the requested sound.
     */
    private void requestStorageAccess(final int ringtoneType, final int trackIndex)
    {
        pendingPermissionCode = ringtoneType;
        pendingTrackIndex = trackIndex;
        // Without the storage grant, a rationale dialog comes first when the system asks for one,
        // then the permission request, whose code is the context menu group. With the grant
        // already held, the track is set at once and the pending fields are cleared.
        if (ContextCompat.checkSelfPermission(this,
                                                             Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                                  new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i)
                                     {
                               switch (i) {
                               case DialogInterface.BUTTON_NEGATIVE:
                                  pendingPermissionCode = -1;
                                  pendingTrackIndex = -1;
                                   break;
                               case DialogInterface.BUTTON_POSITIVE:
                                   ActivityCompat.requestPermissions(Podcast_1604926365_39bfd5edbd.this,
                                                                     new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                     pendingPermissionCode);
                                   break;
                               default:
                                  pendingPermissionCode = -1;
                                  pendingTrackIndex = -1;
                                   break;
                               }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                           @Override
                           public void onCancel(DialogInterface dialog)
                           {
                              pendingPermissionCode = -1;
                              pendingTrackIndex = -1;
                          }
                       });
            } else {
                ActivityCompat.requestPermissions(this,
                                                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                  ringtoneType);
            }
        } else {
            switch (ringtoneType) {
            case CONTEXTMENU_RINGTONE:
                setTrackAsSound(trackIndex, 1);
                break;
            case CONTEXTMENU_NOTIFICATION:
                setTrackAsSound(trackIndex, 2);
                break;
            case CONTEXTMENU_ALARM:
                setTrackAsSound(trackIndex, 4);
                break;
            default:
                break;
            }
            pendingPermissionCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks are made in order: storage mounted, playlist present, valid row, then not a live
     * stream. The last check passes when isWifiOnly is true or the type is not a ringtone, so a
     * notification (2) or alarm (4) always passes it. The item, folder and type then go to
     * SetRingtoneService, and each failed check shows its own toast.
     */
    private void setTrackAsSound(int trackIndex, int soundType)
    {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem activeItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (activeItem != null) {
                    if (activeItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (isWifiOnly() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", activeItem);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when no TelephonyManager is available or its phone type is anything but
     * PHONE_TYPE_NONE. setTrackAsSound reads it only for the ringtone type.
     */
    private boolean isWifiOnly()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Applies the mode to the service and the local playlist and stores its name under REPEAT_MODE
     * in a named preferences file. A non-empty message reuses the single toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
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
     * Builds "title (album, artist, date) uri", leaving out missing parts and their separators.
     * For example, title T with artist R, no album and no date, and uri U gives "T (R) U". A date
     * is parsed by DateParser and shown as an abbreviated date. With no title the uri alone is
     * used, or an empty string if that is missing too. The result is wrapped in listening_to.
     */
    private String describeAudioItem(AudioItem audioItem)
    {
        String desc = "";
        String mystringOne = "";
        String mystringTwo = " (";
        String mystringThree = ", ";
        String mystringFour = ")";
        boolean hasAlbum;
        boolean hasArtist;
        boolean hasYear;
        Date date;
        if (audioItem != null) {
            desc = audioItem.title;
            if (desc != null && desc.length() > 0) {
                hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
                hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
                hasYear = audioItem.date != null && audioItem.date.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    desc += mystringTwo;
                    if (hasAlbum) {
                        desc += audioItem.album;
                        if (hasArtist) {
                            desc += mystringThree + audioItem.artist;
                        }
                        if (hasYear) {
                            date = DateParser.parse(audioItem.date);
                            desc += mystringThree + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        desc += audioItem.artist;
                        if (hasYear) {
                            date = DateParser.parse(audioItem.date);
                            desc += mystringThree + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        date = DateParser.parse(audioItem.date);
                        desc += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    desc += mystringFour;
                }
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += audioItem.uri;
            } else {
                desc = audioItem.uri;
                if (desc == null || desc.length() <= 0) {
                    desc = mystringOne;
                } else {
                    desc = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, desc);
    }

    private boolean isCachedFileAvailable(AudioCacheService cache, String fileName)
    {
        // False for a missing cache, a null or empty name, or a file that does not exist at the
        // path the cache gives.
        return cache != null && fileName != null && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    private void startCacheSync()
    {
        // Each call starts a new task and stores it in cacheTask. onStop cancels whichever task is
        // stored there.
        cacheTask = new CacheSyncTask();
        if (cacheTask != null) {
            cacheTask.execute(new Void[0]);
        }
    }

    // Copies the service's current track and state onto the new playlist when the service plays the same list.
    private void syncPlaylistWithService(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.prepare();
                // When the service's list neither matches the current playlist field nor is the
                // same list as newPlaylist, return without changing the service.
                if (!activePlaylist.matches((Object) playlist)) {
                    if (!activePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index if the item there equals what it is playing.
                    // Otherwise the item is searched by identity and then by uri. For example, if
                    // one episode was added at the top, the item playing at index 4 is found at 5,
                    // and the new list's current index becomes 5. An index of -1 is not applied.
                    int index = activePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied only when the service had a list. The handover
                // below happens in either case.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 2;
        }
    }

    /**
     * Runs in the background and puts cache entries right for each playlist row. The cache and the
     * audio service are copied into locals at the start. The loop stops early once the task is
     * cancelled. It returns whether any entry changed, and onPostExecute redraws only in that
     * case.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        public CacheSyncTask()
        {
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604926365_39bfd5edbd.this.audioService;
            boolean changed = false;
            if (playlist != null && cache != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean autodownloadEnabled = StorageUtils.isStreamAllowed();
                if (audioService != null) {
                    boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service plays another list, currentItem is AudioItem.empty(), and
                    // nowPlaying is also checked against playingCurrentPlaylist below.
                    AudioItem currentItem = playingCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean nowPlaying = item.isSameAs(currentItem);
                            if (cache.contains(uri)) {
                                CacheItem entry = cache.getCacheItem(uri);
                                // A downloaded flag whose file or storage is gone is cleared. A
                                // DOWNLOADED status without the flag is confirmed when the file is
                                // there and reset to NONE when it is not.
                                if (entry.downloaded) {
                                    if (!(storageAvailable && isCachedFileAvailable(cache, entry.fileName))) {
                                        cache.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                } else if (entry.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (storageAvailable && isCachedFileAvailable(cache, entry.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = entry.status;
                                // Queued items are restarted only while StorageUtils allows
                                // streaming. A QUEUED item with that off fails both tests and is
                                // left alone. PLAYING or STREAMING on a row that is not playing
                                // now becomes STOPPED.
                                if (autodownloadEnabled && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING)
                                        && (!playingCurrentPlaylist || !nowPlaying)) {
                                    cache.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row takes its status from the service. Playing gives
                            // STREAMING or PLAYING depending on isStreaming, and paused gives
                            // PAUSED. A stopped service changes nothing here.
                            if (playingCurrentPlaylist && nowPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        cache.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.PLAYING);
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
                    // Without the audio service only the downloaded flags are matched against the
                    // files. continue skips rows that are already consistent, so they do not count
                    // as changed.
                    int count = playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (cache.contains(uri)) {
                                CacheItem entry = cache.getCacheItem(uri);
                                if (entry.downloaded) {
                                    if (storageAvailable && isCachedFileAvailable(cache, entry.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(uri, false);
                                } else {
                                    if (entry.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedFileAvailable(cache, entry.fileName)) {
                                        cache.setDownloaded(uri, true);
                                    } else {
                                        cache.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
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
        protected void onPostExecute(Boolean output)
        {
            // Redraws only when the task was not cancelled and reported a change.
            if (!isCancelled() && output && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Works out whether the service is playing this list, or has no list, before swapping,
            // because the swap replaces playlist. The new list gets repeat OFF and the screen's
            // order, is matched with the service, is shown and is saved back.
            if ("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playingThisOne = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode11 = getPlaybackOrder();
                Playlist newPlaylist = Podcast_1604926365_39bfd5edbd_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffleMode11;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    savePlaylist();
                    if (playingThisOne) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisOne = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode1 = getPlaybackOrder();
                Playlist newPlaylist = Podcast_1604926365_39bfd5edbd_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = mode;
                    playlist.shuffleMode = shuffleMode1;
                    syncPlaylistWithService(playlist);
                    refreshAdapter();
                    if (playingThisOne) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev468896.app500418.Podcast_1604926365_39bfd5edbd.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant. ERROR_EXPANDING is the only status acted on.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        // The feed could not be had: say so rather than leave the list empty.
                        Toast.makeText(Podcast_1604926365_39bfd5edbd.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignores every broadcast unless the service is playing this list, so another list's
            // progress never moves this screen's bar.
            if (!isPlayingPlaylist()) {
                return;
            }

            // The adapter draws play state per row, so a state change redraws all rows.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent.
                if (progressBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(FormatUtils.formatMilliseconds(position));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                return;
            } else if (!"com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                // The error goes through setTrackTitle, so it is kept in statusText across a
                // rotation.
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A status change redraws the rows so their download state is current.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                   adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null) {
                    playlist.indexOfUri(uri);
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {
                // The toast is shown only if the deleted uri belongs to this playlist.
                String uri = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && playlist != null && playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(Podcast_1604926365_39bfd5edbd.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                // Only a reload of the shared file or this screen's own cache file starts a new
                // sync and a redraw.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1604926365_39bfd5edbd_cache.dat"))) {
                    startCacheSync();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {
                // An empty or missing error text shows nothing.
                String error = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Toast.makeText(Podcast_1604926365_39bfd5edbd.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private boolean isPlayingPlaylist()
    {
        // True only when the service is bound, a playlist exists and the service holds the same
        // list.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * The local index is set first so the list shows the choice even without a service. The item
     * is read through the adapter, so without an adapter nothing plays. A remembered position of 0
     * or more is passed as SEEK_TO; for example, 90000 resumes at 90000 ms, while a negative value
     * leaves the extra out. If the service is not bound yet, it is bound with the same intent.
     */
    private void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter2 adapter2 = (PlaylistAdapter2) recyclerView.getAdapter();

        AudioItem activeItem = null;

        if (adapter2 != null) {
            activeItem = adapter2.getItem(index);
        }

        if (activeItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);
            Intent intent = new Intent(audioService.getPlayAction(),
                                       null,
                                       this,
                                       audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(activeItem.uri);
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekTo);
                }
            }

            startService(intent);
            trackTitleView = null;
            if (!audioServiceBound) {
                audioServiceBindRequested = true;
                bindService(intent,
                            audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Supplies the shuffle mode for each playlist this screen builds or receives.
     */
    private Playlist.ShuffleMode getPlaybackOrder()
    {
        Playlist.ShuffleMode result = Playlist.ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Maps a RingtoneManager type to its display string. Any type other than alarm, ringtone or
     * notification throws. For example, 3 gives "Invalid type: 3". The callers shown pass only 1,
     * 2 and 4.
     */
    private String getSoundTypeName(int soundType)
    {
        int resId;
        if (soundType != RingtoneManager.TYPE_ALARM) {
            switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * The pending state is cleared at once, and the dialog work is posted to the handler. When a
     * result is present, the song title is appended to the item title after two line separators,
     * and the online status, listeners, peak, maximum and bitrate fill the Shoutcast section.
     * Artist, album and year are cleared, the description comes from the item, and the scroll goes
     * back to the top.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        pendingTask = null;
        pendingItem = null;
        class WhenDone implements Runnable {

            public AudioItem item;
            public DownloadResult result;

            public WhenDone(AudioItem item, DownloadResult result)
            {
                this.item = item;
                this.result = result;
            }

            @Override
            public void run()
            {
                removeDialog(DIALOG_WAITING_FOR_TASK);
                String body;
                if (result != null && result != DownloadResult.empty()) {
                    String lineSeparator = System.getProperty("line.separator");
                    if (result.getSongTitle().length() > 0) {
                        trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    StringBuilder bodyBuilder = new StringBuilder(getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator);
                    bodyBuilder.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(lineSeparator);
                    bodyBuilder.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(lineSeparator);
                    bodyBuilder.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(lineSeparator);
                    bodyBuilder.append(getString(R.string.metadata_bitrate, result.bitrate));
                    body = bodyBuilder.toString();
                } else {
                    trackInfoTitle = item.title;
                    body = "";
                }
                trackInfoShoutcast = body;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;

                trackInfoShowing = true;
                showDialog(DIALOG_TRACK_INFO);

                isDifferentFromLastHtml(item.uri);
            }
        }
        if (handler != null) {
            handler.post(new WhenDone(item, result));
        }
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml. A null lastBadHtml makes any
     * non-null uri differ, while a null uri gives false, so such a stream is not downloaded.
     */
    private boolean isDifferentFromLastHtml(String resultHtml)
    {
        return (resultHtml != null && !resultHtml.equals(lastBadHtml));
    }

}
