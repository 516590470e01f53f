/*
 * Shows one fixed playlist of audio tracks with playback controls, and lets the user play,
 * download and share tracks or set them as ringtone, notification or alarm sounds. The list comes
 * from Audio409692_PlaylistManager: the activity hands it a Playlist through a static setter,
 * starts it with a LOAD or EXPAND intent, and gets the result back as a local broadcast in
 * PlaylistManagerReceiver. When the list is small it is built straight from resource arrays
 * instead. Playback runs in a bound AudioService; AudioServiceReceiver mirrors its broadcasts into
 * the seek bar, buttons and title, but only while the service holds this activity's playlist.
 * Downloads go through a bound AudioCacheService, whose records CacheSyncTask checks against the
 * files on disk each time the cache binds. onStart binds both services and registers the
 * receivers, and onStop saves the list, cancels the sync task, unbinds and unregisters, so each
 * start is matched by one stop.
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
 * The activity passes itself as the click listener for the control buttons and as the item-click
 * and context-menu listener of its PlaylistAdapter2, so taps on rows arrive in onItemClick and
 * onCreateItemContextMenu.
 */
public class Audio409692 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter2.ItemClickListener, PlaylistAdapter2.ContextMenuListener {

    /**
     * Dialog ids for the legacy showDialog API: onCreateDialog builds each dialog once and
     * onPrepareDialog fills it in every time it is shown.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int DOWNLOADING_TRACK_INFO_DIALOG = 3;

    /**
     * Context-menu group ids. Every context item is added with the track index as its item id and
     * one of these values as its group id, and onContextItemSelected switches on the group to
     * choose the action.
     */
    private static final int RINGTONE_MENU_GROUP_ID = 1;
    private static final int NOTIFICATION_MENU_GROUP_ID = 2;
    private static final int ALARM_MENU_GROUP_ID = 3;
    private static final int SHARE_MENU_GROUP_ID = 4;

    /**
     * These group ids sit in the same switch as the ones above, so every value must stay distinct.
     */
    private static final int TRACK_INFO_MENU_GROUP_ID = 6;
    private static final int DOWNLOAD_MENU_GROUP_ID = 11;
    private static final int DOWNLOAD_LATER_MENU_GROUP_ID = 12;
    private static final int DELETE_MENU_GROUP_ID = 13;
    private static final int TRACK_PLAY_MENU_GROUP_ID = 14;
    private static final int PLAY_CACHED_MENU_GROUP_ID = 15;
    private static final int PAUSE_MENU_GROUP_ID = 16;
    private static final int STOP_MENU_GROUP_ID = 17;
    private static final int RESET_POSITION_MENU_GROUP_ID = 18;
    private static final int CANCEL_DOWNLOAD_MENU_GROUP_ID = 19;

    /**
     * Runtime-permission request codes. The same values are stored in pendingSetType and are
     * mapped to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM in
     * setAsSoundWithPermission and onRequestPermissionsResult.
     */
    private static final int GET_RINGTONE_PERMISSION = 1;
    private static final int GET_NOTIFICATION_PERMISSION = 2;
    private static final int GET_ALARM_PERMISSION = 3;
    /**
     * Activity-result code for the system write-settings screen. It is kept apart from the
     * permission codes 1 to 3 so onActivityResult can tell this round trip from the others.
     */
    private static final int ENABLE_SETTINGS_PERMISSION = 50;

    /**
     * The request code and track index of a pending set-as-sound request, kept across the confirm
     * dialog, the settings screen and the permission prompt. A value of -1 means nothing is
     * pending, and every outcome resets both fields to -1.
     */
    private int pendingSetType = -1;
    private int pendingTrackIndex = -1;

    /**
     * URI of the last live stream whose info download reported an error. isNewHtml compares
     * against it so that stream is not fetched again. It is volatile because a download listener
     * writes it, and it is saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * The last text given to setTrackTitle. Other methods compare it with the no_track string to
     * decide whether the title may be replaced or cleared, and it is restored from the instance
     * state.
     */
    private String statusText;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Tints for the controls, recomputed by applyThemeColors. The primary colour marks active
     * controls and the secondary colour marks shuffle and repeat while they are off.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * Background colour of the controls panel, taken from applyColors when it passes a value other
     * than -1.
     */
    private int controlsColor;

    /**
     * True once onServiceConnected has run. Cleared in onStop and in onServiceDisconnected.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as a bind is issued, so onStart and playTrack do not issue a second bind while
     * the first is still pending. onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;

    /**
     * When true, track 0 starts once both the list and the service are ready. onCreate sets it to
     * false, and the code that consumes it clears it.
     */
    private boolean playOnLoad;

    /**
     * Whether the track resources describe a list that must be expanded by the playlist manager
     * rather than built in place. It decides between loadPlaylist and a direct build, and it
     * enables saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * These flags gate both the building of the context menu and the handling of its choices, so
     * an action hidden from the menu is also refused if its id arrives.
     */
    private boolean showRingtoneAction = true;
    private boolean showNotificationAction = true;
    private boolean showAlarmAction = true;
    private boolean showShareContextAction = true;
    /**
     * Controls whether the options-menu share item is pinned to the action bar or removed.
     */
    private boolean showShareMenuItem = true;

    /**
     * The list this screen shows. onServiceConnected may replace it with the service's own
     * instance when both describe the same playlist, so the two then share indexes and state.
     */
    private Playlist playlist;
    /**
     * Passed to ActivityUtils.getActivityTitle to build the fallback share text.
     */
    int selectedIndex = -1;

    /**
     * Taken from WeakBinder references in the service connections. Either can be null while
     * unbound, so most uses check it first.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * The running cache reconciliation. It is kept so onStop can cancel it before the cache
     * service goes away.
     */
    private CacheSyncTask cacheTask;

    /**
     * Display rotation sampled in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Built in onCreate. The receivers and playTrack call recyclerView.getAdapter() without a null
     * check, so they rely on onCreate having found the view.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on first creation.
     * It is consumed once by refreshPlaylistView or onServiceConnected and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Track whose info is being fetched for the progress dialog. It is saved as "GettingTrackInfo"
     * so a fetch in progress is resumed after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * Text shown by the track-info dialog. fillTrackInfo or the metadata listener fills these
     * fields, and they are saved in the instance state so the dialog can be rebuilt after
     * rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is captured in onSaveInstanceState and reapplied by
     * onPrepareDialog, and it is reset to 0 whenever fresh info is shown.
     */
    int trackInfoScrollY;
    /**
     * Content view of the track-info dialog, inflated by onCreateDialog. onPrepareDialog and
     * onSaveInstanceState look up its child views.
     */
    private View trackInfoView;

    /**
     * True while the info dialog is open. The OK button or cancel clears it, and onCreate uses it
     * to pick a zero max age when reloading the list.
     */
    boolean showingTrackInfo;

    // Set when the refresh animation was requested before the menu item existed.
    private boolean startRefreshWhenReady;
    /**
     * Whether the refresh menu item is kept. onCreate sets it for expandable lists, and
     * onCreateOptionsMenu removes the item when it is false.
     */
    private boolean refreshNeeded;
    /**
     * The refresh action view, or null when the menu has not been built or has no refresh item.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when the framework asks for a non-configuration instance, that is, during a
     * configuration change, and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSnapshot playlistLoader;

    private static boolean enabled = true;
    /**
     * Shared by every instance. isAdEnabled asks it whether ads apply here.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();

    /**
     * Local broadcasts only reach receivers in this process, and all three receivers are
     * registered through this manager.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * True between the cache connection callback and onStop.
     */
    private boolean cacheBound;

