/*
 * Shows a playlist of audio tracks in a RecyclerView with a transport bar, and drives playback
 * through a bound AudioService and downloaded copies through a bound AudioCacheService. The
 * playlist is either built at once from resource arrays or, when it is expandable, loaded or
 * expanded by the Audio409700_PlaylistManager service; the result comes back as a local broadcast
 * to PlaylistManagerReceiver. Playback progress reaches the screen through audioConnection,
 * progressUpdater and AudioServiceReceiver, which update the seek bar, times, title, play/pause
 * buttons and blink timer. onStart binds both services and registers the receivers, and onStop
 * undoes all of it, so service references are only live between those calls. Context-menu groups
 * route to ringtone setting behind a permission flow, sharing, track-info dialogs and cache
 * actions, while shuffle and repeat modes are kept in SharedPreferences and pushed into both the
 * local and the service playlist.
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
import android.graphics.Color;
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

import com.mivorio.dev468896.app500418.CacheItem.CacheStatus;
import com.mivorio.dev468896.app500418.Playlist.RepeatMode;
import com.mivorio.dev468896.app500418.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Activity for one audio list: it listens to its own control buttons and to row clicks and row
 * context menus from PlaylistAdapter2. Most state lives in instance fields shared between the
 * lifecycle callbacks, the two ServiceConnections and the inner receivers, all of which run on the
 * main thread except PlaylistCacheTask.doInBackground.
 */
