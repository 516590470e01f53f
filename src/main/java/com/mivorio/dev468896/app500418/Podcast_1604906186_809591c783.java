/*
 * Shows a podcast's episode list in a RecyclerView and keeps it in step with a bound playback
 * service and a bound audio cache service. The list is built straight from resource arrays, or,
 * when the resources mark it expandable, obtained from a playlist manager service that loads,
 * expands and saves it and reports back through local broadcasts. onStart binds both services and
 * registers four local receivers, and onStop saves, cancels the cache sync, unbinds and
 * unregisters, so service fields are only usable between those calls. Row taps, context-menu picks
 * and options items become intents or direct calls to the services. Ringtone actions pass through
 * write-settings and storage-permission checks, with the pending action and track index carried
 * across dialogs and system callbacks.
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
 * Serves as the click listener for the player buttons and as the adapter's item and context-menu
 * listener, so the adapter reports taps and long-presses here by row position.
 */
public class Podcast_1604906186_809591c783 extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter2.ContextMenuListener, PlaylistAdapter2.ItemClickListener {

    /**
     * Static, so every instance of this activity shares one ad helper; isAdEnabled asks it with
     * the key "none".
     */
    private static MivorioActivity.AdHelper appConfig = new MivorioActivity.AdHelper();
    private final static String activityName = "Podcast";

    /**
     * File the playlist manager loads from and saves to; it goes into the LOAD, SAVE and EXPAND
     * intents and into the load intent packed inside every play intent.
     */
    private final static String playlistFilename = "Podcast_1604906186_809591c783_playlist.json";
    /**
     * Resource array of track files; it is passed with the titles, descriptions and types arrays
     * below both to build the list directly and to ask the manager to expand it.
     */
    private final static int audioFilesResId = R.array.Podcast_1604906186_809591c783_track_files;
    /**
     * This activity's own cache file; the cache service is switched to it on every connect and
     * start, and a LOADED broadcast naming it starts a cache sync.
     */
    private final static String cacheFilename = "Podcast_1604906186_809591c783_cache.dat";

    private static int audioTitlesResId = R.array.Podcast_1604906186_809591c783_track_titles;
    private static int audioDescriptionsResId = R.array.Podcast_1604906186_809591c783_track_descriptions;
    private static int audioTypesResId = R.array.Podcast_1604906186_809591c783_track_types;
    /**
     * Stored as activityClassName on each playlist this activity builds or expands.
     */
    private static String audioItemClass = "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783_Episode";

    /**
     * Used as the playlist id both for the directly built list and for the shell handed to the
     * manager before expanding.
     */
    private static String playlistDataPath = "Podcast_1604906186_809591c783/podcast_playlist_125";

    /**
     * When false, the download and download-and-play entries are left out of the row context menu.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Set when a configuration-change instance is retained and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Filled by applyColors with any index other than -1.
     */
    private int restoredTrackIndex;

    /**
     * Last text passed to setTrackTitle, such as a playback error; saved in the bundle and shown
     * again in onCreate after recreation.
     */
    private String statusText;
    private View trackInfoView;
    /**
     * Task fetching data for the track info dialog; kept so cancelling the progress dialog or
     * destroying the activity can stop it, and cleared by loadTrackInfo.
     */
    TrackInfoTask pendingInfoTask;
    /**
     * URI of the last stream whose status fetch gave no result; shouldFetchMetadata refuses it so
     * the dialog does not retry a known failure, and it survives recreation under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a list that the playlist manager must expand; decides
     * whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Request to play the first track once both a playlist and the playback service are ready;
     * refreshList and onServiceConnected clear it after use.
     */
    private boolean autoPlayPending;
    /**
     * When false, onCreateOptionsMenu removes the refresh entry; it is set for expandable lists
     * and kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be showing; onPrepareDialog fills it only when set,
     * and both OK and cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being looked up; saved as a parcelable so onCreate can tell that a lookup
     * was under way when the activity was recreated.
     */
    AudioItem pendingAudioItem;
    /**
     * Passed to ActivityUtils.getActivityTitle when a share message would otherwise be empty.
     */
    int currentIndex = -1;
    /**
     * Scroll offset of the info dialog's text, read from the live dialog in onSaveInstanceState
     * and applied again in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo fields hold the dialog's text outside the views so a recreated activity can
     * rebuild the same dialog from the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Ringtone request waiting on a dialog or permission result: 1 ringtone, 2 notification sound,
     * 3 alarm, -1 none; it doubles as the permission request code.
     */
    private int pendingPermissionAction = -1;
    /**
     * Playlist row the pending ringtone request is for, or -1; cleared together with
     * pendingPermissionAction on every exit path.
     */
    private int pendingTrackIndex = -1;

    /**
     * Refresh menu entry whose action view shows progress; null before the menu exists or when the
     * entry was removed, in which case startRefreshProgress only sets startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Progress requested before the menu existed; onCreateOptionsMenu starts it once the refresh
     * item is found, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;

    /**
     * List shown in the RecyclerView; it can be replaced by the service's own instance when that
     * holds the same playlist, or by the manager's after a load or expand.
     */
    private Playlist playlist;
    private CacheSnapshot activeCacheSource;
    /**
     * Latest cache sync task; onStop cancels it so a sync does not run on after the services are
     * unbound.
     */
    private CacheSyncTask cacheSyncTask;

    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Read from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * One toast reused for repeat-mode messages, so quick repeated taps replace the text instead
     * of stacking toasts.
     */
    private Toast toast = null;

    private int savedFlagsA = -536870913;
    private int savedFlagsB = -536870913;

    /**
     * Service taken from the binder in playbackConnection; onDestroy nulls it, and most uses check
     * it for null first.
     */
    private AudioService audioService;
    private boolean serviceConnected = false;
    /**
     * Set when a bind has been asked for but not yet connected, so onStart does not bind twice;
     * onStop resets it after unbinding.
     */
    private boolean serviceBindRequested = false;

    /**
     * Cache service from cacheConnection; onStop nulls it after unbinding, so code paths fall back
     * to sending intents when it is absent.
     */
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    /**
     * Stops onStart from binding the cache service a second time while a bind is pending; reset in
     * onStop.
     */
    private boolean cacheServiceBindRequested;
    /**
     * These three flags gate context-menu groups 1, 2 and 3; when a flag is false the matching
     * pick does nothing.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    /**
     * Controls the share entry in the row context menu and the share handling in
     * onContextItemSelected.
     */
    private boolean shareEnabled = true;
    /**
     * When true the options-menu share entry is shown as an action with its own icon; otherwise it
     * is removed.
     */
    private boolean shareAsAction = true;

    private boolean blinkVisible = false;
    /**
     * Created with the activity object, so posted runnables run on the thread that constructed it;
     * used to show and remove dialogs from task callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display read in onCreate, or -1 when no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; consumed once by
     * refreshList or by the playback connection, whichever finds both playlist and service ready.
     */
    private int autoPlayTrack = -1;

    /**
     * Lowercases the activity name and appends "_event", giving "podcast_event".
     */
    private static String getEventPrefix() {

        return activityName.toLowerCase() + "_event";
    }

    /**
     * Fixed answer for this activity; these static methods return constants rather than reading
     * settings.
     */
    private static boolean hasPlayerControls() {

        return false;
    }

    private static boolean hasNowPlayingText() {

        return false;
    }

    /**
     * Returns true, so caching is always treated as enabled here.
     */
    private static boolean isCachingEnabled() {

        return true;
    }

    /**
     * OFF is applied to every list loaded or expanded through the manager.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {

        return Playlist.RepeatMode.OFF;
    }

    private static boolean isAutoPlayEnabled() {

        return false;
    }

    /**
     * Read from a shared string-array resource on each call.
     */
    @Override
    public final String[] getActivityClasses() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeActivity() {

        return false;
    }