    /**
     * One Toast reused by showToast, so quick repeated toggles replace the text instead of queuing
     * new toasts.
     */
    private Toast toast = null;

    /**
     * The running info task, which may be a Downloader, an AssetInfoTask or a MetadataLoadTask.
     * Keeping it lets the progress dialog's cancel and onDestroy stop it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Created with the thread that constructs the activity, so runnables posted here run on the
     * main thread. Callbacks use it to touch dialogs from other threads.
     */
    private final Handler handler = new Handler();

    /**
     * Used to hide and refuse the ringtone action on devices without a phone radio. When no
     * TelephonyManager is returned, the device is counted as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Writing a sound through SetRingtoneService is attempted only when this returns true.
     */
    private static boolean isStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

    /**
     * Shows the refresh progress by expanding the menu item's action view. If the options menu has
     * not been built yet, it records the request so onCreateOptionsMenu can start the animation
     * once the item exists.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startRefreshWhenReady = false;
        } else {
            // Also saved in the instance state, so a request made before rotation still shows
            // after it.
            startRefreshWhenReady = true;
        }
    }

    /**
     * Clears the pending flag even when there is no menu item, so a later onCreateOptionsMenu does
     * not restart an animation that was already stopped.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startRefreshWhenReady = false;
    }

    /**
     * Saves the current list to "Audio409692_playlist.json". The intent carries only the file
     * name; the list itself travels through the manager's static setter.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.SAVE", null,
                    this, Audio409692_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409692_playlist.json");
        // This must run before startService, because the manager reads the current playlist when
        // it handles the SAVE action.
        Audio409692_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(serviceIntent);
    }

    /**
     * Hands a newly loaded list to the service while keeping the service's place in it. If the
     * service holds a different playlist, it is left untouched. If it holds the same playlist in
     * another form, the service's current item is found in the new list, first by item and then by
     * URI, and that index becomes current. For example, if the service is on item "b" at index 1
     * and "b" sits at index 3 in the target, indexOf gives 3 and the target's current index
     * becomes 3.
     */
    private void playlistUpdated(Playlist target) {
        if (this.audioService != null
            && target != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // When the service list already matches this activity's list, no index search is
                // needed and only the state is copied.
                if (!serviceList.matches(this.playlist)) {
                    // The service is playing another screen's playlist, so giving it this one
                    // would replace that playback.
                    if (!serviceList.isSamePlaylist(target)) {
                        return;
                    }
                    // The service's index is trusted only if the target holds the same item at
                    // that position. Otherwise the item is looked up.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1
                        || !AudioItem.areSame(target.getItem(trackIndex),
                                    this.audioService.getCurrentItem())) {
                        AudioItem currentTrack = this.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = target.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                // Falls back to matching by URI when the item objects differ, for
                                // example when the list was rebuilt from storage.
                                trackIndex = target.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A lookup that fails returns -1, which isValidIndex rejects, and the target
                    // then keeps its own current index.
                    if (target.isValidIndex(trackIndex)) {
                        target.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the playback state so the new list reports the same playing or paused
                // state as the one it replaces.
                target.state = this.audioService.getState();
            }
            // The player type is set to 0 (an Audio screen's list) whenever a list is handed
            // over.
            this.audioService.setPlaylist(target);
            this.audioService.playerType = 0;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors AudioService broadcasts into the controls and list rows. It is registered in onStart
     * and unregistered in onStop.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another screen's playlist are ignored, so they cannot change this
            // screen's title or buttons.
            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.STATE");
                intent.getIntExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant; valueOf
                // throws for null or unknown names.
                AudioService.PlaybackState state =
                        AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is loading: show its title and the pause button, and reset the
                    // seek bar and clock to zero.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // onStop sets seekBar to null, so it is looked up again in case a stop arrives
                    // before refreshPlaybackUi runs.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        stopTimeBlink();
                        // Blanks the title unless it already shows the no_track text, so a stopped
                        // player does not keep a stale title.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // refreshPlaybackUi reads the duration and position again and starts the
                    // once-a-second progress updates.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    // While paused, the current time blinks through timeBlinker until
                    // stopTimeBlink runs.
                    case Paused: {
                        updatePlayButtons(false);
                        startTimeBlink();
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws all rows so each row's playing or paused marker
                // matches the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev468896.app500418.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                }
            } else if ("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string.
                if (text == null
                        || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    // Like the Stopped case, this keeps the title blank after a stop unless it
                    // already shows no_track.
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev468896.app500418.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED both replace the list and push
     * it to the service, NOT_LOADED falls back to expanding from resources, and an expanding ERROR
     * stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so the service's list is compared with the
                // list this screen showed until now. It is true only when the service is bound and
                // either has no list or has this one.
                boolean shouldAutoPlay = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        shouldAutoPlay = true;
                    }
                }
                // The modes are read before the swap, so the user's saved shuffle and repeat
                // choices win over any modes stored with the loaded list.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                // The manager publishes its result through this static getter; a null result
                // leaves the current list in place.
                Playlist newPlaylist = Audio409692_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // Reconciles the service's current track with the new list before the adapter
                    // shows it.
                    playlistUpdated(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the loaded list back at once so the current modes are stored with it.
                    savePlaylist();
                    // audioService is known to be non-null here, because shouldAutoPlay can only
                    // be true when it was bound.
                    if (shouldAutoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                    // Redraws the controls for the new list. A service paused on this list gets
                    // its blinking clock back, since the controls were just reset.
                    refreshPlaybackUi();
                    if (audioService != null
                            && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldAutoPlay = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        shouldAutoPlay = true;
                    }
                }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist newPlaylist = Audio409692_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    playlistUpdated(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (shouldAutoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 0;
                    }
                }
                // Expansion is finished, so the refresh animation stops even when no list came
                // back.
                stopRefreshAnimation();
            } else if ("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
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
            if ("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else {
                if ("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR".equals(action)) {
                }
            }
        }
    }

    // Blinks the current time while playback is paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        // Each tick sets the visibility from timeVisible and then flips it, so the current time
        // shows and hides on alternate ticks.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Starts false, so the first tick hides the time.
     */
    private boolean timeVisible = false;

    /**
     * Does nothing until currentTimeView has been looked up. Forcing the view visible afterwards
     * means a tick that had just hidden it cannot leave the time invisible.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null
                && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paired with stopTimeBlink; every state other than Paused stops the blinking.
     */
    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * True for a non-null URI other than the last one whose stream info failed to download. A null
     * URI gives false.
     */
    private boolean isNewHtml(String html) {
        return html != null
                && !html.equals(lastBadHtml);
    }

    /**
     * First step when the app may not change system settings. The request is stored, and if the
     * user agrees the system's write-settings screen for this package opens. The answer comes back
     * through onActivityResult under ENABLE_SETTINGS_PERMISSION.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingSetType = requestCode;
        pendingTrackIndex = index;
        // showConfirmDialog sends both buttons to this one listener, so it switches on which
        // button was pressed.
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // ACTION_MANAGE_WRITE_SETTINGS with a package: URI opens the
                                // per-app toggle rather than the general settings list.
                                Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                grantIntent.setData(Uri.parse("package:com.mivorio.dev468896.app500418"));
                                startActivityForResult(grantIntent, ENABLE_SETTINGS_PERMISSION);
                                break;
                            }
                            // Declining drops the pending request so a later settings result
                            // cannot replay it.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingSetType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    // Dismissing the dialog without a button counts as declining.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingSetType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Second step: make sure WRITE_EXTERNAL_STORAGE is granted, then set the sound. If the
     * permission is missing, either a rationale dialog or the system prompt is shown and the work
     * continues in onRequestPermissionsResult. If it is granted, the request code is mapped to a
     * RingtoneManager type straight away.
     */
    private void setAsSoundWithPermission(int requestCode, int index) {
        pendingSetType = requestCode;
        pendingTrackIndex = index;
        // The pending fields are set before this check so onRequestPermissionsResult can finish
        // the request later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The platform asks for a rationale after an earlier denial, so the reason is shown
            // before the prompt appears again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingSetType holds the same value as requestCode here,
                                        // so the result returns under GET_RINGTONE_PERMISSION,
                                        // GET_NOTIFICATION_PERMISSION or GET_ALARM_PERMISSION.
                                        ActivityCompat.requestPermissions(Audio409692.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingSetType);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        pendingSetType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingSetType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                // Returns with the request still pending; the dialog's buttons decide what happens
                // next.
                return;
            }
            // The request code chooses the sound type when the result arrives.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    requestCode);
            return;
        }
        // Reached only when the permission is already held. Each request code is turned into the
        // matching RingtoneManager type.
        switch (requestCode) {
            case GET_RINGTONE_PERMISSION: {
                setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case GET_NOTIFICATION_PERMISSION: {
                setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case GET_ALARM_PERMISSION: {
                setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                break;
        }
        // The request is complete, so the pending state is cleared.
        pendingSetType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Checks each precondition in turn and shows a toast for the first one that fails: mounted
     * storage, a loaded list, a valid index, a track that is not a live stream, and telephony when
     * the type is ringtone. The real work is done by SetRingtoneService, which gets the item, the
     * playlist folder and the sound type.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                if (item != null) {
                    // A live stream has no fixed file to copy, so it is refused. The toast names
                    // the sound type through getSoundTypeName.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are allowed without telephony; only a
                        // ringtone needs a phone radio. For example, a Wi-Fi-only tablet can set a
                        // notification sound but gets the Wi-Fi toast for a ringtone.
                        if (hasTelephony()
                                || soundType != RingtoneManager.TYPE_RINGTONE) {
                            // The service result comes back as RINGTONE_SET or ERROR broadcasts to
                            // SetRingtoneReceiver.
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_ITEM", item);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            serviceIntent.putExtra("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a RingtoneManager type into its display name for the toasts. Any other value throws,
     * and the callers here pass only the three types handled below.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
    }

    /**
     * Third step after the system permission prompt. A grant sets the pending track as the sound
     * for that code. An empty grantResults, which happens when the prompt is interrupted, counts
     * as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        boolean granted;
        switch (requestCode) {
            case GET_RINGTONE_PERMISSION: {
                // Only the first result is checked, because each request asks for the single
                // WRITE_EXTERNAL_STORAGE permission.
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case GET_NOTIFICATION_PERMISSION: {
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case GET_ALARM_PERMISSION: {
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            // Codes that do not belong to this screen go to the base class.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Cleared for every code, whether granted or denied, so no stale request survives.
        pendingSetType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * True only when the service is present, the name is non-empty and a file exists at the path
     * the cache gives for that name. A null or empty name counts as no file.
     */
    private boolean cacheFileExists(AudioCacheService cache, String fileName) {
        return cache != null
                && fileName != null
                && fileName.length() > 0
                && new File(cache.getFilePath(fileName)).exists();
    }

    /**
     * Reconciles the cache service's records with the files on disk and with live playback, off
     * the main thread. The task reads the activity's fields directly, so onStop cancels it before
     * the services are unbound. The result is a Boolean telling onPostExecute whether the list rows
     * need redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * The outer activity. The task reads its fields on a background thread, which is why
         * onStop cancels the task before the services are cleared.
         */
        Audio409692 activity = Audio409692.this;

        /**
         * Runs in two modes. With an audio service, it checks each record against the disk,
         * resumes queued downloads, and sets the current track's playing, streaming or paused
         * status. Without one, it only checks records against the disk. It stops early if
         * cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Snapshots of the fields taken at the start. If either is null, nothing is checked
            // and false is returned.
            Playlist activityPlaylist = this.activity.playlist;
            final AudioCacheService cache = this.activity.cacheService;
            boolean itemsChanged = false;
            if (activityPlaylist != null
                    && cache != null) {
                // When caching is not allowed, every file counts as missing, so every downloaded
                // record is cleared.
                boolean mounted = StorageUtils.isCacheAllowed();
                boolean canDownload = StorageUtils.isStreamAllowed();
                // The two branches below differ only in whether playback status is also brought in
                // line.
                if (this.activity.audioService != null) {
                    // Status for the current track is written only when the service holds this
                    // screen's list.
                    boolean ours = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service is playing another list, a placeholder item stands in for
                    // the current item, so isSameAs can be called without a null check.
                    AudioItem currentItem = ours ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    // isCancelled is checked on every pass so onStop can end a long list promptly.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String cacheKey = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Only URIs the cache already tracks are checked. Others are left for
                            // the current-track step below.
                            if (cache.contains(cacheKey)) {
                                CacheItem cacheItem = cache.getCacheItem(cacheKey);
                                // A record marked downloaded whose file has disappeared is marked
                                // not downloaded.
                                if (cacheItem.downloaded) {
                                    if (!(mounted && this.activity.cacheFileExists(cache, cacheItem.fileName))) {
                                        cache.setDownloaded(cacheKey, false);
                                        itemsChanged = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (mounted && this.activity.cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(cacheKey, true);
                                    } else {
                                        cache.setStatus(cacheKey, CacheItem.CacheStatus.NONE);
                                    }
                                    itemsChanged = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // Downloads that were queued are resumed when streaming is
                                // allowed, but only for items that can be downloaded and are not
                                // live streams.
                                if (canDownload
                                        && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable()
                                            && !item.type.isLiveStream()) {
                                        cache.download(item.uri, false);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING
                                            || cacheStatus == CacheItem.CacheStatus.STREAMING)
                                            && (!ours
                                                || !isCurrent)) {
                                    cache.setStatus(cacheKey, CacheItem.CacheStatus.STOPPED);
                                    itemsChanged = true;
                                }
                            }
                            // The service's live state decides the current track's status. The
                            // isStreaming call decides between STREAMING and PLAYING, and a paused
                            // player gives PAUSED.
                            if (ours
                                    && isCurrent) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        cache.setStatus(cacheKey, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        cache.setStatus(cacheKey, CacheItem.CacheStatus.PLAYING);
                                    }
                                    itemsChanged = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    cache.setStatus(cacheKey, CacheItem.CacheStatus.PAUSED);
                                    itemsChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Disk check only. The continue statements skip records that are already
                    // correct, so itemsChanged is set only when a record was changed.
                    int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String cacheKey = item.uri;
                            if (cache.contains(cacheKey)) {
                                CacheItem cacheItem = cache.getCacheItem(cacheKey);
                                if (cacheItem.downloaded) {
                                    if (mounted && this.activity.cacheFileExists(cache, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setDownloaded(cacheKey, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        continue;
                                    }
                                    if (mounted && this.activity.cacheFileExists(cache, cacheItem.fileName)) {
                                        cache.setDownloaded(cacheKey, true);
                                    } else {
                                        cache.setStatus(cacheKey, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                itemsChanged = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = cache;
            }
            // Autoboxed into a Boolean for onPostExecute.
            return itemsChanged;
        }

        /**
         * Runs on the main thread after doInBackground. Rows are redrawn only if the task was not
         * cancelled and a record changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean itemsChanged = (Boolean) result;
            if (!isCancelled()
                    && itemsChanged
                    && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Asks the manager to load the saved list from "Audio409692_playlist.json". maxAge is passed
     * as the max-age extra: onCreate and onRestart pass 86400000 ms, which is 24 hours, and
     * onCreate passes 0 while track info is being restored.
     */
    private void loadPlaylist(long maxAge) {
        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.LOAD", null,
                this, Audio409692_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409692_playlist.json");
        // The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and NOT_LOADED leads to
        // expandPlaylist.
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }

    /**
     * Rebuilds the list from the track resource arrays through the manager. An empty expander list
     * carries the id, modes and owning activity class, and the intent names the four arrays to
     * read. The manager saves the result itself and broadcasts PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio409692_PlaylistManager.class);
        // The id "Audio409692/playlist_79" must match the id used in onCreate, because
        // isSamePlaylist comparisons depend on it.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio409692/playlist_79";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = this.getClass().getName();
        // This must be set before startService, since the manager expands whatever list it finds
        // here.
        Audio409692_PlaylistManager.setCurrentPlaylist(expander.build());
        // The four arrays are read in parallel by index, so entry i of each describes the same
        // track.
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILES_RES_ID", R.array.Audio409692_track_files);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio409692_track_titles);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio409692_track_descriptions);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio409692_track_types);
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.FILENAME", "Audio409692_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev468896.app500418.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        // The matching stop happens in PlaylistManagerReceiver when the list has expanded or an
        // expanding error arrives.
        startRefreshAnimation();
    }

    /**
     * Shows the current list and then handles a waiting autoplay. The adapter is created on the
     * first call and reused afterwards. A pending track plays only if the service is stopped, or
     * paused on another playlist. A list the service is already playing here is never restarted.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        // The activity is passed as the context and both listeners, and each row uses the
        // audio_list_row_audio409692 layout.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter2(this,
                    this, this, this.playlist, R.layout.audio_list_row_audio409692));
        } else {
            PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restores the row saved by saveListScroll, defaulting to the first row.
        restoreListScroll();
        if (playlist != null
            && audioService != null) {
            // For example, with autoPlayTrack = 2 and the service paused on this same list,
            // nothing plays, yet autoPlayTrack is still reset to -1 so the request does not fire
            // later.
            if (autoPlayTrack >= 0) {
                boolean ours = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !ours)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playOnLoad) {
                boolean ours = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !ours)) {
                    playTrack(0);
                }
            } else {
                // With no autoplay request there is nothing to clear.
                return;
            }
            playOnLoad = false;
        }
    }

    /**
     * Shuffle and repeat choices are kept in this named preferences file rather than in the
     * activity's own preferences, which hold the scroll position.
     */
    private SharedPreferences getAudioPrefs() {
        return this.getSharedPreferences("com.mivorio.dev468896.app500418.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives OFF, so a non-null preferences object always yields a mode. valueOf
     * throws if the stored text is not a RepeatMode name.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * The fallbacks run only when no saved mode is returned. They use the list's mode, then the
     * service's mode, then OFF.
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
     * The same pattern for shuffle, stored under "PLAYLIST_MODE" with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Falls back to the list, then the service, then SEQUENTIAL.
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
     * Shows the shuffle mode by tint. SEQUENTIAL and any other value set the shuffle icon in the
     * secondary colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                // SHUFFLE keeps the current drawable and only switches to the primary tint.
                case SHUFFLE: {
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Sets the shuffle mode on this screen's list and on the service's list, then updates the
     * indicator, saves the mode and shows the message. Turning shuffle on reorders this list right
     * away.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            // Turning shuffle off only changes the mode field; this code does not restore the
            // original order.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        // When the service shares this very list object, it was already shuffled above and
        // hasSameOrder is true, so it is not shuffled a second time. A service list in another
        // order is shuffled separately.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean different = playlist == null;
                if (!different) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        different = true;
                    }
                }
                if (different) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so the choice is stored before the method returns.
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu choices pass a null message and get no toast; the indicator button passes a
        // message.
        if (message != null
                && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the repeat mode by icon and tint. ONE_TRACK switches to the repeat-one icon,
     * ALL_TRACKS keeps the plain icon but tints it with the primary colour, and OFF uses the
     * secondary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Sets the repeat mode on the service, the list and the indicator, and saves it under
     * "REPEAT_MODE" so getRepeatMode finds it later.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            // The service receives the mode through its setter, while the list field is assigned
            // directly.
            this.audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null
                && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Views that are looked up lazily and cached. onStop clears seekBar and trackTitleView so the
     * next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;

    /**
     * Play and pause share one place in the controls; updatePlayButtons shows exactly one of them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Posted by refreshPlaybackUi. It copies the service position into the seek bar and clock, and
     * posts itself again after 1000 ms only while the service is playing, so pausing or stopping
     * ends the chain after its next run.
     */
    private Runnable progressUpdater = new Runnable(){
        @Override
        public void run(){
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    // A position of -1 means none is available. The bar receives -1 and the clock
                    // shows "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(FormatUtils.formatMilliseconds(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * OK and Cancel share one click handler, so callers switch on the button constant. The cancel
     * handler covers back presses and outside taps.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickHandler,
                                   DialogInterface.OnCancelListener cancelHandler) {
        new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, clickHandler)
                                    .setNegativeButton(android.R.string.cancel, clickHandler)
                                    .setOnCancelListener(cancelHandler)
                                    .create()
                                    .show();
    }

    /**
     * Shows pause only when playback is running and the service holds this screen's list.
     * Otherwise play shows, even while another screen's list is playing.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPauseButton = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the service holds this screen's playlist, whether it is playing, paused or
     * stopped.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Rebuilds the controls from the service. When the service does not hold this list, everything
     * resets to zero and no_track and the method returns. Otherwise the duration sets the bar's
     * range, position and times are filled in, and progress updates start if audio is playing.
     */
    private void refreshPlaybackUi() {
        // Always looked up again, since onStop clears the cached bar.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        boolean ours = audioService != null
                && isPlayingPlaylist();
        // audioService is checked here so the code below can call it without further null checks.
        if (!ours) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Seeking is allowed only while the service holds this list.
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            // The title is replaced only when nothing is shown yet or it shows no_track, so an
            // error text or other title stays.
            if (trackTitleView == null
                    || statusText == null
                    || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int seekPos = audioService.getPosition();
            if (seekPos != -1) {
                seekBar.setProgress(seekPos);
                setCurrentTime(FormatUtils.formatMilliseconds(seekPos));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int trackDuration = audioService.getDuration();
            if (trackDuration != -1) {
                setTotalTime(FormatUtils.formatMilliseconds(trackDuration));
            } else {
                setTotalTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            seekBar.setProgress(0);
        }
        // A fresh listener is installed on every refresh. Only touches by the user seek; progress
        // set by code reports fromUser as false and is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    if (audioService != null) {
                        // Seeks only when the service holds this list. The clock still follows the
                        // thumb either way.
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(FormatUtils.formatMilliseconds(progress));
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Reached only when the service holds this list, so the buttons follow its playing flag.
        updatePlayButtons(audioService.isPlaying());
    }

    /**
     * statusText is recorded even when the title view is missing, so the saved state and later
     * comparisons still see it.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Caches the view on first use; a missing view is skipped quietly.
     */
    private void setCurrentTime(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }
    }

    private void setTotalTime(String timeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(timeText);
        }
    }

    /**
     * Makes trackIndex current and plays it. The list is handed to the service, autoplay is turned
     * off, and a play intent with the index is sent. The item is looked up through the adapter, so
     * nothing plays when the index has no row or no service is bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem currentItem = null;
        // The adapter exists once refreshPlaylistView has run, and the recyclerView field must
        // already be set.
        PlaylistAdapter2 adapter = (PlaylistAdapter2)recyclerView.getAdapter();
        if (adapter != null) {
            currentItem = adapter.getItem(trackIndex);
        }
        if (currentItem != null
                && audioService != null){
            // The list is handed over before the play intent so the index refers to this list.
            audioService.setPlaylist(playlist);
            audioService.playerType = 0;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Forces a fresh lookup of the title view on the next update.
            trackTitleView = null;
            // Binding with the play intent also gives the connection callback, which runs
            // refreshPlaybackUi once the service is available.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Takes the service from the WeakBinder, refreshes the controls and reconciles the two
     * playlists. The service's list is adopted when it is the same non-empty playlist, and this
     * list is pushed when the service has none. Any waiting autoplay then runs, with autoPlayTrack
     * taking precedence over playOnLoad.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            // The weak reference may already be cleared, leaving audioService null. The checks
            // below allow for that.
            audioService = (AudioService)binder.reference.get();
            serviceBound = true;
            // Runs before the playlists are reconciled, so it reflects the service's state as
            // found.
            refreshPlaybackUi();
            if (audioService != null
                    && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            // With no list yet, reconciliation waits for PlaylistManagerReceiver.
            if (playlist != null
                    && audioService != null) {
                Playlist latestPlaylist = audioService.getPlaylist();
                // An empty service list counts as none, so this screen's list replaces it.
                if (latestPlaylist != null
                        && latestPlaylist.size() != 0) {
                    // Adopting the service's instance lets both sides share the same current index
                    // and state, and the adapter is pointed at it.
                    if (playlist.isSamePlaylist(latestPlaylist)) {
                        playlist = latestPlaylist;
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter2 adapter = (PlaylistAdapter2) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(latestPlaylist);
                        }
                    }
                } else {
                    // Reached when the service's list is missing or empty.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                }
                // playTrack does the actual start, because it also sends the play intent.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playOnLoad = false;
                } else if (playOnLoad) {
                    playTrack(0);
                    playOnLoad = false;
                }
            }
            // The modes may come from the service once it is bound, so both indicators are
            // redrawn.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag is cleared; the audioService reference is kept until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Once the cache binds, it merges the records from "audio_cache.dat" into the store, switches
     * to this screen's own file, and starts a CacheSyncTask to check the records.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeakBinder binder = (WeakBinder)service;
            cacheService = (AudioCacheService)binder.reference.get();
            cacheBound = true;
            // The merge runs before setCurrentFile, so the records end up in
            // "Audio409692_cache.dat".
            cacheService.mergeAndDelete("audio_cache.dat");
            cacheService.setCurrentFile("Audio409692_cache.dat");
            // A new task each time, since an AsyncTask can run only once.
            cacheTask = new CacheSyncTask();
            cacheTask.execute();
        }

        // Clears the bound flag and playlistLoader; cacheService itself is cleared in onStop.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        String sanitizedName = "Audio";
        return sanitizedName.toLowerCase() + "_event";
    }

    /**
     * Builds the controls and the list, restores the saved state, and then either asks the manager
     * for the list, builds it from resources, or waits for a load already in progress. The
     * services are not bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by onStart to register the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setActivityTitle(R.string.Audio409692_activity_title);
        // The controls layout is inflated into the stub. If inflation returns nothing, the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout rather than taking one
            // from the stub.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Each control is wired to onClick, which tells them apart by view id. Missing buttons are
        // skipped.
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The list view must exist in the content layout; a fixed size lets row changes skip
        // relayout of the list itself.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // True when the info dialog was open or an info fetch was running. It selects a zero max
        // age for loadPlaylist below.
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The key spelling "LastBad7Html" must match the key used in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // An unfinished fetch is resumed, so it counts as restoring track info.
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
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
            // These keys must match onSaveInstanceState. They bring back the refresh state and
            // whether the list can be expanded.
            startRefreshWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // The autoplay extra is read only on first creation, so rotation does not start the track
        // again.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Reset on every creation; only code that sets it later can trigger the load-time play.
        playOnLoad = false;
        // If the manager is already loading or expanding, its broadcast will deliver the list, so
        // no second request is made.
        if (!Audio409692_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio409692_track_types,
                    R.array.Audio409692_track_files);
            // An expandable list needs the refresh menu item and is loaded from the saved file
            // first.
            if (playlistExpandable) {
                refreshNeeded = true;
                // Uses 86400000 ms (24 hours) normally and 0 while track info is being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A small list is built straight from the four resource arrays, with the same id
                // expandPlaylist uses, so it never goes through the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio409692/playlist_79";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Audio409692_track_files,
                        R.array.Audio409692_track_titles,
                        R.array.Audio409692_track_descriptions,
                        R.array.Audio409692_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.activityClassName = getClass().getName();
                // build() produces the list that refreshPlaylistView hands to the adapter at once.
                playlist = resourceExpander.build();
                refreshPlaylistView();
            }
        } else {
            // After recreation these flags come from the saved state, so they are computed only on
            // a fresh start.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio409692_track_types,
                        R.array.Audio409692_track_files);
            }
            // Shows the animation again for an expansion that outlived the previous instance.
            if (Audio409692_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Makes the volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // The window manager's default display gives the current rotation.
        Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 asks for colours from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the screen returns from the background with an expandable list, it repeats the
     * manager's last step: EXPANDED expands again, and SAVED reloads with a 24-hour max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            // The manager's stored status decides which request to send.
            PlaylistStatus manualStatus = Audio409692_PlaylistManager.readStatus(this);
            if (manualStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (manualStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Binds the audio and cache services and registers the three local receivers, then refreshes
     * the controls. onStop undoes each step, and the null and flag checks stop duplicates if
     * onStart runs while they are still active.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read again on each start so a change made in another screen applies here.
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first connection is still pending.
        if (!serviceBound
                && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.START", null,
                    this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the START intent only binds it.
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each start binds the cache again after onStop released it.
        if (!cacheBound) {
            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            // Started as well as bound, so downloads go on after onStop unbinds it.
            startService(cacheIntent);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // The receivers are created and registered only when their field is null, and onStop sets
        // each back to null.
        if (audioReceiver == null) {
            IntentFilter audioFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev468896.app500418.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver,
                        audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev468896.app500418.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver,
                        ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev468896.app500418.Audio409692.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver,
                        playlistFilter);
            }
        }
        // Draws the controls at once from whatever is known, before the services connect.
        refreshPlaybackUi();
    }

    /**
     * Saves the scroll position and playlist state before the screen can be destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stores the first fully visible row, the player state and the current track.
        saveListScroll();
        retainingInstance = false;
    }

    /**
     * Releases everything onStart acquired. An expandable list is saved first unless the manager
     * is already saving or expanding it. The sync task is cancelled before the cache is unbound,
     * and the cached views are cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipping the save while the manager is busy keeps two writes to the same file apart.
        if (playlistExpandable
                && !Audio409692_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancelled before cacheService is cleared, because the task reads that field.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Both flags are cleared so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            // The cache service is released before it is unbound.
            AudioCacheService.release(this, cacheService);
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        // Each receiver is unregistered and its field cleared, so onStart registers a fresh one.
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
        // These views are looked up again after the screen restarts.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels any info fetch so its listener does not touch a finished activity, and stops the
     * blink timer before the base class tears down.
     */
    @Override
    public void onDestroy() {
        // Cancelling with interruption also stops a download or metadata read in progress.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        audioService = null;
        // The blinker is stopped here as well as by stopTimeBlink, since a pause can leave it
        // running until destruction.
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
        super.onDestroy();
    }

    /**
     * This screen is not the home activity.
     */
    @Override
    protected boolean isHomeActivity() {
        return false;
    }

    /**
     * The list of activity classes comes from the R.array.activity_000_classes resource.
     */
    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityType() {
        return "Audio";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Audio409692_activity_title);
    }

    /**
     * Ads follow the shared helper's rule for the "none" placement.
     */
    @Override
    protected boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    /**
     * The audio_main layout holds the controls stub, the recycler and the ad container looked up
     * in onCreate.
     */
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Loads the banner again after the base class loads its ads.
     */
    @Override
    public void loadAds() {
        super.loadAds();
        AdLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Returns from the system write-settings screen. If writing is now allowed and a request is
     * pending, it continues to the storage-permission step; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ENABLE_SETTINGS_PERMISSION) {
            // The result code is not used; the current permission is checked instead.
            if (canWriteSettings()) {
                if (pendingSetType != -1
                        && pendingTrackIndex != -1) {
                    setAsSoundWithPermission(pendingSetType, pendingTrackIndex);
                }
            } else {
                pendingSetType = -1;
                pendingTrackIndex = -1;
            }
        }
        // Other result codes go only to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves everything onCreate reads back: the info dialog and its data, the last failed stream,
     * the refresh state, whether the list can be expanded, and the title text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a fetch is running; onCreate treats its presence as a fetch to resume.
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing. Otherwise the key
        // is left out and onCreate reads 0.
        if (this.showingTrackInfo
                && this.trackInfoView != null) {
            View scrollCandidate = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollCandidate != null) {
                this.trackInfoScrollY = scrollCandidate.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        // These keys must match the getBoolean calls in onCreate.
        outState.putBoolean("StartProgressWhenActionReady", startRefreshWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Marks that the activity is being recreated for a configuration change. onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * A background of -1 keeps the current panel colour. The foreground colour goes to
     * applyThemeColors, where -1 again means a colour from the theme.
     */
    @Override
    protected void applyColors(int backgroundColor, int foregroundColor) {
        // The controls panel is found by the R.id.music_controls id used for the stub.
        if (backgroundColor != -1) {
            controlsColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.controlsColor);
            }
        }
        this.applyThemeColors(foregroundColor);
    }

    /**
     * Sets primaryColor from the argument, or for -1 from the toolbar theme's text colour, and
     * derives secondaryColor from it. It then tints every control: the buttons, title and times
     * use the primary colour, and shuffle and repeat use the secondary colour.
     */
    private void applyThemeColors(int color) {
        // If the theme has no toolbar_theme attribute, primaryColor keeps its value.
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context themeContext = ThemeUtils.getThemedContext(this, toolbarTheme);
                primaryColor = ThemeUtils.getTextColor(themeContext);
            }
        } else {
            primaryColor = color;
        }
        // With no toolbar theme, the secondary colour is the same as the primary.
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context themeContext = ThemeUtils.getThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(themeContext, primaryColor);
        }
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat get the plain secondary tint here; updateShuffleIndicator and
        // updateRepeatIndicator apply the mode-based tint when they next run.
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

    /**
     * TRACK_INFO_DIALOG copies the saved fields into the dialog, hiding each optional section when
     * its text is empty. DOWNLOADING_TRACK_INFO_DIALOG starts the fetch for pendingTrackItem. A
     * live stream downloads stream info, an asset is read through a file descriptor, and any other
     * track has its metadata read by URI. The result always ends in TRACK_INFO_DIALOG.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Nothing is filled in unless the dialog is meant to be open and its view exists.
            case TRACK_INFO_DIALOG: {
                // trackInfoView is set by onCreateDialog, which runs before the first prepare.
                if (!showingTrackInfo
                        || trackInfoView == null) {
                    break;
                }
                // A missing title shows track_has_no_title rather than an empty heading.
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String title = trackInfoTitle;
                    if (title == null
                            || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleText.setText(title);
                }
                // Artist, album, year, the stream-statistics block and the description each come
                // as a heading, a divider line and a text. All three are shown together, or all
                // three hidden when the text is null or empty.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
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
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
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
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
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
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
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
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog's layout, when the
                        // scroll view knows its content height.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // trackInfoScrollY is read when the post runs, so it restores the
                            // value saved before rotation, or 0 for fresh info.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
                break;
            }
            // Runs each time the progress dialog is shown, which starts a new fetch for
            // pendingTrackItem.
            case DOWNLOADING_TRACK_INFO_DIALOG: {
                final AudioItem trackItem = this.pendingTrackItem;
                // No pending item, for example after the fetch finished before a rotation. A
                // dialog cannot be removed while it is being prepared, so the removal is posted.
                if (trackItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DOWNLOADING_TRACK_INFO_DIALOG);
                            }
                        });
                    }
                } else if (trackItem.type.isLiveStream()) {
                    // A stream whose last download failed is not downloaded again; it shows the
                    // item's own info with an empty result.
                    if (isNewHtml(trackItem.uri)) {
                        this.pendingTrackItem = trackItem;
                        // Either callback ends the fetch. An error records the URI, and completion
                        // shows the dialog through showTrackInfo.
                        Downloader.DownloadListener2 listener = new Downloader.DownloadListener2() {
                            @Override
                            public void onDownloadError(String streamUri, int code) {
                                // remember the stream that failed so it is not checked again
                                lastBadHtml = streamUri;
                            }

                            @Override
                            public void onDownloadComplete(DownloadResult result) {
                                showTrackInfo(trackItem, result);
                            }
                        };
                        // Stored in trackInfoTask so cancelling the progress dialog or onDestroy
                        // can stop the download.
                        Downloader downloadTask = new Downloader(listener);
                        this.trackInfoTask = downloadTask;
                        downloadTask.execute(new String[] { trackItem.uri });
                    } else {
                        // showTrackInfo posts the dialog swap, so it is safe to call from inside
                        // onPrepareDialog.
                        showTrackInfo(trackItem, DownloadResult.empty());
                    }
                } else {
                    // A file track: its tags are read and merged over the item's own title and
                    // description.
                    this.pendingTrackItem = trackItem;
                    // fillTrackInfo clears artist, album and year, so the tag values must be
                    // assigned after it.
                    MetadataListener listener = new MetadataListener() {
                        @Override
                        public void onMetadataLoaded(TrackInfo info) {
                            // File tags carry no stream status: title and description come from
                            // the item, artist, album and year from the tags.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DOWNLOADING_TRACK_INFO_DIALOG);
                            fillTrackInfo(trackItem, DownloadResult.empty());
                            trackInfoArtist = info.artist;
                            trackInfoAlbum = info.album;
                            trackInfoYear = info.year;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(TRACK_INFO_DIALOG);
                        }
                    };
                    // Assets are read through a file descriptor from the AssetManager; other URIs
                    // go to MetadataLoadTask.
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.trackInfoTask = assetTask;
                        try {
                            String srcFilePath = trackItem.uri;
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "music" and uri "a.mp3" give "music/a.mp3", while an empty or null
                            // folder leaves the uri unchanged.
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null
                                    && !"".equals(folder)) {
                                srcFilePath = folder + "/" + srcFilePath;
                            }
                            // openFd throws IOException when the asset is missing or cannot be
                            // opened as a file descriptor.
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(srcFilePath) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(trackItem, DownloadResult.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // The URI is read by the task on a background thread, and the listener
                        // then fills the dialog.
                        MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] { trackItem.uri });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds each dialog once. The framework keeps it until removeDialog, after which the next
     * showDialog builds it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The OK button and cancel both mark the dialog closed, so rotation does not
                // reopen it.
                result = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            // An indeterminate progress dialog shown while info is fetched; onPrepareDialog starts
            // the fetch itself.
            case DOWNLOADING_TRACK_INFO_DIALOG: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                // Cancelling stops the running task and removes the dialog, so a later request
                // builds it again and starts a fresh fetch.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DOWNLOADING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                result = dialog;
                break;
            }
            default: {
                result = super.onCreateDialog(id);
                break;
            }
        }
        return result;
    }

    /**
     * Inflates the options menu, pins or removes the share item, and keeps the refresh item only
     * when refreshNeeded is set. A refresh animation requested before the menu existed starts
     * here, now that the item is available.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When sharing is enabled, the share item is always shown in the action bar with the share
        // icon.
        if (showShareMenuItem) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Removing the item also stops it reaching onOptionsItemSelected.
            menu.removeItem(R.id.share);
        }
        // The field is set or cleared together with the menu, so startRefreshAnimation and
        // stopRefreshAnimation act on the item that is really shown.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startRefreshWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The base class finishes building the menu with the same inflater.
        return super.createOptionsMenu(inflater, menu);
    }

    /**
     * Builds share text for a track, wrapped in the listening_to format. The title is followed by
     * the available album, artist and year in brackets, and a remote track adds its URI. For
     * example, title "Song", album "A", no artist and year "1999" give "Song (A, 1999)". A track
     * without a title is described by its URI alone.
     */
    private String describeTrack(AudioItem item) {
        String itemText = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null
                    && itemTitle.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                // A field counts as present only when it is non-null and non-empty.
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                itemText = itemTitle;
                // The fields are joined in the order album, artist, year, each separated by ", ".
                if (hasAlbum
                        || hasArtist
                        || hasYear) {
                    itemText = itemText + " (";
                    if (hasAlbum) {
                        itemText = itemText + album;
                        if (hasArtist) {
                            itemText = itemText + ", " + artist;
                        }
                        if (hasYear) {
                            itemText = itemText + ", " + year;
                        }
                    } else if (hasArtist) {
                        itemText = itemText + artist;
                        if (hasYear) {
                            itemText = itemText + ", " + year;
                        }
                    } else if (hasYear) {
                        itemText = itemText + year;
                    }
                    itemText = itemText + ")";
                }
                // Only remote tracks add the URI, since a local path is of no use to the receiver.
                if (item.isRemote()) {
                    if (itemText.length() > 0) {
                        itemText = itemText + " ";
                    }
                    itemText = itemText + item.uri;
                }
            } else {
                // With no title, the URI is used alone; with no URI either, the format receives an
                // empty string.
                String src = item.uri;
                if (src != null
                        && src.length() > 0) {
                    itemText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, itemText);
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffle = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as shuffle on.
                int itemId = R.id.shuffle_mode_on;
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                MenuItem modeItem = shuffleSubMenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeat = getRepeatMode();
                // Starts at off, and the switch moves the check to single or all for the other
                // modes.
                int itemId = R.id.repeat_mode_off;
                switch (repeat) {
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                        break;
                }
                MenuItem modeItem = repeatSubMenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fills the dialog fields for a track. A real download result adds the current song title
     * under the item title and a block of status, listener, peak, maximum and bitrate lines.
     * Otherwise only the item title is used. Artist, album and year are always reset to empty
     * here, and the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        String shoutcastInfo;
        // DownloadResult.empty() is compared by reference, so only that exact object counts as no
        // result.
        if (result != null
                && result != DownloadResult.empty()) {
            String lineBreak = System.getProperty("line.separator");
            // For example, item title "Radio" and song title "Tune" give "Radio", two line breaks
            // and then "Tune"; an empty song title leaves just "Radio".
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + lineBreak + lineBreak + result.getSongTitle()
                    : item.title;
            // A non-zero online value counts as online.
            String shoutcastStatusString = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            String shoutcastListenersString = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
            String shoutcastPeakListenersString = getString(R.string.metadata_peak_listeners, result.peakListeners);
            String shoutcastMaxListenersString = getString(R.string.metadata_max_listeners, result.maxListeners);
            String shoutcastBitrateString = getString(R.string.metadata_bitrate, result.bitrate);
            // The five lines are joined with the platform line separator.
            shoutcastInfo = shoutcastStatusString + lineBreak +
                    shoutcastListenersString + lineBreak +
                    shoutcastPeakListenersString + lineBreak +
                    shoutcastMaxListenersString + lineBreak +
                    shoutcastBitrateString;
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        // Cleared so values from the previous track never show; the metadata listener sets them
        // again after this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Ends a fetch and opens the info dialog. The task and pending item are cleared at once, while
     * the dialog swap is posted to the main thread, because download callbacks may call this from
     * elsewhere.
     */
    private void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // Cleared before posting so a save that runs in between does not resume a fetch that has
        // already finished.
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (handler != null) {
            // The progress dialog is removed and fresh data is filled in, with the scroll reset to
            // the top, before the info dialog is shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DOWNLOADING_TRACK_INFO_DIALOG);
                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Handles the options menu. Refresh expands the list again, the repeat and shuffle items set
     * the modes, share sends a text description, and stop sends the service its stop action.
     * Handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This menu item always shows the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The scroll is saved first so refreshPlaylistView can restore it when the expanded
            // list arrives.
            case R.id.refresh: {
                saveListScroll();
                expandPlaylist();
                getEventName();
                getString(R.string.Audio409692_activity_title);
                handled = true;
                break;
            }
            // The repeat items do nothing until a list is loaded.
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            // Builds share text from the best source available: the service's now-playing text
            // plus the URI of a remote item, then the list's current track, then the activity
            // title.
            case R.id.share: {
                String shareText = "";
                // The service is used only once a track is prepared.
                if (audioService != null
                        && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null
                            && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    // A remote item adds its URI after a space, or alone if no title text came
                    // first.
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null
                            && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (playlist != null
                        && playlist.getCurrentIndex() != -1) {
                    shareText = describeTrack(playlist.getCurrentItem());
                }
                // Falls back to the activity title if none of the sources gave text.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, selectedIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            // The stop action goes to whatever the service is playing, even if it is another
            // screen's list.
            case R.id.stop: {
                if (this.audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default:
                break;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches a context-menu choice. The item id is the track index and the group id is the
     * action, as set up in onCreateItemContextMenu. Groups this screen does not know go to the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An id of -1 carries no track and is passed on unchanged.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Starts the info flow: the progress dialog's prepare step runs the fetch for
            // pendingTrackItem.
            case TRACK_INFO_MENU_GROUP_ID: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        this.pendingTrackItem = audioItem;
                        showDialog(DOWNLOADING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            }
            // Each sound type first checks that system settings may be written, then asks for
            // storage permission. Either step may go through a dialog before the sound is set.
            case RINGTONE_MENU_GROUP_ID: {
                if (!showRingtoneAction) {
                    break;
                }
                // Below API 23 canWriteSettings is always true, so the flow goes straight to the
                // storage step.
                if (canWriteSettings()) {
                    setAsSoundWithPermission(GET_RINGTONE_PERMISSION, trackIndex);
                } else {
                    requestWriteSettingsPermission(GET_RINGTONE_PERMISSION, trackIndex);
                }
                break;
            }
            case NOTIFICATION_MENU_GROUP_ID: {
                if (!showNotificationAction) {
                    break;
                }
                if (canWriteSettings()) {
                    setAsSoundWithPermission(GET_NOTIFICATION_PERMISSION, trackIndex);
                } else {
                    requestWriteSettingsPermission(GET_NOTIFICATION_PERMISSION, trackIndex);
                }
                break;
            }
            case ALARM_MENU_GROUP_ID: {
                if (!showAlarmAction) {
                    break;
                }
                if (canWriteSettings()) {
                    setAsSoundWithPermission(GET_ALARM_PERMISSION, trackIndex);
                } else {
                    requestWriteSettingsPermission(GET_ALARM_PERMISSION, trackIndex);
                }
                break;
            }
            // Shares the chosen track's description, or shows a toast when the list or the item is
            // missing.
            case SHARE_MENU_GROUP_ID: {
                if (!showShareContextAction) {
                    break;
                }
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem shareItem = this.playlist.getItem(trackIndex);
                    if (shareItem != null) {
                        String shareText = describeTrack(shareItem);
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, ActivityUtils.getActivityTitle(this, this.selectedIndex));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else {
                        Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            }
            // Download and play. The service gets a PendingIntent that plays this track through
            // AudioService once the download completes, with the playlist id, the manager prefix,
            // the title and a second PendingIntent that reloads the saved list.
            case DOWNLOAD_MENU_GROUP_ID: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        // PendingIntents are matched by their intent without extras and by request
                        // code, so a new code from RequestCodes.next() keeps one download's play
                        // intent from replacing another's.
                        int requestCode = RequestCodes.next();
                        Playlist listLoaded = playlist;
                        String itemTitle = audioItem.title;
                        // The play intent names AudioService directly, so it works even if the
                        // service is not bound when the download finishes.
                        Intent playbackIntent = new Intent("com.mivorio.dev468896.app500418.audio.action.PLAY", null,
                                this, AudioService.class);
                        playbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                        playbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                        if (listLoaded != null) {
                            playbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_ID", listLoaded.id);
                        }
                        // Lets the service find this screen's playlist manager when it runs the
                        // play intent.
                        playbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_MANAGER_PREFIX", Audio409692_PlaylistManager.getActionPrefix());
                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            playbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.TITLE", itemTitle);
                        }
                        // Included so the list can be loaded from "Audio409692_playlist.json"
                        // before the track plays.
                        Intent loadIntent = Audio409692_PlaylistManager.createLoadIntent(this, "Audio409692_playlist.json");
                        playbackIntent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        // Flags 0 creates a new PendingIntent or reuses a matching one.
                        PendingIntent downloadIntent = PendingIntent.getService(this, requestCode, playbackIntent, 0);
                        if (downloadIntent != null) {
                            // When the cache is not bound, the same request is sent as a DOWNLOAD
                            // intent with autoplay and the PendingIntent as extras.
                            if (this.cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, downloadIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY_INTENT", downloadIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getString(R.string.Audio409692_activity_title);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Queues a download without autoplay, through the bound cache or a DOWNLOAD intent
            // when it is not bound.
            case DOWNLOAD_LATER_MENU_GROUP_ID: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream()) {
                        if (this.cacheService != null) {
                            cacheService.download(audioItem.uri, false);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            // Deleting needs the bound cache; there is no intent fallback.
            case DELETE_MENU_GROUP_ID: {
                if (this.playlist != null
                        && this.cacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        cacheService.delete(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups play the chosen track; a cached copy is picked by the service, not here.
            case TRACK_PLAY_MENU_GROUP_ID:
            case PLAY_CACHED_MENU_GROUP_ID: {
                playTrack(trackIndex);
                getEventName();
                getString(R.string.Audio409692_activity_title);
                break;
            }
            // Pause and stop act only when the chosen row is the current track of the list the
            // service is playing.
            case PAUSE_MENU_GROUP_ID: {
                if (this.audioService != null
                        && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
                break;
            }
            case STOP_MENU_GROUP_ID: {
                if (this.audioService != null
                        && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            }
            // Rewinds the chosen track to 0. The current playing track is sought in the service
            // and its saved cache position is reset; any other track only has its saved position
            // reset. Rows are redrawn when something changed.
            case RESET_POSITION_MENU_GROUP_ID: {
                if (this.audioService != null
                        && this.playlist != null) {
                    boolean changed = false;
                    // Only the track the service is currently on can be sought live.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        // Without a bound cache nothing is reset for a track that is not playing.
                        cacheService.setPosition(playlist.getUri(trackIndex), 0);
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
            }
            // The bound cache cancels directly; otherwise the DELETE action is sent to the cache
            // service with the URI.
            case CANCEL_DOWNLOAD_MENU_GROUP_ID: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (this.cacheService != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev468896.app500418.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev468896.app500418.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every known group reports handled, even when its checks stopped the action.
        return true;
    }

    /**
     * Handles the control buttons by view id. Play, pause and stop send service actions. Previous
     * and next use the service when it holds this list and otherwise only move the list's cursor.
     * The shuffle and repeat indicators step through their modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this list to the service first, so the current index refers to it.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Without a list, track 0 is requested.
                    int trackIndex = this.playlist != null ?
                            this.playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev468896.app500418.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getString(R.string.Audio409692_activity_title);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service does not hold this list, only the highlighted current track
                // moves; nothing starts playing.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    // The rows are redrawn so the moved cursor shows.
                    if (this.playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Mirrors previous, moving forward with a MANUAL advance reason.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                Playlist.ShuffleMode mode = getShuffleMode();
                boolean oldMode = mode == Playlist.ShuffleMode.SEQUENTIAL;
                if (oldMode) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each tap moves to the next mode: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and
                // ALL_TRACKS back to OFF.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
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
    }

    /**
     * Before Android 6.0 (API 23), apps with the manifest permission may write settings without
     * asking, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Stores the first fully visible row in the activity's own preferences, along with the list's
     * state name and current index when a list exists.
     */
    private void saveListScroll() {
        if (this.layoutManager != null) {
            // -1 means no row is fully visible, for example with an empty list, and is stored as
            // 0.
            int itemIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemIndex == -1) {
                itemIndex = 0;
            }
            // getPreferences uses a file private to this activity class, separate from the shared
            // audio preferences.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * Scrolls to the saved row, or to row 0 when nothing was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Ignores null or empty messages. The single Toast is created once and then given new text
     * each time.
     */
    private void showToast(String message) {
        if (message != null
                && message.length() > 0) {
            // Created with empty text, because setText supplies the real message.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Builds a track's context menu. Each item gets the track index as its id and its action as
     * the group, which onContextItemSelected decodes. Items are added only for a valid index, and
     * ringtone also needs telephony.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist != null
                && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = this.playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info is offered only when the item exists; otherwise the menu falls back
                // to a generic header.
                menu.add(TRACK_INFO_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The telephony check here matches the one setTrackAsSound makes for ringtones.
            if (showRingtoneAction
                    && hasTelephony()) {
                menu.add(RINGTONE_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationAction) {
                menu.add(NOTIFICATION_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmAction) {
                menu.add(ALARM_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            // Cache actions (handled in onContextItemSelected) for downloadable tracks.
            if (audioItem != null
                    && audioItem.isDownloadable()
                    && !audioItem.type.isLiveStream()) {
                // The cache service adds the download, later, cancel or delete items that fit the
                // track's cache state, using the group ids given here.
                AudioCacheService.addCacheActions(menu, trackIndex, audioItem, cacheService, DOWNLOAD_MENU_GROUP_ID, DOWNLOAD_LATER_MENU_GROUP_ID, CANCEL_DOWNLOAD_MENU_GROUP_ID, DELETE_MENU_GROUP_ID);
            }
            if (showShareContextAction) {
                menu.add(SHARE_MENU_GROUP_ID, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * A row tap plays that track. Negative indexes, such as a position that is no longer valid,
     * are ignored.
     */
    @Override
    public void onItemClick(int trackIndex) {
        // RecyclerView reports -1 for a row that is no longer in the adapter.
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getEventName();
        getString(R.string.Audio409692_activity_title);
    }
}