public class Audio409700 extends MivorioActivity
    implements View.OnClickListener,
               PlaylistAdapter2.ItemClickListener,
               PlaylistAdapter2.ContextMenuListener {
    // Class variables
    private static boolean initialized = true;
    /**
     * Static, so every instance shares one helper; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper licenseChecker = new MivorioActivity.AdHelper();

    // Instance variables
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Its adapter is created lazily by refreshPlaylist, so getAdapter() returns null until a
     * playlist has been shown; callers below check for that.
     */
    protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
    /**
     * Only set when onCreateOptionsMenu keeps the refresh item; startProgress and stopProgress
     * expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that progress was asked for before the options menu existed, so onCreateOptionsMenu
     * can start it later; it is saved and restored with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * True when the playlist is expandable; onCreateOptionsMenu removes the refresh item when it
     * is false.
     */
    private boolean needRefreshAction;

    /**
     * Set from Playlist.isExpandable on first creation and restored afterwards; decides whether
     * the playlist goes through the manager service in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true once the service is bound, track 0 is played and the flag is cleared.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainedInstance;

    /**
     * True while the track-info dialog (id 2) is open; both of its close paths clear it, and it is
     * saved so onPrepareDialog can refill the dialog after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog(2) and filled in onPrepareDialog(2); onSaveInstanceState reads
     * the scroll position from it.
     */
    private View trackInfoView;
    /**
     * The track-info strings are written by showTrackInfo, saved and restored by the state bundle,
     * and shown row by row in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched behind the progress dialog (id 3); it must be set before
     * showDialog(3) because onPrepareDialog reads it, and it is parcelled into the saved state.
     */
    AudioItem pendingItem;
	/**
	 * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed, and cleared by showTrackInfo.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI of the last stream whose status page failed to download; differsFromLastBad uses it to
	 * skip fetching that stream again.
	 */
	volatile String lastBadHtml;

    /**
     * This stays -1 here. It is passed to ActivityUtils when share text falls back to the
     * activity title.
     */
    int selectedIndex = -1;

    /**
     * These request codes double as the context-menu group ids 1 to 3, so ensureStoragePermission
     * can pass the group straight through as the permission request code.
     */
    private static final int RINGTONE_REQUEST_CODE = 1;
    private static final int NOTIFICATION_REQUEST_CODE = 2;
    private static final int ALARM_REQUEST_CODE = 3;
    /**
     * Group and list index of a sound action waiting for a permission; -1 in both means nothing is
     * waiting.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

    /**
     * Playlist shown in the list; it may be replaced by the service's own instance or by the
     * manager's loaded or expanded playlist.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioReceiver;
    private PlaylistCacheTask cacheTask;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Selected colours
    private Toast toast = null;
    /**
     * Default text and icon tint until applyThemeColors derives one from the toolbar theme or the
     * colours passed to applyColors.
     */
    private int textColor = 0xdfffffff;
    /**
     * Tint for the inactive state of the shuffle and repeat indicators.
     */
    private int indicatorColor = textColor;
    /**
     * Background of the controls bar, taken from applyColors when that colour is not white.
     */
    private int controlsColor;
    /**
     * Last text put in the track title, kept even when the view is missing so it can be saved and
     * compared with the "no track" placeholder.
     */
    private String statusText;

    /**
     * These views are looked up lazily; onStop drops seekBar and trackTitleView so they are found
     * again after the layout is reattached.
     */
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * serviceBound tracks an established AudioService connection; bindRequested stops onStart from
     * binding twice while a connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioService audioService;

    /**
     * Feature switches for the context-menu and share actions; all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareAsAction = true;

    private boolean blinkVisible = false;
    /**
     * Each tick flips the elapsed-time view between visible and invisible, so the time flashes
     * while playback is paused; stopBlinking stops it and leaves the view visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The view only exists once setCurrentTime has looked it up.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE :
                                              View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Bound cache service, set only between onServiceConnected and onStop; cache actions fall back
     * to starting the service with an intent when it is null.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private CacheSnapshot cacheListener;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Created with the activity on the main thread; used to post UI work such as closing dialogs
     * and showing toasts.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none, and it is
     * reset to -1 once used.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService; on connect it syncs playlists between activity and service,
     * resumes blinking if paused, and performs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder holds only a weak reference, so get() can return null; the checks below
            // guard against that.
            audioService =
                (AudioService) ((WeakBinder) service).reference.get();
            serviceBound = true;

            updateControls();
            // A paused service playing this playlist should show the flashing time straight away.
            if (audioService != null && isPlaylistPlaying()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // If the service holds no playlist or an empty one, it takes this activity's playlist;
            // if it holds the same playlist, the activity adopts the service's instance so both
            // share one current index and state, and the adapter is pointed at it.
            if (playlist != null && audioService != null) {
                Playlist playingPlaylist = audioService.getPlaylist();
                if (playingPlaylist == null || playingPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType  = 0;
                    audioService.setAutoPlay(false);
                }
                else if (playlist.isSamePlaylist(playingPlaylist)) {
                    playlist = playingPlaylist;
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter2 adapter =
                        (PlaylistAdapter2) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playingPlaylist);
                    }
                }

                // A track index from the launching intent takes priority over the generic pending
                // auto-play of track 0; both are consumed once.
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

            // Icons are refreshed last because the modes may now be read from the service's
            // playlist.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy clears
            // it.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; on connect it prepares the service's cache file and starts
     * a PlaylistCacheTask to reconcile cache records with the playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService =
                (AudioCacheService) ((WeakBinder) service).reference.get();
            cacheBound = true;
            // mergeAndDelete is given the shared "audio_cache.dat" name before the service is
            // pointed at this activity's own "Audio409700_cache.dat".
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile("Audio409700_cache.dat");
            // The task reads playlist and audioCacheService from this activity, so it does nothing
            // if the playlist has not arrived yet.
            cacheTask = new PlaylistCacheTask();
            cacheTask.activity = Audio409700.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * Updates seek bar and elapsed time once, then reposts itself every 1000 ms for as long as the
     * service reports it is playing; once playback stops the chain ends until updateControls
     * schedules it again.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null && seekBar != null) {
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(FormatUtils.formatMilliseconds(pos));
                }
                else {
                    // Position -1 means the service has none; ProgressBar clamps the value to 0,
                    // and the time shows "0:00".
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    // MivorioActivity overrides and interface implementations
    @Override
    protected void applyColors(int bgColor, int txtColor) {
        // A white background leaves the controls bar as it is; any other colour is stored and
        // painted onto the music_controls layout.
        if (bgColor != Color.WHITE) {
            controlsColor = bgColor;
            LinearLayout layout =
                (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(controlsColor);
            }
        }
        // txtColor of Color.WHITE makes applyThemeColors fall back to the toolbar theme colour.
        applyThemeColors(txtColor);
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int id) {
        // The menu id is the list index, and every action below is added with that index as its
        // item id so onContextItemSelected can find the track again.
        if (playlist == null || !playlist.isValidIndex(id)) {
            return;
        }

        AudioItem item = playlist.getItem(id);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // Group 6 opens the track-info progress dialog; it is only offered when the row has an
            // item.
            menu.add(6, id, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtones need telephony; hasPhone also treats a missing TelephonyManager as a phone.
        if (ringtoneEnabled && hasPhone()) {
            menu.add(1, id, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(2, id, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(3, id, 0, R.string.audio_context_menu_alarm_sound);
        }

        // Cache actions (groups 11, 12, 13 and 19 of onContextItemSelected) for remote, non-live
        // tracks.
        if (item != null && item.isRemote() && !item.type.isLiveStream()) {
            AudioCacheService.addCacheActions(menu, id, item, audioCacheService, 11, 12, 13, 19);
        }

        if (shareEnabled) {
            menu.add(4, id, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return
            getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
	protected String getActivityType() {
		return "Audio";
	}

    @Override
    public void onItemClick(int index) {
        // A negative index, such as a row with no position, plays nothing.
        if (index < 0) {
            return;
        }
        playTrack(index);
        String events = eventName();
        String label = getString(R.string.Audio409700_activity_title);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Audio409700_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads follow the shared helper's answer for the key "none".
        return licenseChecker.isEnabled(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this,
                   (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    // Activity overrides
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 returns from the system write-settings screen opened by
        // ensureSettingsPermission; if the permission is now granted the remembered sound action
        // moves on to the storage-permission step, otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
                    ensureStoragePermission(pendingPermissionGroup, pendingPermissionItem);
                }
            }
            else {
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

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        // Play hands this playlist to the service and starts it with its current index, or 0 when
        // there is no playlist, so pressing play also switches the service to this list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 0;
                Intent intent = new Intent(audioService.getPlayAction(),
                                           null,
                                           this,
                                           audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                        0);
                startService(intent);

                String events = eventName();
                String label = getString(R.string.Audio409700_activity_title);
            }
        }
		else if (id == R.id.pause) {
            // Pause and stop go to the service as intents; with no bound service the buttons do
            // nothing.
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // When the service holds this playlist it moves to the previous track itself;
            // otherwise only the local cursor moves and the list is redrawn to show the new
            // selection.
            if (isPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter =
                    recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
            }
        }
        else if (id == R.id.next) {
            // Same split as previous: the service advances when it holds this playlist, otherwise
            // the local playlist advances with reason MANUAL.
            if (isPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(),
                                        null,
                                        this,
                                        audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter =
                    recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE; any other mode counts
            // as shuffled and turns shuffle off.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE,
                               getString(R.string.audio_shuffle_is_on));
            }
            else {
               setShuffleMode(ShuffleMode.SEQUENTIAL,
                              getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
            // step.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                                  getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                                  getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                                  getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the list index and the group id picks the action, matching the
        // groups used in onCreateItemContextMenu and AudioCacheService.addCacheActions.
        int id = item.getItemId();
        // Items without an id belong to menus this activity did not build, so the superclass
        // handles them.
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();
        switch (group) {
            case 1 :
                // Set ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, id);
                    }
                    else {
                        ensureSettingsPermission(1, id);
                    }
                }
                break;

            case 2 :
                // Set notification sound
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, id);
                    }
                    else {
                        ensureSettingsPermission(2, id);
                    }
                }
                break;

            case 3 :
                // Set alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, id);
                    }
                    else {
                        ensureSettingsPermission(3, id);
                    }
                }
                break;

            case 4 :
                // Share
                if (shareEnabled) {
                    // Share builds a text/plain send intent from the selected row; the intent is
                    // only started when an item was found.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            String describe = describeItem(audioItem);
                            // An empty description falls back to the activity title, with
                            // selectedIndex passed through unchanged.
                            if (describe.length() == 0) {
                                describe =
                                    getString(R.string.listening_to,
                                              ActivityUtils.getActivityTitle(this,
                                                                        selectedIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, describe);
                        }
                        else {
                            Toast.makeText(this,
                                           R.string.error_could_not_get_selected_item,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6 :
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3) because onPrepareDialog reads
                        // pendingItem to choose how to fetch the info.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11 :
                // Play and cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Play-and-cache builds a PendingIntent that starts AudioService playing
                        // this index once the download completes; it carries the playlist id, the
                        // manager's action prefix, the title and a second PendingIntent that
                        // reloads the playlist from Audio409700_playlist.json.
                        int serviceRequestCode = RequestCodes.next();

                        Playlist pendingPlaylist = playlist;
                        String pendingTitle = audioItem.title;

                        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", id);
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                                0);
                        if (pendingPlaylist != null) {
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID",
                                    pendingPlaylist.id);
                        }
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio409700_PlaylistManager.getActionPrefix());

                        if (pendingTitle != null && !pendingTitle.isEmpty()) {
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", pendingTitle);
                        }

                        Intent loadIntent =
                            Audio409700_PlaylistManager.createLoadIntent(this, "Audio409700_playlist.json");
                        serviceIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingIntent =
                            PendingIntent.getService(this, serviceRequestCode, serviceIntent, 0);
                        // With a bound cache service the download is asked for directly; otherwise
                        // the cache service is started with a DOWNLOAD intent holding the same
                        // URI, autoplay flag and PendingIntent.
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true,
                                                    pendingIntent);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(intent);
                            }

                            String events = eventName();
                            String label = getString(R.string.Audio409700_activity_title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12 :
                // Cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    // Plain caching only applies to remote, non-live tracks, and the download is
                    // requested without autoplay.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13 :
                // Cancelling needs the bound cache service; without it the item is left untouched.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Groups 14 and 15 both play the selected row.
            case 14 :
                // Play
                playTrack(id);
                eventName();
                getString(R.string.Audio409700_activity_title);
                break;

            case 15 :
                playTrack(id);
                eventName();
                getString(R.string.Audio409700_activity_title);
                break;

            case 16 :
                // Pause
                if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
                break;

            case 17 :
                // Stop
                if (audioService != null && playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
                break;

            // Rewind: if the selected row is playing it seeks the service to 0 and resets its
            // cached resume position; otherwise only the cached position is reset, which needs the
            // cache service, and the list is redrawn when anything changed.
            case 18 :
                boolean selectedIsPlaying = false;
                boolean needRefresh = false;
                if (audioService != null && playlist != null) {
                    Playlist testPlaylist = audioService.getPlaylist();
                    selectedIsPlaying = playlist.isSamePlaylist(testPlaylist) &&
                                        playlist.isCurrentIndex(id);
                    if (selectedIsPlaying) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(id), 0);
                        }
                        needRefresh = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(id), 0);
                        needRefresh = true;
                    }

                    if (needRefresh) {
                        RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19 :
                // Delete the cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null) {
                        // Deleting the cached file goes to the bound service directly or to a
                        // started service with a DELETE intent.
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default :
                return super.onContextItemSelected(item);
        }

        // Every recognised group consumes the click, even when its action was skipped for lack of
        // a playlist or service.
        return true;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409700_activity_title);

        // The controls bar is a ViewStub inflated with the music_controls layout; View.NO_ID
        // leaves the inflated root with the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are only looked up if not already cached, and each missing one is skipped.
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

        ImageButton button;
        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // haveRetained marks a track-info fetch that was in progress when state was saved;
        // together with showingTrackInfo it picks the playlist file's maximum age below.
        boolean haveRetained = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The keys read here must match those written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                haveRetained = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Restoring the saved title also refills statusText through setTrackTitle.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets RecyclerView skip relayout of itself when the adapter contents change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        // The auto-play extra is only read on first creation, so recreating the activity does not
        // start the track again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle the playlist is either loaded from its saved file (expandable
        // lists) or built here from the four resource arrays and shown at once; when the manager
        // is busy the playlist arrives later through PlaylistManagerReceiver.
        if (!Audio409700_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                                R.array.Audio409700_track_types,
                                                                R.array.Audio409700_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh start allows a saved file up to 86400000 ms (24 hours) old; with a
                // track-info dialog open or pending the value is 0.
                long ms = !showingTrackInfo && !haveRetained ? 86400000 : 0;
                loadPlaylistFile(ms);
            }
            else {
                Playlist.PlaylistExpander expander =
                    new Playlist.PlaylistExpander(this);
                // The same id string is used by expandPlaylist, so both paths produce the same
                // playlist identity.
                expander.id = "Audio409700/playlist_87";
                Playlist.PlaylistExpander tracks =
                    expander.addTracks(this,
                                 R.array.Audio409700_track_files,
                                 R.array.Audio409700_track_titles,
                                 R.array.Audio409700_track_descriptions,
                                 R.array.Audio409700_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.activityClassName = getClass().getName();
                Playlist pl = tracks.build();
                playlist = pl;
                refreshPlaylist();
            }
        }
        else {
            // Only a first creation recomputes expandability while the manager is busy; a restored
            // instance keeps the saved flags, and progress is shown only while expansion is
            // running.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                                  R.array.Audio409700_track_types,
                                  R.array.Audio409700_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio409700_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this,
                   (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // Color.WHITE tells applyThemeColors to take its colours from the toolbar theme.
        applyThemeColors(Color.WHITE);
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
            // Dialog 2 shows the track details inflated into trackInfoView; onPrepareDialog fills
            // it each time it is shown.
            case 2 :
                trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                                    .setCancelable(true)
                                    .setView(trackInfoView)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int id) {
                                            // Both the OK button and cancelling clear
                                            // showingTrackInfo, so a recreated activity does not
                                            // reopen the dialog.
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

		    case 3 :
				// Dialog 3 is an indeterminate progress dialog shown while track info is fetched.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener( new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling stops the fetch and discards the dialog with removeDialog so
						// it is rebuilt next time; with no running task the cancel changes nothing
						// here.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				} );
				break;

		    default :
		    	dialog = super.onCreateDialog(id);
		    	break;
		}

		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      // With shareAsAction the share item is forced into the action bar with the share icon;
      // otherwise it is removed.
      if (shareAsAction) {
          // Display the share menu as an action
          MenuItem item = menu.findItem(R.id.share);
          if (item != null) {
              item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
              item = menu.findItem(R.id.share);
              if (item != null) {
                  item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                  item.setIcon(R.drawable.ic_share_black_24dp);
              }
          }
      }
      else {
          menu.removeItem(R.id.share);
      }

      // The refresh item is kept only for expandable playlists; if progress was requested before
      // the menu existed it starts now that the item can be expanded.
      if (needRefreshAction) {
          refreshMenuItem = menu.findItem(R.id.refresh);
          if (startProgressWhenReady) {
              startProgress();
          }
      }
      else {
          refreshMenuItem = null;
          menu.removeItem(R.id.refresh);
      }

      return super.createOptionsMenu(inflater, menu);
    }

    @Override
	public void onDestroy() {
		// The info fetch is cancelled and the service reference dropped, so callbacks after
		// destruction find nothing to update.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		super.onDestroy();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Go to current track only shows a toast here.
            case R.id.goto_current_track :
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh :
                // The scroll position is saved before expanding so refreshPlaylist can restore it
                // when the expanded list arrives.
                saveListPosition();
                expandPlaylist();

                String events = eventName();
                String label = getString(R.string.Audio409700_activity_title);
                handled = true;
                break;

            // The shuffle items leave handled false, so the superclass also sees them after the
            // mode is set.
            case R.id.shuffle_mode_on :
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off :
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off :
                // The repeat items only count as handled when a playlist exists; otherwise the
                // superclass gets them.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop :
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.share :
                String describe = "";
                // With a prepared service the text comes from its now-playing text, skipping the
                // "no track" placeholder, plus the item's URI when shouldShareUrl allows it;
                // otherwise the local current item is described, and if both give nothing the
                // activity title is used.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                        !title.equals(getString(R.string.no_track))) {
                        describe = getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.shouldShareUrl()) {
                        if (describe.length() > 0) {
                            describe += " ";
                        }
                        describe += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    describe = describeItem(audioItem);
                }

                if (describe.length() == 0) {
                    describe = getString(R.string.listening_to,
                                         ActivityUtils.getActivityTitle(this,
                                                                   selectedIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, describe);
                startActivity(intent);
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

		// Saving the list position here covers every way of leaving the screen.
		saveListPosition();
		retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView titleView;
		View rowHeading, rowLine;
		TextView rowText;
		
        // Each optional row (artist, album, year, stream status, description) is shown with its
        // heading and divider only when its text is non-empty, and hidden entirely otherwise.
        if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows the "track has no title" string instead.
					titleView.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ?
						trackInfoTitle : getString(R.string.track_has_no_title) );
				}
				
				rowHeading = trackInfoView.findViewById(R.id.artist_heading);
				rowLine = trackInfoView.findViewById(R.id.artist_line);
				rowText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.VISIBLE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.VISIBLE );
					}
					if (rowText != null) {
						rowText.setText(trackInfoArtist);
						rowText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.GONE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.GONE );
					}
					if (rowText != null) {
						rowText.setVisibility(View.GONE);
					}
				}
				
				rowHeading = trackInfoView.findViewById(R.id.album_heading);
				rowLine = trackInfoView.findViewById(R.id.album_line);
				rowText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.VISIBLE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.VISIBLE );
					}
					if (rowText != null) {
						rowText.setText(trackInfoAlbum);
						rowText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.GONE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.GONE );
					}
					if (rowText != null) {
						rowText.setVisibility(View.GONE);
					}
				}
				
				rowHeading = trackInfoView.findViewById(R.id.year_heading);
				rowLine = trackInfoView.findViewById(R.id.year_line);
				rowText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.VISIBLE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.VISIBLE );
					}
					if (rowText != null) {
						rowText.setText(trackInfoYear);
						rowText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.GONE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.GONE );
					}
					if (rowText != null) {
						rowText.setVisibility(View.GONE);
					}
				}
				
				rowHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				rowLine = trackInfoView.findViewById(R.id.shoutcast_line);
				rowText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.VISIBLE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.VISIBLE );
					}
					if (rowText != null) {
						rowText.setText(trackInfoShoutcast);
						rowText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.GONE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.GONE );
					}
					if (rowText != null) {
						rowText.setVisibility(View.GONE);
					}
				}
				
				rowHeading = trackInfoView.findViewById(R.id.description_heading);
				rowLine = trackInfoView.findViewById(R.id.description_line);
				rowText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.VISIBLE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.VISIBLE );
					}
					if (rowText != null) {
						rowText.setText(trackInfoDescription);
						rowText.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the dialog has laid out the
						// description; trackInfoScrollY is 0 for newly fetched info and the saved
						// value after recreation.
						final ScrollView scrollView =
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run()
								{
									scrollView.scrollTo( 0, trackInfoScrollY );
								}
							});
						}
					}
				}
				else {
					if (rowHeading != null) {
						rowHeading.setVisibility( View.GONE );
					}
					if (rowLine != null) {
						rowLine.setVisibility( View.GONE );
					}
					if (rowText != null) {
						rowText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
            // The fetch depends on the item type: live streams download their status page unless
            // that URI failed last time, assets go through AssetInfoTask on the asset's file
            // descriptor, and anything else through MetadataLoadTask; every route ends in
            // showTrackInfo.
            final AudioItem item = pendingItem;
			if (item != null) {
				if (item.type.isLiveStream()) {
					if (differsFromLastBad( item.uri )) {
						pendingItem = item;

						Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
							@Override
							public void onDownloadComplete( DownloadResult info )
							{
								showTrackInfo( item, info );
							}

							// A stream whose status page can't be had is not fetched again;
							// onDownloadComplete follows with the empty result.
							@Override
							public void onDownloadError( String streamUri, int code )
							{
								// Remembering the URI makes differsFromLastBad false for it, so
								// the next request for this stream skips the download.
								lastBadHtml = item.uri;
							}

						};
						Downloader task = new Downloader(listener);
						infoTask = task;
						task.execute(item.uri);
					}
					else {
						// A stream that failed before is shown at once with an empty result.
						showTrackInfo( item, DownloadResult.empty() );
					}
				}
				else {
					pendingItem = item;
					MetadataListener
                        listener = new MetadataListener() {
                            // This screen shows no tags: showTrackInfo blanks artist, album and
                            // year.
                            @Override
                            public void onMetadataLoaded(TrackInfo info) {
                                showTrackInfo(item, DownloadResult.empty());
                            }
                        };

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						infoTask = task;
                        try {
                            String assetName = item.uri;
                            String folderName = playlist != null ? playlist.folder : null;
                            // Assets sit under the playlist's folder when it has one; for example
                            // folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
                            if (folderName != null && !"".equals(folderName)) {
                                assetName = folderName + "/" +  assetName;
                            }
							AssetFileDescriptor fd = getAssets().openFd(assetName);
                            task.execute(fd);
						} catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared and a
							// toast naming the track is posted to the handler.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showToast( getString(R.string.Cant_load_download_track_info, item.title) );
									}
								});
							}
						}
					}
					else {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						task.execute(item.uri);
					}
				}
			}
			else if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
						showToast(getString(R.string.Cant_get_track_info));
					}
				});
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem item = menu.findItem(R.id.shuffle_mode);
      if (item != null) {
          SubMenu subMenu = item.getSubMenu();
          if (subMenu != null) {
              // Only the submenu item matching the current shuffle mode is checked.
              int id = getShuffleMode() == ShuffleMode.SEQUENTIAL ?
                              R.id.shuffle_mode_off :
                              R.id.shuffle_mode_on;
              item = subMenu.findItem(id);
              if (item != null) {
                 item.setChecked(true);
              }
          }
      }

      item = menu.findItem(R.id.repeat_mode);
      if (item != null) {
          SubMenu subMenu = item.getSubMenu();
          if (subMenu != null) {
              RepeatMode mode = getRepeatMode();
              // The repeat submenu checks the item for the current mode, starting from "off".
              int id = R.id.repeat_mode_off;
              switch (mode) {
                  case OFF:
                      id = R.id.repeat_mode_off;
                      break;

                  case ONE_TRACK:
                      id = R.id.repeat_mode_single;
                      break;

                  case ALL_TRACKS:
                      id = R.id.repeat_mode_all;
                      break;
              }
              item = subMenu.findItem(id);
              if (item != null) {
                  item.setChecked(true);
              }
          }
      }

      return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request codes are the context-menu groups 1 to 3, so each case maps to one
        // RingtoneManager type.
        switch (requestCode) {
            case RINGTONE_REQUEST_CODE:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissionGroup = -1;
                    // The pending item is read before the fields are cleared, so setAsSound gets
                    // the index remembered when the request began.
                    int item = pendingPermissionItem;
                    pendingPermissionItem = -1;
                    setAsSound(item, RingtoneManager.TYPE_RINGTONE);
                }
                else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;

            case NOTIFICATION_REQUEST_CODE:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissionGroup = -1;
                    int item = pendingPermissionItem;
                    pendingPermissionItem = -1;
                    setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
                }
                else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;

            case ALARM_REQUEST_CODE:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissionGroup = -1;
                    int item = pendingPermissionItem;
                    pendingPermissionItem = -1;
                    setAsSound(item, RingtoneManager.TYPE_ALARM);
                }
                else {
                    pendingPermissionGroup = -1;
                    pendingPermissionItem = -1;
                }
                break;

            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Every outcome ends with nothing pending, including request codes passed to the
        // superclass.
        pendingPermissionGroup = -1;
        pendingPermissionItem = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On restart an expandable list follows the manager's stored status: EXPANDED expands
        // again and SAVED reloads the file with a 24-hour maximum age.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Audio409700_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000);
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
        // Marks that a non-configuration instance is being retained; onPause clears the flag.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The pending item is only saved when a fetch is running, and onCreate uses its presence
        // to set haveRetained.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog only while it is showing; otherwise the
        // last stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

		// The player type is reread on every start so changes made on other screens apply.
		playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested prevents a second bind while the first connection is still pending; onStop
        // clears both flags after unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE",
                            0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            Intent cache = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cache);
            // onServiceConnected of cacheConnection then starts the cache scan.
            bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters them and
        // nulls the fields so the next onStart registers fresh ones.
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
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.mivorio.dev468896.app500418.Audio409700." +
                                                                  "PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409700." +
                                  "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409700." +
                                  "PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409700." +
                                  "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Audio409700." +
                                  "PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Controls are refreshed now, and again when the service connection arrives.
        updateControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio409700_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The cache task is cancelled before the cache service goes away, since it reads the
        // service from this activity.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            // The cache service is released before unbinding, and the reference is cleared so
            // cache actions use intents until the next bind.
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

        // These views are dropped so the next updateControls or setTrackTitle looks them up again.
        trackTitleView = null;
        seekBar = null;

        stopProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }


    // Private methods
    private void applyThemeColors(int color) {
        // Set default control color based on theme
        if (color == Color.WHITE) {
            // Color.WHITE here means "use the theme": the toolbar theme's text colour becomes
            // textColor, and without a toolbar theme attribute textColor keeps its previous value.
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                textColor = color;
            }
        }
        else {
            textColor = color;
        }

        // Try to get indicator colour based on toolbar theme
        indicatorColor = textColor;
        // The indicator colour defaults to the text colour and is replaced by the theme's
        // secondary colour when a toolbar theme exists; it marks shuffle and repeat as inactive.
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme),
                                                         textColor);
        }

        // Buttons, times and title take textColor, while the shuffle and repeat indicators take
        // indicatorColor.
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(textColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(textColor);
        }

        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before Android M there is no runtime WRITE_SETTINGS check, so settings count as
        // writable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    private static boolean isStorageMounted() {
        // Only the MEDIA_MOUNTED state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void setAsSound(int listIndex, int type) {
        // Checks run in this order: storage mounted, playlist present, valid index, not a live
        // stream, and a phone for ringtones; only then is SetRingtoneService started with the
        // item, the playlist folder and the RingtoneManager type.
        if (isStorageMounted()) {
            // Use the selected list item as the sound
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(listIndex)) {
                    item = playlist.getItem(listIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String sound = soundTypeName(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, sound),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                            .show();
                        return;
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text can still be saved and
     * compared.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void updateControls() {
        // The seek bar is looked up on every call, which also restores it after onStop cleared it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Without a service holding this playlist the bar shows the idle state: disabled, zero
            // times, the "no track" title, no blinking and a redrawn list.
            if (audioService == null || !isPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPause(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter =
                    recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            seekBar.setEnabled(true);
            // Only a prepared service has a duration; the title is taken from the service only
            // when none has been shown yet or the placeholder is showing, and -1 for position or
            // duration shows "0:00".
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null || statusText == null ||
                    statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(FormatUtils.formatMilliseconds(duration));
                }
                else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // Starts the once-per-second updater; it keeps running only while the service
                    // reports playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, and only while the service holds this playlist; the
                    // time label follows the drag either way.
                    if (fromUser && audioService != null) {
                        if (isPlaylistPlaying()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    }
                }


                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Nothing to do here
                }


                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Nothing to do here
                }
            });

            updatePlayPause(audioService.isPlaying() ? true : false);
        }
    }

  private boolean hasPhone() {
      TelephonyManager manager =
          (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having a phone, so only a reported PHONE_TYPE_NONE
      // blocks ringtone actions.
      return manager == null ||
             (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

    private void expandPlaylist() {
        // The expander is built without adding tracks here and is handed to the manager as its
        // current playlist; the resource array ids and file name go in the intent, with
        // SAVE_AFTER_EXPANDING so the manager saves the result, which returns as
        // PLAYLIST_EXPANDED.
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio409700_PlaylistManager.class);
        Playlist.PlaylistExpander expander =
            new Playlist.PlaylistExpander(this);
        expander.id = "Audio409700/playlist_87";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Playlist pl = expander.build();
        Audio409700_PlaylistManager.setCurrentPlaylist(pl);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Audio409700_track_files);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Audio409700_track_titles);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Audio409700_track_descriptions);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Audio409700_track_types);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                        "Audio409700_playlist.json");
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startProgress();
    }

    private void refreshPlaylist() {
        if (recyclerView == null) {
            return;
        }

        // The adapter is created on the first call and afterwards only given the new playlist,
        // which keeps the RecyclerView's adapter instance stable.
        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter2 adapter =
                new PlaylistAdapter2(this,
                        this,
                        this,
                        playlist,
                        R.layout.audio_list_row_audio409700);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter2 adapter =
                (PlaylistAdapter2) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // Auto-play only starts when the service is stopped, or paused on a different playlist;
        // for example a service paused on this same playlist leaves the requested track unplayed,
        // though the request is still consumed.
        if (playlist != null && audioService != null) {
            boolean playPending = false;
            if (autoPlayTrack >= 0) {
                Playlist pl = audioService.getPlaylist();
                boolean newPL = playlist.isSamePlaylist(pl);
                if (audioService.isStopped() ||
                    (audioService.isPaused() && !newPL)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayPending) {
                Playlist pl = audioService.getPlaylist();
                boolean newPL = playlist.isSamePlaylist(pl);
                playPending = audioService.isStopped() ||
                                  (audioService.isPaused() && !newPL);
            }

            if (playPending) {
                autoPlayPending = false;
                playTrack(0);
            }
            else {
                autoPlayPending = false;
            }
        }
    }

    private void restoreListPosition() {
        // getPreferences uses this activity's own file, separate from the named file used for
        // shuffle and repeat, and defaults to the top row.
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            int listIndex = pref.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored; -1, meaning no row is fully visible, is
            // stored as 0. The playlist state and current index are saved next to it.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.action.LOAD",
                null,
                this,
                Audio409700_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                        "Audio409700_playlist.json");
        // The manager decides from this age whether the saved file can be used;
        // PLAYLIST_NOT_LOADED leads to expandPlaylist.
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.action.SAVE",
                null,
                this,
                Audio409700_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME",
                        "Audio409700_playlist.json");
        // The manager reads the playlist to save from its static current playlist, so it must be
        // set before the service starts.
        Audio409700_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the given playlist to the service, keeping the service's current track selected
    private void updateServicePlaylist(Playlist pl) {
        // If the service holds no playlist it simply takes pl; otherwise the current track is
        // carried over before handing over.
        if (audioService != null && pl != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // Both call sites have already assigned pl to the playlist field, so this compares
                // the service's list against the new one; a different playlist altogether leaves
                // the service untouched.
                if (!current.matches((Object) playlist)) {
                    if (!current.isSamePlaylist(pl)) {
                        return;
                    }
                    // The service's index is kept when the new list has the same item there;
                    // otherwise the item is searched for, then its URI. For example the current
                    // track at index 3 moved to index 5 gives indexOf 5, and setCurrentIndex(5)
                    // follows.
                    int index = current.getCurrentIndex();
                    if (index == -1 ||
                        !AudioItem.areSame(pl.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = pl.indexOf(currentItem);
                            if (index == -1) {
                                index = pl.indexOfUri(currentItem.uri);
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
                // The new list takes the service's playback state so the rows show the right
                // status.
                pl.state = audioService.getState();
            }
            audioService.setPlaylist(pl);
            audioService.playerType = 0;
        }
    }

    private void playTrack(int id) {
        if (playlist != null) {
            // The local cursor moves first, so the list shows the selection even when the service
            // is not bound.
            playlist.setCurrentIndex(id);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            // The item comes through the adapter, so nothing plays before refreshPlaylist has
            // created it.
            item = ((PlaylistAdapter2) adapter).getItem(id);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                                       null,
                                       this,
                                       audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", id);
            startService(intent);
            // Dropping the cached title view makes the next update look it up again.
            trackTitleView = null;

            // An unbound service is bound with the play intent and updates the controls on
            // connect; a bound one updates them now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateControls();
            }
        }
    }

    private void startProgress() {
        // If the refresh item exists its action view is expanded now; if not, the request is
        // remembered for onCreateOptionsMenu.
        boolean needProgress = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            needProgress = false;
        }
        startProgressWhenReady = needProgress;
    }

    private void stopProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void stopBlinking() {
        // Stopping only happens once the time view exists; the view is left visible whatever phase
        // the blink was in.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private String soundTypeName(int type) {
        int resId;
        switch (type) {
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
                // Only the three RingtoneManager types used by setAsSound are accepted; any other
                // value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    private boolean differsFromLastBad( String url )
    {
        // A null URI counts as not differing, so it is never fetched; with lastBadHtml null any
        // non-null URI differs.
        return url != null && !url.equals( lastBadHtml );
    }

	private String describeItem( AudioItem item )
	{
		// Builds "Title (Artist, Album, Year)" skipping missing parts: an empty artist with album
		// "A" and year "1999" gives "Title (A, 1999)", and only a year gives "Title (1999)". The
		// URI is appended when shouldShareUrl allows, and an item without a title uses its URI
		// alone.
		String title = "";
		if (item != null) {
			title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveYear) {
							title += ", " + year;
						}
					}
					else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", " + year;
						}
					}
					else {
						title += year;
					}
					
					title += ")";
				}
	
				if (item.shouldShareUrl()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
			}
			else {
				title = "";
				if (item.uri != null && item.uri.length() > 0) {
					title = item.uri;
				}
			}
		}
		// The result is always wrapped in the listening_to string, even when the title stayed
		// empty.
		return getString(R.string.listening_to, title);
	}
	
	private void showTrackInfo( final AudioItem item, final DownloadResult info )
	{
		// The task and item are cleared at once on the calling thread, then the dialog work is
		// posted to the main-thread handler.
		infoTask = null;
		pendingItem = null;
		if ( handler != null ) {
			handler.post( new Runnable() {
				public void run()
				{
					removeDialog( 3 );
					// A null result or the DownloadResult.empty() instance, compared by reference,
					// shows only the item title and a blank stream-status row.
					if ( info == null || info == DownloadResult.empty() ) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					else {
						String newLine = System.getProperty( "line.separator" );
						
						// A non-empty song title is added below the item title after two line
						// breaks.
						trackInfoTitle = info.getSongTitle().length() > 0 ?
							item.title + newLine + newLine + info.getSongTitle() : item.title;

						// The stream-status row lists online state, current and unique listeners,
						// peak and maximum listeners and bitrate, one per line.
						trackInfoShoutcast = getString(info.online != 0 ?
							R.string.metadata_status_online : R.string.metadata_status_offline ) + newLine +
							getString( R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners ) +
							newLine + getString( R.string.metadata_peak_listeners, info.peakListeners ) + newLine +
							getString( R.string.metadata_max_listeners, info.maxListeners ) + newLine +
							getString( R.string.metadata_bitrate, info.bitrate );
					}

					// Artist, album and year are always blanked; the description comes from the
					// item and the scroll starts at the top.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastBad(item.uri);
				}
			});
		}
	}

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button =
            (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            // SEQUENTIAL shows the shuffle icon in the inactive colour; SHUFFLE only switches the
            // tint to textColor and keeps the drawable.
            switch (mode) {
                case SEQUENTIAL :
                    button.setImageDrawable(getResources()
                                                .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(indicatorColor,
                                          PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE :
                    button.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    button.setImageDrawable(getResources()
                                                .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(indicatorColor,
                                          PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private Playlist.ShuffleMode getStoredShuffleMode() {
        SharedPreferences pref = preferences();
        // A missing key defaults to SEQUENTIAL; valueOf throws for a stored name that is not a
        // ShuffleMode.
        Playlist.ShuffleMode mode =
            pref != null ?
                Playlist.ShuffleMode.valueOf(pref.getString("PLAYLIST_MODE",
                                      Playlist.ShuffleMode.SEQUENTIAL.name())) :
                null;
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getStoredShuffleMode();
        // The fallbacks to the playlist, then the service, then SEQUENTIAL only apply when no
        // preferences are available.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            // The local playlist takes the mode and is reshuffled whenever SHUFFLE is chosen.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist pl = audioService != null ?
                                 audioService.getPlaylist() :
                                 null;
        if (pl != null) {
            pl.shuffleMode = mode;
            // The service's playlist is shuffled only when its order differs from the local one,
            // so a shared or already matching playlist is not shuffled twice.
            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                (playlist == null || !pl.hasSameOrder(playlist))) {
                pl.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences pref = preferences();
        if (pref != null) {
            SharedPreferences.Editor editor =
                              pref.edit();
            if (editor != null) {
                // The mode is stored under PLAYLIST_MODE in the named preferences file, which
                // getStoredShuffleMode reads back.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            // ONE_TRACK shows the repeat-one icon and ALL_TRACKS the repeat icon, both in
            // textColor as active; OFF uses the repeat icon in the inactive indicator colour.
            switch (mode) {
                case OFF :
                    view.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(indicatorColor,
                                             PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK :
                    view.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS :
                    view.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this,
                                             R.attr.colorPrimary));
                    view.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    view.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private SharedPreferences preferences() {
        // Named file holding PLAYLIST_MODE and REPEAT_MODE, separate from the per-activity file
        // used for the list position.
        return getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private RepeatMode getStoredRepeatMode() {
        SharedPreferences pref = preferences();
        Playlist.RepeatMode mode =
            pref != null ?
                RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name())) :
                null;
        return mode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getStoredRepeatMode();
        // As with shuffle, the playlist, service and OFF fallbacks only apply when no preferences
        // are available.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        // The mode goes to both the service and the local playlist, then is stored under
        // REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences pref = preferences();
        if (pref != null) {
            SharedPreferences.Editor editor =
                pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            // One Toast is reused, so rapid mode changes replace its text instead of queueing
            // separate toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private void ensureStoragePermission(int requestCode, int item) {
        // The pending group and item are stored first because the result arrives later in
        // onRequestPermissionsResult.
        pendingPermissionGroup = requestCode;
        pendingPermissionItem = item;
        if (ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                 this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When a rationale is due the user confirms first; OK requests the permission with
                // the stored group as request code, and Cancel or dismissing clears the pending
                // action.
                showConfirm(getString(R.string.file_save_permission_request),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case Dialog.BUTTON_NEGATIVE :
                                            pendingPermissionGroup = -1;
                                            pendingPermissionItem = -1;
                                            break;

                                        case Dialog.BUTTON_POSITIVE :
                                            ActivityCompat.requestPermissions(
                                                    Audio409700.this,
                                                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    pendingPermissionGroup);
                                            break;

                                        default:
                                            pendingPermissionGroup = -1;
                                            pendingPermissionItem = -1;
                                            break;
                                    }
                                }
                            },
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    pendingPermissionGroup = -1;
                                    pendingPermissionItem = -1;
                                }
                            });
            }
            else {
                ActivityCompat.requestPermissions(this,
                     new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                     requestCode);
            }
        }
        else {
            // With the permission already granted the sound is set at once and nothing is left
            // pending.
            switch (requestCode) {
                case RINGTONE_REQUEST_CODE :
                    setAsSound(item, RingtoneManager.TYPE_RINGTONE);
                    break;

                case NOTIFICATION_REQUEST_CODE :
                    setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case ALARM_REQUEST_CODE :
                    setAsSound(item, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingPermissionGroup = -1;
            pendingPermissionItem = -1;
        }
  }

  private void ensureSettingsPermission(int requestCode, int item) {
       pendingPermissionGroup = requestCode;
       pendingPermissionItem = item;
       // OK opens the system write-settings screen for this package with request code 50, which
       // onActivityResult handles; Cancel or dismissing clears the pending action.
       showConfirm(getString(R.string.write_settings_permission_request),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           switch (which) {
                               case Dialog.BUTTON_NEGATIVE :
                                   pendingPermissionGroup = -1;
                                   pendingPermissionItem = -1;
                                   break;

                               case Dialog.BUTTON_POSITIVE :
                                   Intent intent =
                                       new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                   intent.setData(Uri.parse(
                                           "package:com.mivorio.dev468896.app500418"));
                                   startActivityForResult(intent, 50);
                                   break;

                               default:
                                   pendingPermissionGroup = -1;
                                   pendingPermissionItem = -1;
                                   break;
                           }
                       }
                   },
                   new DialogInterface.OnCancelListener() {
                       public void onCancel(DialogInterface dialog) {
                           pendingPermissionGroup = -1;
                           pendingPermissionItem = -1;
                       }
                   });
    }

    private void showConfirm(String message,
                           DialogInterface.OnClickListener clickListener,
                           DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons; the which argument tells them apart.
        new AlertDialog.Builder(this)
                  .setMessage(message)
                  .setPositiveButton(android.R.string.ok, clickListener)
                  .setNegativeButton(android.R.string.cancel, clickListener)
                  .setOnCancelListener(cancelListener)
                  .create()
                  .show();
    }

    private void updatePlayPause(boolean isPlaying) {
        // The pause button only shows when the service is playing this playlist; otherwise play
        // shows, so the two buttons never both appear.
        isPlaying = isPlaying && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isPlaylistPlaying() {
        // True when the service holds this playlist, whatever its playback state.
        return audioService != null && playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private static String eventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Handles results from the playlist manager service: a loaded or expanded playlist replaces
     * the current one, a missing file triggers expansion, and an expansion error stops the
     * progress indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // compareClones is taken before the playlist is replaced: true when the service
                // has no playlist or the same one, so it is safe to hand it the new instance.
                boolean compareClones =
                    audioService != null
                    ? (audioService.getPlaylist() == null
                       || audioService.getPlaylist().isSamePlaylist(playlist))
                    : false;
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl =
                    Audio409700_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    // The new playlist keeps this screen's repeat and shuffle modes rather than
                    // those stored with it.
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshPlaylist();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is saved again; expanded ones are not, since the expand
                    // intent asked the manager to save after expanding.
                    savePlaylist();
                    if (compareClones) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    updateControls();
                    if (audioService != null && isPlaylistPlaying()) {
                        // A paused service restarts the flashing time for the new playlist
                        // instance.
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file means the list is expanded afresh, and PLAYLIST_EXPANDED
                // follows.
                expandPlaylist();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean compareClones =
                    audioService != null
                    ? (audioService.getPlaylist() == null
                       || audioService.getPlaylist().isSamePlaylist(playlist))
                    : false;
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist pl = Audio409700_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    refreshPlaylist();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (compareClones) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // Progress stops after an expansion even when the manager had no playlist to hand
                // over.
                stopProgress();
            }
            else if ("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist has been saved
            }
            else if ("com.mivorio.dev468896.app500418.Audio409700.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a status name the enum does not contain.
                    PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_EXPANDING:
                            stopProgress();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The outcome is not shown to the user
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts about other playlists are ignored, so another screen's playback does not
            // change these controls.
            if (!isPlaylistPlaying()) {
                // We're not playing this playlist, so don't do anything
                return;
            }

            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // A missing STATE extra makes valueOf fail, so the service is expected to always
                // send it.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPause(false);
                        stopBlinking();
                        // On stop a real title is blanked, while the "no track" placeholder is
                        // kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            statusText = "";
                            setTrackTitle(statusText);
                        }
                        break;

                    case Playing:
                        // Playing reruns updateControls so duration, title and the progress
                        // updater are refreshed.
                        updateControls();
                        updatePlayPause(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPause(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing shows the pause button and a zero position ahead of playback.
                        updatePlayPause(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                }

                // Every state change redraws the list so the rows' play status follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar is not looked up.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(FormatUtils.formatMilliseconds(position));
                }
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String npText = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder; text arriving while stopped and a real title
                // is shown is replaced by an empty string.
                if (npText == null || npText.length() == 0) {
                    npText = getString(R.string.no_track);
                }
                else {
                    if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        npText = "";
                    }
                }
                setTrackTitle(npText);
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes are followed by a state change
            }
            else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (message != null) {
                    // Errors replace the track title with the message.
                    setTrackTitle(message);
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
     * Background scan that reconciles the cache service's records for each playlist item with the
     * files on disk, resumes queued downloads when streaming is allowed, and marks the current
     * item's status; it returns whether the list needs redrawing.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Audio409700 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean needRefresh = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean haveStorage = StorageUtils.isStorageAvailable();
                boolean canCache = StorageUtils.isStreamAllowed();
                AudioCacheService service = activity.audioCacheService;
                int size = 0;
                final AudioService audioService = activity.audioService;
                if (audioService != null) {
                    // isCurrent is true when the service holds this playlist; otherwise a
                    // placeholder item from AudioItem.empty() is compared instead of the service's
                    // current item.
                    boolean isCurrent = activity.playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem =
                        isCurrent ? audioService.getCurrentItem() : AudioItem.empty();
                    size = activity.playlist.size();
                    // The loop checks isCancelled on every item so onStop's cancel ends the scan
                    // early.
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean itemIsCurrent = item.isSameAs(currentItem);
                            if (service.contains(uri)) {
                                CacheItem cacheItem = service.getCacheItem(uri);
                                // A record marked downloaded whose file is gone (or storage
                                // unavailable) loses its downloaded flag.
                                if (cacheItem.downloaded) {
                                    boolean isCached = haveStorage && service != null && cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 && (new File(service.getFilePath(cacheItem.fileName))).exists();
                                    if (!isCached) {
                                        service.setDownloaded(uri, false);
                                        needRefresh = true;
                                    }
                                }
                                else if (cacheItem.status == CacheStatus.DOWNLOADED) {
                                    boolean fileExists = haveStorage && service != null && cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 && (new File(service.getFilePath(cacheItem.fileName))).exists();
                                    if (fileExists) {
                                        service.setDownloaded(uri, true);
                                    }
                                    else {
                                        service.setStatus(uri, CacheStatus.NONE);
                                    }
                                    needRefresh = true;
                                }
                                CacheStatus status = cacheItem.status;
                                // Queued downloads resume only when streaming is allowed and the
                                // item is remote and not live.
                                if (canCache && status == CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        service.download(item.uri, false);
                                    }
                                }
                                else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) &&
                                           (!isCurrent || !itemIsCurrent)) {
                                    service.setStatus(uri, CacheStatus.STOPPED);
                                    needRefresh = true;
                                }
                            }

                            // The current item gets its live status: STREAMING or PLAYING while
                            // playing, PAUSED while paused.
                            if (isCurrent && itemIsCurrent) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        service.setStatus(uri, CacheStatus.STREAMING);
                                    }
                                    else {
                                        service.setStatus(uri, CacheStatus.PLAYING);
                                    }
                                    needRefresh = true;
                                }
                                else if (audioService.isPaused()) {
                                    service.setStatus(uri, CacheStatus.PAUSED);
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a service only the downloaded flags and statuses are reconciled with
                    // the files.
                    size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (service.contains(uri)) {
                                CacheItem cacheItem = service.getCacheItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean isCached = haveStorage && service != null && cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 && (new File(service.getFilePath(cacheItem.fileName))).exists();
                                    if (!isCached) {
                                        service.setDownloaded(uri, false);
                                        needRefresh = true;
                                    }
                                }
                                else if (cacheItem.status == CacheStatus.DOWNLOADED) {
                                    boolean fileExists = haveStorage && service != null && cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0 && (new File(service.getFilePath(cacheItem.fileName))).exists();
                                    if (fileExists) {
                                        service.setDownloaded(uri, true);
                                    }
                                    else {
                                        service.setStatus(uri, CacheStatus.NONE);
                                    }
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return needRefresh;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Boolean result is unboxed; the list is redrawn only if the scan changed
            // something and was not cancelled.
            boolean needRefresh = (boolean) ((Boolean) result);
            if (!isCancelled() && needRefresh && activity.recyclerView != null) {
                RecyclerView.Adapter adapter =
                    activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