    @Override
    protected final boolean isAdEnabled() {

        return appConfig.isEnabled(this, "none");
    }

    @Override
    protected final String getActivityType() {
        return activityName;
    }

    /**
     * Only the index is used, and only when it is not -1; count is ignored.
     */
    @Override
    protected final void applyColors(int index, int count) {

        if (index != -1)
            this.restoredTrackIndex = index;
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Podcast_1604906186_809591c783_activity_title);
    }

    @Override
    protected final void setContentLayout() {

        setContentView(R.layout.audio_main);
    }

    /**
     * After the base class loads its ads, a banner is placed in the contentAdLayout container.
     */
    @Override
    public final void loadAds() {

        super.loadAds();

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Records the request, then runs it at once if storage permission is already granted;
     * otherwise shows a rationale dialog or asks directly, using the action as request code so
     * onRequestPermissionsResult can finish it. Example: action 3 with permission granted calls
     * setRingtone(index, 4).
     */
    private void checkStoragePermission(int action, int trackIndex) {

        // Stored before any dialog appears, because the dialog listeners and the permission
        // callback read these fields rather than the arguments.
        pendingPermissionAction = action;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {

            // When the system says a rationale is due, the user confirms first and only the
            // positive button leads to the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // The request code is the stored action, 1 to 3, matching
                                        // the cases in onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Podcast_1604906186_809591c783.this,
                                                new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                                pendingPermissionAction);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // The negative button, and any other button value, drop
                                        // the pending request.
                                        pendingPermissionAction = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialog) {

                                // Back or an outside tap cancels the dialog without a button, so
                                // the pending request is dropped here too.
                                pendingPermissionAction = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }

            // No rationale needed: the system prompt is shown straight away with the action as
            // request code.
            ActivityCompat.requestPermissions(this,
                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, action);
            return;
        }

        // Permission held: actions 1, 2 and 3 map to RingtoneManager types 1, 2 and 4; any other
        // action does nothing.
        switch (action) {
        case 1:
            setRingtone(trackIndex, 1);
            break;
        case 2:
            setRingtone(trackIndex, 2);
            break;
        case 3:
            setRingtone(trackIndex, 4);
            break;
        default:
            break;
        }

        // Cleared after the work is started so a later result callback cannot repeat it.
        pendingPermissionAction = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the request and asks the user to open the system write-settings screen; its result
     * comes back in onActivityResult with code 50, which resumes through checkStoragePermission.
     */
    private void requestWriteSettings(int action, int trackIndex) {

        pendingPermissionAction = action;
        pendingTrackIndex = trackIndex;

            showConfirmDialog(getString(R.string.write_settings_permission_request),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // The package URI opens the write-settings page for this app
                                    // rather than the general list.
                                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                    intent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                    // Code 50 is the case onActivityResult checks to continue the
                                    // pending request.
                                    startActivityForResult(intent, 50);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingPermissionAction = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog) {

                            pendingPermissionAction = -1;
                            pendingTrackIndex = -1;
                        }
                    });
    }

    /**
     * Before API 23 the permission is granted at install, so only newer versions ask
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);

        return true;
    }

    /**
     * A null manager is counted as having telephony; otherwise PHONE_TYPE_NONE marks a device that
     * cannot take calls, which setRingtone treats as unable to use a ringtone.
     */
    private boolean hasTelephony() {

        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null)
            return true;

        return telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Code 50 returns from the write-settings screen: if writing is now allowed and a request is
     * pending, the storage check runs next; if still refused, the request is dropped. Every code
     * is also passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case 50:

            if (canWriteSettings()) {

                // Both fields must still be set, since a cancelled dialog may have cleared them in
                // the meantime.
                if (pendingPermissionAction != -1 && pendingTrackIndex != -1)
                    checkStoragePermission(pendingPermissionAction, pendingTrackIndex);
            } else {

                pendingPermissionAction = -1;
                pendingTrackIndex = -1;
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only or absent volume gives false.
     */
    private static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;

        return false;
    }

    /**
     * Handles playback broadcasts, but only while the service holds this activity's playlist, so
     * another list's updates never touch this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (!isPlayingThisPlaylist())
                return;

            // A state change redraws every row so their display follows the new playback state.
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {

                intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {

                // Without a seek bar, position updates are ignored.
                if (seekBar == null) {
                    hasPlayerControls();
                    return;
                }

                // Position arrives in milliseconds and is shown both on the bar and as formatted
                // text.
                int seekPos = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                seekBar.setProgress(seekPos);

                // The time view is looked up lazily and cached in the field for later updates.
                if (currentTimeView == null)
                    currentTimeView = (TextView)findViewById(R.id.time_current);

                if (currentTimeView != null)
                    currentTimeView.setText(FormatUtils.formatMilliseconds(seekPos));

            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                hasNowPlayingText();

            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {

                // An error message is shown in the title view and remembered in statusText, so it
                // is shown again after recreation.
                String errorMsg = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMsg != null)
                    setTrackTitle(errorMsg);
            }
        }

    }

    /**
     * Registered in onStart for the ringtone service's result actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!"com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action))
                "com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action);
        }

    }

    /**
     * Handles cache-service broadcasts to keep row download states current.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            isCachingEnabled();

            String action = intent.getAction();

            // Any status change redraws the whole list.
            if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev468896.app500418.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                // Completed or already-cached downloads look up the row by source URI; a null or
                // empty URI, or no playlist, skips the lookup.
                String sourceUri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                if (sourceUri != null && sourceUri.length() > 0 && playlist != null)
                    playlist.indexOfUri(sourceUri);

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.DELETED".equals(action)) {

                String sourceUri = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FROM_URI");
                // A deletion toasts only when the deleted URI belongs to this playlist, so
                // deletions from other lists stay silent here.
                if (sourceUri != null && sourceUri.length() > 0) {
                    if (playlist != null && playlist.indexOfUri(sourceUri) != -1)
                        Toast.makeText(Podcast_1604906186_809591c783.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.LOADED".equals(action)) {

                // Only loads of the shared "audio_cache.dat" file or this activity's cache file
                // matter; loads of other lists' files are ignored.
                String filename = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.FILENAME");
                if (filename != null && (filename.equals("audio_cache.dat")
                        || filename.equals(cacheFilename))) {

                    // A fresh sync compares cache entries with the files on disk and the playback
                    // state, then the list is redrawn.
                    cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null)
                        cacheSyncTask.execute();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.AudioCache.broadcast.ERROR".equals(action)) {

                // Error text is toasted only when present and non-empty.
                String errorMsg = intent
                        .getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMsg != null && errorMsg.length() > 0)
                    Toast.makeText(Podcast_1604906186_809591c783.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Handles the playlist manager's results: a loaded or expanded list replaces the shown one, a
     * missing saved copy triggers an expand, and an expand error stops the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Decided before the field is replaced, so it compares against the old list: true
                // when the service holds no list or holds this same playlist. Example: the service
                // playing a different podcast gives false and keeps its list.
                boolean changePlaylist = (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)));

                // A loaded list always gets repeat OFF and the current shuffle mode, whatever was
                // saved with it.
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // The manager publishes its result through a static current-playlist slot rather
                // than in the broadcast.
                Playlist loadedPlaylist = Podcast_1604906186_809591c783_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Copies the service's current track and state onto the new list before it is
                    // shown.
                    syncPlaylistWithService(playlist);

                    refreshList();
                    // After a load the list is written back through a SAVE request, which also
                    // republishes it in the manager's static slot.
                    savePlaylist();

                    if (changePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isAutoPlayEnabled();
                    hasPlayerControls();
                    isCachingEnabled();
                    // The menu is rebuilt so go-to-current-track visibility reflects the new list.
                    supportInvalidateOptionsMenu();
                }

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // No saved copy could be loaded, so the list is built again from its sources.
                expandPlaylist();

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                // Same steps as for a loaded list, minus the save: the expand request already
                // asked the manager to save afterwards.
                boolean changePlaylist = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Podcast_1604906186_809591c783_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {

                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshList();

                    if (changePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }

                    isCachingEnabled();
                    supportInvalidateOptionsMenu();
                }

                // Progress stops even when the manager returned no playlist.
                stopRefreshProgress();

            } else if ("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {

                // The status is sent as an enum name; PlaylistStatus.valueOf throws
                // IllegalArgumentException on a name it does not know.
                String statusStr = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusStr != null) {

                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {

                        // Only an expand error gets a reaction; other statuses fall to the default
                        // case and are ignored.
                        case ERROR_EXPANDING:

                            stopRefreshProgress();
                            // The feed could not be had: say so rather than leave the list empty.
                            Toast.makeText(Podcast_1604906186_809591c783.this, R.string.playback_error_no_playlist, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands sourceList to the playback service, first carrying over the service's current track
     * and state when it holds the same playlist as another instance. If the service holds a
     * different playlist, nothing changes. Example: the service sits on index 4, but the new list
     * gained an item at 0; item 4 differs, indexOf finds the played item at 5, so 5 becomes
     * current.
     */
    private void syncPlaylistWithService(Playlist sourceList) {

        if (audioService == null || sourceList == null)
            return;

        Playlist serviceList = audioService.getPlaylist();

        if (serviceList != null) {

            Playlist.prepare();

            // Callers set the playlist field to sourceList before calling, so this compares the
            // service's list with the new one; when they match only the state is copied.
            if (!serviceList.matches(playlist)) {

                // A different playlist is playing; leave the service alone.
                if (!serviceList.isSamePlaylist(sourceList))
                    return;

                // The service's index is trusted only if the new list has the same item there;
                // otherwise the item is found by equality and then by URI.
                int toIndex = serviceList.getCurrentIndex();
                if (toIndex == -1
                        || !AudioItem.areSame(sourceList.getItem(toIndex), audioService.getCurrentItem())) {

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        toIndex = sourceList.indexOf(currentItem);
                        if (toIndex == -1)
                            toIndex = sourceList.indexOfUri(currentItem.uri);
                    } else
                        toIndex = -1;
                }

                // An index that is -1 or out of range leaves the new list's own current index
                // unchanged.
                if (sourceList.isValidIndex(toIndex))
                    sourceList.setCurrentIndex(toIndex);
            }

            // The state is copied whenever the service has a list, so rows show playing or paused
            // correctly.
            sourceList.state = audioService.getState();
        }

        // The list is handed over even when the service had none, so the service always ends up
        // holding sourceList here.
        audioService.setPlaylist(sourceList);
        audioService.playerType = 2;
    }

    /**
     * Updates the seek bar and time text from the service, then reposts itself through the seek
     * bar every second while playing; once playback stops it stops reposting until posted again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {

            if (audioService == null)
                return;

            if (seekBar == null) {
                hasPlayerControls();
                return;
            }

            // A position of -1 resets the bar to that value and the text to "0:00".
            int time = audioService.getPosition();
            if (time != -1) {

                seekBar.setProgress(time);

                if (currentTimeView == null)
                    currentTimeView = (TextView)findViewById(R.id.time_current);

                if (currentTimeView != null)
                    currentTimeView.setText(FormatUtils.formatMilliseconds(time));
            } else {

                seekBar.setProgress(time);

                if (currentTimeView == null)
                    currentTimeView = (TextView)findViewById(R.id.time_current);

                if (currentTimeView != null)
                    currentTimeView.setText("0:00");
            }

            // Reposting only while playing keeps the loop from running idle after a pause or stop.
            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000L);
        }
    };

    /**
     * Returns SEQUENTIAL, the shuffle mode given to every list this activity builds, loads or
     * expands.
     */
    private Playlist.ShuffleMode currentShuffleMode() {

        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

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

    /**
     * False for a missing service or a null or empty name; otherwise checks the file at the path
     * the cache service builds from the name.
     */
    private boolean cachedFileExists(AudioCacheService cache, String filename) {

        return cache != null && filename != null && filename.length() > 0
                && new File(cache.getFilePath(filename)).exists();
    }

    /**
     * Reconciles each playlist entry's cache record with the files on disk and with the playback
     * service, off the main thread, and reports whether any record changed so onPostExecute
     * redraws only then.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(Void... nothings) {

            boolean isDirty = false;

            // Service references are copied into locals once, so the loop keeps using the same
            // objects even if the fields are cleared while it runs.
            final AudioCacheService cache = audioCacheService;
            final AudioService audioService = Podcast_1604906186_809591c783.this.audioService;
            if (playlist != null && cache != null) {

                // Storage and download permission are read once for the whole pass.
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isStreamAllowed();

                if (audioService != null) {

                    // When the service plays another list, an empty item is compared against
                    // instead of the service's current item.
                    boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = (isPlayingThis)
                            ? audioService.getCurrentItem() : AudioItem.empty();

                    int len = playlist.size();
                    for (int i = 0; i < len; ++i) {

                        // Checked per item, so a cancel from onStop ends the pass early.
                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;

                        String sourceUri = item.uri;
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        if (cache.contains(sourceUri)) {

                            CacheItem cacheItem = cache.getCacheItem(sourceUri);

                            // A record marked downloaded whose file is gone, or whose storage is
                            // unavailable, is unmarked.
                            if (cacheItem.downloaded) {

                                if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName))) {

                                    cache.setDownloaded(sourceUri, false);
                                    isDirty = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {

                                // A record with DOWNLOADED status but no downloaded flag is marked
                                // downloaded if its file exists, otherwise reset to NONE; it
                                // counts as changed either way.
                                if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
                                    cache.setDownloaded(sourceUri, true);
                                else
                                    cache.setStatus(sourceUri, CacheItem.CacheStatus.NONE);

                                isDirty = true;
                            }

                            CacheItem.CacheStatus status = cacheItem.status;

                            // Queued remote items are started when downloading is allowed; live
                            // streams are never queued for download.
                            if (downloadAllowed && status == CacheItem.CacheStatus.QUEUED) {

                                if (item.isRemote()) {

                                    if (!item.type.isLiveStream())
                                        cache.download(item.uri, false);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING
                                    || status == CacheItem.CacheStatus.STREAMING) {

                                // A PLAYING or STREAMING status left on an item that is not the
                                // service's current one is corrected to STOPPED.
                                if (!isPlayingThis || !isCurrentItem) {
                                    cache.setStatus(sourceUri, CacheItem.CacheStatus.STOPPED);
                                    isDirty = true;
                                }
                            }
                        }

                        // The current item's status mirrors the service: STREAMING or PLAYING
                        // while it plays, PAUSED when paused; a stopped service leaves it as it
                        // is.
                        if (isPlayingThis && isCurrentItem) {

                            if (audioService.isPlaying()) {

                                if (audioService.isStreaming()) {
                                    cache.setStatus(sourceUri, CacheItem.CacheStatus.STREAMING);
                                    isDirty = true;
                                } else {
                                    cache.setStatus(sourceUri, CacheItem.CacheStatus.PLAYING);
                                    isDirty = true;
                                }

                            } else if (audioService.isPaused()) {

                                cache.setStatus(sourceUri, CacheItem.CacheStatus.PAUSED);
                                isDirty = true;
                            }
                        }
                    }
                } else {

                    // Without a playback service only the file checks run, so playing states are
                    // left untouched.
                    int len = playlist.size();
                    for (int i = 0; i < len; ++i) {

                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item == null)
                            continue;

                        String sourceUri = item.uri;

                        if (cache.contains(sourceUri)) {

                            CacheItem cacheItem = cache.getCacheItem(sourceUri);

                            if (cacheItem.downloaded) {

                                if (!(storageAvailable && cachedFileExists(cache, cacheItem.fileName))) {
                                    cache.setDownloaded(sourceUri, false);
                                    isDirty = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {

                                if (storageAvailable && cachedFileExists(cache, cacheItem.fileName))
                                    cache.setDownloaded(sourceUri, true);
                                else
                                    cache.setStatus(sourceUri, CacheItem.CacheStatus.NONE);

                                isDirty = true;
                            }
                        }
                    }
                }
            }

            return Boolean.valueOf(isDirty);
        }

        @Override
        protected final void onPostExecute(Boolean isDirty) {

            // Redraws only for a completed pass that changed something and while the list view
            // exists.
            if (!isCancelled() && isDirty
                    && recyclerView != null) {

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Maps RingtoneManager types 1, 2 and 4 to their labels for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {

        int stringId;

        switch (ringtoneType) {
        case 1:

            stringId = R.string.ringtone;
            break;

        case 2:

            stringId = R.string.notification_sound;
            break;

        case 4:

            stringId = R.string.alarm_sound;
            break;

        default:

            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(stringId);
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream, and, for a ringtone, that the device has telephony; then hands the item,
     * folder and type to SetRingtoneService. Example: on a device without phone support type 1
     * stops with a toast, while type 2 goes ahead.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {

        if (!isExternalStorageMounted()) {

            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {

            // An out-of-range index becomes null and leads to the could-not-get-item toast.
            AudioItem item = (playlist.isValidIndex(trackIndex))
                    ? playlist.getItem(trackIndex) : null;

            if (item != null) {

                if (item.type.isLiveStream()) {

                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {

                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                // The service works in the background; its outcome arrives as a local broadcast to
                // SetRingtoneReceiver.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                startService(intent);
            } else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

        } else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

    }

    /**
     * Builds share text of the form "title (artist, album, date) uri" inside the listening_to
     * string, leaving out empty parts. Example: title "Ep 1", artist "Host", no album, a date →
     * "Ep 1 (Host, <short date>) <uri>". Without a title only the URI is used; a null item leaves
     * the inner text empty.
     */
    private String describeTrack(AudioItem item) {

        String text = "";

        if (item != null) {

            String title = item.title;
            if (title != null && title.length() > 0) {

                String artist = item.artist;
                String album = item.album;
                String date = item.date;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);

                if (hasArtist || hasAlbum || hasDate) {

                    String details = "";

                    if (hasArtist)
                        details = artist;

                    // Parts are joined with ", " only after something is already in details, so no
                    // leading comma appears.
                    if (hasAlbum)
                        details = (details.length() > 0) ? details + ", " + album : album;

                    if (hasDate) {

                        // The stored date string is parsed and shown as a date only, with
                        // abbreviated month and weekday.
                        Date parsed = DateParser.parse(date);
                        String formatted = DateUtils.formatDateTime(this, parsed.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        details = (details.length() > 0) ? details + ", " + formatted : formatted;
                    }

                    title = title + " (" + details + ")";
                }

                // Title and URI are separated by one space; the title is never empty in this
                // branch.
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else if (item.uri != null && item.uri.length() > 0)
                text = item.uri;
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Called from lookup callbacks: clears the pending lookup, then on the handler's thread closes
     * the progress dialog, fills the dialog fields and shows the info dialog. A stream result adds
     * its song title and listener figures; every other case shows only the item's title and
     * description. Artist, album and year are always cleared.
     */
    private void loadTrackInfo(AudioItem audioItem, DownloadResult result) {

        final AudioItem item = audioItem;
        final DownloadResult dlResult = result;

        pendingInfoTask = null;
        pendingAudioItem = null;

        if (handler != null)
            handler.post(new Runnable() {

                @Override
                public final void run() {

                    Podcast_1604906186_809591c783.this.removeDialog(DLG_GETTING_TRACK_INFO);

                    String info = "";

                    // The empty result is compared by reference, so only the shared empty instance
                    // counts as no data.
                    if (dlResult != null && dlResult != DownloadResult.empty()) {

                        String newline = System.getProperty("line.separator");

                        // A stream's song title goes below the item title after a blank line; for
                        // example "Radio" and "Tune" give "Radio", an empty line, then "Tune".
                        trackInfoTitle = (dlResult.getSongTitle().length() > 0)
                                ? item.title + newline + newline + dlResult.getSongTitle() : item.title;

                        info = getString(dlResult.online != 0
                                ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline) + newline
                                + getString(R.string.metadata_current_listeners,
                                        dlResult.currentListeners, dlResult.uniqueListeners) + newline
                                + getString(R.string.metadata_peak_listeners,
                                        dlResult.peakListeners) + newline
                                + getString(R.string.metadata_max_listeners,
                                        dlResult.maxListeners) + newline
                                + getString(R.string.metadata_bitrate,
                                        dlResult.bitrate);

                    } else
                        trackInfoTitle = item.title;

                    trackInfoShoutcast = info;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Scroll starts at the top for new content; a restored offset is only kept
                    // across recreation.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    Podcast_1604906186_809591c783.this.showDialog(DLG_TRACK_INFO);

                    shouldFetchMetadata(item.uri);
                }
            });
    }

    private boolean shouldFetchMetadata(String uri) {

        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Applies the repeat mode to the service and the list, stores its name under REPEAT_MODE in a
     * named preferences file, and toasts displayText when given; the options menu passes null, so
     * changes from there are silent.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String displayText) {

        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev468896.app500418.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so the value is on disk before the toast shows.
                editor.commit();
            }
        }

        if (displayText != null && displayText.length() > 0) {

            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(displayText);
                toast.show();
            }
        }
    }

    /**
     * Both buttons get the same listener, which tells them apart by the which argument; the cancel
     * listener covers back and outside taps.
     */
    private void showConfirmDialog(String message,
            android.content.DialogInterface.OnClickListener positiveListener,
            android.content.DialogInterface.OnCancelListener cancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Wraps the play intent for the playback service; callers pass a fresh request code, so
     * intents for different tracks stay separate PendingIntents instead of one replacing another.
     */
    static PendingIntent buildPlayPendingIntent(Context context, Playlist playlist, int trackIndex,
            String title, int requestCode) {

        return PendingIntent.getService(context, requestCode,
                buildPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds a PLAY intent for the playback service carrying the track index, player type 2, the
     * playlist id, the manager's action prefix, an optional title, and a pending intent asking the
     * manager to load this activity's playlist file.
     */
    private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title) {

        Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null, context,
                AudioService.class);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);

        if (playlist != null)
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", playlist.id);

        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX",
                Podcast_1604906186_809591c783_PlaylistManager.getActionPrefix());

        if (title != null && !title.isEmpty())
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", title);

        Intent loadIntent = Podcast_1604906186_809591c783_PlaylistManager.createLoadIntent(context,
                playlistFilename);
        // The inner pending intent gets its own request code from RequestCodes.next.
        intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, RequestCodes.next(), loadIntent, 0));

        return intent;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Restores dialog and progress state, reads the auto-play extra on a fresh start, then gets
     * the list: built directly when the arrays are not expandable, or requested from the manager,
     * whose reply comes back as a broadcast once onStart has registered the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        boolean showOverlay = false;

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setActivityTitle(R.string.Podcast_1604906186_809591c783_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip measuring itself again when adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a lookup was under way, which also makes the playlist request ask
            // for zero max age.
            showOverlay = (pendingAudioItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status, such as an earlier error, is put back in the title view at once.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Extras are read only on a fresh start, so recreation does not play the requested track
        // again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // While the manager is already loading or expanding, no new request is made; its broadcast
        // will supply the list.
        if (!Podcast_1604906186_809591c783_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, audioTypesResId, audioFilesResId);

            if (playlistExpandable) {

                // Expandable lists keep the refresh entry in the menu.
                needRefreshAction = true;

                // Max age is one day in milliseconds (86400000) normally, and zero when the info
                // dialog was showing or a lookup was under way.
                requestPlaylistLoad(!showingTrackInfo && !showOverlay
                        ? 86400000L : 0L);
            } else {

                // A fixed list is built synchronously from the four resource arrays and shown
                // immediately.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = playlistDataPath;
                Playlist.PlaylistExpander loaded = expander.addTracks(this, audioFilesResId,
                        audioTitlesResId, audioDescriptionsResId, audioTypesResId);
                loaded.source = Playlist.PlaylistSource.MANUAL;
                loaded.shuffleMode = currentShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.activityClassName = audioItemClass;
                playlist = loaded.build();
                refreshList();
            }

        } else {

            // On a fresh start these are worked out again; after recreation the values restored
            // from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, audioTypesResId, audioFilesResId);
                needRefreshAction = playlistExpandable;
            }

            // An expand in progress shows the refresh progress, deferred until the menu exists.
            if (Podcast_1604906186_809591c783_PlaylistManager.isExpanding(this))
                startRefreshProgress();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Display rotation is read once at creation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Dialogs are managed by the activity: each id is created once and reused until removeDialog,
     * and onPrepareDialog fills it every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
        case DLG_TRACK_INFO:

            LayoutInflater inflater = LayoutInflater.from(this);
            // The view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
            // can read its scroll.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int btnId) {

                            // OK and cancel both clear the flag, so the dialog is not rebuilt
                            // after recreation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog) {

                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;

        case DLG_GETTING_TRACK_INFO:

            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog stops a running lookup and drops the pending item;
            // with no task running it does nothing more.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog) {

                    if (pendingInfoTask != null) {

                        pendingInfoTask.cancel(true);
                        pendingInfoTask = null;
                        pendingAudioItem = null;
                        removeDialog(DLG_GETTING_TRACK_INFO);
                    }
                }
            });

            dialog = progressDialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * For the info dialog, fills each section and shows its heading, divider and text together
     * only when its text is non-empty. For the progress dialog, starts the lookup: live streams
     * fetch a status page, assets are read through a file descriptor, and any other item is read
     * by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DLG_TRACK_INFO:

            // Nothing is filled unless the dialog is meant to show and its view exists.
            if (!showingTrackInfo || trackInfoView == null)
                return;

            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            // An empty title is replaced by the no-title string.
            if (titleText != null)
                titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                        ? trackInfoTitle : getString(R.string.track_has_no_title));

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistDiv = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

                if (artistHeading != null)
                    artistHeading.setVisibility(View.VISIBLE);
                if (artistDiv != null)
                    artistDiv.setVisibility(View.VISIBLE);
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {

                if (artistHeading != null)
                    artistHeading.setVisibility(View.GONE);
                if (artistDiv != null)
                    artistDiv.setVisibility(View.GONE);
                if (artistText != null)
                    artistText.setVisibility(View.GONE);
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumDiv = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

                if (albumHeading != null)
                    albumHeading.setVisibility(View.VISIBLE);
                if (albumDiv != null)
                    albumDiv.setVisibility(View.VISIBLE);
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {

                if (albumHeading != null)
                    albumHeading.setVisibility(View.GONE);
                if (albumDiv != null)
                    albumDiv.setVisibility(View.GONE);
                if (albumText != null)
                    albumText.setVisibility(View.GONE);
            }

            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearDiv = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {

                if (yearHeading != null)
                    yearHeading.setVisibility(View.VISIBLE);
                if (yearDiv != null)
                    yearDiv.setVisibility(View.VISIBLE);
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {

                if (yearHeading != null)
                    yearHeading.setVisibility(View.GONE);
                if (yearDiv != null)
                    yearDiv.setVisibility(View.GONE);
                if (yearText != null)
                    yearText.setVisibility(View.GONE);
            }

            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastDiv = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

                if (shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.VISIBLE);
                if (shoutcastDiv != null)
                    shoutcastDiv.setVisibility(View.VISIBLE);
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {

                if (shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.GONE);
                if (shoutcastDiv != null)
                    shoutcastDiv.setVisibility(View.GONE);
                if (shoutcastText != null)
                    shoutcastText.setVisibility(View.GONE);
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionDiv = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                if (descriptionHeading != null)
                    descriptionHeading.setVisibility(View.VISIBLE);
                if (descriptionDiv != null)
                    descriptionDiv.setVisibility(View.VISIBLE);
                if (descriptionText != null) {
                    descriptionText
                            .setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after the view has been laid out with the
                    // new text.
                    final ScrollView scrollView = (ScrollView)trackInfoView
                            .findViewById(R.id.scrollview);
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

                if (descriptionHeading != null)
                    descriptionHeading.setVisibility(View.GONE);
                if (descriptionDiv != null)
                    descriptionDiv.setVisibility(View.GONE);
                if (descriptionText != null)
                    descriptionText.setVisibility(View.GONE);
            }
            break;

        case DLG_GETTING_TRACK_INFO:

            // Read into a final local so the callbacks below use this item even if the field
            // changes.
            final AudioItem audioItem = pendingAudioItem;

            // No item to look up: the progress dialog is removed through the handler instead of
            // during its own preparation.
            if (audioItem == null) {

                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public final void run() {

                            removeDialog(DLG_GETTING_TRACK_INFO);
                        }
                    });
                }
                return;
            }

            if (audioItem.type.isLiveStream()) {

                // Skip the stream's status page when it failed last time.
                if (shouldFetchMetadata(audioItem.uri)) {

                    // Written back here because onSaveInstanceState saves this field while the
                    // fetch runs.
                    pendingAudioItem = audioItem;

                    Downloader task = new Downloader(new Downloader.DownloadListener2() {

                        @Override
                        public final void onDownloadComplete(DownloadResult result) {

                            // A missing or empty result records the URI so the next request for it
                            // skips the fetch.
                            if (result == null || result == DownloadResult.empty())
                                lastBadHtml = audioItem.uri;

                            loadTrackInfo(audioItem, result);
                        }
                    });
                    // Stored so cancelling the progress dialog or destroying the activity can stop
                    // the download.
                    pendingInfoTask = task;
                    task.execute(audioItem.uri);
                    return;
                }

                // A stream whose last fetch failed shows its info with no status lines.
                loadTrackInfo(audioItem, DownloadResult.empty());
                return;
            }

            pendingAudioItem = audioItem;

            MetadataListener listener = new MetadataListener() {

                @Override
                public final void onMetadataLoaded(TrackInfo result) {

                    // File tags are not shown: loadTrackInfo gives the item's own title and
                    // description, as for a stream with no status.
                    loadTrackInfo(audioItem, null);
                }
            };

            // Assets are opened relative to the playlist folder, when there is one. This path
            // treats a missing playlist as no folder. A failed open clears the pending lookup
            // and closes the progress dialog.
            if (audioItem.isAsset()) {

                // Stored before the descriptor is opened, so a failure below can clear it.
                AssetInfoTask task = new AssetInfoTask(listener);
                pendingInfoTask = task;

                try {

                    String sourceUri = audioItem.uri;
                    String folder = playlist != null ? playlist.folder : null;

                    // Example: folder "podcast" and URI "ep1.mp3" give "podcast/ep1.mp3"; a null
                    // or empty folder leaves the URI unchanged.
                    String path = (folder != null && !"".equals(folder))
                            ? folder + "/" + sourceUri : sourceUri;

                    AssetFileDescriptor assetFd = getAssets().openFd(path);
                    task.execute(assetFd);
                } catch (IOException e) {

                    e.printStackTrace();

                    pendingInfoTask = null;
                    pendingAudioItem = null;

                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public final void run() {

                                removeDialog(DLG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                return;
            }

            // Any other item is read by its URI in a background task.
            MetadataLoadTask task = new MetadataLoadTask(listener);
            pendingInfoTask = task;
            task.execute(audioItem.uri);
            break;

        default:

            break;
        }
    }

    /**
     * Shows share as an action with its own icon or removes it, and keeps the refresh entry only
     * for expandable lists, starting progress here if it was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareAsAction) {

            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {

                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);

        // The refresh item reference is what startRefreshProgress and stopRefreshProgress act on;
        // removing the entry nulls it, so later requests only set the flag.
        if (needRefreshAction) {

            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
                startRefreshProgress();

        } else {

            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Go-to-current-track is visible only when the service plays this list and the list has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {

            boolean enabled = (playlist != null && audioService != null);

            if (enabled) {

                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                enabled = (isPlayingThis && currentTrack != -1);
            }

            currentTrackItem.setVisible(enabled);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles refresh, go-to-current, stop, repeat mode, share and preferences; unconsumed items,
     * including both shuffle entries, go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        boolean consumed = false;

        switch (itemId) {

            case R.id.refresh:

                // The scroll position is saved first, so the refreshed list reopens at the same
                // row through restoreListPosition.
                saveListPosition();
                expandPlaylist();
                getEventPrefix();
                getString(R.string.Podcast_1604906186_809591c783_activity_title);

                consumed = true;
                break;

            case R.id.goto_current_track:

                Intent trackIntent = null;

                if (playlist != null && audioService != null) {

                    boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIdx = playlist.getCurrentIndex();

                    if (isPlayingThis && currentIdx != -1) {

                        // CLEAR_TOP brings back an existing episode screen instead of stacking
                        // another one.
                        trackIntent = new Intent(this, Podcast_1604906186_809591c783_Episode.class);
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        trackIntent.putExtra("TRACK_INDEX", currentIdx);
                        // The list is published in the manager's static slot before launching, as
                        // onItemClick also does.
                        Podcast_1604906186_809591c783_PlaylistManager.setCurrentPlaylist(playlist);
                    }
                }

                if (trackIntent != null)
                    startActivity(trackIntent);
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                consumed = true;
                break;

            case R.id.stop:

                if (audioService != null) {

                    // Stop is sent as an intent using the action name the service supplies.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    this.startService(stopIntent);
                }

                consumed = true;
                break;

            case R.id.shuffle_mode_off:
            case R.id.shuffle_mode_on:

                break;

            case R.id.repeat_mode_off:
            case R.id.repeat_mode_single:
            case R.id.repeat_mode_all:

                // Repeat changes need a playlist; without one the item is not consumed and goes to
                // the base class.
                if (playlist != null) {

                    if (itemId == R.id.repeat_mode_single)
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    else if (itemId == R.id.repeat_mode_all)
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    else
                        setRepeatMode(Playlist.RepeatMode.OFF, null);

                    consumed = true;
                }
                break;

            case R.id.share:

                String message = "";

                // With a prepared service, the share text uses its now-playing text, unless that
                // is the no-track placeholder, plus the current item's URI; otherwise the list's
                // current item is described. An empty result falls back to the activity title.
                if (audioService != null && audioService.isPrepared()) {

                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track)))
                        message = getString(R.string.listening_to, nowPlaying);

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (message.length() > 0)
                            message += " ";
                        message += audioItem.uri;
                    }
                } else {

                    if (playlist != null && playlist.getCurrentIndex() != -1)
                        message = describeTrack(playlist.getCurrentItem());
                }

                if (message.length() == 0)
                    message = getString(R.string.listening_to,
                        ActivityUtils.getActivityTitle(this, currentIndex));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                this.startActivity(intent);

                consumed = true;
                break;

            case R.id.preferences:

                // Reuses the variable declared in the share case, since all cases share one switch
                // scope.
                intent = new Intent(this, PodcastPreferences.class);
                this.startActivity(intent);

                consumed = true;
                break;

            default:

                break;
        }

        boolean handled = consumed || super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Builds a row's context menu with the row index as item id and the action as group id: 11
     * download and play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind,
     * 19 delete, 4 share. Cache and playback entries appear only while the cache service is bound.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {

        // A long-press on a row the list does not have adds nothing, not even share.
        if (playlist == null || !playlist.isValidIndex(index))
            return;

        AudioItem item = playlist.getItem(index);
        if (item != null)
            menu.setHeaderTitle(item.title);
        else
            menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null) {

            // Remote items not yet cached get download and stream choices; everything else gets
            // plain playback choices.
            if (item != null && item.isRemote() && !item.isLocalFile()
                    && !audioCacheService.isCached(item.uri)) {

                if (downloadOptionsEnabled) {

                    String sourceUri = item.uri;
                    CacheItem.CacheStatus status;
                    // Downloading is offered unless the item is queued, downloading, downloaded or
                    // playing.
                    boolean canDownload = audioCacheService != null
                            && ((status = audioCacheService.getStatus(sourceUri)) != CacheItem.CacheStatus.QUEUED
                                    && status != CacheItem.CacheStatus.DOWNLOADING
                                    && status != CacheItem.CacheStatus.DOWNLOADED
                                    && status != CacheItem.CacheStatus.PLAYING);
                    if (canDownload) {

                        // Download-and-play is hidden while the item streams, leaving plain
                        // download.
                        if (audioCacheService.getStatus(item.uri) != CacheItem.CacheStatus.STREAMING)
                            menu.add(11, index, Menu.NONE,
                                    R.string.audio_context_menu_download_and_play);
                        menu.add(12, index, Menu.NONE,
                                R.string.audio_context_menu_download);
                    }
                }

                String sourceUri = item.uri;
                // Cancel appears only during an active download.
                boolean isDownloading = (audioCacheService != null
                        && audioCacheService.getStatus(sourceUri) == CacheItem.CacheStatus.DOWNLOADING);
                if (isDownloading) {
                    menu.add(13, index, Menu.NONE,
                            R.string.audio_context_menu_cancel_download);
                }

                sourceUri = item.uri;
                CacheItem.CacheStatus status;
                // Streaming is offered unless the item already streams, downloads, is downloaded
                // or plays.
                boolean canStream = (audioCacheService != null
                        && ((status = audioCacheService.getStatus(sourceUri)) != CacheItem.CacheStatus.STREAMING
                                && status != CacheItem.CacheStatus.DOWNLOADING
                                && status != CacheItem.CacheStatus.DOWNLOADED
                                && status != CacheItem.CacheStatus.PLAYING));
                if (canStream) {
                    menu.add(14, index, Menu.NONE,
                            R.string.audio_context_menu_stream);
                }

                // True only when the service holds this list and this row is its current track.
                boolean isPlayingThis = (audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()))
                        && playlist.isCurrentIndex(index);

                if (isPlayingThis && audioService.isPlaying())
                    menu.add(16, index, Menu.NONE, R.string.audio_context_menu_pause);

                // Stop and rewind for the active row; other rows get rewind when the cache holds a
                // saved position above zero.
                if (isPlayingThis && (audioService.isPlaying() || audioService.isPaused())) {

                    menu.add(17, index, Menu.NONE, R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);

                } else if (audioCacheService.getPosition(item.uri) > 0)
                    menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);

            } else {

                boolean isPlayingThis = (audioService != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()))
                        && playlist.isCurrentIndex(index);

                // Uses the state copied onto the list from the service by syncPlaylistWithService.
                AudioService.PlaybackState state = playlist.state;

                // Play is offered unless this row is the one currently playing.
                if (!isPlayingThis || state != AudioService.PlaybackState.Playing)
                    menu.add(15, index, Menu.NONE, R.string.audio_context_menu_play);

                if (isPlayingThis) {

                    if (state == AudioService.PlaybackState.Playing
                            || state == AudioService.PlaybackState.Preparing) {
                        menu.add(16, index, Menu.NONE, R.string.audio_context_menu_pause);
                    }

                    if (state != AudioService.PlaybackState.Stopped)
                        menu.add(17, index, Menu.NONE, R.string.audio_context_menu_stop);

                    if (audioService != null && audioService.getPosition() > 0)
                        menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);

                } else {

                    int positionMs = audioCacheService.getPosition(item.uri);
                    if (positionMs > 0)
                        menu.add(18, index, Menu.NONE, R.string.audio_context_menu_rewind);
                }

                // Delete appears only for items present in the cache.
                if (item != null && audioCacheService.isCached(item.uri)) {
                    menu.add(19, index, Menu.NONE, R.string.audio_context_menu_delete);
                }
            }
        }

        if (shareEnabled)
            menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
    }

    /**
     * Publishes the list in the manager's static slot and opens the episode screen for the row,
     * after an interstitial ad shown through IntentLauncher; negative positions are ignored.
     */
    @Override
    public final void onItemClick(int index) {

        if (index < 0)
            return;

        Intent intent = new Intent(this, Podcast_1604906186_809591c783_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast_1604906186_809591c783_PlaylistManager.setCurrentPlaylist(playlist);
        AdLoader.showInterstitial(this, new IntentLauncher(this, intent));
    }

    /**
     * Handles the player buttons by id; previous and next go through the service only while it
     * plays this list, otherwise they move the list's own current index and redraw.
     */
    @Override
    public void onClick(View view) {

        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play) {

            if (audioService != null) {

                // The list is handed to the service before play, so the index refers to this list;
                // with no playlist the index sent is 0.
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
                startService(intent);

                getEventPrefix();
                getString(R.string.Podcast_1604906186_809591c783_activity_title);
            }

        } else if (id == R.id.pause) {

            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));

        } else if (id == R.id.stop) {

            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

        } else if (id == R.id.prev) {

            // Without a service on this list, the list moves its own index and the rows redraw to
            // show the new current track.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {

                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

        } else if (id == R.id.next) {

            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {

                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

        } else if (id == R.id.indicator_shuffle) {

            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                getString(R.string.audio_shuffle_is_on);
            else
                getString(R.string.audio_shuffle_is_off);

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
     * Item id carries the row index and group id the action, as set in onCreateItemContextMenu; id
     * -1 and unknown groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();

        switch (groupId) {
        // Groups 1 to 3 set a ringtone, notification or alarm sound when allowed; write-settings
        // access is obtained first, then the storage check. Example: group 3 passes action 3,
        // which ends as type 4.
        case 1:

            if (ringtoneAllowed) {

                if (canWriteSettings())
                    checkStoragePermission(1, itemId);
                else
                    requestWriteSettings(1, itemId);
            }
            break;

        case 2:

            if (notificationSoundAllowed) {

                if (canWriteSettings())
                    checkStoragePermission(2, itemId);
                else
                    requestWriteSettings(2, itemId);
            }
            break;

        case 3:

            if (alarmSoundAllowed) {

                if (canWriteSettings())
                    checkStoragePermission(3, itemId);
                else
                    requestWriteSettings(3, itemId);
            }
            break;

        case 4:

            if (shareEnabled) {

                Intent intent = null;

                if (playlist != null) {

                    // An invalid index yields no item and leads to the could-not-get-item toast.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {

                        String message = describeTrack(audioItem);
                        // describeTrack gives an empty string only when its format has no other
                        // text; then the activity title is used.
                        if (message.length() == 0)
                            message = getString(R.string.listening_to,
                                ActivityUtils.getActivityTitle(this, currentIndex));

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    } else
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                if (intent != null)
                    this.startActivity(intent);
            }
            break;

        // Group 6 records the item and shows the progress dialog, whose preparation starts the
        // lookup.
        case 6:

            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {

                    pendingAudioItem = audioItem;
                    showDialog(DLG_GETTING_TRACK_INFO);
                }
            }
            break;

        case 11:

            // Download and play: a pending play intent for this row is given to the cache service
            // to fire when the file is ready, with a fresh request code so each queued download
            // keeps its own intent.
            if (playlist != null) {

                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null && audioItem.isRemote()
                        && !audioItem.type.isLiveStream()) {

                    int queueId = RequestCodes.next();

                    PendingIntent completionIntent = buildPlayPendingIntent(this,
                            playlist, itemId, audioItem.title, queueId);
                    if (completionIntent != null) {

                        // When the cache service is not bound, the same request goes as a DOWNLOAD
                        // intent that starts it.
                        if (audioCacheService != null)
                            audioCacheService.download(audioItem.uri, false, true, completionIntent);
                        else {
                            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", completionIntent);
                            startService(intent);
                        }

                        getEventPrefix();
                        getString(R.string.Podcast_1604906186_809591c783_activity_title);
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
            break;

        case 12:

            // Plain download: same two paths as above, without autoplay.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null && audioItem.isRemote()
                        && !audioItem.type.isLiveStream()) {

                    if (audioCacheService != null)
                        audioCacheService.download(audioItem.uri, false);
                    else {

                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;

        case 13:

            // Cancelling needs the bound service; without it the pick does nothing.
            if (playlist != null) {
                if (audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
            }
            break;

        case 14:
        case 15:

            // Streaming and playing both go through playTrack; the cache position decides where
            // playback resumes.
            playTrack(itemId);
            getEventPrefix();
            getString(R.string.Podcast_1604906186_809591c783_activity_title);
            break;

        case 16:

            // Pause and stop act only when the row is the service's current track on this list.
            if (audioService != null && playlist != null) {

                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId);

                if (isPlayingThis) {

                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);

                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    this.startService(pauseIntent);

                }
            }
            break;

        case 17:

            if (audioService != null && playlist != null) {

                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId);

                if (isPlayingThis) {

                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);

                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    this.startService(stopIntent);

                }
            }
            break;

        case 18:

            // Rewind: for the active row, seek to 0 and clear the saved position; for any other
            // row, only clear the saved position, which needs the cache service. The list redraws
            // when something was reset.
            if (audioService != null && playlist != null) {

                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId);

                boolean rewound = false;

                if (isPlayingThis) {

                    audioService.playerType = 2;
                    audioService.setAutoPlay(true);
                    audioService.seekTo(0);

                    if (audioCacheService != null)
                        audioCacheService.setPosition(playlist.getUri(itemId), 0);

                    rewound = true;
                } else {

                    if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(itemId), 0);
                        rewound = true;
                    }
                }

                if (rewound) {

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        case 19:

            // Deletion triggers a DELETED broadcast, which toasts when the URI belongs to this
            // list.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {

                    if (audioCacheService != null)
                        audioCacheService.delete(audioItem.uri);
                    else {

                        Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                        startService(intent);
                    }
                }
            }
            break;

        default:

            return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed, even when a check inside it did
        // nothing.
        return true;
    }

    /**
     * Makes index current, hands the list to the service and sends PLAY with the index, adding
     * SEEK_TO from the cache's saved position when it is 0 or more. Example: a saved 90000 ms
     * resumes at 1:30. It needs both an adapter item and the service, and binds when not
     * connected.
     */
    private void playTrack(int index) {

        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        // The item comes from the adapter, so playback needs an adapter; without one nothing is
        // sent.
        AudioItem item = (adapter != null)
                ? adapter.getItem(index) : null;

        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setAutoPlay(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {

                int seekMs = audioCacheService.getPosition(item.uri);
                if (seekMs >= 0)
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.SEEK_TO", seekMs);
            }

            startService(intent);

            // Dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;

            // The play intent is also used to bind, so the connection callback runs once the
            // service is up.
            if (!serviceConnected) {

                serviceBindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Receives the playback service: adopts the service's own instance when it holds this playlist
     * with items, otherwise gives it this list; then starts a cache sync and runs any pending
     * auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {

            // The binder holds the service through a reference whose get may return null; later
            // steps check audioService before use.
            audioService = (AudioService)((WeakBinder)service).reference.get();
            serviceConnected = true;

            hasPlayerControls();

            if (playlist != null && audioService != null) {

                Playlist sourceList = audioService.getPlaylist();

                if (sourceList != null && sourceList.size() != 0) {

                    if (playlist.isSamePlaylist(sourceList)) {

                        // Using the service's instance keeps the list's current index and state
                        // the same objects the service updates.
                        playlist = sourceList;
                        audioService.playerType = 2;
                        audioService.setAutoPlay(isCachingEnabled());
                        isCachingEnabled();

                        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(sourceList);
                    }
                } else {

                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setAutoPlay(isCachingEnabled());
                }

                isCachingEnabled();

                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null)
                    cacheSyncTask.execute();

                // An explicit track from the launching intent wins over playing the first track;
                // both requests are cleared once used.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            supportInvalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {

            // Only the flag is cleared; the old service reference stays in the field.
            serviceConnected = false;
        }

    };

    /**
     * Receives the cache service: merges the shared "audio_cache.dat" into the cache, switches to
     * this activity's file, gives the adapter the cache and starts a sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {

            audioCacheService = (AudioCacheService)((WeakBinder)service).reference.get();
            cacheServiceBound = true;
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(cacheFilename);

            isCachingEnabled();

            // When the service plays this list, auto-play is switched on.
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()))
                audioService.setAutoPlay(true);

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(audioCacheService);

            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null)
                cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {

            // The adapter loses its cache so rows stop reading from a service that has gone.
            cacheServiceBound = false;
            activeCacheSource = null;

            isCachingEnabled();

            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setCache(null);
        }

    };

    /**
     * True only when both services' data is present and the service's list is this playlist.
     */
    private boolean isPlayingThisPlaylist() {

        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Creates the adapter on first use or gives the existing one the current list and cache,
     * restores the scroll position, then carries out a pending auto-play when the service is
     * stopped or paused on another list.
     */
    private void refreshList() {

        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            // The adapter receives this activity three times, as its context and both listeners,
            // plus the row layout for this podcast.
            recyclerView.setAdapter(new PlaylistAdapter2(this, this, this, playlist, audioCacheService,
                    R.layout.podcast_list_row_podcast_1604906186_809591c783));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (audioCacheService != null)
                    adapter.setCache(audioCacheService);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {

            // The requested track is cleared even when the service was busy and it did not play,
            // so the request is made at most once.
            if (autoPlayTrack >= 0) {

                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThis))
                    playTrack(autoPlayTrack);

                autoPlayTrack = -1;
            } else {

                // Without a pending first-track request there is nothing left to do.
                if (!autoPlayPending)
                    return;

                boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThis))
                    playTrack(0);
            }

            autoPlayPending = false;
        }
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to the top when none is stored.
     */
    private void restoreListPosition() {

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences == null)
            return;

        int index = preferences.getInt("listIndex", 0);

        if (layoutManager != null)
            layoutManager.scrollToPosition(index);

    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, in this activity's
     * preferences, together with the list's state and current track.
     */
    private void saveListPosition() {

        if (layoutManager == null)
            return;

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == -1)
            index = 0;

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();

        if (editor == null)
            return;

        editor.putInt("listIndex", index);

        if (playlist != null) {

            editor.putString("playerState", playlist.state.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
    }

    /**
     * Publishes this list in the manager's static slot before starting the SAVE request, since the
     * request carries only the file name.
     */
    private void savePlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.SAVE", null,
                this, Podcast_1604906186_809591c783_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", playlistFilename);

        Podcast_1604906186_809591c783_PlaylistManager.setCurrentPlaylist(playlist);

        this.startService(intent);
    }

    /**
     * Asks the manager to load the saved list no older than maxAgeMillisecs; it replies with
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {

        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.LOAD", null,
                this, Podcast_1604906186_809591c783_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

        this.startService(intent);
    }

    /**
     * Seeds the manager with an empty playlist carrying this list's id, modes and activity class,
     * sends the resource ids with a request to save afterwards, and shows progress until
     * PLAYLIST_EXPANDED or an expand error arrives.
     */
    private void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Podcast_1604906186_809591c783_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = playlistDataPath;
        expander.source = Playlist.PlaylistSource.MANUAL;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.activityClassName = audioItemClass;

        Podcast_1604906186_809591c783_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", audioFilesResId);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", audioTitlesResId);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                audioDescriptionsResId);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", audioTypesResId);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        this.startService(intent);
        startRefreshProgress();
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise remembers the request
     * for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    /**
     * The flag is cleared even with no menu, so a later menu creation does not start progress.
     */
    private void stopRefreshProgress() {

        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);

        startProgressWhenReady = false;
    }

    /**
     * Remembers the text for onSaveInstanceState and shows it when the title view can be found.
     */
    private void setTrackTitle(String text) {

        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * A running lookup is cancelled so its callback does not show dialogs after destruction.
     */
    @Override
    public void onDestroy() {

        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }

        pendingAudioItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Saves the list scroll each time the activity leaves the foreground.
     */
    @Override
    public void onPause() {

        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Request codes 1 to 3 come from checkStoragePermission; a grant sets the matching sound type,
     * a denial or empty result does nothing, and the pending request is always cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
        case 1:

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setRingtone(pendingTrackIndex, 1);
            break;

        case 2:

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setRingtone(pendingTrackIndex, 2);
            break;

        case 3:

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setRingtone(pendingTrackIndex, 4);
            break;

        default:

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        pendingPermissionAction = -1;
        pendingTrackIndex = -1;
    }

    /**
     * On return to an expandable list, an EXPANDED status triggers a fresh expand, while SAVED
     * reloads the saved file with a one-day max age.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {

            AdLoader.reset();

            PlaylistStatus status = Podcast_1604906186_809591c783_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED)
                requestPlaylistLoad(86400000L);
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
     * Marks that a configuration-change instance is being retained.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the lookup item, the failed URI, the dialog's text and live scroll offset, progress
     * flags and status text, so onCreate can rebuild the same screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (pendingAudioItem != null)
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog only while it shows; otherwise the last
        // stored value is left in the field.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services unless already bound or pending, and registers the
     * four local receivers; onStop undoes each of these.
     */
    @Override
    public void onStart() {

        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !serviceBindRequested) {

            serviceBindRequested = true;

            // A START intent brings the playback service up for binding without playing anything.
            Intent intent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 2);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheServiceBindRequested) {

            cacheServiceBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // The cache service is also started, so it keeps running beyond this binding.
            startService(intent);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheServiceBound && audioCacheService != null) {

            // Already bound: the cache file is selected again, as the connection callback does.
            audioCacheService.mergeAndDelete("audio_cache.dat");
            audioCacheService.setCurrentFile(cacheFilename);
        }

        // Each receiver is registered only while its field is null; onStop unregisters and nulls
        // it, keeping registrations paired.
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
            if (cacheReceiver != null)
                localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {

            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev468896.app500418.Podcast_1604906186_809591c783.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds the playback service, detaches and releases the cache before unbinding
     * it, unregisters all receivers and clears view references.
     */
    @Override
    public void onStop() {

        super.onStop();

        if (playlistExpandable && !Podcast_1604906186_809591c783_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceConnected) {
            unbindService(playbackConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }

        // The adapter loses its cache before the service is released, so it does not read from it
        // afterwards.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null)
            adapter.setCache(null);

        AudioCacheService.release(this, audioCacheService);

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
            audioCacheService = null;
        }

        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // View references are dropped; they are looked up again when next needed.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Each run toggles the current-time text between visible and invisible; nothing happens while
     * the view is not known.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {

            if (currentTimeView == null)
                return;

            currentTimeView.setVisibility((blinkVisible) ? View.VISIBLE : View.INVISIBLE);
            blinkVisible = !blinkVisible;

        }
    });

    /**
     * Ids for the managed progress and info dialogs, shared by showDialog, removeDialog,
     * onCreateDialog and onPrepareDialog.
     */
    private static final int DLG_GETTING_TRACK_INFO = 3;
    private static final int DLG_TRACK_INFO = 2;

}
